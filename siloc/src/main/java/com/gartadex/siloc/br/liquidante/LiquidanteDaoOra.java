/*
 * Queries LIQUIDANTE, which records the settling PJ of each participant PJ. It can list rows
 * narrowed by the participant and/or settling PJ ids, or check by CNPJ whether one PJ is
 * registered as settler of another. LiquidanteDaoFactory builds it by reflection. Each method
 * opens and closes its own connection, and any error is logged and rethrown as SilocException.
 */
package com.gartadex.siloc.br.liquidante;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LiquidanteDaoOra extends DaoOra implements ILiquidanteDao {

	private static Logger logger = Logger.getLogger("BR", LiquidanteDaoOra.class);

	/**
	 * Ends in "1 = 1" so that either optional id condition can be appended with "and".
	 */
	private static String SQL_SELECT =
		"select liq.NUM_SEQ_PJ, liq.NUM_SEQ_PJ_LIQUID, liq.IND_MESMO_GRUPO "
		+ "  from LIQUIDANTE liq "
		+ " where 1 = 1 ";

	/**
	 * Joins PESSOA_PJ twice, once for the participant and once for the settler, so both sides can
	 * be matched by VAL_CNPJ rather than by internal ids.
	 */
	private static String SQL_IS_LIQUIDANTE =
		"select liq.NUM_SEQ_LIQ "
		+ "  from LIQUIDANTE liq "
		+ "  join PESSOA_PJ ppj "
		+ "    on ppj.NUM_SEQ_PJ = liq.NUM_SEQ_PJ "
		+ "  join PESSOA_PJ ppj_liq "
		+ "    on ppj_liq.NUM_SEQ_PJ = liq.NUM_SEQ_PJ_LIQUID "
		+ " where ppj.VAL_CNPJ = ? "
		+ "   and ppj_liq.VAL_CNPJ = ? ";

	public LiquidanteDaoOra() {}

	/**
	 * Never null; an idParticipante or idParticipanteLiq of 0 (or a null filter) is no filter.
	 */
	public List consultar(LiquidanteDTO filtro) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List liquidantes = new ArrayList();
		try {
			conn = ConnectionFinder.getConnection();
			long idParticipante = filtro == null ? 0 : filtro.getIdParticipante();
			long idParticipanteLiq = filtro == null ? 0 : filtro.getIdParticipanteLiq();
			String select = SQL_SELECT;
			// The SQL text and the bindings below test the same conditions in the same order, so
			// the placeholder positions stay aligned.
			if (idParticipante != 0) {
				select += " and liq.NUM_SEQ_PJ = ? ";
			}
			if (idParticipanteLiq != 0) {
				select += " and liq.NUM_SEQ_PJ_LIQUID = ? ";
			}
			pStmt = conn.prepareStatement(select + " order by liq.NUM_SEQ_LIQ");
			// For example, idParticipante 0 and idParticipanteLiq 42 give one placeholder, and 42
			// is bound at position 1.
			int indice = 0;
			if (idParticipante != 0) {
				pStmt.setLong(++indice, idParticipante);
			}
			if (idParticipanteLiq != 0) {
				pStmt.setLong(++indice, idParticipanteLiq);
			}
			rs = pStmt.executeQuery();
			while (rs.next()) {
				LiquidanteDTO liquidante = new LiquidanteDTO();
				liquidante.setIdParticipante(rs.getLong("NUM_SEQ_PJ"));
				liquidante.setIdParticipanteLiq(rs.getLong("NUM_SEQ_PJ_LIQUID"));
				// getInt yields 0 for a NULL IND_MESMO_GRUPO, which is how the DTO's "0 when null"
				// comes about.
				liquidante.setMesmoGrupo(rs.getInt("IND_MESMO_GRUPO"));
				liquidantes.add(liquidante);
			}
		} catch (ConnectionFinderException cfe) {
			// Each failure is logged under "00006" and rethrown as a SilocException carrying the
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
			close(conn, pStmt, rs);
		}
		return liquidantes;
	}

	/**
	 * True when the PJ with VAL_CNPJ cnpjIF is registered in LIQUIDANTE (NUM_SEQ_PJ_LIQUID) as
	 * liquidante of the PJ with VAL_CNPJ cnpj (NUM_SEQ_PJ).
	 */
	public boolean isLiquidante(String cnpj, String cnpjIF) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_IS_LIQUIDANTE);
			// A null CNPJ binds SQL NULL, and an equality with NULL matches no row, so the answer
			// is then false.
			pStmt.setString(1, cnpj);
			pStmt.setString(2, cnpjIF);
			rs = pStmt.executeQuery();
			// Returns true on the first row found, so several matching LIQUIDANTE rows still give
			// a single true. The finally block still runs after this return.
			return rs.next();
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
			// Runs after the return above as well as after an exception, so the resources are
			// always released.
			close(conn, pStmt, rs);
		}
	}
}
