/*
 * Session-bean facade over saldo bruta records: insert, update, two transfer operations and a
 * balance lookup. Each method fetches a DAO from SaldoBrutaDaoFactory per call and forwards its
 * arguments unchanged, keeping no state between calls. The transfer and lookup methods declare
 * throws Exception, while insert and update declare only SilocException.
 */
package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import com.gartadex.siloc.exceptions.SilocException;

import java.math.BigDecimal;
import java.util.Date;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class SaldoBrutaBean implements SessionBean {

	private SessionContext context;

	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public SaldoBrutaBean() {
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
	 * @param saldoBrutaDTO
	 * @throws SilocException
	 */
	public void insert(SaldoBrutaDTO saldoBrutaDTO) throws SilocException {
		// Insert and update take the same DTO type and differ only in the DAO method they reach.
		SaldoBrutaDaoFactory.getSaldoBrutaDAO().insert(saldoBrutaDTO);
	}
	
	/***
	 * 
	 * @param saldoBrutaDTO
	 * @throws SilocException
	 */
	public void update(SaldoBrutaDTO saldoBrutaDTO) throws SilocException {
		SaldoBrutaDaoFactory.getSaldoBrutaDAO().update(saldoBrutaDTO);
	}
	
	/***
	 * 
	 * @param valor
	 * @param numCtrl
	 * @param dtMovto
	 * @return
	 * @throws Exception
	 */
	public int transfereValido(BigDecimal valor, String numCtrl, Date dtMovto) throws Exception {
		// The int result is whatever the DAO returns; this method adds no check of the amount or
		// key.
		return SaldoBrutaDaoFactory.getSaldoBrutaDAO().transfereValido(valor, numCtrl, dtMovto);
	}
	
	/***
	 * 
	 * @param valor
	 * @param numCtrl
	 * @param dtMovto
	 * @return
	 * @throws Exception
	 */
	public int transfereInvalido(BigDecimal valor, String numCtrl, Date dtMovto) throws Exception {
		// Same signature as transfereValido; only the DAO method called differs, so callers choose
		// the path by picking the method.
		return SaldoBrutaDaoFactory.getSaldoBrutaDAO().transfereInvalido(valor, numCtrl, dtMovto);
	}
	
	/**
	 * 
	 * @param numCtrl
	 * @param dtMovto
	 * @throws Exception
	 */
	public SaldoBrutaDTO getSaldo(String numCtrl, Date dtMovto) throws Exception {
		// Looked up by the same control number and date pair that the transfer methods take.
		return SaldoBrutaDaoFactory.getSaldoBrutaDAO().getSaldo(numCtrl, dtMovto);
	}

}
