/*
 * Creates the IBrutaMestreDao that callers use, loading BrutaMestreDaoOra by its class name
 * through reflection.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class BrutaMestreDaoFactory {

	/**
	 * Retorna um DAO para a classe IBrutaMestreDao.
	 */

	public static IBrutaMestreDao getBrutaMestreDAO() {
		IBrutaMestreDao brutaDao = null;
		try {
			new InitialContext();
			brutaDao = (IBrutaMestreDao) Class.forName("com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDaoOra")
					.newInstance();
		} catch (NamingException namingException) {
			namingException.getMessage();
		} catch (Exception exception) {
			exception.getMessage();
		}
		// Null comes back when that class cannot be loaded or instantiated, so callers must check
		// for it.
		return brutaDao;
	}
}
