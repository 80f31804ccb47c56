/*
 * Reads the system's own identity, its ISPB and the ISPB of BACEN, from the CLIENTE table into a
 * ClienteDTO. ClienteDaoFactory builds it by reflection. Each call opens and closes its own
 * connection, and every failure, including an empty table, reaches the caller as a SilocException.
 */
package com.gartadex.siloc.br.cliente;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ClienteDaoOra extends DaoOra implements IClienteDAO {

	private static Logger logger = Logger.getLogger("BR", ClienteDaoOra.class);

	/**
	 * Has no WHERE or ORDER BY, so if the table held several rows, which one is read first would
	 * be left to the database.
	 */
	private static String SQL_SELECT =
		"select COD_ISPB_CIP_SILOC, COD_ISPB_BACEN from CLIENTE";

	public ClienteDaoOra() {}

	/**
	 * Reads the first CLIENTE row; an empty table is a SilocException.
	 */
	public ClienteDTO consultar() throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		ClienteDTO cliente = null;
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_SELECT);
			rs = pStmt.executeQuery();
			// The SilocException thrown here is itself caught by the generic handler below. That
			// handler logs it under "00006" and rethrows a new SilocException with the same text.
			if (!rs.next()) {
				throw new SilocException("Cliente nao cadastrado (tabela CLIENTE vazia)");
			}
			// Only reached with a row in hand, so a successful call never returns null.
			cliente = new ClienteDTO();
			cliente.setCodigoIspbCipSiloc(rs.getString("COD_ISPB_CIP_SILOC"));
			cliente.setCodigoIspbBacen(rs.getString("COD_ISPB_BACEN"));
		} catch (ConnectionFinderException cfe) {
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// Releases the connection on success and on every exception path alike.
			close(conn, pStmt, rs);
		}
		return cliente;
	}
}
