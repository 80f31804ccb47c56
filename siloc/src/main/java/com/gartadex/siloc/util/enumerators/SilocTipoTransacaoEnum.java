package com.gartadex.siloc.util.enumerators;

/**
 * Card transaction type of an agenda movement (IND_TIPO_TRANSACAO); the description is the
 * TpTranscSLC code of the SPB messages.
 */
public enum SilocTipoTransacaoEnum {
	CREDITO(1, "1"),
	DEBITO(2, "2");

	private final int id;
	private final String description;

	SilocTipoTransacaoEnum(int id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Null for an unknown id, 0 included (a SQL NULL read with getInt).
	 */
	public static SilocTipoTransacaoEnum getTypeForId(int id) {
		// The lookup matches on the numeric id, never on the description string.
		for (SilocTipoTransacaoEnum tipo : values()) {
			if (tipo.id == id) {
				return tipo;
			}
		}
		return null;
	}
}
