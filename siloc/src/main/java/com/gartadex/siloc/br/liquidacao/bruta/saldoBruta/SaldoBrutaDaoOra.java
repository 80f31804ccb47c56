/*
 * Reads and writes rows of the SALDOS_BRUTA table through JDBC, taking a fresh connection from
 * ConnectionFinder on every call. insert and update bind every SaldoBrutaDTO field by position,
 * and getSaldo builds a DTO from the row that matches a control number and a movement day.
 * transfereValido and transfereInvalido both delegate to transfereSaldo, which moves an amount
 * from a blocked column to a transferred column. Each method releases its statement and connection
 * in finally and logs failures with code "00006". The only state shared between calls is the
 * static SQL text and the logger.
 */
package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.text.DateFormat;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SaldoBrutaDaoOra extends DaoOra implements ISaldoBrutaDao {
	
	private static Logger logger = Logger.getLogger("BR", SaldoBrutaDaoOra.class);

	/**
	 * The insert has no column list, so the values follow the table's column order: control
	 * number, cycle sequence, movement date, one column left null, then nine amounts. That makes
	 * 12 placeholders, and insert binds exactly 12.
	 */
	private static String SQL_INSERT = "insert into SALDOS_BRUTA "
			+ "values (?,?,?,null,?,?,?,?,?,?,?,?,?)";

	/**
	 * Updates the row of one control number and movement date.
	 */
	private static String SQL_UPDATE = "update SALDOS_BRUTA set "
			+ "VAL_DEP_REQUERIDO = ?, VAL_DEP_RECEBIDO = ?, "
			+ " VAL_SALDO_VALIDO = ?, VAL_SALDO_INVALIDO = ?, "
			+ "VAL_SALDO_VAL_BLOQUEADO = ?, VAL_SALDO_INV_BLOQUEADO = ?, "
			+ "VAL_SALDO_VAL_TRANSFERIDO = ?, VAL_SALDO_INV_TRANSFERIDO = ?, "
			+ "VAL_SALDO_CONTIG_STR = ?  where NUM_CTRL_LTR = ? and DAT_MOVTO = ?";

	/**
	 * The same amount is subtracted from the blocked valid balance and added to the transferred
	 * valid balance, so their sum is unchanged. For example, blocked 100 and transferred 0 with an
	 * amount of 30 become 70 and 30. transfereSaldo appends the date condition after this where
	 * clause.
	 */
	private static String SQL_TRANSF_VALIDO = "update SALDOS_BRUTA set "
			+ "VAL_SALDO_VAL_BLOQUEADO = VAL_SALDO_VAL_BLOQUEADO - ?, "
			+ "VAL_SALDO_VAL_TRANSFERIDO = VAL_SALDO_VAL_TRANSFERIDO + ?"
			+ "  where NUM_CTRL_LTR = ?";

	/**
	 * Same move as SQL_TRANSF_VALIDO, applied to the invalid-balance columns.
	 */
	private static String SQL_TRANSF_INVALIDO = "update SALDOS_BRUTA set "
			+ "VAL_SALDO_INV_BLOQUEADO = VAL_SALDO_INV_BLOQUEADO - ?, "
			+ "VAL_SALDO_INV_TRANSFERIDO = VAL_SALDO_INV_TRANSFERIDO + ?"
			+ "  where NUM_CTRL_LTR = ?";

	/**
	 * The trailing space lets getSaldo append its WHERE clause directly. NUM_SEQ_CICLO is not
	 * selected, so a DTO read through getSaldo keeps numSeqCiclo at 0.
	 */
	private static String SQL_SELECT = "select NUM_CTRL_LTR, DAT_MOVTO, "
			+ "VAL_DEP_REQUERIDO, VAL_DEP_RECEBIDO, "
			+ " VAL_SALDO_VALIDO, VAL_SALDO_INVALIDO, "
			+ "VAL_SALDO_VAL_BLOQUEADO, VAL_SALDO_INV_BLOQUEADO, "
			+ "VAL_SALDO_VAL_TRANSFERIDO, VAL_SALDO_INV_TRANSFERIDO, "
			+ "VAL_SALDO_CONTIG_STR  FROM SALDOS_BRUTA ";

	/**
	 * Insere um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void insert(SaldoBrutaDTO saldoBrutaDTO) throws SilocException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		// Each bind increments indice before using it, so positions run from 1 as JDBC requires.
		// Inserting or removing a bind shifts every later position.
		int indice = 0;

		try {
			conn = ConnectionFinder.getConnection();

			pStmt = conn.prepareStatement(SQL_INSERT);

			indice++;
			pStmt.setString(indice, saldoBrutaDTO.getNumCtrlLTR());

			indice++;
			pStmt.setLong(indice, saldoBrutaDTO.getNumSeqCiclo());

			indice++;
			pStmt.setDate(indice, saldoBrutaDTO.getDatMovto());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValDepRequerido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValDepRecebido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoValido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoInvalido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoValidoBloqueado());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoInvalidoBloqueado());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoValidoTransferido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoInvalidoTransferido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoContgSTR());

			// The row count is discarded.
			pStmt.executeUpdate();

		} catch (ConnectionFinderException cfe) {
			// All three handlers log with the same code and wrap only the message in a
			// SilocException, so the original exception type and stack trace are not passed on.
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// The statement is closed before the connection. Close failures are only printed, so
			// they cannot replace an exception already thrown from the try block.
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * Atualiza um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void update(SaldoBrutaDTO saldoBrutaDTO) throws SilocException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		int indice = 0;

		try {
			conn = ConnectionFinder.getConnection();

			pStmt = conn.prepareStatement(SQL_UPDATE);

			// Bind order follows SQL_UPDATE, with the control number and date last for the where
			// clause.
			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValDepRequerido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValDepRecebido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoValido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoInvalido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoValidoBloqueado());
			
			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoInvalidoBloqueado());
			
			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoValidoTransferido());
			
			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO
					.getValSaldoInvalidoTransferido());

			indice++;
			pStmt.setBigDecimal(indice, saldoBrutaDTO.getValSaldoContgSTR());

			indice++;
			pStmt.setString(indice, saldoBrutaDTO.getNumCtrlLTR());

			indice++;
			pStmt.setDate(indice, saldoBrutaDTO.getDatMovto());

			// If no row matches the control number and date, zero rows change and the method still
			// returns normally. The caller cannot tell this apart from a successful update.
			pStmt.executeUpdate();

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
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * Retorna o saldo da liquidação bruta.
	 * 
	 * @param numCtrl String
	 * @param dtMovto Date Data do movto.
	 * @return SaldoBrutaDTO
	 */
	public SaldoBrutaDTO getSaldo(String numCtrl, java.util.Date dtMovto)
			throws Exception {

		Connection cnx = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		SaldoBrutaDTO saldo = null;

		try {
			cnx = ConnectionFinder.getConnection();

			// The movement date is formatted as dd/MM/yyyy text and compared through TO_DATE, so
			// any time of day in dtMovto is dropped and the row must match that day at midnight.
			// Only the control number is a bound parameter, at position 1.
			pstmt = cnx.prepareStatement(SQL_SELECT
					+ " WHERE NUM_CTRL_LTR = ? "
					+ " AND DAT_MOVTO = TO_DATE( '"
					+ DateFormat.dateToStr(dtMovto, "dd/MM/yyyy")
					+ "', 'DD/MM/YYYY') ");
			pstmt.setString(1, numCtrl);

			rs = pstmt.executeQuery();

			// Only the first matching row is read. When there is none, saldo stays null and null
			// is returned.
			if (rs.next()) {
				saldo = new SaldoBrutaDTO();
				saldo.setNumCtrlLTR(rs.getString("NUM_CTRL_LTR"));
				saldo.setDatMovto(rs.getDate("DAT_MOVTO"));
				saldo.setValDepRequerido(rs.getBigDecimal("VAL_DEP_REQUERIDO"));
				saldo.setValDepRecebido(rs.getBigDecimal("VAL_DEP_RECEBIDO"));
				saldo.setValSaldoValido(rs.getBigDecimal("VAL_SALDO_VALIDO"));
				saldo.setValSaldoInvalido(rs
						.getBigDecimal("VAL_SALDO_INVALIDO"));
				saldo.setValSaldoValidoBloqueado(rs
						.getBigDecimal("VAL_SALDO_VAL_BLOQUEADO"));
				saldo.setValSaldoInvalidoBloqueado(rs
						.getBigDecimal("VAL_SALDO_INV_BLOQUEADO"));
				saldo.setValSaldoValidoTransferido(rs
						.getBigDecimal("VAL_SALDO_VAL_TRANSFERIDO"));
				saldo.setValSaldoInvalidoTransferido(rs
						.getBigDecimal("VAL_SALDO_INV_TRANSFERIDO"));
				saldo
						.setValSaldoContgSTR(rs
								.getBigDecimal("VAL_SALDO_CONTIG_STR"));
			}
		} catch (ConnectionFinderException e) {
			logger.error("00006", e.getMessage());
			// Unlike the other methods, a ConnectionFinderException is rethrown unchanged rather
			// than wrapped in a SilocException.
			throw e;
		} catch (SQLException e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// Result set, statement and connection are all released here on both the normal and
			// the exceptional path.
			closeConections(cnx, pstmt, rs);
		}
		return saldo;
	}

	/**
	 * Transfere um valor válido.
	 * 
	 * @param valor BigDecimal
	 * @param numCtrl String
	 * @param dtMovto Date Data do movto.
	 * @return int
	 */
	public int transfereValido(BigDecimal valor, String numCtrl,
			java.util.Date dtMovto) throws Exception {

		// Returns the number of rows updated, which is 0 when no row matches the control number
		// and day.
		return transfereSaldo(SQL_TRANSF_VALIDO, valor, numCtrl, dtMovto);
	}

	/**
	 * Transfere um valor invalido.
	 * 
	 * @param valor BigDecimal
	 * @param numCtrl String
	 * @param dtMovto Date Data do movto.
	 * @return int
	 */
	public int transfereInvalido(BigDecimal valor, String numCtrl,
			java.util.Date dtMovto) throws Exception {

		return transfereSaldo(SQL_TRANSF_INVALIDO, valor, numCtrl, dtMovto);
	}

	/**
	 * Transfere um valor.
	 * 
	 * @param query String
	 * @param valor BigDecimal
	 * @param numCtrl String
	 * @param dtMovto Date Data do movto.
	 * @return int
	 */
	private int transfereSaldo(String query, BigDecimal valor, String numCtrl,
			java.util.Date dtMovto) throws Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			conn = ConnectionFinder.getConnection();

			// Every transfer query ends with the control-number condition, so the day filter is
			// appended here, formatted the same way as in getSaldo.
			pStmt = conn.prepareStatement(query + " AND DAT_MOVTO = TO_DATE( '"
					+ DateFormat.dateToStr(dtMovto, "dd/MM/yyyy")
					+ "', 'DD/MM/YYYY') ");

			// The amount is bound twice, once for the subtraction and once for the addition, so
			// both columns always move by the same value.
			pStmt.setBigDecimal(1, valor);
			pStmt.setBigDecimal(2, valor);
			pStmt.setString(3, numCtrl);

			// The update count is returned before finally runs, so the resources are still closed
			// afterwards.
			return pStmt.executeUpdate();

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
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fecha as conexões do banco de dados.
	 * 
	 * @param cnx Connection
	 * @param pstmt PreparedStatement
	 * @param rs ResultSet
	 */
	private void closeConections(Connection cnx, PreparedStatement pstmt,
			ResultSet rs) {
		// Each close has its own try, so a failure closing one resource does not skip the others.
		// They are closed in reverse order of creation.
		if (rs != null)
			try {
				rs.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		if (pstmt != null)
			try {
				pstmt.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		if (cnx != null)
			try {
				cnx.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
	}
}
