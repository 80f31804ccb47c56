/*
 * Reads and updates settlement schedule lines in two table families. The non-SLC MESTRE/MOVIMENTO
 * tables give TIPO_AGENDA 0. The SLC MESTRE/MOVIMENTO/GRUPO tables give TIPO_AGENDA 1. Two shared
 * base selects return the same columns under the same aliases, so one query can join them with
 * UNION ALL and one mapping block can read either. The list methods add a date condition and index
 * each row twice: once under the creditor ISPB marked "C", and once as a second object under the
 * debtor ISPB marked "D". Each method opens its own connection, logs and rethrows failures as
 * SilocException, and closes its resources in finally.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.enumerators.SilocSitLiquidaEnum;
import com.gartadex.siloc.util.enumerators.SilocSituacaoEnum;
import com.gartadex.siloc.util.enumerators.SilocTipoGradeEnum;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.text.DateFormat;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaLiquidacaoDaoOra extends DaoOra implements IAgendaLiquidacaoDao {

    /**
     * Every catch block below logs through this logger under the code "00006" before rethrowing.
     */
    private static Logger logger = Logger.getLogger("BR", AgendaLiquidacaoDaoOra.class);
      
    /**
     * Base select for the non-SLC family: the cycle comes from the movement row and TIPO_AGENDA is
     * the literal 0. Column order and aliases must stay in step with
     * SQL_SELECT_SLC0001_AGENDA_TIPO_2, because UNION ALL matches columns by position and the
     * mapping code reads them by alias.
     */
    private static String SQL_SELECT_SLC0001_AGENDA_TIPO_1 = 
    	"SELECT " +
        "  0 AS TIPO_AGENDA, " +
        "  MESTRE.NUM_SEQ_AGENDA_MESTRE, " +
        "  MESTRE.DAT_REF, " +
        "  MOVTO.DAT_LIQUIDA, " +
        "  MOVTO.NUM_CICLO_LIQUIDA, " +
        "  PRD.COD_PRODUTO, " +
        "  MOVTO.NUM_SEQ_IDBIL, " +
        "  MOVTO.NUM_ISPB_CREDOR, " +
        "  MOVTO.NUM_ISPB_DEVEDOR, " +
        "  MOVTO.VAL_VALOR, " +
        "  MOVTO.TXT_CNPJ_NLIQ_DEVEDOR as CNPJNLiqdantDebtd, " +
        "  MOVTO.TXT_NOME_DEVEDOR as NomCliDebtd, " +
        "  MOVTO.ID_DEVEDOR, " +
        "  MOVTO.TXT_CNPJ_NLIQ_CREDOR as CNPJNLiqdantCredtd, " +
        "  MOVTO.TXT_NOME_CREDOR as NomCliCredtd, " +
        "  MOVTO.ID_CREDOR, " +
        "  MOVTO.NUM_SEQ_MSG_OUT, " +
        "  MOVTO.IND_TIPO_TRANSACAO, " +
        "  MOVTO.IND_STATUS " +
        "FROM " +
        "  AGENDA_LIQUIDA_MESTRE MESTRE JOIN AGENDA_LIQUIDA_MOVIMENTO MOVTO " +
        "  ON MESTRE.NUM_SEQ_AGENDA_MESTRE = MOVTO.NUM_SEQ_AGENDA_MESTRE JOIN ARRANJO ARR " +
        "  ON MOVTO.NUM_COD_AR = ARR.COD_INSTITUIDOR_AR " + 
        " JOIN PRODUTO PRD " +
        "  ON ARR.NUM_SEQ_PRD = PRD.NUM_SEQ_PRD ";
	    
    /**
     * Open-item filter. Master and line must both have status 0, the master must be not settled or
     * partly settled, the line situation must be 0, and the line must have no effective settlement
     * date. It ends with a space and no dangling AND, so callers append " AND ..." conditions.
     */
    private static String SQL_SELECT_SLC0001_AGENDA_TIPO_1_COM_FILTRO = SQL_SELECT_SLC0001_AGENDA_TIPO_1 +
        "WHERE " +
        "  (MESTRE.IND_STATUS = 0 AND MOVTO.IND_STATUS = 0) " +
        "  AND (MESTRE.IND_SITUACAO_LIQUIDA IN (" + SilocSitLiquidaEnum.NAO_LIQUIDADO.getId() + ", " + SilocSitLiquidaEnum.PARCIALMENTE_LIQUIDA.getId() + ") AND MOVTO.IND_SITUACAO_LIQUIDA = 0) " +
        "  AND MOVTO.DAT_EFETIVA_LIQUIDA IS NULL ";    
    
    /**
     * Base select for the SLC family. TIPO_AGENDA is 1 and the cycle is fixed at 1. IDBIL, amount,
     * message sequence and status come from the GRUPO row that matches the movement line through
     * NUM_LINHA_MOVTO. Names come from PESSOA_PJ by CNPJ, and the two ID columns are literals, not
     * columns. The inner joins to PESSOA_PJ and PESSOA_IF drop any line whose debtor CNPJ,
     * creditor CNPJ or creditor ISPB has no matching row.
     */
    private static String SQL_SELECT_SLC0001_AGENDA_TIPO_2 = 
        " SELECT " +
        "  1 AS TIPO_AGENDA, " +
        "  MESTRE.NUM_SEQ_AGENDA_MESTRE, " +
        "  MESTRE.DAT_REF, " +
        "  MOVTO.DAT_LIQUIDA, " +
        "  1 as NUM_CICLO_LIQUIDA, " +
        "  PRD.COD_PRODUTO, " +
        "  GRUPO.NUM_SEQ_IDBIL,  " +
        "  MOVTO.NUM_ISPB_CREDOR, " +
        "  MOVTO.NUM_ISPB_DEVEDOR, " +
        "  GRUPO.VAL_VALOR, " +
        "  MOVTO.CNPJ_DEVEDOR as CNPJNLiqdantDebtd, " +
        "  PPJ_DEVEDOR.TXT_NOM_RESUMIDO_PJ as NomCliDebtd, " +
        "  '' as ID_DEVEDOR, " +
        "  MOVTO.CNPJ_CREDOR as CNPJNLiqdantCredtd, " +
        "  PPJ_CREDOR.TXT_NOM_RESUMIDO_PJ as NomCliCredtd, " +
        "  '' as ID_CREDOR, " +
        "  GRUPO.NUM_SEQ_MSG_OUT, " +
        "  MOVTO.IND_TIPO_TRANSACAO, " +
        "  GRUPO.IND_STATUS " +
        "FROM  " +
        "  AGENDA_LIQUIDA_SLC_MESTRE MESTRE JOIN AGENDA_LIQUIDA_SLC_MOVIMENTO MOVTO " +
        "  ON MOVTO.NUM_SEQ_AGENDA_MESTRE = MESTRE.NUM_SEQ_AGENDA_MESTRE JOIN AGENDA_LIQUIDA_SLC_GRUPO GRUPO " +
        "  ON MESTRE.NUM_SEQ_AGENDA_MESTRE = GRUPO.NUM_SEQ_AGENDA_MESTRE " +
        "     AND MOVTO.NUM_LINHA_MOVTO = GRUPO.NUM_LINHA_MOVTO JOIN ARRANJO ARR " +
        "  ON GRUPO.NUM_COD_AR = ARR.COD_INSTITUIDOR_AR JOIN PRODUTO PRD " +
        "  ON ARR.NUM_SEQ_PRD = PRD.NUM_SEQ_PRD JOIN PESSOA_PJ PPJ_DEVEDOR " +
        "  ON PPJ_DEVEDOR.VAL_CNPJ = MOVTO.CNPJ_DEVEDOR JOIN PESSOA_IF PIF_CREDOR " +
        "  ON PIF_CREDOR.NUM_ISPB = MOVTO.NUM_ISPB_CREDOR JOIN PESSOA_PJ PPJ_CREDOR " +
        "  ON PPJ_CREDOR.VAL_CNPJ = MOVTO.CNPJ_CREDOR ";

    /**
     * Same open-item filter as the non-SLC one, plus the extra condition that the GRUPO row has
     * status 0.
     */
    private static String SQL_SELECT_SLC0001_AGENDA_TIPO_2_COM_FILTRO = SQL_SELECT_SLC0001_AGENDA_TIPO_2 +
        "WHERE " +
        "  (MESTRE.IND_STATUS = 0 AND MOVTO.IND_STATUS = 0 AND GRUPO.IND_STATUS = 0) " +
        "  AND (MESTRE.IND_SITUACAO_LIQUIDA IN (" + SilocSitLiquidaEnum.NAO_LIQUIDADO.getId() + ", " + SilocSitLiquidaEnum.PARCIALMENTE_LIQUIDA.getId() + ") AND MOVTO.IND_SITUACAO_LIQUIDA = 0) " +
        "  AND MOVTO.DAT_EFETIVA_LIQUIDA is null ";
    
    /* (non-Javadoc)
	 * @see com.gartadex.siloc.br.slc.agendaliquidacao.IAgendaLiquidacaoDao#getAgendaEmAberto(int, int, java.sql.Date)
	 */
    @Override
    public Map<String, List<AgendaLiquidacaoDTO>> getAgendaEmAberto(int idGrade, int idCiclo, Date datLiquidacao) throws SilocException{
        
        // Returns, for one settlement day, a map from each participant ISPB to every open line in
        // which it is creditor or debtor, across both families. The map is empty when no row
        // matches.
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        AgendaLiquidacaoDTO dto;
        Map<String, List<AgendaLiquidacaoDTO>> agenda = new HashMap<String, List<AgendaLiquidacaoDTO>>();
        
        try {
            conn = ConnectionFinder.getConnection();
            
            String select = SQL_SELECT_SLC0001_AGENDA_TIPO_1_COM_FILTRO;
            
            // Both sides are compared as dd/MM/yyyy text, so any time-of-day part in DAT_LIQUIDA
            // is ignored and only the calendar day must match.
            select += 
            	" AND TO_CHAR(MOVTO.DAT_LIQUIDA,'DD/MM/YYYY') = '" + 
            	DateFormat.dateToStr(datLiquidacao,"dd/MM/yyyy") + "' ";
            
            // UNION ALL keeps every row from both halves. TIPO_AGENDA tells the caller which table
            // family a row came from, and the update methods need that value back.
            select += " UNION ALL ";
            
            // The same day condition is applied to the SLC half, so both halves answer for the
            // same settlement day.
            select += SQL_SELECT_SLC0001_AGENDA_TIPO_2_COM_FILTRO +
            	" AND TO_CHAR(MOVTO.DAT_LIQUIDA,'DD/MM/YYYY') = '" + 
            	DateFormat.dateToStr(datLiquidacao,"dd/MM/yyyy") + "' ";
            	
            // No parameters are bound here; the date is already written into the SQL text.
            pStmt = conn.prepareStatement(select);

            rs = pStmt.executeQuery();

            while(rs.next()) {
                dto = new AgendaLiquidacaoDTO();
                
                // Numeric getters return 0 for SQL NULL, so missing numeric values reach the DTO
                // as 0 rather than null.
                dto.setTipoAgenda(rs.getInt("TIPO_AGENDA"));
                dto.setNumSeqAgendaMestre(rs.getLong("NUM_SEQ_AGENDA_MESTRE"));
                dto.setDatMovto(rs.getDate("DAT_REF"));
                dto.setDatLiquidacao(rs.getDate("DAT_LIQUIDA"));
                dto.setNumCicloLiquidacao(rs.getInt("NUM_CICLO_LIQUIDA"));
                dto.setCodigoProduto(rs.getString("COD_PRODUTO"));
                dto.setIdBil(rs.getInt("NUM_SEQ_IDBIL"));
                dto.setIspbCredor(rs.getString("NUM_ISPB_CREDOR"));
                dto.setIspbDevedor(rs.getString("NUM_ISPB_DEVEDOR"));
                dto.setValor(rs.getBigDecimal("VAL_VALOR"));
                dto.setCnpjNLiqdantDebtd(rs.getString("CNPJNLiqdantDebtd"));
                dto.setNomCliDebtd(rs.getString("NomCliDebtd"));
                dto.setIdentdPessoaCliDebtd(rs.getString("ID_DEVEDOR"));
                dto.setCnpjNLiqdantCredtd(rs.getString("CNPJNLiqdantCredtd"));
                dto.setNomCliCredtd(rs.getString("NomCliCredtd"));
                dto.setIdentdPessoaCliCredtd(rs.getString("ID_CREDOR"));
                
                // The try only sets null when reading the column throws; a NULL value in the
                // column is read as 0, not null.
                try{
                    dto.setTipoTransacao(rs.getInt("IND_TIPO_TRANSACAO"));
                    
                }catch(Exception e){
                    dto.setTipoTransacao(null);
                }
                
                // Both keys are created before anything is added, so each get below finds a list.
                // A null ISPB becomes the null key, which HashMap accepts.
                if(!agenda.containsKey(dto.getIspbCredor())){
                    agenda.put(dto.getIspbCredor(), new ArrayList<AgendaLiquidacaoDTO>());
                }
                
                if(!agenda.containsKey(dto.getIspbDevedor())){
                    agenda.put(dto.getIspbDevedor(), new ArrayList<AgendaLiquidacaoDTO>());
                }
                
                // The creditor's list receives the row object itself, marked "C".
                dto.setTpDeb_Cred("C");
                agenda.get(dto.getIspbCredor()).add(dto);
                
                // The debtor entry is a separate object built from dto, so marking it "D" leaves
                // the "C" on dto unchanged. When creditor and debtor share an ISPB, that one list
                // gets both entries.
                AgendaLiquidacaoDTO dtoDevedor = new AgendaLiquidacaoDTO(dto);
                dtoDevedor.setTpDeb_Cred("D");
                agenda.get(dto.getIspbDevedor()).add(dtoDevedor);
            }             

        }catch(ConnectionFinderException cfe){
            // Each failure type is logged and rethrown as SilocException carrying the message
            // text.
            logger.error("00006", cfe.getMessage());
            throw new SilocException(cfe.getMessage());

        }catch(SQLException sqle){
            logger.error("00006", sqle.getMessage());
            throw new SilocException(sqle.getMessage());

        } catch (Exception e) {
            logger.error("00006", e.getMessage());
            throw new SilocException(e.getMessage());
            
        } finally {
            // This runs after the normal path and after a rethrow alike, so the connection is
            // released either way.
            closeConections(conn, pStmt, rs);
        }
        
        return agenda;
    }
    
    /* (non-Javadoc)
	 * @see com.gartadex.siloc.br.slc.agendaliquidacao.IAgendaLiquidacaoDao#updateSeqMsgOut(long, long, long, long)
	 */
    @Override
    public void updateSeqMsgOut(long numSeqMsgOut, long numSeqAgendaMestre, long numLinha, long tipoAgenda) throws SilocException{
        
        // Sets NUM_SEQ_MSG_OUT on one line, found by master sequence and IDBIL (passed as
        // numLinha). tipoAgenda 0 selects AGENDA_LIQUIDA_MOVIMENTO; any other value selects
        // AGENDA_LIQUIDA_SLC_GRUPO.
        Connection conn = null;
        PreparedStatement pStmt = null;
        int indice = 0;
        
        try {
            conn = ConnectionFinder.getConnection();
            
            if(tipoAgenda == 0){
                pStmt = conn.prepareStatement("UPDATE AGENDA_LIQUIDA_MOVIMENTO" +
                    " SET NUM_SEQ_MSG_OUT = ?" +
                    " WHERE NUM_SEQ_AGENDA_MESTRE = ?" +
                    " AND NUM_SEQ_IDBIL = ?");
            } else {
                pStmt = conn.prepareStatement("UPDATE AGENDA_LIQUIDA_SLC_GRUPO" +
                    " SET NUM_SEQ_MSG_OUT = ?" +
                    " WHERE NUM_SEQ_AGENDA_MESTRE = ?" +
                    " AND NUM_SEQ_IDBIL = ?");
            }
            
            // The index is raised before each bind, so values go to placeholders 1, 2, 3 in SQL
            // order. A new placeholder needs a bind inserted at the same position.
            indice++;
            pStmt.setLong(indice, numSeqMsgOut);
            indice++;
            pStmt.setLong(indice, numSeqAgendaMestre);
            indice++;
            pStmt.setLong(indice, numLinha);
            // The affected-row count is not read, so a key that matches no row completes without
            // error.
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
            closeConections(conn, pStmt, null);
        }
    }
    

    /* (non-Javadoc)
	 * @see com.gartadex.siloc.br.slc.agendaliquidacao.IAgendaLiquidacaoDao#getAgenda(int)
	 */
    @Override
    public AgendaLiquidacaoDTO getAgenda(int idBil) throws SilocException{
        
        // Looks up one line by IDBIL in both families, returning a DTO or null when neither has
        // it.
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        AgendaLiquidacaoDTO dto;
        
        try {
            conn = ConnectionFinder.getConnection();
            
            // The unfiltered base selects are used, so settled, inactive and past lines are found
            // as well.
            String select = SQL_SELECT_SLC0001_AGENDA_TIPO_1 +
            		" WHERE MOVTO.NUM_SEQ_IDBIL = ? ";
            select += " UNION ALL ";
            select += SQL_SELECT_SLC0001_AGENDA_TIPO_2 +
            		" WHERE GRUPO.NUM_SEQ_IDBIL = ? ";
            
            pStmt = conn.prepareStatement(select);
            
            // The same id is bound twice, once for each half of the UNION ALL.
            pStmt.setInt(1, idBil);
            pStmt.setInt(2, idBil);

            rs = pStmt.executeQuery();

            // Only the first row is read. If both families hold the same IDBIL, no ORDER BY fixes
            // which one comes first.
            if(rs.next()) {
                dto = new AgendaLiquidacaoDTO();
                
                dto.setTipoAgenda(rs.getInt("TIPO_AGENDA"));
                dto.setNumSeqAgendaMestre(rs.getLong("NUM_SEQ_AGENDA_MESTRE"));
                dto.setDatMovto(rs.getDate("DAT_REF"));
                dto.setDatLiquidacao(rs.getDate("DAT_LIQUIDA"));
                dto.setNumCicloLiquidacao(rs.getInt("NUM_CICLO_LIQUIDA"));
                dto.setCodigoProduto(rs.getString("COD_PRODUTO"));
                dto.setIdBil(rs.getInt("NUM_SEQ_IDBIL"));
                dto.setIspbCredor(rs.getString("NUM_ISPB_CREDOR"));
                dto.setIspbDevedor(rs.getString("NUM_ISPB_DEVEDOR"));
                dto.setValor(rs.getBigDecimal("VAL_VALOR"));
                dto.setCnpjNLiqdantDebtd(rs.getString("CNPJNLiqdantDebtd"));
                dto.setNomCliDebtd(rs.getString("NomCliDebtd"));
                dto.setIdentdPessoaCliDebtd(rs.getString("ID_DEVEDOR"));
                dto.setCnpjNLiqdantCredtd(rs.getString("CNPJNLiqdantCredtd"));
                dto.setNomCliCredtd(rs.getString("NomCliCredtd"));
                dto.setIdentdPessoaCliCredtd(rs.getString("ID_CREDOR"));
                // Only this lookup fills the message sequence and the status. The open and future
                // lists leave both unset. A NULL sequence (line not linked to any SLC0001) stays
                // null, not 0, since SLC0002 tests getNumSeqMsgOut() != null.
                dto.setNumSeqMsgOut(rs.getObject("NUM_SEQ_MSG_OUT") == null ? null : rs.getLong("NUM_SEQ_MSG_OUT"));
                // A NULL status column is read as 0.
                dto.setStatusLiquidacao(rs.getInt("IND_STATUS"));
                
                try{
                    dto.setTipoTransacao(rs.getInt("IND_TIPO_TRANSACAO"));
                    
                }catch(Exception e){
                    dto.setTipoTransacao(null);
                }
                
                // Returning from inside the try still runs the finally block, so resources are
                // closed before the DTO reaches the caller.
                return dto;
                
            } else  {
                return null;
            }

        }catch(ConnectionFinderException cfe){
            logger.error("00006", cfe.getMessage());
            throw new SilocException(cfe.getMessage());

        }catch(SQLException sqle){
            logger.error("00006", sqle.getMessage());
            throw new SilocException(sqle.getMessage());

        } catch (Exception e) {
            logger.error("00006", e.getMessage());
            throw new SilocException(e.getMessage());
            
        } finally {
            closeConections(conn, pStmt, rs);
        }
    }
    
    /* (non-Javadoc)
	 * @see com.gartadex.siloc.br.slc.agendaliquidacao.IAgendaLiquidacaoDao#updateStatusLiquidacao(int, long, long, int)
	 */
    @Override
    public void updateStatusLiquidacao(int indStatus, long numSeqAgendaMestre, long numLinha, int tipoAgenda) throws SilocException{
        
        // Sets the status of one line, found by master sequence and IDBIL. tipoAgenda 0 selects
        // the non-SLC movement table; any other value selects the SLC group table.
        Connection conn = null;
        PreparedStatement pStmt = null;
        int indice = 0;
        
        try {
            conn = ConnectionFinder.getConnection();
            
            if(tipoAgenda == 0){
                // For the non-SLC table, the cycle is also set from a scalar subquery: the code of
                // the cycle that has situation ATIVO and active flag 1 and belongs to an LDL-type
                // grade. No match sets the cycle to NULL. More than one match makes the database
                // raise an error, which is rethrown as SilocException.
                StringBuilder update = new StringBuilder()
                    .append("UPDATE AGENDA_LIQUIDA_MOVIMENTO SET IND_STATUS = ?, ")
                    .append("NUM_CICLO_LIQUIDA = (SELECT COD_CICLO FROM CICLO ")
                    .append("WHERE IND_SITUACAO = '").append(SilocSituacaoEnum.ATIVO.getId()).append("' ")
                    .append("AND NUM_SEQ_GRADE IN ")
                    .append("(SELECT NUM_SEQUENCIAL FROM GRADE WHERE IND_TIPO_GRADE = ")
                    .append(SilocTipoGradeEnum.LDL.getId()).append(") ")
                    .append("AND IND_STATUS_CICLO_ATIVO = ").append(1) // Ciclo ativo
                    .append(") WHERE NUM_SEQ_AGENDA_MESTRE = ? AND NUM_SEQ_IDBIL = ?");
                
                pStmt = conn.prepareStatement(update.toString());
                
            } else {
                // The SLC group row changes only its status; its cycle is left as it is.
                pStmt = conn.prepareStatement("UPDATE AGENDA_LIQUIDA_SLC_GRUPO" +
                    " SET IND_STATUS = ?" +
                    " WHERE NUM_SEQ_AGENDA_MESTRE = ?" +
                    " AND NUM_SEQ_IDBIL = ?");
            }
            
            // Both statements share the same placeholder order (status, master sequence, IDBIL),
            // so one bind sequence serves either branch.
            indice++;
            pStmt.setInt(indice, indStatus);
            indice++;
            pStmt.setLong(indice, numSeqAgendaMestre);
            indice++;
            pStmt.setLong(indice, numLinha);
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
            closeConections(conn, pStmt, null);
        }
    }


    /**
     * Closes in reverse order of opening: result set, then statement, then connection. Each close
     * has its own try, so a failure on one does not skip the others. Errors are printed rather
     * than thrown, so they never replace the caller's exception or return value.
     */
    private void closeConections(Connection cnx, PreparedStatement pstmt, ResultSet rs) {
        try {
            if(rs != null)
                rs.close();
        } catch (SQLException e) {
            e.printStackTrace(); 
        }
        
        try {
            if(pstmt != null)
                pstmt.close();
        } catch (SQLException e) {
            e.printStackTrace(); 
        }
        
        try {
            if(cnx != null)
                cnx.close();
        } catch (SQLException e) {
            e.printStackTrace(); 
        }
    }


	@Override
	public Map<String, List<AgendaLiquidacaoDTO>> getAgendaFutura(int idGrade, int idCiclo,
			Date datLiquidacao) throws SilocException {
        // Builds the same ISPB-keyed map as getAgendaEmAberto, with the same "C" and "D" entries.
        // It uses only the non-SLC open-item query, limited to lines whose settlement day is after
        // datLiquidacao.
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        AgendaLiquidacaoDTO dto;
        Map<String, List<AgendaLiquidacaoDTO>> agenda = new HashMap<String, List<AgendaLiquidacaoDTO>>();
        
        try {
            conn = ConnectionFinder.getConnection();
            
            String select = SQL_SELECT_SLC0001_AGENDA_TIPO_1_COM_FILTRO;
            
            // Compared by day, so a DAT_LIQUIDA carrying a time on the same day is not later.
            select += 
            	" AND TRUNC(MOVTO.DAT_LIQUIDA) > TO_DATE('" + 
            	DateFormat.dateToStr(datLiquidacao,"dd/MM/yyyy") + "','dd/MM/yyyy') ";
            
            // No parameters are bound; the cutoff date is already written into the SQL text.
            pStmt = conn.prepareStatement(select);

            rs = pStmt.executeQuery();

            while(rs.next()) {
                dto = new AgendaLiquidacaoDTO();
                
                dto.setTipoAgenda(rs.getInt("TIPO_AGENDA"));
                dto.setNumSeqAgendaMestre(rs.getLong("NUM_SEQ_AGENDA_MESTRE"));
                dto.setDatMovto(rs.getDate("DAT_REF"));
                dto.setDatLiquidacao(rs.getDate("DAT_LIQUIDA"));
                dto.setNumCicloLiquidacao(rs.getInt("NUM_CICLO_LIQUIDA"));
                dto.setCodigoProduto(rs.getString("COD_PRODUTO"));
                dto.setIdBil(rs.getInt("NUM_SEQ_IDBIL"));
                dto.setIspbCredor(rs.getString("NUM_ISPB_CREDOR"));
                dto.setIspbDevedor(rs.getString("NUM_ISPB_DEVEDOR"));
                dto.setValor(rs.getBigDecimal("VAL_VALOR"));
                dto.setCnpjNLiqdantDebtd(rs.getString("CNPJNLiqdantDebtd"));
                dto.setNomCliDebtd(rs.getString("NomCliDebtd"));
                dto.setIdentdPessoaCliDebtd(rs.getString("ID_DEVEDOR"));
                dto.setCnpjNLiqdantCredtd(rs.getString("CNPJNLiqdantCredtd"));
                dto.setNomCliCredtd(rs.getString("NomCliCredtd"));
                dto.setIdentdPessoaCliCredtd(rs.getString("ID_CREDOR"));
                
                try{
                    dto.setTipoTransacao(rs.getInt("IND_TIPO_TRANSACAO"));
                    
                }catch(Exception e){
                    dto.setTipoTransacao(null);
                }
                
                // Same keying as in the open list: both sides get a list before any entry is
                // added.
                if(!agenda.containsKey(dto.getIspbCredor())){
                    agenda.put(dto.getIspbCredor(), new ArrayList<AgendaLiquidacaoDTO>());
                }
                
                if(!agenda.containsKey(dto.getIspbDevedor())){
                    agenda.put(dto.getIspbDevedor(), new ArrayList<AgendaLiquidacaoDTO>());
                }
                
                dto.setTpDeb_Cred("C");
                agenda.get(dto.getIspbCredor()).add(dto);
                
                // A separate debtor-side object, so the "D" mark does not overwrite the creditor's
                // "C".
                AgendaLiquidacaoDTO dtoDevedor = new AgendaLiquidacaoDTO(dto);
                dtoDevedor.setTpDeb_Cred("D");
                agenda.get(dto.getIspbDevedor()).add(dtoDevedor);
            }             

        }catch(ConnectionFinderException cfe){
            logger.error("00006", cfe.getMessage());
            throw new SilocException(cfe.getMessage());

        }catch(SQLException sqle){
            logger.error("00006", sqle.getMessage());
            throw new SilocException(sqle.getMessage());

        } catch (Exception e) {
            logger.error("00006", e.getMessage());
            throw new SilocException(e.getMessage());
            
        } finally {
            closeConections(conn, pStmt, rs);
        }
        
        // An empty map, not null, when no later line exists.
        return agenda;
	}
}
