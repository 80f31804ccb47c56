package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Fabrica os DAOs para o Saldo da liquidação bruta.
 *  
 */
public class SaldoBrutaDaoFactory {

	/**
	 * Instancia o dao do saldo.
	 * 
	 * @return ISaldoBrutaDao
	 */
	public static ISaldoBrutaDao getSaldoBrutaDAO() {

		// Stays null when the lookup or instantiation fails, and callers then get null back.
		ISaldoBrutaDao brutaDao = null;

		try {
			new InitialContext();

			// The implementation is chosen by class name, so renaming SaldoBrutaDaoOra breaks this
			// only at run time.
			brutaDao = (ISaldoBrutaDao) Class.forName(
							"com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDaoOra").newInstance();

		} catch (NamingException namingException) {
			// The exception is swallowed; nothing is logged or rethrown.
			namingException.getMessage();

		} catch (Exception exception) {
			exception.getMessage();
		}

		return brutaDao;
	}
}
