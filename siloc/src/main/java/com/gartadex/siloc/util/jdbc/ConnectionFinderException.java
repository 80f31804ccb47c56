package com.gartadex.siloc.util.jdbc;

/**
 * The database connection could not be obtained.
 */
public class ConnectionFinderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * From ConnectionFinder this message is the cause's message, so it can be null.
	 */
	public ConnectionFinderException(String message) {
		super(message);
	}
}
