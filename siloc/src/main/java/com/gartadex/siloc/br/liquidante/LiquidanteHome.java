package com.gartadex.siloc.br.liquidante;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the liquidante bean, bound under JNDI_NAME.
 */
public interface LiquidanteHome extends EJBHome {

	/**
	 * Global binding looked up by the processors (SLC0002, SLC0530).
	 */
	public static final String JNDI_NAME = "LiquidanteBean";

	/**
	 * Each call returns a new remote reference to the bean.
	 */
	LiquidanteRemote create() throws CreateException, RemoteException;
}
