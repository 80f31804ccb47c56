/*
 * Reads the products a PJ adhered to from ADESAO and returns their NUM_SEQ_PRD values as a set.
 * AdesaoDaoFactory builds this class by reflection, and each call borrows a connection from
 * ConnectionFinder and hands it back through the inherited close. Any failure is logged and
 * surfaces as a SilocException.
 */
package com.gartadex.siloc.br.adesao;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class AdesaoDaoOra extends DaoOra implements IAdesaoDao {

	private static Logger logger = Logger.getLogger("BR", AdesaoDaoOra.class);

	private static String SQL_SELECT =
		"select ad.NUM_SEQ_PRD from ADESAO ad where ad.NUM_SEQ_PJ = ? ";

	public AdesaoDaoOra() {}

	public Set consultarProdutosPorPJ(long numSeqPJ) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Built before the query so that no matching row still yields an empty set. A HashSet also
		// collapses a product listed twice for the PJ into one element.
		Set produtos = new HashSet();
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_SELECT);
			pStmt.setLong(1, numSeqPJ);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				// Long, not Integer: the callers test contains(long), which boxes to Long.
				produtos.add(Long.valueOf(rs.getLong("NUM_SEQ_PRD")));
			}
		} catch (ConnectionFinderException cfe) {
			// Connection and SQL errors are caught first and any other exception last. Each is
			// logged under "00006" and rethrown as a SilocException that carries only the original
			// message.
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// Runs on both the normal path and the throwing path, so the connection, statement and
			// result set are handed back either way.
			close(conn, pStmt, rs);
		}
		return produtos;
	}
}
