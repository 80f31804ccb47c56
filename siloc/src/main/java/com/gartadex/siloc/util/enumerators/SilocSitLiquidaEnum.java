package com.gartadex.siloc.util.enumerators;

/**
 * Settlement situation of an agenda master (IND_SITUACAO_LIQUIDA).
 */
public enum SilocSitLiquidaEnum {
	NAO_LIQUIDADO(0),
	/**
	 * Only ids 0 and 2 have constants; any other stored value has no match here.
	 */
	PARCIALMENTE_LIQUIDA(2);

	private final int id;

	SilocSitLiquidaEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
