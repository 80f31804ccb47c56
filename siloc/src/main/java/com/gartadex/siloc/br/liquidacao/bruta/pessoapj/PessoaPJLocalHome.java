/*
 * Local EJB home for the PessoaPJ bean, with its own names; create returns a PessoaPJLocalRemote
 * and declares no RemoteException.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PessoaPJLocalHome extends EJBLocalHome {
	public static final String COMP_NAME="java:comp/env/ejb/PessoaPJBeanLocal";
	public static final String JNDI_NAME="PessoaPJLocalSLC";  
    public PessoaPJLocalRemote create () throws CreateException;
}
