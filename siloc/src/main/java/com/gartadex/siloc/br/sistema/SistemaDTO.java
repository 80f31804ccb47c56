package com.gartadex.siloc.br.sistema;

import java.io.Serializable;
import java.util.Date;

/**
 * The system row: the business date.
 */
public class SistemaDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain java.util.Date at local midnight (never a Timestamp or java.sql.Date), because the
	 * processors compare it with dates of the messages using equals.
	 */
	private Date dataSistema;

	/**
	 * Returns the stored reference, not a copy, so a caller that mutates it also changes this DTO.
	 */
	public Date getDataSistema() {
		return dataSistema;
	}

	public void setDataSistema(Date dataSistema) {
		this.dataSistema = dataSistema;
	}
}
