/*
 * JDBC implementation of IArranjoDao that reads the ARRANJO, PRODUTO, ARRANJO_PART_AUT and
 * LIQUIDANTE tables. Each method takes its own connection from ConnectionFinder, runs one prepared
 * query and maps the rows to DTOs. Any failure is logged with code "00006" and rethrown as a
 * SilocException that carries only the message text. The finally block always passes the
 * connection, statement and result set to closeConections. Calls share no state apart from the
 * static logger and SQL prefix, so no call order is needed.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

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

public class ArranjoDaoOra extends DaoOra implements IArranjoDao {

	private static Logger logger = Logger.getLogger("BR", ArranjoDaoOra.class);
	/**
	 * Prefix with no WHERE clause that ends in a space, so callers can append a WHERE or a JOIN
	 * directly to it.
	 */
	private static String SQL_SELECT =
		"select ar.NUM_SEQ_AR, ar.NUM_SEQ_PRD, ar.COD_INSTITUIDOR_AR "
		+ "from ARRANJO ar ";

	/**
	 * Needed by ArranjoDaoFactory, which creates this class by reflection.
	 */
	public ArranjoDaoOra() {}
	
	/**
	 * Returns the arrangement whose COD_INSTITUIDOR_AR equals codArranjo, or null when no row
	 * matches; only the first row is mapped.
	 */
	public ArranjoDTO getArranjo(int codArranjo) throws SilocException {
	
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;		
		ArranjoDTO arranjo = null;
		try {
	      conn = ConnectionFinder.getConnection();
	      String where = "";
	      // Zero means no filter, so the whole table is read and the first row is mapped. With no
	      // ORDER BY, that is whichever row the database yields first. For example, getArranjo(0)
	      // returns some arrangement, not null, whenever the table has rows.
	      if ( codArranjo != 0 ) {
	    	  where = " where ar.COD_INSTITUIDOR_AR = " + codArranjo;
	      }
	      pStmt = conn.prepareStatement(SQL_SELECT + where);      
	      rs = pStmt.executeQuery();
	      // With no row, arranjo stays null; any extra rows are ignored.
	      if ( rs.next() ) {	    	
	    	arranjo = new ArranjoDTO();	    	
	    	arranjo.setNumSeq(rs.getLong("NUM_SEQ_AR"));
	    	arranjo.setNumSeqProdt(rs.getLong("NUM_SEQ_PRD"));
	    	arranjo.setCodInstArr(rs.getInt("COD_INSTITUIDOR_AR"));	    	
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
	      // Runs on success and after a rethrow, so resources are released either way.
	      closeConections(conn, pStmt, rs);
	    }
	    return arranjo;
	}
	
	/**
	 * Finds the arrangement linked to a product by joining PRODUTO on NUM_SEQ_PRD and matching
	 * COD_PRODUTO to a bound parameter; returns null when nothing matches, and maps only the first
	 * row.
	 */
	public ArranjoDTO getArranjoPorCodProdt(String codProdt) throws SilocException {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;		
		ArranjoDTO arranjo = null;
		try {	    
	      conn = ConnectionFinder.getConnection();
		  String qry = SQL_SELECT;
		  // Unquoted aliases are case-insensitive in SQL, so AR here is the ar alias from
		  // SQL_SELECT.
		  qry += " JOIN PRODUTO PRD ON AR.NUM_SEQ_PRD = PRD.NUM_SEQ_PRD ";
		  qry += " WHERE PRD.COD_PRODUTO = ? ";
	      pStmt = conn.prepareStatement(qry);      
	      pStmt.setString(1, codProdt);
	      rs = pStmt.executeQuery();
	      if ( rs.next() ) {	    	
	    	arranjo = new ArranjoDTO();	    	
	    	arranjo.setNumSeq(rs.getLong("NUM_SEQ_AR"));
	    	arranjo.setNumSeqProdt(rs.getLong("NUM_SEQ_PRD"));
	    	arranjo.setCodInstArr(rs.getInt("COD_INSTITUIDOR_AR"));	    	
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
	      closeConections(conn, pStmt, rs);
	    }
	    return arranjo;
	}

 /**
  * Retorna os arranjos que o papel credenciador tem direito a autorizar.
  * 
  * @param numSeqPapelPJCredenciador
  * @return lista de ArranjoAutorizadoDTO
  * @throws SilocException
  */
	public List getArranjoAutorizado( long numSeqPapelPJCredenciador ) 
									throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Created before the try, so a query with no rows returns an empty list and success never
		// returns null.
		List arranjos = new ArrayList();
		
		try {
			conn = ConnectionFinder.getConnection();
			// The inner joins drop any authorization row that has no matching LIQUIDANTE or
			// ARRANJO row.
			String select = "select apa.NUM_SEQ_PJ, apa.NUM_SEQ_PJ_PP, apa.NUM_SEQ_LIQ, " +
							"ar.COD_INSTITUIDOR_AR, liq.NUM_SEQ_PJ_LIQUID, ar.num_seq_ar " +
					    	"    from ARRANJO_PART_AUT apa " +
					  		"  join LIQUIDANTE liq " +
					    	"    on liq.NUM_SEQ_LIQ = apa.NUM_SEQ_LIQ " +
					  		"  join ARRANJO ar " +
					    	"    on ar.num_seq_ar = apa.num_seq_ar " +					  		
					    	"  where apa.NUM_SEQ_PJ_PP = ? ";
			pStmt = conn.prepareStatement( select );
			pStmt.setLong( 1, numSeqPapelPJCredenciador );
			
			rs = pStmt.executeQuery();
			
			// Each row becomes its own DTO, so an arrangement authorized through several rows
			// appears several times.
			while ( rs.next() ) {
				ArranjoAutorizadoDTO arranjoAut = new ArranjoAutorizadoDTO();
				// JDBC column labels match without regard to case, so "NUM_SEQ_AR" finds the
				// lowercase ar.num_seq_ar in the select list.
				arranjoAut.setNumSeq( rs.getLong( "NUM_SEQ_AR" ) );
				arranjoAut.setCodInstArr( rs.getInt( "COD_INSTITUIDOR_AR" ) );
				arranjoAut.setNumSeqLiq( rs.getLong( "NUM_SEQ_LIQ" ) );
				arranjoAut.setNumSeqPIFLiq( rs.getLong( "NUM_SEQ_PJ_LIQUID" ) );			
				arranjos.add( arranjoAut );				
			}
		} catch ( ConnectionFinderException cfe ) {
			logger.error("00006", cfe.getMessage());
		    throw new SilocException(cfe.getMessage());
		} catch ( SQLException sqle ) {
			logger.error("00006", sqle.getMessage());
		    throw new SilocException(sqle.getMessage());
		} catch ( Exception e ) {
			logger.error("00006", e.getMessage());
		    throw new SilocException(e.getMessage());
		} finally {
			closeConections(conn, pStmt, rs);
		}
		return arranjos;
	}
	
 /**
  * Verifica se uma PJ eh autorizada para um dado arranjo.
  * 
  * @param numSeqArranjo
  * @param numSeqPessoaPJ
  * @return true se a PJ for autorizada para o arranjo
  * @throws SilocException
  */
	public boolean isPJAutorizadaArranjo( long numSeqArranjo, 
			                              long numSeqPessoaPJ ) 
			                        throws SilocException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			conn = ConnectionFinder.getConnection();
			// Only tests whether a row exists; the selected column is never read.
			String select = "select apa.NUM_SEQ_PJ " +
					        "  from ARRANJO_PART_AUT apa " +
					        "  where apa.num_seq_pj = ? " +
					        "  and apa.num_seq_ar = ? ";
			pStmt = conn.prepareStatement( select );
			// Binding follows the placeholder order: the PJ first and the arrangement second, the
			// reverse of the method's parameter order.
			pStmt.setLong( 1, numSeqPessoaPJ );
			pStmt.setLong( 2, numSeqArranjo );
			
			rs = pStmt.executeQuery();			
			// True when at least one authorization row exists. The value is computed before the
			// finally block closes rs, so closing does not change it.
			return rs.next();
		} catch ( ConnectionFinderException cfe ) {
			logger.error("00006", cfe.getMessage());
		    throw new SilocException(cfe.getMessage());
		} catch ( SQLException sqle ) {
			logger.error("00006", sqle.getMessage());
		    throw new SilocException(sqle.getMessage());
		} catch ( Exception e ) {
			logger.error("00006", e.getMessage());
		    throw new SilocException(e.getMessage());
		} finally {
			closeConections(conn, pStmt, rs);
		}
	}
	
	/**
	 * Closes the resources in reverse order of opening. Each close has its own try, so a failure
	 * prints a stack trace and the rest still close. Nulls are skipped because an early failure
	 * can leave later resources unassigned.
	 */
	private void closeConections(Connection cnx, PreparedStatement pstmt,
      ResultSet rs) {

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
