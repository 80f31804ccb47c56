/*
 * SilocException subtype that can also carry a BigDecimal valor and a String numCtrlLTROr; a
 * constructor that omits them leaves the defaults BigDecimal.ZERO and an empty string, and the
 * setters let the catcher change both.
 */
package com.gartadex.siloc.exceptions;

import java.math.BigDecimal;

public class EnviaLTR0006Exception extends SilocException {

	private static final long serialVersionUID = 1L;

	private BigDecimal valor = BigDecimal.ZERO;

	private String numCtrlLTROr = "";

	public EnviaLTR0006Exception(String message) {
		super(message);
	}

	public EnviaLTR0006Exception(String message, BigDecimal valorException) {
		super(message);
		// A null valorException replaces the ZERO default with null.
		valor = valorException;
	}

	public EnviaLTR0006Exception(String message, BigDecimal valorException,
			String numCtrlLTRException) {
		super(message);
		valor = valorException;
		numCtrlLTROr = numCtrlLTRException;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getNumCtrlLTROr() {
		return numCtrlLTROr;
	}

	public void setNumCtrlLTROr(String numCtrlLTROr) {
		this.numCtrlLTROr = numCtrlLTROr;
	}

}
