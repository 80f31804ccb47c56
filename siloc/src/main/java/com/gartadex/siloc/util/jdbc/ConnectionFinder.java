package com.gartadex.siloc.util.jdbc;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Hands out connections of the container's DataSource, looked up by its global name silocDS.
 * Callers close the connection when done.
 */
public class ConnectionFinder {

	public static Connection getConnection() throws ConnectionFinderException {
		try {
			// A new InitialContext is made on every call, so silocDS must be bound in the
			// container's JNDI for each lookup to succeed.
			DataSource ds = (DataSource) new InitialContext().lookup("silocDS");
			return ds.getConnection();
		} catch (Exception e) {
			// Any failure, in the lookup or in getConnection, becomes a ConnectionFinderException
			// carrying only the cause's message, which may be null.
			throw new ConnectionFinderException(e.getMessage());
		}
	}
}
