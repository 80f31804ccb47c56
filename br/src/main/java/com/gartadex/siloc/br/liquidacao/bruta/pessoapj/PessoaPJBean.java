/*
 * Session-bean facade for pessoa lookups keyed by strings: a credenciador by CNPJ, an institution
 * by ISPB and a pessoa by CNPJ. Each method fetches a DAO from PessoaPJDaoFactory per call and
 * returns its DTO unchanged, adding no formatting or checks of the key.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import com.gartadex.siloc.exceptions.SilocException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class PessoaPJBean implements SessionBean {

	private SessionContext context;

	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public PessoaPJBean() {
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
	
	/**
	 * Consulta Credenciador.
	 * 
	 * @param cnpj
	 * @return
	 * @throws SilocException
	 */
	public CredenciadorDTO getCredenciador(String cnpj)
		throws SilocException{
		// The cnpj string is forwarded as given, so any normalisation is up to the caller or the
		// DAO.
		return PessoaPJDaoFactory.getPessoaPJDAO().getCredenciador(cnpj);
	}

	/**
	 * Consulta Instituicao Financeira.
	 * 
	 * @param ispb
	 * @return
	 * @throws SilocException
	 */
	public PessoaIFDTO getIF(String ispb)
		throws SilocException{
		// Returns a PessoaIFDTO, a different type from the credenciador lookup.
		return PessoaPJDaoFactory.getPessoaPJDAO().getIF(ispb);
	}

	/**
	 * Consulta de Pessoa Jurídica.
	 * 
	 * @param valCNPJ
	 * @return
	 * @throws SilocException
	 */
	public PessoaPJDTO getPJ(String valCNPJ)
		throws SilocException{
		// Uses a CNPJ key like getCredenciador but returns the broader PessoaPJDTO.
		return PessoaPJDaoFactory.getPessoaPJDAO().getPJ(valCNPJ);
	}

}
