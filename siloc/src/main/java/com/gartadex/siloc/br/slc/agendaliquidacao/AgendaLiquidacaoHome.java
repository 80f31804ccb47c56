/*
 * Remote EJB home: a client looks it up under JNDI_NAME or COMP_NAME and calls create to get an
 * AgendaLiquidacaoRemote.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AgendaLiquidacaoHome
	extends EJBHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/AgendaLiquidacaoBean";
    public static final String JNDI_NAME = "AgendaLiquidacaoSLC";
        
	AgendaLiquidacaoRemote create()
		throws CreateException, RemoteException;
    
} // end of AgendaLiquidacaoHome
