/*
 * SilocException subtype that carries only its message and adds no state of its own.
 */
package com.gartadex.siloc.exceptions;

public class EnviaDeadLetterException extends SilocException {

	private static final long serialVersionUID = 1L;

	public EnviaDeadLetterException(String message) {
		super(message);
	}

}
