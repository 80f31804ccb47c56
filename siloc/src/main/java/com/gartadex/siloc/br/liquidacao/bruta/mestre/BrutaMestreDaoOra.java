/*
 * Stores and reads BRUTA_MESTRE rows over JDBC, and each method takes its own connection from
 * ConnectionFinder and closes it before returning. insert draws a key from an Oracle sequence and
 * picks one of two INSERT statements, depending on whether the settlement indicator is filled. It
 * returns that key so callers can later pass it to updateStatusLiquidacao. getOperacao finds a row
 * by LTR control number and movement date, locks it, and maps it into a BrutaMestreDTO. Failures
 * in the public methods are logged under code 00006 and rethrown as SilocException, except that
 * getOperacao lets ConnectionFinderException through unchanged.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import com.gartadex.siloc.br.DaoOra;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.text.DateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Date;

public class BrutaMestreDaoOra extends DaoOra implements  IBrutaMestreDao {

    private static Logger logger = Logger.getLogger("BR", BrutaMestreDaoOra.class);

    /**
     * Column list shared by both INSERT statements; the bind order in insert must follow it, with
     * TSP_TIMESTAMP_PROCESSAMENTO filled by sysdate rather than bound.
     */
    private static String SQL_CAMPOS =
        "NUM_SEQ_BRUTA_MESTRE, TSP_TIMESTAMP_PROCESSAMENTO, NUM_ISPB_SLC, TXT_NUOP_MENSAGEM, "
            + " NUM_CTRL_EMISSOR, NUM_CTRL_SILOC, VAL_VALOR_TOTAL, DAT_PAGTO, DAT_MOVTO, NUM_ISPB_CREDOR, NUM_ISPB_DEVEDOR, "
            + " COD_CNPJ_NLIQ_CREDR, COD_CNPJ_NLIQ_DEVD, IND_TIPO_ORIGEM, "
            + "IND_TIPO_LIQUIDACAO, TXT_NOME_ARQUIVO, TXT_NUM_CTRL_EMISSOR, TXT_SUB_TP_ATV, TXT_DESC_ATV ";

    /**
     * Used when TXT_INDR_LIQ_DEV is null or empty, so the three settlement columns are left out of
     * the new row.
     */
    private static String SQL_INSERT =
        "insert into BRUTA_MESTRE (" + SQL_CAMPOS + ") " + "values (?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Inclui também os campos de liquidação (TXT_INDR_LIQ_DEV, NUM_CTRL_LTR, NUM_IND_STATUS_LIQ)
    private static String SQL_INSERT_LIQUIDACAO =
        "insert into BRUTA_MESTRE (" + SQL_CAMPOS + ", "
            + "TXT_INDR_LIQ_DEV, NUM_CTRL_LTR, NUM_IND_STATUS_LIQ) "
            + "values (?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Keys come from the S_BILATERAL_MESTRE sequence, one value per query against DUAL.
     */
    private static final String SQL_SEQUENCE = "SELECT S_BILATERAL_MESTRE.NEXTVAL SEQ_NUM FROM DUAL";

    /**
     * getOperacao appends the WHERE clause to this; issuer ISPB, NUOP and processing timestamp are
     * not selected, so those DTO fields stay null in the result.
     */
    private static String SQL_SELECT =
        "select bmestre.NUM_SEQ_BRUTA_MESTRE, bmestre.VAL_VALOR_TOTAL, bmestre.NUM_CTRL_LTR, "
            + " bmestre.NUM_IND_STATUS_LIQ, bmestre.NUM_ISPB_CREDOR, bmestre.NUM_ISPB_DEVEDOR, "
            + "bmestre.IND_TIPO_LIQUIDACAO, bmestre.COD_CNPJ_NLIQ_CREDR, bmestre.COD_CNPJ_NLIQ_DEVD, "
            + "bmestre.IND_TIPO_ORIGEM,  bmestre.NUM_CTRL_EMISSOR, bmestre.NUM_CTRL_SILOC, "
            + " bmestre.TXT_INDR_LIQ_DEV, bmestre.TXT_NOME_ARQUIVO, bmestre.TXT_NUM_CTRL_EMISSOR, bmestre.DAT_MOVTO, bmestre.DAT_PAGTO, "
            + " bmestre.txt_sub_tp_atv, bmestre.txt_desc_atv "
            + " from BRUTA_MESTRE bmestre ";

    /**
     * Changes only the status column of the row whose key insert returned.
     */
    private static String SQL_UPDATE_STATUS_LIQ =
        "UPDATE BRUTA_MESTRE SET NUM_IND_STATUS_LIQ = ? "
            + "WHERE NUM_SEQ_BRUTA_MESTRE = ?";

    @Override
    public long insert(BrutaMestreDTO brutaMestreDTO)	throws SilocException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        long numSeq = 0;
        try {
            conn = ConnectionFinder.getConnection();
            // A null or empty indicator selects the short statement. The same test further down
            // decides whether the three extra binds are made, so both tests must stay alike or the
            // bound values will not match the placeholders.
            if (brutaMestreDTO.getIndrLiquidDev() == null || "".equals(brutaMestreDTO.getIndrLiquidDev())) {
                pStmt = conn.prepareStatement(SQL_INSERT);
            }
            else {
                pStmt = conn.prepareStatement(SQL_INSERT_LIQUIDACAO);
            }

            // The key is fetched on a second connection by getSequenceNumber, so the sequence
            // value is used up even if the insert then fails.
            numSeq = getSequenceNumber();
            int indice = 0;
            // Pre-increment makes the first bind index 1, as JDBC requires, and each following
            // line takes the next position.
            pStmt.setLong(++indice, numSeq);
            pStmt.setString(++indice, brutaMestreDTO.getIspbEmissor());
            pStmt.setString(++indice, brutaMestreDTO.getNuop());
            pStmt.setString(++indice, brutaMestreDTO.getNumCtrlEmissor());
            pStmt.setString(++indice, brutaMestreDTO.getNumCtrlSiloc());
            pStmt.setBigDecimal(++indice, brutaMestreDTO.getValTotal());
            // DAT_PAGTO comes before DAT_MOVTO in SQL_CAMPOS, so datLiq is bound first.
            pStmt.setDate(++indice, brutaMestreDTO.getDatLiq());
            pStmt.setDate(++indice, brutaMestreDTO.getDatMovto());
            pStmt.setString(++indice, brutaMestreDTO.getIspbCredr());
            pStmt.setString(++indice, brutaMestreDTO.getIspbDevd());
            pStmt.setString(++indice, brutaMestreDTO.getCnpjNLiqdantCredr());
            pStmt.setString(++indice, brutaMestreDTO.getCnpjNLiqdantDevd());
            // Primitive ints are always bound, so a type never set on the DTO is stored as 0.
            pStmt.setInt(++indice, brutaMestreDTO.getTipoOrigem());
            pStmt.setInt(++indice, brutaMestreDTO.getTipoLiquidacao());
            pStmt.setString(++indice, brutaMestreDTO.getNomeArquivo());
            // numeroControleEmissor fills TXT_NUM_CTRL_EMISSOR and is separate from
            // numCtrlEmissor, which was bound to NUM_CTRL_EMISSOR above.
            pStmt.setString(++indice, brutaMestreDTO.getNumeroControleEmissor());
            pStmt.setString(++indice, brutaMestreDTO.getTxtSubTpAtv());
            pStmt.setString(++indice, brutaMestreDTO.getTxtDescAtv());

            // campos de liquidação, apenas quando o indicador foi informado
            if (brutaMestreDTO.getIndrLiquidDev() != null && !"".equals(brutaMestreDTO.getIndrLiquidDev())) {
                // These take positions 19 to 21, matching TXT_INDR_LIQ_DEV, NUM_CTRL_LTR and
                // NUM_IND_STATUS_LIQ as appended in the settlement statement.
                pStmt.setString(++indice, brutaMestreDTO.getIndrLiquidDev());
                pStmt.setString(++indice, brutaMestreDTO.getNumCtrlLTR());
                pStmt.setInt(++indice, brutaMestreDTO.getIndStatusLiquidação());
            }

            // No commit is issued here, so whether the row persists depends on the connection's
            // transaction settings.
            pStmt.executeUpdate();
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
            // This also catches a SilocException from getSequenceNumber, which is logged and
            // wrapped again keeping only its message.
            logger.error("00006", e.getMessage());
            throw new SilocException(e.getMessage());
        }
        finally {
            // The statement closes before the connection. Close failures are printed and
            // swallowed, so the key or the original exception still reaches the caller.
            if (pStmt != null) {
                try {
                    pStmt.close();
                }
                catch (SQLException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return numSeq;
    }

    /**
     * Returns the sequence's next value, or 0 when the query yields no row; errors are wrapped
     * without logging, leaving the logging to insert.
     */
    private long getSequenceNumber() throws SilocException {
        Connection cnx = null;
        Statement stmt = null;
        ResultSet rs = null;
        long seqNumber = 0;
        try {
            cnx = ConnectionFinder.getConnection();
            stmt = cnx.createStatement();
            rs = stmt.executeQuery(SQL_SEQUENCE);
            if (rs.next()) {
                seqNumber = rs.getLong("SEQ_NUM");
            }
            rs.close();
            stmt.close();
        }
        catch (ConnectionFinderException cfe) {
            throw new SilocException(cfe.getMessage());
        }
        catch (SQLException sqle) {
            throw new SilocException(sqle.getMessage());
        }
        finally {
            // Only the connection is closed in finally, and a failure to close it is ignored.
            if (cnx != null) {
                try {
                    cnx.close();
                }
                catch (SQLException e) {}
            }
        }
        return seqNumber;
    }

    @Override
    public void updateStatusLiquidacao(int statusLiq, long seqMestre) throws SilocException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = ConnectionFinder.getConnection();
            pStmt = conn.prepareStatement(SQL_UPDATE_STATUS_LIQ);
            int indice = 0;
            pStmt.setInt(++indice, statusLiq);
            pStmt.setLong(++indice, seqMestre);
            pStmt.executeUpdate();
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
            if (pStmt != null) {
                try {
                    pStmt.close();
                }
                catch (SQLException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException ignored) {
                    ignored.printStackTrace();
                }
            }
        }

    }

    @Override
    public BrutaMestreDTO getOperacao(String numCtrl, Date dtMovto) throws Exception {
        Connection cnx = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            cnx = ConnectionFinder.getConnection();
            // The date is embedded as a literal with two-digit day, two-digit month and four-digit
            // year for TO_DATE, and only numCtrl is a bind parameter. With for update nowait,
            // Oracle fails at once with an error if another session already holds the row lock,
            // and that error is wrapped below.
            String query =
                SQL_SELECT
                    + " WHERE bmestre.NUM_CTRL_LTR = ? "
                    + " AND bmestre.DAT_MOVTO = TO_DATE( '"
                    + DateFormat.dateToStr(dtMovto, "dd/MM/yyyy")
                    + "', 'DD/MM/YYYY')"
                    + " for update nowait";

            pstmt = cnx.prepareStatement(query);
            pstmt.setString(1, numCtrl);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                BrutaMestreDTO mestre = new BrutaMestreDTO();
                mestre.setNumSeq(rs.getLong("NUM_SEQ_BRUTA_MESTRE"));
                // ISPB columns are read as numbers and left-padded to eight digits, so 1234
                // becomes 00001234; a null column reads as 0 and becomes 00000000.
                mestre.setIspbCredr(new DecimalFormat("00000000").format(rs.getLong("NUM_ISPB_CREDOR")));
                mestre.setIspbDevd(new DecimalFormat("00000000").format(rs.getLong("NUM_ISPB_DEVEDOR")));
                mestre.setTipoLiquidacao(rs.getInt("IND_TIPO_LIQUIDACAO"));
                mestre.setCnpjNLiqdantCredr(rs.getString("COD_CNPJ_NLIQ_CREDR"));
                mestre.setCnpjNLiqdantDevd(rs.getString("COD_CNPJ_NLIQ_DEVD"));
                mestre.setTipoOrigem(rs.getInt("IND_TIPO_ORIGEM"));
                mestre.setNumCtrlEmissor(rs.getString("NUM_CTRL_EMISSOR"));
                mestre.setNumCtrlSiloc(rs.getString("NUM_CTRL_SILOC"));
                mestre.setValTotal(rs.getBigDecimal("VAL_VALOR_TOTAL"));
                mestre.setNumCtrlLTR(rs.getString("NUM_CTRL_LTR"));
                // Null numeric columns such as the status read as 0 through getInt.
                mestre.setIndStatusLiquidação(rs.getInt("NUM_IND_STATUS_LIQ"));
                mestre.setIndrLiquidDev(rs.getString("TXT_INDR_LIQ_DEV"));
                mestre.setNomeArquivo(rs.getString("TXT_NOME_ARQUIVO"));
                mestre.setNumeroControleEmissor(rs.getString("TXT_NUM_CTRL_EMISSOR"));
                mestre.setDatMovto(rs.getDate("DAT_MOVTO"));
                mestre.setDatLiq(rs.getDate("DAT_PAGTO"));
                mestre.setTxtSubTpAtv(rs.getString("txt_sub_tp_atv"));
                mestre.setTxtDescAtv(rs.getString("txt_desc_atv"));
                return mestre;
            }
        }
        catch (ConnectionFinderException e) {
            logger.error("00006", e.getMessage());
            // Rethrown unchanged, unlike other failures, which become a SilocException carrying
            // only the message.
            throw e;
        }
        catch (Exception e) {
            logger.error("00006", e.getMessage());
            throw new SilocException(e.getMessage());
        }
        finally {
            closeConections(cnx, pstmt, rs);
        }
        // Reached when no row matched; the found-row path returns from inside try, and finally
        // closes the resources on both paths.
        return null;
    }

    /**
     * Closes the result set, then the statement, then the connection, the reverse of opening. Each
     * null is skipped and each failure is printed and ignored, so the later ones still close.
     */
    private void closeConections(Connection cnx, PreparedStatement pstmt, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException ignored) {
                ignored.printStackTrace();
            }
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            }
            catch (SQLException ignored) {
                ignored.printStackTrace();
            }
        }
        if (cnx != null) {
            try {
                cnx.close();
            }
            catch (SQLException ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
