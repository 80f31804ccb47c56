package com.gartadex.siloc.br.sistema;

public class SistemaDaoFactory {

	/**
	 * Builds SistemaDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static ISistemaDAO getSistemaDAO() {
		// Stays null unless SistemaDaoOra loads and instantiates, so callers must test for null.
		ISistemaDAO sistemaDao = null;

		try {
			sistemaDao = (ISistemaDAO) Class.forName(
					"com.gartadex.siloc.br.sistema.SistemaDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return sistemaDao;
	}
}
