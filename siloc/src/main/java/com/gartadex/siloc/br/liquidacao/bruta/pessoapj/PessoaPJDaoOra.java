/*
 * Reads legal entities from the Oracle tables pessoa_pj, pessoa_if, pessoa_papel and papel through
 * JDBC. Each public lookup takes a new connection from ConnectionFinder, binds its single key into
 * a prepared query, maps only the first row into a new DTO, and returns null when no row matches.
 * Any failure is logged under code 00006 and rethrown as a SilocException that carries only the
 * message. closeConections runs in finally to release the result set, statement and connection.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PessoaPJDaoOra extends DaoOra implements IPessoaPJDao {
	
	/**
	 * Logger bound to the BR category and shared by all instances.
	 */
	private static Logger logger = Logger.getLogger("BR", PessoaPJDaoOra.class);
	
	/**
     * Retorna um <code>PessoaIFDTO</code>
     * contendo informações da pessoa IF.
     * Caso a pessoa não seja encontrada o retorno será null.
     * 
     * @return PessoaIFDTO
     */
	public PessoaIFDTO getIF(String ISPB) throws SilocException{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		PessoaIFDTO pessoaIf = null;
		try {
			// If this throws, conn stays null, and the finally block skips closing it.
			conn = ConnectionFinder.getConnection();
			String select = "select ppj.NUM_SEQ_PJ, ppj.VAL_CNPJ, ppj.COD_SITUACAO_PJ, ppj.DAT_PART_SISTEMA_FIM, "+
		      					"pif.NUM_SEQ_PJ_IF, pif.NUM_ISPB, pif.IND_SITU_OPER_IF   "+
		                       "from pessoa_pj ppj   "+
		                       "join pessoa_if pif     "+
		                         "on pif.num_seq_pj = ppj.num_seq_pj   "+
		                       "where   "+
		                       "pif.NUM_ISPB = ? ";	
			
			pStmt = conn.prepareStatement(select); 
			
			pStmt.setString(1, ISPB);
			
			rs = pStmt.executeQuery();
			
			// Only the first matching row is read; any further rows for the same ISPB are ignored.
			if (rs.next()) {
				pessoaIf = new PessoaIFDTO();
				
				// getLong and getInt return 0 for NULL columns, while getString and getDate return
				// null.
				pessoaIf.setNumSeq(rs.getLong("NUM_SEQ_PJ"));
				pessoaIf.setNumSeqPessoaIF(rs.getLong("NUM_SEQ_PJ_IF"));
				pessoaIf.setCodSituacao(rs.getInt("COD_SITUACAO_PJ"));
				pessoaIf.setCnpj(rs.getString("VAL_CNPJ"));
				pessoaIf.setDatFinalParticipacao(rs.getDate("DAT_PART_SISTEMA_FIM"));
				pessoaIf.setIspb(rs.getString("NUM_ISPB"));
				pessoaIf.setCodSitD0(rs.getInt("IND_SITU_OPER_IF"));	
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
			// Runs on success and also after a catch has rethrown, so the connection is released
			// either way.
			closeConections(conn, pStmt, rs);
		}
		
		return pessoaIf;
	}


    /**
     * Retorna um <code>PESSOA_PJ</code>
     * contendo informações da pessoa jurídica.
     * Caso a pessoa jurídica não seja encontrada o retorno será null.
     * 
     * @return PessoaPJDTO
     */
	public PessoaPJDTO getPJ(String valCNPJ) throws SilocException{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		PessoaPJDTO pessoaPj = null;
		try {
			conn = ConnectionFinder.getConnection();
			String select = 
				   "select ppj.NUM_SEQ_PJ, ppj.COD_SITUACAO_PJ, ppj.txt_nom_resumido_pj   "+
		             "from pessoa_pj ppj   "+ 
		             "where   "+
		               "ppj.VAL_CNPJ = ? ";
			
			pStmt = conn.prepareStatement(select); 
			
			pStmt.setString(1, valCNPJ);
			
			rs = pStmt.executeQuery();
			
			// Only NUM_SEQ_PJ, COD_SITUACAO_PJ and the short name are selected, so the returned
			// DTO's cnpj and datFinalParticipacao stay null.
			if (rs.next()) {
				pessoaPj = new PessoaPJDTO();
				pessoaPj.setNumSeq(rs.getLong("NUM_SEQ_PJ"));
				pessoaPj.setCodSituacao(rs.getInt("COD_SITUACAO_PJ"));
				pessoaPj.setNomeResumidoPJ(rs.getString("txt_nom_resumido_pj"));
			}
		} catch(ConnectionFinderException cfe) {
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		}  
		catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		}
		catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		}
		finally {
			closeConections(conn, pStmt, rs);
		}
		
		return pessoaPj;
	}

    /**
     * Retorna um <code>CredenciadorDTO</code>
     * contendo informações de uma pessoa jurídica.
     * Caso a pessoa jurídica não seja encontrada o retorno será null.
     * 
     * @return CredenciadorDTO
     */
	public CredenciadorDTO getCredenciador(String CNPJ) throws SilocException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		CredenciadorDTO credenciador = null;
		try {
			conn = ConnectionFinder.getConnection();
			// The subquery keeps roles whose lowercased name ends with credenciador:
			// 'Credenciador' matches, but 'credenciador master' does not, because the pattern has
			// no trailing wildcard. An entity with several such roles yields several rows, of
			// which only the first is used.
			String select = 
				   "select ppj.NUM_SEQ_PJ, ppj.VAL_CNPJ, ppj.COD_SITUACAO_PJ, ppj.DAT_PART_SISTEMA_FIM, pp.NUM_SEQ_PP_PJ   "+
		             "from pessoa_pj ppj   "+
		             "join pessoa_papel pp     "+
		               "on pp.num_seq_pj = ppj.num_seq_pj   "+
		             "where     "+
		               "pp.num_seq_pp in (select p.num_seq_pp from papel p where lower(p.TXT_NOME_PAPEL) like '%credenciador') and   "+
		               "ppj.VAL_CNPJ = ? ";
			
			pStmt = conn.prepareStatement(select); 
			
			pStmt.setString(1, CNPJ);
			
			rs = pStmt.executeQuery();
			
			if (rs.next()) {
				credenciador = new CredenciadorDTO();
				credenciador.setNumSeq(rs.getLong("NUM_SEQ_PJ"));
				credenciador.setCnpj(rs.getString("VAL_CNPJ"));
				credenciador.setCodSituacao(rs.getInt("COD_SITUACAO_PJ"));
				credenciador.setDatFinalParticipacao(rs.getDate("DAT_PART_SISTEMA_FIM"));
				// NUM_SEQ_PP_PJ identifies the matching pessoa_papel row and is the only field
				// this DTO adds to a plain PJ record.
				credenciador.setNumSeqPessoaPapel(rs.getLong("NUM_SEQ_PP_PJ"));
			}
		} 
		catch (ConnectionFinderException cfe) {
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		}  
		catch (SQLException sqle) {
			logger.error("00006", sqle.getMessage());
			throw new SilocException(sqle.getMessage());
		}
		catch (Exception e) {
			logger.error("00006", e.getMessage());
			throw new SilocException(e.getMessage());
		}
		finally {
			closeConections(conn, pStmt, rs);
		}
		
		return credenciador;
	}
	
	/**
	 * Closes resources in the reverse of their creation order, each in its own try, so one failing
	 * close does not skip the others; such failures are only printed, never rethrown.
	 */
	private void closeConections (Connection cnx, PreparedStatement pstmt, ResultSet rs){
		// The null checks cover failures that happen before a resource was assigned, such as a
		// connection error that leaves all three null.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (cnx != null) {
			try {
				cnx.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
