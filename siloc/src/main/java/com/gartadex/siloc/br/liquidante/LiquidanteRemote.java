package com.gartadex.siloc.br.liquidante;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote view of the settling IFs (LIQUIDANTE) registered for the participants.
 */
public interface LiquidanteRemote extends EJBObject {

	/**
	 * The list holds LiquidanteDTO elements and is empty, never null, when nothing matches.
	 */
	public List consultar(LiquidanteDTO filtro) throws SilocException, RemoteException;

	/**
	 * True when the PJ with CNPJ cnpjIF is registered as liquidante of the PJ with CNPJ cnpj.
	 */
	public boolean isLiquidante(String cnpj, String cnpjIF) throws SilocException, RemoteException;
}
