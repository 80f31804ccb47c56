/*
 * Local home through which the container creates BrutaMovtoLocalRemote objects; COMP_NAME and
 * JNDI_NAME are its lookup names.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Interface Home Local.
 */
public interface BrutaMovtoLocalHome extends EJBLocalHome{
	
	public final static String COMP_NAME = "java:comp/env/ejb/BrutaMovtoBeanLocal";			
	public final static String JNDI_NAME = "BrutaMovtoLocalSLC";		
	
	public BrutaMovtoLocalRemote create() throws CreateException;

}
