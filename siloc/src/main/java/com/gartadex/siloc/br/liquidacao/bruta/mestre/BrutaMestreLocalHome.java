/*
 * Local EJB home, looked up under COMP_NAME or JNDI_NAME, whose create returns the in-process
 * BrutaMestreLocalRemote.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface BrutaMestreLocalHome extends EJBLocalHome {

  public final static String COMP_NAME = "java:comp/env/ejb/BrutaMestreBeanLocal";
  public final static String JNDI_NAME = "BrutaMestreLocalSLC";
  
  BrutaMestreLocalRemote create() throws CreateException;  
}
