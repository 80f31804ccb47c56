/*
 * Remote EJB home for the PessoaPJ bean, with its environment and JNDI names as constants; create
 * returns a PessoaPJRemote.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PessoaPJHome extends EJBHome {
	public static final String COMP_NAME="java:comp/env/ejb/PessoaPJBean";
	public static final String JNDI_NAME="PessoaPJSLC";  
    public PessoaPJRemote create () throws CreateException, RemoteException;
}
