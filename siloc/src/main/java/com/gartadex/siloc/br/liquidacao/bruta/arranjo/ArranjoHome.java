/*
 * Remote EJB home for the arrangement bean: COMP_NAME is its java:comp/env reference, JNDI_NAME
 * its lookup name, and create() returns an ArranjoRemote.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ArranjoHome extends EJBHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ArranjoBean";
	public static final String JNDI_NAME = "ArranjoSLC";

	ArranjoRemote create() throws CreateException, RemoteException;
}
