/*
 * Lists the cycles of one grade type that are in a given run state, reading CICLO joined with
 * GRADE. CicloDaoFactory builds it by reflection. Each call opens a connection, binds the two
 * caller values plus the active-situation code, and turns every row into a CicloDTO in COD_CICLO
 * order. Failures are logged and rethrown as SilocException.
 */
package com.gartadex.siloc.br.ciclo;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.enumerators.SilocSituacaoEnum;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CicloDaoOra extends DaoOra implements ICicloDAO {

	private static Logger logger = Logger.getLogger("BR", CicloDaoOra.class);

	/**
	 * tipoGrade maps to GRADE.IND_TIPO_GRADE and statusCiclo to CICLO.IND_STATUS_CICLO_ATIVO, both as
	 * given; only cycles whose IND_SITUACAO is ATIVO are returned, as in the agenda's cycle
	 * subquery (AgendaLiquidacaoDaoOra.updateStatusLiquidacao).
	 */
	private static String SQL_SELECT =
		"select c.COD_CICLO, c.NUM_SEQ_GRADE "
		+ "  from CICLO c "
		+ "  join GRADE g "
		+ "    on g.NUM_SEQUENCIAL = c.NUM_SEQ_GRADE "
		+ " where g.IND_TIPO_GRADE = ? "
		+ "   and c.IND_STATUS_CICLO_ATIVO = ? "
		+ "   and c.IND_SITUACAO = ? "
		+ " order by c.COD_CICLO";

	public CicloDaoOra() {}

	public List<CicloDTO> consultarCicloPorTipoGradeEStatusCiclo(int tipoGrade, int statusCiclo)
		throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Never null: an empty list means no cycle of that grade is in that state.
		List<CicloDTO> ciclos = new ArrayList<CicloDTO>();
		try {
			conn = ConnectionFinder.getConnection();
			// The statement is prepared once per call from the fixed text, and all three
			// placeholders are bound in the order they appear.
			pStmt = conn.prepareStatement(SQL_SELECT);
			pStmt.setInt(1, tipoGrade);
			pStmt.setInt(2, statusCiclo);
			// The situation is not a parameter: it is always the id of SilocSituacaoEnum.ATIVO, so
			// inactive cycle records never reach callers.
			pStmt.setString(3, SilocSituacaoEnum.ATIVO.getId());
			rs = pStmt.executeQuery();
			while (rs.next()) {
				// A fresh DTO is built for each row, so the list elements never share state.
				CicloDTO ciclo = new CicloDTO();
				ciclo.setSequencial(rs.getInt("COD_CICLO"));
				ciclo.setGrade(rs.getInt("NUM_SEQ_GRADE"));
				ciclos.add(ciclo);
			}
		} catch (ConnectionFinderException cfe) {
			// Every failure is logged under "00006" and rethrown as a SilocException that keeps
			// only the message.
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		} catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		} finally {
			// Closes the JDBC resources whether the loop finished or an exception was thrown.
			close(conn, pStmt, rs);
		}
		return ciclos;
	}
}
