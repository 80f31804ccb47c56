package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of BRUTA_MESTRE; the same type is reused for the child movements held in the movimentos
 * list.
 */
public class BrutaMestreDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by the DAO's insert from the database sequence, so any value set before insert is
     * ignored there.
     */
    private long numSeq; // NUM_SEQ_BRUTA_MESTRE Código de identificação do registro;
    /**
     * Never written by insert, which stores sysdate instead, and never read back by getOperacao.
     */
    private Timestamp datProc; // TSP_TIMESTAMP_PROCESSAMENTO Data/Hora do Processamento;
    private String ispbEmissor; // NUM_ISPB_SLC
    // Número de identificação do Emissor;
    private String nuop; // TXT_NUOP_MENSAGEM Número de Identificação de um documento
    // enviado.
    // para o sistema SILOC, podendo ser a Operação ou Mensagem;
    private String numCtrlEmissor; // NUM_CTRL_EMISSOR Número de controle do Emissor;
    private String numCtrlSiloc; // NUM_CTRL_SILOC Número de controle do SILOC;
    /**
     * Passed to the database as is; a null here is bound as a null amount.
     */
    private BigDecimal valTotal; // VAL_VALOR_TOTAL Valor total das posições acumuladas;
    private Date datLiq; // DAT_PAGTO Data da Liquidação da Operação;
    private Date datMovto; // DAT_MOVTO Data do Movimento;
    /**
     * getOperacao rebuilds this from a numeric column padded to eight digits, so a stored 1234
     * comes back as "00001234".
     */
    private String ispbCredr; // NUM_ISPB_CREDOR ISPB do Credor.
    private String ispbDevd; // NUM_ISPB_DEVEDOR ISPB do Devedor.
    private String cnpjNLiqdantCredr; // COD_CNPJ_NLIQ_CREDR CNPJ do Liquidante não
    // bancário Credor.
    private String cnpjNLiqdantDevd; // COD_CNPJ_NLIQ_DEVD CNPJ do Liquidante não
    // bancário Devedor.
    private int tipoOrigem; // IND_TIPO_ORIGEM Indicador do Tipo de Origem (ver TipoOrigem)
    private int tipoLiquidacao; // IND_TIPO_LIQUIDACAO Indicador referente ao tipo de
    // operação de liquidação:
    // 1 – Interbancária;
    // 2 – Intrabancária.
    private List<BrutaMestreDTO> movimentos; // PARA Movimentacao.
    /**
     * Drives which insert is used: null or empty selects the shorter column list, and the three
     * liquidation fields below are then not stored.
     */
    private String indrLiquidDev; // TXT_INDR_LIQ_DEV Indicador de liquidação de Entidade não
    // Bacen;
    private String numCtrlLTR; // NUM_CTRL_LTR Número de controle do LTR;
    /**
     * Only written on insert when indrLiquidDev is non-empty; otherwise it is changed later
     * through updateStatusLiquidacao.
     */
    private int indStatusLiquidação; // NUM_IND_STATUS_LIQ Status da Liquidação;
    private String nomeArquivo;
    /**
     * Stored in TXT_NUM_CTRL_EMISSOR, a separate column from numCtrlEmissor, which goes to
     * NUM_CTRL_EMISSOR.
     */
    private String numeroControleEmissor;

    private String txtSubTpAtv;
    private String txtDescAtv;

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(final String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public String getNumeroControleEmissor() {
        return numeroControleEmissor;
    }

    public void setNumeroControleEmissor(final String numeroControleEmissor) {
        this.numeroControleEmissor = numeroControleEmissor;
    }

    public long getNumSeq() {
        return numSeq;
    }

    public void setNumSeq(long numSeq) {
        this.numSeq = numSeq;
    }

    public Timestamp getDatProc() {
        return datProc;
    }

    public void setDatProc(Timestamp datProc) {
        this.datProc = datProc;
    }

    public String getIspbEmissor() {
        return ispbEmissor;
    }

    public void setIspbEmissor(String ispbEmissor) {
        this.ispbEmissor = ispbEmissor;
    }

    public String getNuop() {
        return nuop;
    }

    public void setNuop(String nuop) {
        this.nuop = nuop;
    }

    public String getNumCtrlEmissor() {
        return numCtrlEmissor;
    }

    public void setNumCtrlEmissor(String numCtrlEmissor) {
        this.numCtrlEmissor = numCtrlEmissor;
    }

    public String getNumCtrlSiloc() {
        return numCtrlSiloc;
    }

    public void setNumCtrlSiloc(String numCtrlSiloc) {
        this.numCtrlSiloc = numCtrlSiloc;
    }

    public BigDecimal getValTotal() {
        return valTotal;
    }

    public void setValTotal(BigDecimal valTotal) {
        this.valTotal = valTotal;
    }

    public int getTipoOrigem() {
        return tipoOrigem;
    }

    public void setTipoOrigem(int tipoOrigem) {
        this.tipoOrigem = tipoOrigem;
    }

    public Date getDatMovto() {
        return datMovto;
    }

    public void setDatMovto(Date datMovto) {
        this.datMovto = datMovto;
    }

    public Date getDatLiq() {
        return datLiq;
    }

    public void setDatLiq(Date datLiq) {
        this.datLiq = datLiq;
    }

    public String getIspbCredr() {
        return ispbCredr;
    }

    public void setIspbCredr(String ispbCredr) {
        this.ispbCredr = ispbCredr;
    }

    public String getIspbDevd() {
        return ispbDevd;
    }

    public void setIspbDevd(String ispbDevd) {
        this.ispbDevd = ispbDevd;
    }

    public String getCnpjNLiqdantCredr() {
        return cnpjNLiqdantCredr;
    }

    public void setCnpjNLiqdantCredr(String cnpjNLiqdantCredr) {
        this.cnpjNLiqdantCredr = cnpjNLiqdantCredr;
    }

    public String getCnpjNLiqdantDevd() {
        return cnpjNLiqdantDevd;
    }

    public void setCnpjNLiqdantDevd(String cnpjNLiqdantDevd) {
        this.cnpjNLiqdantDevd = cnpjNLiqdantDevd;
    }

    public int getTipoLiquidacao() {
        return tipoLiquidacao;
    }

    public void setTipoLiquidacao(int tipoLiquidacao) {
        this.tipoLiquidacao = tipoLiquidacao;
    }

    /**
     * Returns the internal list itself, or null when nothing was added; callers that change it
     * change this object.
     */
    public List<BrutaMestreDTO> getDetalhes() {
        return movimentos;
    }

    /**
     * Creates the list on first use; null entries and duplicates are added without checks.
     */
    public void addDetalhes(BrutaMestreDTO movto) {

        if (movimentos == null) {
            movimentos = new ArrayList<BrutaMestreDTO>();
        }
        movimentos.add(movto);
    }

    public String getIndrLiquidDev() {
        return indrLiquidDev;
    }

    public void setIndrLiquidDev(final String indrLiquidDev) {
        this.indrLiquidDev = indrLiquidDev;
    }

    /**
     * @return the numCtrlLTR
     */
    public String getNumCtrlLTR() {
        return numCtrlLTR;
    }

    /**
     * @param numCtrlLTR the numCtrlLTR to set
     */
    public void setNumCtrlLTR(final String numCtrlLTR) {
        this.numCtrlLTR = numCtrlLTR;
    }

    /**
     * @return the indStatusLiquidação
     */
    public int getIndStatusLiquidação() {
        return indStatusLiquidação;
    }

    /**
     * @param indStatusLiquidação the indStatusLiquidação to set
     */
    public void setIndStatusLiquidação(final int indStatusLiquidação) {
        this.indStatusLiquidação = indStatusLiquidação;
    }

    /**
     * @return the txtSubTpAtv
     */
    public String getTxtSubTpAtv() {
        return txtSubTpAtv;
    }

    /**
     * @param txtSubTpAtv the txtSubTpAtv to set
     */
    public void setTxtSubTpAtv(String txtSubTpAtv) {
        this.txtSubTpAtv = txtSubTpAtv;
    }

    /**
     * @return the txtDescAtv
     */
    public String getTxtDescAtv() {
        return txtDescAtv;
    }

    /**
     * @param txtDescAtv the txtDescAtv to set
     */
    public void setTxtDescAtv(String txtDescAtv) {
        this.txtDescAtv = txtDescAtv;
    }

}
