/*
 * Turns the SISTEMA table into the business date for ISistemaDAO callers. It runs one query on a
 * ConnectionFinder connection, cuts the first row's DAT_SISTEMA to local midnight and puts it in a
 * new SistemaDTO. Connection failures, SQL failures and a missing date are all logged under key
 * 00006 and leave as SilocException. The inherited close receives the JDBC objects on every path.
 */
package com.gartadex.siloc.br.sistema;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class SistemaDaoOra extends DaoOra implements ISistemaDAO {

	private static Logger logger = Logger.getLogger("BR", SistemaDaoOra.class);

	private static String SQL_SELECT = "select DAT_SISTEMA from SISTEMA";

	public SistemaDaoOra() {}

	/**
	 * Reads the first SISTEMA row. The date comes back as a plain java.util.Date truncated to local
	 * midnight; an empty table or a null date is a SilocException.
	 */
	public SistemaDTO consultar() throws SilocException, ConnectionFinderException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		SistemaDTO sistema = null;
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_SELECT);
			rs = pStmt.executeQuery();
			java.sql.Date data = null;
			// When the query returns no row, data stays null, so an empty table fails exactly like
			// a NULL date.
			if (rs.next()) {
				data = rs.getDate("DAT_SISTEMA");
			}
			if (data == null) {
				throw new SilocException("Data do sistema nao cadastrada (SISTEMA.DAT_SISTEMA)");
			}
			// Calendar.getInstance uses the default time zone, so 14:30:05.250 on some day becomes
			// 00:00:00.000 of that local day.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(data.getTime());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			sistema = new SistemaDTO();
			sistema.setDataSistema(new java.util.Date(cal.getTimeInMillis()));
		} catch (ConnectionFinderException cfe) {
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		} catch (Exception e) {
			// Also catches the SilocException from the missing-date check, which is logged and
			// then rethrown with the same text.
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			close(conn, pStmt, rs);
		}
		return sistema;
	}
}
