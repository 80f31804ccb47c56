/*
 * In-process EJB view offering the same three operations as IBrutaMestreDao, with the same checked
 * exceptions, so calls need no RemoteException handling.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface BrutaMestreLocalRemote extends EJBLocalObject{

  long insert(BrutaMestreDTO brutaMestreDTO) throws SilocException;

  void updateStatusLiquidacao(int statusLiq, long seqMestre) throws SilocException;

  BrutaMestreDTO getOperacao(String numCtrl, Date dtMovto) throws Exception;
  
}
