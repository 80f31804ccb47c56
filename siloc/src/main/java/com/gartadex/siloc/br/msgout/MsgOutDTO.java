/*
 * Serializable record of one sent message, a MSG_OUT row, filled column by column by
 * MsgOutDaoOra.toDTO. Absent values are represented in the ways the JDBC getters produce them:
 * null for strings, dates and BigDecimal, 0 for the primitive byte and int fields, and a null
 * Integer for the debit account.
 */
package com.gartadex.siloc.br.msgout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One MSG_OUT row: a message the system sent.
 */
public class MsgOutDTO implements Serializable {

	/**
	 * Fixed explicitly so the serialized form does not rely on a value the JVM would compute from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * COD_MSG.
	 */
	private String codigoMensagem;

	/**
	 * COD_NUOP.
	 */
	private String codNUOP;

	/**
	 * NUM_SEQ_MSG_OUT.
	 */
	private long sequencialMensagem;

	/**
	 * DAT_MVTO.
	 */
	private Date dataMovimento;

	/**
	 * VAL_VALOR_FUNDING.
	 */
	private BigDecimal valorFunding;

	/**
	 * COD_MOTIVO_PEND.
	 */
	private byte motivoPendencia;

	/**
	 * COD_PROC_LIB_MSG.
	 */
	private byte codigoProcLibMsg;

	/**
	 * COD_ISPB_CREDITADA.
	 */
	private String codISPBIFCredtd;

	/**
	 * COD_CONTA_DEBITO; null when the column is null.
	 */
	private Integer cod_conta_debito;

	/**
	 * NUM_CTRL_STR: the control number of the sent message.
	 */
	private String numCtrlStr;

	/**
	 * NUM_SEQ_CICLO; 0 when the column is null.
	 */
	private int numSeqCiclo;

	public String getCodigoMensagem() {
		return codigoMensagem;
	}

	public void setCodigoMensagem(String codigoMensagem) {
		this.codigoMensagem = codigoMensagem;
	}

	public void setCodNUOP(String codNUOP) {
		this.codNUOP = codNUOP;
	}

	public long getSequencialMensagem() {
		return sequencialMensagem;
	}

	public void setSequencialMensagem(long sequencialMensagem) {
		this.sequencialMensagem = sequencialMensagem;
	}

	/**
	 * toDTO passes a java.util.Date built from the SQL date's milliseconds, or null when DAT_MVTO
	 * is null.
	 */
	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public BigDecimal getValorFunding() {
		return valorFunding;
	}

	/**
	 * Filled from getBigDecimal, which gives null for a NULL VAL_VALOR_FUNDING rather than zero.
	 */
	public void setValorFunding(BigDecimal valorFunding) {
		this.valorFunding = valorFunding;
	}

	/**
	 * Filled through getByte, so a NULL COD_MOTIVO_PEND arrives as 0 and cannot be told apart from
	 * a stored 0.
	 */
	public void setMotivoPendencia(byte motivoPendencia) {
		this.motivoPendencia = motivoPendencia;
	}

	public void setCodigoProcLibMsg(byte codigoProcLibMsg) {
		this.codigoProcLibMsg = codigoProcLibMsg;
	}

	public void setCodISPBIFCredtd(String codISPBIFCredtd) {
		this.codISPBIFCredtd = codISPBIFCredtd;
	}

	/**
	 * Boxed, unlike the other numeric fields, so a NULL COD_CONTA_DEBITO can stay null instead of
	 * becoming 0.
	 */
	public void setCod_conta_debito(Integer cod_conta_debito) {
		this.cod_conta_debito = cod_conta_debito;
	}

	public String getNumCtrlStr() {
		return numCtrlStr;
	}

	public void setNumCtrlStr(String numCtrlStr) {
		this.numCtrlStr = numCtrlStr;
	}

	public int getNumSeqCiclo() {
		return numSeqCiclo;
	}

	/**
	 * Set from getInt, so a NULL NUM_SEQ_CICLO becomes 0.
	 */
	public void setNumSeqCiclo(int numSeqCiclo) {
		this.numSeqCiclo = numSeqCiclo;
	}
}
