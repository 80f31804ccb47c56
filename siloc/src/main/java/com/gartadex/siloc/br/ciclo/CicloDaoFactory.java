package com.gartadex.siloc.br.ciclo;

public class CicloDaoFactory {

	/**
	 * Builds CicloDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static ICicloDAO getCicloDAO() {
		ICicloDAO cicloDao = null;

		try {
			// Stays null if loading, instantiating or casting CicloDaoOra fails, and callers get
			// that null back.
			cicloDao = (ICicloDAO) Class.forName(
					"com.gartadex.siloc.br.ciclo.CicloDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return cicloDao;
	}
}
