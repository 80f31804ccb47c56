/*
 * Each public method fixes one SQL statement and an ordered parameter array and hands both to
 * update. update opens its own connection from ConnectionFinder, binds the parameters by position,
 * executes, traces the row count and closes, so every call runs on a separate connection. The
 * MSG_OUT updaters turn failures into SenderException for the sending side, while the MSG_IN
 * methods let SilocException through.
 */
package com.gartadex.siloc.ms.util;

import cetip.messaging.utils.SPBMessage;

import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.logging.Tracer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Keeps the audit records of the messages: MSG_OUT (written by SenderUtil) and MSG_IN (written by
 * the router). Updates touch every row with the message's NUOP; none is not an error.
 */
public class MessageAuditor {

	private static Tracer tracer = Tracer.getTracer("MS", MessageAuditor.class);
	private static Logger logger = Logger.getLogger("MS", MessageAuditor.class);

	/**
	 * The byte codes are widened with Integer.valueOf, so (byte) -1 is bound as -1.
	 */
	public static void updateOutputMessageCodMotivoPendenciaECodProcLib(SPBMessage msg, byte codMotivoPend,
			byte codProcLib) throws SenderException {
		try {
			update("UPDATE MSG_OUT SET COD_MOTIVO_PEND = ?, COD_PROC_LIB_MSG = ? WHERE COD_NUOP = ?",
					new Object[] { Integer.valueOf(codMotivoPend), Integer.valueOf(codProcLib), msg.getNUOP() });
		} catch (SilocException e) {
			// update has already logged the failure under 00006, and only the message text crosses
			// into SenderException.
			throw new SenderException(e.getMessage());
		}
	}

	public static void updateOutputMessageSaldoInfo(SPBMessage msg, BigDecimal valor, String ispbCreditada,
			Integer contaDebito, byte codMotivoPend, byte codProcLib) throws SenderException {
		try {
			// A null valor, ispbCreditada or contaDebito reaches update as null and is bound as a
			// SQL NULL.
			update("UPDATE MSG_OUT SET VAL_VALOR_FUNDING = ?, COD_ISPB_CREDITADA = ?, COD_CONTA_DEBITO = ?, "
					+ "COD_MOTIVO_PEND = ?, COD_PROC_LIB_MSG = ? WHERE COD_NUOP = ?",
					new Object[] { valor, ispbCreditada, contaDebito, Integer.valueOf(codMotivoPend),
							Integer.valueOf(codProcLib), msg.getNUOP() });
		} catch (SilocException e) {
			throw new SenderException(e.getMessage());
		}
	}

	public static void updateInputMessageCiclo(SPBMessage msg, int idCiclo) throws SilocException {
		update("UPDATE MSG_IN SET NUM_SEQ_CICLO = ? WHERE COD_NUOP = ?",
				new Object[] { Integer.valueOf(idCiclo), msg.getNUOP() });
	}

	public static void updateInputMessageMotivoESaldo(SPBMessage msg, int codMotivoPend, int codProcLib,
			BigDecimal saldo) throws SilocException {
		update("UPDATE MSG_IN SET COD_MOTIVO_PEND = ?, COD_PROC_LIB_MSG = ?, VAL_SALDO = ? WHERE COD_NUOP = ?",
				new Object[] { Integer.valueOf(codMotivoPend), Integer.valueOf(codProcLib), saldo, msg.getNUOP() });
	}

	public static void updateInputMessageStatus(SPBMessage msg, int status) throws SilocException {
		update("UPDATE MSG_IN SET IND_STATUS = ? WHERE COD_NUOP = ?",
				new Object[] { Integer.valueOf(status), msg.getNUOP() });
	}

	/**
	 * Records an inbound SPB message (IND_STATUS 1 = received).
	 */
	public static void insertInputMessage(SPBMessage msg) throws SilocException {
		// S_MSG_IN supplies the key and this JVM's clock supplies the receipt time. A message
		// without a source stores a null emitter ISPB instead of failing.
		update("INSERT INTO MSG_IN (NUM_SEQ_MSG_IN, COD_NUOP, COD_MSG, COD_ISPB_EMISSOR, DAT_HOR_RECEB, IND_STATUS) "
				+ "VALUES (S_MSG_IN.NEXTVAL, ?, ?, ?, ?, 1)",
				new Object[] { msg.getNUOP(), msg.getMessageType(),
						msg.getSource() == null ? null : msg.getSource().getISPB(),
						new Timestamp(System.currentTimeMillis()) });
	}

	/**
	 * Package-private so SenderUtil, in the same package, can run its MSG_OUT insert through it.
	 */
	static void update(String sql, Object[] params) throws SilocException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = ConnectionFinder.getConnection();
			pstmt = conn.prepareStatement(sql);
			// JDBC parameters start at 1, so params[i] binds the (i + 1)th '?'; the array order
			// must match the placeholders.
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null) {
					// Nulls go through setNull with VARCHAR as the declared type, whatever the
					// column, since setObject has no value to take a type from.
					pstmt.setNull(i + 1, Types.VARCHAR);
				} else {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			// Zero rows, for example an unknown NUOP, only shows in this FINE trace line.
			int rows = pstmt.executeUpdate();
			tracer.debug(sql + " -> " + rows);
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// Runs on success and failure alike; close traces its own errors instead of throwing,
			// so the SilocException above is what the caller sees.
			close(conn, pstmt);
		}
	}

	private static void close(Connection conn, PreparedStatement pstmt) {
		try {
			// Either reference may still be null when the failure came before it was assigned.
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			tracer.error(e.getMessage(), e);
		}
	}
}
