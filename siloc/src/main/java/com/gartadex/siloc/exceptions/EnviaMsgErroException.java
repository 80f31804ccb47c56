/*
 * SilocException subtype that only passes its message to the superclass constructor.
 */
package com.gartadex.siloc.exceptions;

public class EnviaMsgErroException extends SilocException {

	private static final long serialVersionUID = 1L;

	public EnviaMsgErroException(String message) {
		super(message);
	}

}
