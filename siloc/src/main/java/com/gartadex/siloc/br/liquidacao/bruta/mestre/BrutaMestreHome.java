/*
 * Remote EJB home that clients obtain under COMP_NAME or JNDI_NAME and call create on to get a
 * BrutaMestreRemote.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BrutaMestreHome extends EJBHome{

  public final static String COMP_NAME = "java:comp/env/ejb/BrutaMestreBean";
  public final static String JNDI_NAME = "BrutaMestreSLC";

  public BrutaMestreRemote create()
      throws CreateException, RemoteException;
}
