package com.gartadex.siloc.br.adesao;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the bean bound under JNDI_NAME; create returns its AdesaoRemote view.
 */
public interface AdesaoHome extends EJBHome {

	/**
	 * Global binding looked up by the processors (SLC0006, SLC0530).
	 */
	public static final String JNDI_NAME = "AdesaoBean";

	AdesaoRemote create() throws CreateException, RemoteException;
}
