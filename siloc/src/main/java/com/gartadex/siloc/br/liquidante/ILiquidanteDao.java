package com.gartadex.siloc.br.liquidante;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

/**
 * Data access contract for LIQUIDANTE; callers obtain it from LiquidanteDaoFactory.
 */
public interface ILiquidanteDao {

	/**
	 * Raw List of LiquidanteDTO matching the participant and/or the liquidante PJ of the filter.
	 */
	List consultar(LiquidanteDTO filtro) throws SilocException;

	/**
	 * cnpj is the participant and cnpjIF its liquidante; swapping them asks the reverse question.
	 */
	boolean isLiquidante(String cnpj, String cnpjIF) throws SilocException;
}
