/*
 * Local EJB home: create returns an AgendaLiquidacaoLocalRemote and declares no RemoteException,
 * as calls stay local to the container.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AgendaLiquidacaoLocalHome
	extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/AgendaLiquidacaoBeanLocal";
    public static final String JNDI_NAME = "AgendaLiquidacaoLocalSLC";
        
    AgendaLiquidacaoLocalRemote create()
		throws CreateException;
    
} // end of AgendaLiquidacaoLocalHome
