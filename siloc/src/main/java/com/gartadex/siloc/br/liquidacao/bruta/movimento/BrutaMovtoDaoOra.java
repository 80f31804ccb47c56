/*
 * Reads and writes rows of BRUTA_MOVIMENTO over JDBC. insert stores one BrutaMovtoDTO.
 * updateStatusLiquidacao changes the status of a row picked by both sequence numbers. getOperacao
 * joins BRUTA_MESTRE to rebuild a BrutaMovtoDTO with an attached BrutaMestreDTO. Each method takes
 * its own connection from ConnectionFinder and closes what it opened in finally, so no JDBC
 * resource is shared between calls. Failures are logged under code 00006 and rethrown as
 * SilocException, except that getOperacao rethrows ConnectionFinderException unwrapped.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDTO;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.text.DateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;

public class BrutaMovtoDaoOra extends DaoOra implements IBrutaMovtoDao {

	private static Logger logger = Logger.getLogger("BR", BrutaMovtoDaoOra.class);

	/**
	 * Seven positional placeholders and no column list, so the values bound in insert must follow
	 * the table's column order: master sequence, movement sequence, arrangement code, SLC detail
	 * control, value, LTR control, status.
	 */
	private static String SQL_INSERT = 
		"insert into BRUTA_MOVIMENTO values (?,?,?,?,?,?,?)";

	/**
	 * Base query with no WHERE clause; getOperacao appends its own filter. The joined master
	 * columns are the ones copied into BrutaMestreDTO.
	 */
	private static  String SQL_SELECT = "select bm.NUM_SEQ_BRUTA_MOVTO, bm.NUM_SEQ_BRUTA_MESTRE, bm.NUM_COD_AR, bm.VAL_VALOR, bm.NUM_CTRL_SLC_DET, bm.NUM_CTRL_LTR,  bm.NUM_IND_STATUS_LIQ, bmestre.NUM_ISPB_CREDOR, bmestre.NUM_ISPB_DEVEDOR, bmestre.IND_TIPO_LIQUIDACAO, bmestre.COD_CNPJ_NLIQ_CREDR, bmestre.COD_CNPJ_NLIQ_DEVD, bmestre.IND_TIPO_ORIGEM,  bmestre.NUM_CTRL_EMISSOR, bmestre.NUM_CTRL_SILOC  from BRUTA_MOVIMENTO bm  join BRUTA_MESTRE bmestre    on bm.NUM_SEQ_BRUTA_MESTRE = bmestre.NUM_SEQ_BRUTA_MESTRE ";
	
	/**
	 * Both sequence numbers must match, so a movement sequence paired with the wrong master
	 * updates zero rows, and that raises no error.
	 */
	private static String SQL_UPDATE_STATUS_LIQ = 
			"UPDATE BRUTA_MOVIMENTO SET NUM_IND_STATUS_LIQ = ? WHERE NUM_SEQ_BRUTA_MOVTO = ? AND NUM_SEQ_BRUTA_MESTRE = ?";
	
	
	/**
	 * Only numSeqBrutaMestre links the new row to its master; the attached BrutaMestreDTO is not
	 * read or stored here.
	 */
	public void insert(BrutaMovtoDTO brutaMovtoDTO) throws SilocException {
				
		
		Connection conn  = null;
		PreparedStatement pStmt = null;
		
         try {

        	conn = ConnectionFinder.getConnection();
        	pStmt = conn.prepareStatement(SQL_INSERT);

        	// The counter is incremented before each bind because JDBC parameter indexes start at
        	// 1.
        	int indice = 0;
        	
             indice++;
             pStmt.setLong(indice, brutaMovtoDTO.getNumSeqBrutaMestre());
             indice++;
             pStmt.setLong(indice, brutaMovtoDTO.getNumSeq());
             indice++;
             pStmt.setInt(indice, brutaMovtoDTO.getCodArranjo());
             indice++;
             pStmt.setString(indice, brutaMovtoDTO.getNumCtrlSLCDet());
             indice++;
             pStmt.setBigDecimal(indice, brutaMovtoDTO.getValLiq());
             indice++;
             pStmt.setString(indice, brutaMovtoDTO.getNumCtrlLTR());
             indice++;
             pStmt.setInt(indice, brutaMovtoDTO.getIndStatusLiquidação());

             pStmt.executeUpdate();
            
         } 
         catch (ConnectionFinderException cfe) {
            logger.error("00006",cfe.getMessage());
            throw new SilocException(cfe.getMessage());
         } 
         catch (SQLException sqle) {
             logger.error("00006",sqle.getMessage());
             throw new SilocException(sqle.getMessage());
         }
         catch (Exception e) {
             logger.error("00006",e.getMessage());
             throw new SilocException(e.getMessage());
         }
		finally{
			if (pStmt != null){
				try {
					pStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

        

		
	}

	/**
	 * statusLiq is written as given; it is not checked against the TipoStatusLiquidacaoBruta
	 * codes.
	 */
	public void updateStatusLiquidacao(int statusLiq, long seqMovto, long seqMestre) throws SilocException {
		
		Connection conn  = null;
		PreparedStatement pStmt = null;
		
		
        try{

        	conn = ConnectionFinder.getConnection();
        	pStmt = conn.prepareStatement(SQL_UPDATE_STATUS_LIQ);
        
        	int indice=0;
        	indice++;
        	pStmt.setInt(indice, statusLiq);
        	indice++;
        	pStmt.setLong(indice, seqMovto);
        	indice++;
        	pStmt.setLong(indice, seqMestre);
        
        	pStmt.executeUpdate();
        	
        }
        catch (ConnectionFinderException cfe) {
           logger.error("00006",cfe.getMessage());
           throw new SilocException(cfe.getMessage());
        } 
        catch (SQLException sqle) {
            logger.error("00006",sqle.getMessage());
            throw new SilocException(sqle.getMessage());
        }
        catch (Exception e) {
            logger.error("00006",e.getMessage());
            throw new SilocException(e.getMessage());
        }
       finally{          	 
    	   	if (pStmt != null){
    		try {
    			pStmt.close();
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
    	}
    	if (conn != null){
    		try {
    			conn.close();
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
    	}
       }		
	}
	
	
	/**
	 * Finds a movement by LTR control number and its master's movement date. Returns null when
	 * nothing matches, and only the first row when several do.
	 */
	public BrutaMovtoDTO getOperacao( String numCtrl, Date dtMovto ) throws Exception
	{		
	
		Connection cnx = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BrutaMovtoDTO movto = null;
		
		try
		{
			cnx = ConnectionFinder.getConnection();
			
			// The date travels as text in the dd/MM/yyyy pattern and is parsed back with the
			// matching DD/MM/YYYY mask, so the comparison uses the calendar day of dtMovto.
			pstmt = cnx.prepareStatement(SQL_SELECT + " WHERE bm.NUM_CTRL_LTR = ? " +
											 " AND bmestre.DAT_MOVTO = TO_DATE( ?, 'DD/MM/YYYY') ");
			pstmt.setString(1, numCtrl);
			pstmt.setString(2, DateFormat.dateToStr(dtMovto,"dd/MM/yyyy"));

			rs = pstmt.executeQuery();
			
			if ( rs.next() )
			{
				movto = new BrutaMovtoDTO();
				
				movto.setNumSeq(rs.getLong("NUM_SEQ_BRUTA_MOVTO"));
				movto.setNumSeqBrutaMestre(rs.getLong("NUM_SEQ_BRUTA_MESTRE"));
				movto.setCodArranjo(rs.getInt("NUM_COD_AR"));
				movto.setValLiq(rs.getBigDecimal("VAL_VALOR"));
				movto.setNumCtrlSLCDet(rs.getString("NUM_CTRL_SLC_DET"));
				movto.setNumCtrlLTR(rs.getString("NUM_CTRL_LTR"));
				movto.setIndStatusLiquidação(rs.getInt("NUM_IND_STATUS_LIQ"));

				BrutaMestreDTO mestre = new BrutaMestreDTO();
				// ISPB numbers are read as longs and zero-padded to eight digits, so 1234 becomes
				// "00001234". A SQL NULL reads as 0 and becomes "00000000".
				mestre.setIspbCredr( new DecimalFormat("00000000").format( rs.getLong("NUM_ISPB_CREDOR") ) );
				mestre.setIspbDevd( new DecimalFormat("00000000").format( rs.getLong( "NUM_ISPB_DEVEDOR") ) );				
				mestre.setTipoLiquidacao(rs.getInt("IND_TIPO_LIQUIDACAO"));
				mestre.setCnpjNLiqdantCredr(rs.getString("COD_CNPJ_NLIQ_CREDR"));
				mestre.setCnpjNLiqdantDevd(rs.getString("COD_CNPJ_NLIQ_DEVD"));
				mestre.setTipoOrigem(rs.getInt("IND_TIPO_ORIGEM"));
				mestre.setNumCtrlEmissor(rs.getString("NUM_CTRL_EMISSOR"));
				mestre.setNumCtrlSiloc(rs.getString("NUM_CTRL_SILOC"));
				
				movto.setBrutaMenstre(mestre);
			}
		}
		catch ( ConnectionFinderException e )
		{
			logger.error("00006",e.getMessage());
			// Unlike the other branches, this exception is rethrown unwrapped, which the method's
			// throws Exception clause permits.
			throw e;
		}
		catch (SQLException e ){
			logger.error("00006",e.getMessage());
            throw new SilocException(e.getMessage());
		}
		catch ( Exception e )
		{
			logger.error("00006",e.getMessage());
			throw new SilocException(e.getMessage());
		}
		finally
		{
			// Runs after a found row, after no row and after any exception. The null checks in
			// closeConections cover a failure before a resource was opened.
			closeConections(cnx, pstmt, rs);
		}

		return movto;
	}	
	
	/**
	 * Closes in reverse order of opening: result set, statement, connection. Null arguments are
	 * skipped, and a failed close is printed without stopping the remaining closes.
	 */
	private void closeConections(Connection cnx, PreparedStatement pstmt, ResultSet rs) {
		if (rs != null){
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (pstmt != null){
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if ( cnx != null ){
			try {
				cnx.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
}
