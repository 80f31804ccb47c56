package com.gartadex.siloc.ms;

/**
 * A message could not be processed; only the message text is kept.
 */
public class MessageProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no cause constructor, so a wrapper keeps only the text of the exception it
	 * replaces.
	 */
	public MessageProcessorException(String message) {
		super(message);
	}
}
