/*
 * Session-bean facade for bruta movement records: insert, lookup by control number and date, and
 * status update. Each method fetches a DAO from BrutaMovtoDaoFactory per call and passes its
 * arguments through unchanged, adding no validation of its own.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class BrutaMovtoBean implements SessionBean {

	private SessionContext context;

	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public BrutaMovtoBean() {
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
	 * @param brutaMovtoDTO
	 * @throws SilocException
	 */
	public void insert(BrutaMovtoDTO brutaMovtoDTO) throws SilocException {
		// Nothing is returned here, unlike the mestre insert, so the caller gets no sequence back
		// from this bean.
		BrutaMovtoDaoFactory.getBrutaMovtoDAO().insert(brutaMovtoDTO);
	}
	
	/**
	 * 
	 * @param numCtrl
	 * @param dtMovto
	 * @return
	 * @throws Exception
	 */
	public BrutaMovtoDTO getOperacao(String numCtrl, Date dtMovto) throws Exception {
		// Declared with throws Exception, a broader contract than the SilocException of insert and
		// update.
		return BrutaMovtoDaoFactory.getBrutaMovtoDAO().getOperacao(numCtrl, dtMovto);
	}
	
	/***
	 * 
	 * @param statusLiq
	 * @param seqMovto
	 * @param seqMestre
	 * @throws SilocException
	 */
	public void updateStatusLiquidacao(int statusLiq, long seqMovto, long seqMestre) throws SilocException {
		// Takes both the movement sequence and its mestre sequence, passed after the status in
		// that order; the two longs can be swapped without a compile error.
		BrutaMovtoDaoFactory.getBrutaMovtoDAO().updateStatusLiquidacao(statusLiq, seqMovto, seqMestre);
	}

}
