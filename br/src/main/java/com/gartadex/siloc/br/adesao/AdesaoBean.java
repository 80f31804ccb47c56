package com.gartadex.siloc.br.adesao;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that passes each query to the DAO returned by AdesaoDaoFactory; it keeps no state of
 * its own between calls.
 */
public class AdesaoBean implements SessionBean {

	private SessionContext context;

	public AdesaoBean() {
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
	 * Consulta os produtos aderidos pela PJ.
	 * 
	 * @param numSeqPJ PESSOA_PJ.NUM_SEQ_PJ
	 * @return Set de Long (NUM_SEQ_PRD)
	 * @throws SilocException
	 */
	public Set consultarProdutosPorPJ(long numSeqPJ) throws SilocException {
		// The DAO is fetched from the factory on every call. The returned set holds Long product
		// numbers, so contains(7) with an int finds nothing.
		return AdesaoDaoFactory.getAdesaoDAO().consultarProdutosPorPJ(numSeqPJ);
	}
}
