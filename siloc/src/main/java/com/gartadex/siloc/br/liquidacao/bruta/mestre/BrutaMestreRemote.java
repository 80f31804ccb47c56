/*
 * Remote EJB view that mirrors IBrutaMestreDao's insert, status update and lookup; each call may
 * also fail with RemoteException from the remote transport.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

public interface BrutaMestreRemote extends EJBObject {

  long insert(BrutaMestreDTO brutaMestreDTO) throws SilocException,RemoteException;

  void updateStatusLiquidacao(int statusLiq, long seqMestre) throws SilocException,RemoteException;

  BrutaMestreDTO getOperacao(String numCtrl, Date dtMovto) throws Exception,RemoteException;
  
}
