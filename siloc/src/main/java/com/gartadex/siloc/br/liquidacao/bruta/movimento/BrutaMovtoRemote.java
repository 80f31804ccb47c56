package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

/**
 * Define os métodos que serão expostos aos objetos clientes que desejam 
 * utilizar as funcionalidades do BrutaMovtoBean.
 */
public interface BrutaMovtoRemote extends EJBObject{

	/**
	 * Same operations as the local view, each also able to throw RemoteException for remote calls.
	 */
	public void insert(BrutaMovtoDTO brutaMovtoDTO) throws SilocException, RemoteException;
	/**
	 * Null when nothing matches; the master data comes back attached.
	 */
	public BrutaMovtoDTO getOperacao( String numCtrl, Date dtMovto ) throws Exception, RemoteException;
	public void updateStatusLiquidacao(int statusLiq, long seqMovto, long seqMestre) throws SilocException, RemoteException;
}
