/*
 * EJB home for ServiceInvoker: clients look it up under JNDI_NAME and call create to obtain the
 * remote bean.
 */
package com.gartadex.siloc.ms.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceInvokerHome extends EJBHome {

	public static final String JNDI_NAME = "siloc/ejb/ServiceInvoker";

	ServiceInvoker create() throws CreateException, RemoteException;
}
