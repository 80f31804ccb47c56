package com.gartadex.siloc.util.enumerators;

/**
 * Type of a time grid (GRADE.IND_TIPO_GRADE).
 */
public enum SilocTipoGradeEnum {
	/**
	 * Only one grid type is defined; getId() returns the stored column value.
	 */
	LDL(2);

	private final int id;

	SilocTipoGradeEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
