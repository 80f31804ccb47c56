/*
 * Remote EJB home for the gross-balance bean: create() returns a SaldoBrutaRemote, and the
 * constants give the names used to look it up.
 */
package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SaldoBrutaHome extends EJBHome {

	public static final String COMP_NAME = "java:comp/env/ejb/SaldoBrutaBean";

	public static final String JNDI_NAME = "SaldoBrutaSLC";

	public SaldoBrutaRemote create() throws CreateException, RemoteException;

}
