package com.gartadex.siloc.br.liquidante;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that passes each query to the DAO returned by LiquidanteDaoFactory; it keeps no
 * state of its own between calls.
 */
public class LiquidanteBean implements SessionBean {

	private SessionContext context;

	public LiquidanteBean() {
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
	 * Consulta LiquidanteDTO.
	 * 
	 * @param filtro participante e/ou liquidante (0 = sem filtro)
	 * @return List de LiquidanteDTO
	 * @throws SilocException
	 */
	public List consultar(LiquidanteDTO filtro) throws SilocException {
		// A null filter lists every liquidante row. A filter field left at 0 is not applied, so a
		// DTO with only the participant set returns just that participant's rows.
		return LiquidanteDaoFactory.getLiquidanteDAO().consultar(filtro);
	}

	/**
	 * Verifica se a IF de CNPJ cnpjIF eh liquidante do participante de CNPJ cnpj.
	 * 
	 * @param cnpj
	 * @param cnpjIF
	 * @return true se cadastrada como liquidante
	 * @throws SilocException
	 */
	public boolean isLiquidante(String cnpj, String cnpjIF) throws SilocException {
		// Argument order matters: the participant's CNPJ comes first, then the settling IF's.
		// Swapping them gives false.
		return LiquidanteDaoFactory.getLiquidanteDAO().isLiquidante(cnpj, cnpjIF);
	}
}
