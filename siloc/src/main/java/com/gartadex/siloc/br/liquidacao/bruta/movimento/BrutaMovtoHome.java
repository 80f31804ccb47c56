package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface Home utilizada pelo container quando for criar uma instância da interface Remote (BrutaMovtoRemote), 
 * ou seja, o objeto EJB (BrutaMovtoBean).
 */

public interface BrutaMovtoHome extends EJBHome {
	
	/**
	 * Name used in the component's environment; JNDI_NAME is the global binding.
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/BrutaMovtoBean";	
	public final static String JNDI_NAME = "BrutaMovtoSLC";
	
	/**
	 * The container creates the bean instance behind the returned remote object.
	 */
	public BrutaMovtoRemote create() throws CreateException, RemoteException;

}
