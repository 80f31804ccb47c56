package com.gartadex.siloc.br.liquidante;

public class LiquidanteDaoFactory {

	/**
	 * Builds LiquidanteDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static ILiquidanteDao getLiquidanteDAO() {
		ILiquidanteDao liquidanteDao = null;

		try {
			// The class name is a string, so renaming LiquidanteDaoOra still compiles but makes
			// this method return null.
			liquidanteDao = (ILiquidanteDao) Class.forName(
					"com.gartadex.siloc.br.liquidante.LiquidanteDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return liquidanteDao;
	}
}
