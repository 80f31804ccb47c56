/*
 * Reads the record of sent messages in MSG_OUT: one message by NUOP, every message of a code, or
 * the highest sequence of the SLC0001 sent to an IF under a control number. MsgOutDaoFactory
 * builds it by reflection. The two row-returning queries share one column list and the toDTO
 * mapper. Each method opens and closes its own connection and turns failures into a logged
 * SilocException.
 */
package com.gartadex.siloc.br.msgout;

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

public class MsgOutDaoOra extends DaoOra implements IMsgOutDao {

	private static Logger logger = Logger.getLogger("BR", MsgOutDaoOra.class);

	/**
	 * The shared column list both row queries extend. toDTO reads each of these columns by name,
	 * so any column removed here breaks the mapping.
	 */
	private static String SQL_SELECT =
		"select NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, DAT_MVTO, NUM_SEQ_CICLO, NUM_CTRL_STR, "
		+ "VAL_VALOR_FUNDING, COD_MOTIVO_PEND, COD_PROC_LIB_MSG, COD_ISPB_CREDITADA, COD_CONTA_DEBITO "
		+ "from MSG_OUT ";

	/**
	 * Ordering by NUM_SEQ_MSG_OUT makes the single row that consultar keeps the earliest one for
	 * the NUOP.
	 */
	private static String SQL_SELECT_NUOP =
		SQL_SELECT + "where COD_NUOP = ? order by NUM_SEQ_MSG_OUT";

	private static String SQL_SELECT_COD_MSG =
		SQL_SELECT + "where COD_MSG = ? order by NUM_SEQ_MSG_OUT";

	/**
	 * An aggregate without GROUP BY always returns exactly one row, so the result is read with a
	 * single next.
	 */
	private static String SQL_ULTIMA_ENVIADA =
		"select max(NUM_SEQ_MSG_OUT) NUM_SEQ_MSG_OUT from MSG_OUT "
		+ "where COD_MSG = ? and COD_ISPB_DESTINO = ? and NUM_CTRL_STR = ?";

	private static String COD_MSG_SLC0001 = "SLC0001";

	public MsgOutDaoOra() {}

	public MsgOutDTO consultar(String nuop) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Stays null when no row matches, which is the "none" answer of consultar.
		MsgOutDTO msgOut = null;
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_SELECT_NUOP);
			pStmt.setString(1, nuop);
			rs = pStmt.executeQuery();
			// Only the first row for the NUOP is used.
			if (rs.next()) {
				msgOut = toDTO(rs);
			}
		} catch (ConnectionFinderException cfe) {
			// Each failure is logged under "00006" and rethrown as a SilocException with the same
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
		return msgOut;
	}

	public List consultaPorCodMensagem(String codMsg) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Created before the query, so a code with no messages yields an empty list instead of
		// null.
		List mensagens = new ArrayList();
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_SELECT_COD_MSG);
			pStmt.setString(1, codMsg);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				mensagens.add(toDTO(rs));
			}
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
			close(conn, pStmt, rs);
		}
		return mensagens;
	}

	public long retornaUltimaSLC0001Enviada(String ispbIF, String numCtrlSLCOr)
		throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		long numSeqMsgOut = 0;
		try {
			conn = ConnectionFinder.getConnection();
			pStmt = conn.prepareStatement(SQL_ULTIMA_ENVIADA);
			// The message code is not a parameter of the method: the query is always restricted to
			// SLC0001.
			pStmt.setString(1, COD_MSG_SLC0001);
			pStmt.setString(2, ispbIF);
			pStmt.setString(3, numCtrlSLCOr);
			rs = pStmt.executeQuery();
			// max() of no row is NULL, which getLong gives as 0: "no SLC0001 sent".
			if (rs.next()) {
				numSeqMsgOut = rs.getLong("NUM_SEQ_MSG_OUT");
			}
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
			close(conn, pStmt, rs);
		}
		return numSeqMsgOut;
	}

	/**
	 * Maps the current row only and does not advance the cursor. Callers position the cursor with
	 * next before calling it.
	 */
	private MsgOutDTO toDTO(ResultSet rs) throws SQLException {
		MsgOutDTO msgOut = new MsgOutDTO();
		msgOut.setSequencialMensagem(rs.getLong("NUM_SEQ_MSG_OUT"));
		msgOut.setCodNUOP(rs.getString("COD_NUOP"));
		msgOut.setCodigoMensagem(rs.getString("COD_MSG"));
		// Converts to a plain java.util.Date through its milliseconds, checking null first so a
		// NULL DAT_MVTO stays null.
		java.sql.Date datMvto = rs.getDate("DAT_MVTO");
		msgOut.setDataMovimento(datMvto == null ? null : new java.util.Date(datMvto.getTime()));
		msgOut.setNumSeqCiclo(rs.getInt("NUM_SEQ_CICLO"));
		msgOut.setNumCtrlStr(rs.getString("NUM_CTRL_STR"));
		msgOut.setValorFunding(rs.getBigDecimal("VAL_VALOR_FUNDING"));
		// getByte gives 0 for NULL, so both byte fields read 0 when their column is empty.
		msgOut.setMotivoPendencia(rs.getByte("COD_MOTIVO_PEND"));
		msgOut.setCodigoProcLibMsg(rs.getByte("COD_PROC_LIB_MSG"));
		msgOut.setCodISPBIFCredtd(rs.getString("COD_ISPB_CREDITADA"));
		// wasNull reports on the most recent getter, so it must come straight after this getInt.
		// For example, a NULL account reads as 0 here and is stored as a null Integer.
		int contaDebito = rs.getInt("COD_CONTA_DEBITO");
		msgOut.setCod_conta_debito(rs.wasNull() ? null : Integer.valueOf(contaDebito));
		return msgOut;
	}
}
