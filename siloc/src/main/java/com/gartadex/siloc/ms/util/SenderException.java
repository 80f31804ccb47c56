package com.gartadex.siloc.ms.util;

/**
 * A message could not be sent or its audit record could not be written.
 */
public class SenderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries text only; no cause is attached.
	 */
	public SenderException(String message) {
		super(message);
	}
}
