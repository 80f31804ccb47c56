/*
 * Lists the events of the day from EVENTO_DIA, optionally narrowed to a grade and/or a cycle taken
 * from a filter EventoDiaDTO. EventoDiaDaoFactory builds it by reflection. Each call assembles the
 * WHERE clause from the non-zero filter fields, binds them in the same order, and maps each row to
 * a new EventoDiaDTO carrying grade, cycle and event code.
 */
package com.gartadex.siloc.br.eventoDia;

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
import java.util.Collection;

public class EventoDiaDaoOra extends DaoOra implements IEventoDiaDAO {

	private static Logger logger = Logger.getLogger("BR", EventoDiaDaoOra.class);

	/**
	 * The always-true "1 = 1" lets every optional condition be appended with a leading "and",
	 * whichever of them are present.
	 */
	private static String SQL_SELECT =
		"select ev.NUM_SEQ_GRADE, ev.COD_CICLO, ev.COD_EVENTO "
		+ "  from EVENTO_DIA ev "
		+ " where 1 = 1 ";

	/**
	 * Events at the same DAT_HOR_EVENTO are tie-broken by NUM_SEQ_EVENTO_DIA, so repeated calls
	 * return them in a stable order.
	 */
	private static String SQL_ORDER = " order by ev.DAT_HOR_EVENTO, ev.NUM_SEQ_EVENTO_DIA";

	public EventoDiaDaoOra() {}

	public Collection<EventoDiaDTO> consultar(EventoDiaDTO filtro) throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Collection<EventoDiaDTO> eventos = new ArrayList<EventoDiaDTO>();
		try {
			conn = ConnectionFinder.getConnection();
			// A null filter behaves like one with both fields 0, so every event of the table is
			// returned.
			int grade = filtro == null ? 0 : filtro.getGrade();
			int idCiclo = filtro == null ? 0 : filtro.getIdCiclo();
			String select = SQL_SELECT;
			if (grade != 0) {
				select += " and ev.NUM_SEQ_GRADE = ? ";
			}
			if (idCiclo != 0) {
				select += " and ev.COD_CICLO = ? ";
			}
			pStmt = conn.prepareStatement(select + SQL_ORDER);
			// The index counts only the placeholders actually appended. For example, grade 0 and
			// idCiclo 5 add just the cycle condition, and 5 is bound at position 1.
			int indice = 0;
			if (grade != 0) {
				pStmt.setInt(++indice, grade);
			}
			if (idCiclo != 0) {
				pStmt.setInt(++indice, idCiclo);
			}
			rs = pStmt.executeQuery();
			while (rs.next()) {
				EventoDiaDTO evento = new EventoDiaDTO();
				evento.setGrade(rs.getInt("NUM_SEQ_GRADE"));
				evento.setIdCiclo(rs.getInt("COD_CICLO"));
				evento.setCodEvento(rs.getString("COD_EVENTO"));
				eventos.add(evento);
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
			// Closes the resources on success and on failure.
			close(conn, pStmt, rs);
		}
		return eventos;
	}
}
