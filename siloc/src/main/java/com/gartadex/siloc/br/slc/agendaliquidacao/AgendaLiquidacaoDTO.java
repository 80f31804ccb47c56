/*
 * Holds one settlement-schedule record as a mutable, serializable bean: its dates, cycle number,
 * product code, creditor and debtor ISPB codes, amount, debited and credited party details,
 * outgoing message sequence, status and transaction type. Each field has a plain getter and
 * setter. A copy constructor duplicates every field, and an extra setter turns an integer id into
 * a SilocTipoTransacaoEnum value.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.util.enumerators.SilocTipoTransacaoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public class AgendaLiquidacaoDTO implements Serializable {

    /**
     * Fixing the serial version at 1 means Java does not compute one from the class shape.
     * Instances serialized before a field change still deserialize, with added fields left at
     * their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int tipoAgenda;

    private long numSeqAgendaMestre;

    private Date datMovto;

    private Date datLiquidacao;

    private int numCicloLiquidacao;

    private String codigoProduto;

    private int idBil;

    private String ispbCredor;

    private String ispbDevedor;

    private BigDecimal valor;

    private String cnpjNLiqdantDebtd;

    private String nomCliDebtd;

    private String identdPessoaCliDebtd;

    private String cnpjNLiqdantCredtd;

    private String nomCliCredtd;

    private String identdPessoaCliCredtd;

    /**
     * Boxed Long, unlike the primitive int and long fields, so it can stay null when no outgoing
     * message number has been assigned. The primitive fields default to 0 instead.
     */
    private Long numSeqMsgOut;

    private int statusLiquidacao;

    private String tpDeb_Cred;

    /**
     * Starts null and stays null until one of the two setters or the copy constructor assigns it.
     */
    private SilocTipoTransacaoEnum tipoTransacao = null;


    /**
     * Leaves every numeric field at 0 and every reference field, including valor and the dates, at
     * null.
     */
    public AgendaLiquidacaoDTO() {
        super();
    }

    /**
     * Copies each field through its getter, so the new object shares references with the source.
     * Both objects hold the same java.sql.Date instances, and mutating a date through one shows in
     * the other. A null argument throws NullPointerException on the first getter call.
     */
    public AgendaLiquidacaoDTO(AgendaLiquidacaoDTO agendaDTO) {

        this.tipoAgenda = agendaDTO.getTipoAgenda();
        this.numSeqAgendaMestre = agendaDTO.getNumSeqAgendaMestre();
        this.datMovto = agendaDTO.getDatMovto();
        this.datLiquidacao = agendaDTO.getDatLiquidacao();
        this.numCicloLiquidacao = agendaDTO.getNumCicloLiquidacao();
        this.codigoProduto = agendaDTO.getCodigoProduto();
        this.idBil = agendaDTO.getIdBil();
        this.ispbCredor = agendaDTO.getIspbCredor();
        this.ispbDevedor = agendaDTO.getIspbDevedor();
        this.valor = agendaDTO.getValor();
        this.cnpjNLiqdantDebtd = agendaDTO.getCnpjNLiqdantDebtd();
        this.nomCliDebtd = agendaDTO.getNomCliDebtd();
        this.identdPessoaCliDebtd = agendaDTO.getIdentdPessoaCliDebtd();
        this.cnpjNLiqdantCredtd = agendaDTO.getCnpjNLiqdantCredtd();
        this.nomCliCredtd = agendaDTO.getNomCliCredtd();
        this.identdPessoaCliCredtd = agendaDTO.getIdentdPessoaCliCredtd();
        this.numSeqMsgOut = agendaDTO.getNumSeqMsgOut();
        this.statusLiquidacao = agendaDTO.getStatusLiquidacao();
        this.tpDeb_Cred = agendaDTO.getTpDeb_Cred();
        this.tipoTransacao = agendaDTO.getTipoTransacao();

    }

    public long getNumSeqAgendaMestre() {
        return numSeqAgendaMestre;
    }

    public void setNumSeqAgendaMestre(long numSeqAgendaMestre) {
        this.numSeqAgendaMestre = numSeqAgendaMestre;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates it changes this
     * object's state.
     */
    public Date getDatMovto() {
        return datMovto;
    }

    public void setDatMovto(Date datMovto) {
        this.datMovto = datMovto;
    }

    public Date getDatLiquidacao() {
        return datLiquidacao;
    }

    public void setDatLiquidacao(Date datLiquidacao) {
        this.datLiquidacao = datLiquidacao;
    }

    public int getNumCicloLiquidacao() {
        return numCicloLiquidacao;
    }

    public void setNumCicloLiquidacao(int numCicloLiquidacao) {
        this.numCicloLiquidacao = numCicloLiquidacao;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public int getIdBil() {
        return idBil;
    }

    public void setIdBil(int idBil) {
        this.idBil = idBil;
    }

    public String getIspbCredor() {
        return ispbCredor;
    }

    public void setIspbCredor(String ispbCredor) {
        this.ispbCredor = ispbCredor;
    }

    public String getIspbDevedor() {
        return ispbDevedor;
    }

    public void setIspbDevedor(String ispbDevedor) {
        this.ispbDevedor = ispbDevedor;
    }

    /**
     * BigDecimal is immutable, so sharing this reference with a copied object cannot let one
     * object alter the other's amount.
     */
    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getCnpjNLiqdantDebtd() {
        return cnpjNLiqdantDebtd;
    }

    public void setCnpjNLiqdantDebtd(String cnpjNLiqdantDebtd) {
        this.cnpjNLiqdantDebtd = cnpjNLiqdantDebtd;
    }

    public String getNomCliDebtd() {
        return nomCliDebtd;
    }

    public void setNomCliDebtd(String nomCliDebtd) {
        this.nomCliDebtd = nomCliDebtd;
    }

    public String getIdentdPessoaCliDebtd() {
        return identdPessoaCliDebtd;
    }

    public void setIdentdPessoaCliDebtd(String identdPessoaCliDebtd) {
        this.identdPessoaCliDebtd = identdPessoaCliDebtd;
    }

    public String getCnpjNLiqdantCredtd() {
        return cnpjNLiqdantCredtd;
    }

    public void setCnpjNLiqdantCredtd(String cnpjNLiqdantCredtd) {
        this.cnpjNLiqdantCredtd = cnpjNLiqdantCredtd;
    }

    public String getNomCliCredtd() {
        return nomCliCredtd;
    }

    public void setNomCliCredtd(String nomCliCredtd) {
        this.nomCliCredtd = nomCliCredtd;
    }

    public String getIdentdPessoaCliCredtd() {
        return identdPessoaCliCredtd;
    }

    public void setIdentdPessoaCliCredtd(String identdPessoaCliCredtd) {
        this.identdPessoaCliCredtd = identdPessoaCliCredtd;
    }

    public Long getNumSeqMsgOut() {
        return numSeqMsgOut;
    }

    public void setNumSeqMsgOut(Long numSeqMsgOut) {
        this.numSeqMsgOut = numSeqMsgOut;
    }

    public int getStatusLiquidacao() {
        return statusLiquidacao;
    }

    public void setStatusLiquidacao(int statusLiquidacao) {
        this.statusLiquidacao = statusLiquidacao;
    }

    public String getTpDeb_Cred() {
        return tpDeb_Cred;
    }

    public void setTpDeb_Cred(String tpDeb_Cred) {
        this.tpDeb_Cred = tpDeb_Cred;
    }

    public int getTipoAgenda() {
        return tipoAgenda;
    }

    public void setTipoAgenda(int tipoAgenda) {
        this.tipoAgenda = tipoAgenda;
    }

    public SilocTipoTransacaoEnum getTipoTransacao() {
        return tipoTransacao;
    }

    /**
     * Accepts an enum value directly, including null, with no conversion.
     */
    public void setTipoTransacao(SilocTipoTransacaoEnum tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

    /**
     * Integer overload that stores the result of SilocTipoTransacaoEnum.getTypeForId. What an
     * unknown id produces depends entirely on that lookup, so callers should not assume a non-null
     * result.
     */
    public void setTipoTransacao(int tipoTransacao) {
        this.tipoTransacao = SilocTipoTransacaoEnum.getTypeForId(tipoTransacao);
    }

}
