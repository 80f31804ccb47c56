/*
 * Session-bean facade for bruta mestre records with three operations: insert, status update and
 * lookup by control number and date. Each call fetches a DAO from BrutaMestreDaoFactory and
 * forwards its arguments unchanged, with no checks or state kept in the bean.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class BrutaMestreBean implements SessionBean {

	private SessionContext context;

	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public BrutaMestreBean() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		context = ctx;
	}

	public void ejbCreate() {
	}
	
	/***
	 * 
	 * @param brutaMestreDTO
	 * @throws SilocException
	 */
	public long insert(BrutaMestreDTO brutaMestreDTO) throws SilocException {
		// The long returned is the DAO's value; this bean keeps no copy, so a caller that needs it
		// later must hold it.
		return BrutaMestreDaoFactory.getBrutaMestreDAO()
		.insert(brutaMestreDTO);
	}
	
	/***
	 * 
	 * @param statusLiq
	 * @throws SilocException
	 */
	public void updateStatusLiquidacao(int statusLiq, long seqMestre) throws SilocException {
		// The status comes before the sequence, in the same order the DAO receives them.
		BrutaMestreDaoFactory.getBrutaMestreDAO().updateStatusLiquidacao(statusLiq, seqMestre);
	}
	
	/**
	 * 
	 * @param numCtrl
	 * @param dtMovto
	 * @return
	 */
	public BrutaMestreDTO getOperacao(String numCtrl, Date dtMovto) throws Exception {
		// Unlike the other methods, this one declares throws Exception, so callers must handle
		// broader failures.
		return BrutaMestreDaoFactory.getBrutaMestreDAO().getOperacao(numCtrl, dtMovto); 
	}
}
