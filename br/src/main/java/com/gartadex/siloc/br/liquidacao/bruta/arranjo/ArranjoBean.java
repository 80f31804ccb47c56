/*
 * Session-bean facade for arranjo queries: each business method fetches a DAO from
 * ArranjoDaoFactory on that call and returns the DAO's result as is. No method catches anything,
 * so a SilocException from the DAO reaches the caller unchanged, and none of the business methods
 * reads the bean's fields.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class ArranjoBean implements SessionBean {

	private SessionContext context;

	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public ArranjoBean() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * The container calls this before any business method; the context is only stored, and the
	 * queries below do not use it.
	 */
	public void setSessionContext(SessionContext ctx) {
		context = ctx;
	}

	public void ejbCreate() {
	}
	
	/**
	 * Consulta ArranjoDTO.
	 * 
	 * @param codArranjo
	 * @return
	 * @throws SilocException
	 */
	public ArranjoDTO getArranjo(int codArranjo) throws SilocException{
		return ArranjoDaoFactory.getArranjoDAO().getArranjo(codArranjo);
	}
	
	/**
	 * Consulta ArranjoDTO.
	 * 
	 * @param codProdt
	 * @return
	 * @throws SilocException
	 */
	public ArranjoDTO getArranjoPorCodProdt(String codProdt)
		throws SilocException{
		return ArranjoDaoFactory.getArranjoDAO().getArranjoPorCodProdt(codProdt);
	}

	/***
	 * @param numSeqPapelPJCredenciador
	 * @return List
	 * @throws SilocException
	 */
	public List getArranjoAutorizado(long numSeqPapelPJCredenciador)
		throws SilocException{
			// The list comes straight from the DAO as a raw List, so callers must cast its
			// elements themselves.
			return ArranjoDaoFactory.getArranjoDAO().getArranjoAutorizado(numSeqPapelPJCredenciador);
	}
	
	/**
	 * @param numSeqArranjo
	 * @param numSeqPessoaPJ
	 * @return
	 * @throws SilocException
	 */
	public boolean isPJAutorizadaArranjo(long numSeqArranjo, long numSeqPessoaPJ)
		throws SilocException{
		// The arranjo sequence comes first and the pessoa second; both are longs, so swapping them
		// would still compile.
		return ArranjoDaoFactory.getArranjoDAO().isPJAutorizadaArranjo(numSeqArranjo, numSeqPessoaPJ);
	}
	
}
