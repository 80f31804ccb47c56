package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Interface home local do Arranjo.
 */
public interface ArranjoLocalHome extends EJBLocalHome {


    /**
     * Local lookup names, distinct from the remote home's ArranjoBean and ArranjoSLC.
     */
    String COMP_NAME = "java:comp/env/ejb/ArranjoBeanLocal";

	String JNDI_NAME = "ArranjoLocalSLC";

    /**
     * Cria o bean.
     *
     * @return Interface local do Arranjo.
     * @exception CreateException Exceção ao criar o bean.
     */
    ArranjoLocalRemote create() throws CreateException;


}
