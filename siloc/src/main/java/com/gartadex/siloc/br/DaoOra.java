package com.gartadex.siloc.br;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the Oracle DAOs; each DAO opens and closes its own connections.
 */
public abstract class DaoOra {

	/**
	 * Closes in reverse order of opening; each close failure is printed and does not stop the next
	 * close.
	 */
	protected static void close(Connection cnx, PreparedStatement pstmt, ResultSet rs) {
		// Any argument may be null, as when the connection or statement failed before the later
		// ones were opened; a null is simply skipped.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException s) {
				s.printStackTrace();
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException s) {
				s.printStackTrace();
			}
		}
		if (cnx != null) {
			try {
				cnx.close();
			} catch (SQLException s) {
				s.printStackTrace();
			}
		}
	}
}
