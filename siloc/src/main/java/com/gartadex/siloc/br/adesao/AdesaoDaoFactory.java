package com.gartadex.siloc.br.adesao;

public class AdesaoDaoFactory {

	/**
	 * Builds AdesaoDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static IAdesaoDao getAdesaoDAO() {
		IAdesaoDao adesaoDao = null;

		try {
			// The class is named by a string, so renaming or moving AdesaoDaoOra breaks this only
			// at run time, as a null.
			adesaoDao = (IAdesaoDao) Class.forName(
					"com.gartadex.siloc.br.adesao.AdesaoDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return adesaoDao;
	}
}
