package com.gartadex.siloc.util.enumerators;

/**
 * Situation of a cycle (CICLO.IND_SITUACAO).
 */
public enum SilocSituacaoEnum {
	/**
	 * getId() returns the one-letter code stored in the column.
	 */
	ATIVO("A");

	private final String id;

	SilocSituacaoEnum(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
