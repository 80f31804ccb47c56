package com.gartadex.siloc.exceptions;

/**
 * Checked business exception of the system; DAOs, beans and processors report failures with it,
 * carrying only the message text.
 */
public class SilocException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no cause constructor, so a wrapped exception can pass on only its text.
	 */
	public SilocException(String message) {
		super(message);
	}
}
