/*
 * Local EJB home for the same bean: create() returns a SaldoBrutaLocalRemote, and the constants
 * name it in the environment and JNDI.
 */
package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SaldoBrutaLocalHome extends EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/SaldoBrutaBeanLocal";

	public static final String JNDI_NAME = "SaldoBrutaLocalSLC";

	public SaldoBrutaLocalRemote create() throws CreateException;
}
