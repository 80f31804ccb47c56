package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

/**
 * Balance row for one control number, held as a DTO that crosses the remote EJB interface, hence
 * Serializable.
 */
public class SaldoBrutaDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String numCtrlLTR;

	/**
	 * Stored as java.sql.Date so insert can bind it directly with setDate.
	 */
	private Date datMovto;

	/**
	 * Written only by insert; update and getSaldo leave it untouched, so a DTO from getSaldo keeps
	 * zero here.
	 */
	private long numSeqCiclo;

	/**
	 * Amounts start at zero, so a new DTO can be inserted without setting every value; getSaldo
	 * may overwrite them with null when the column is null.
	 */
	private BigDecimal valDepRequerido = BigDecimal.ZERO;

	private BigDecimal valDepRecebido = BigDecimal.ZERO;

	private BigDecimal valSaldoValido = BigDecimal.ZERO;

	private BigDecimal valSaldoInvalido = BigDecimal.ZERO;

	private BigDecimal valSaldoValidoBloqueado = BigDecimal.ZERO;

	private BigDecimal valSaldoInvalidoBloqueado = BigDecimal.ZERO;

	/**
	 * Transferred amounts grow as the blocked amounts shrink, through transfereValido and
	 * transfereInvalido.
	 */
	private BigDecimal valSaldoValidoTransferido = BigDecimal.ZERO;

	private BigDecimal valSaldoInvalidoTransferido = BigDecimal.ZERO;

	/**
	 * Maps to the VAL_SALDO_CONTIG_STR column.
	 */
	private BigDecimal valSaldoContgSTR = BigDecimal.ZERO;

	/**
	 * Retorna valDepRecebido.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValDepRecebido() {
		return valDepRecebido;
	}

	/**
	 * Retorna valDepRequerido.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValDepRequerido() {
		return valDepRequerido;
	}

	/**
	 * Retorna valSaldoInvalido.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValSaldoInvalido() {
		return valSaldoInvalido;
	}

	/**
	 * Retorna valSaldoValido.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValSaldoValido() {
		return valSaldoValido;
	}

	/**
	 * Atribui valDepRecebido.
	 * 
	 * @param valDepRecebido
	 *            valDepRecebido
	 */
	public void setValDepRecebido(BigDecimal valDepRecebido) {
		this.valDepRecebido = valDepRecebido;
	}

	/**
	 * Atribui valDepRequerido.
	 * 
	 * @param valDepRequerido
	 *            valDepRequerido
	 */
	public void setValDepRequerido(BigDecimal valDepRequerido) {
		this.valDepRequerido = valDepRequerido;
	}

	/**
	 * Atribui valSaldoInvalido.
	 * 
	 * @param valSaldoInvalido
	 *            valSaldoInvalido
	 */
	public void setValSaldoInvalido(BigDecimal valSaldoInvalido) {
		this.valSaldoInvalido = valSaldoInvalido;
	}

	/**
	 * Atribui valSaldoValido.
	 * 
	 * @param valSaldoValido
	 *            valSaldoValido
	 */
	public void setValSaldoValido(BigDecimal valSaldoValido) {
		this.valSaldoValido = valSaldoValido;
	}

	/**
	 * Retorna numCtrlLTR.
	 * 
	 * @return String
	 */
	public String getNumCtrlLTR() {
		return numCtrlLTR;
	}

	/**
	 * Atribui numCtrlLTR.
	 * 
	 * @param numCtrlLTR
	 *            numCtrlLTR
	 */
	public void setNumCtrlLTR(String numCtrlLTR) {
		this.numCtrlLTR = numCtrlLTR;
	}

	/**
	 * Retorna datMovto.
	 * 
	 * @return Date
	 */
	public Date getDatMovto() {
		return datMovto;
	}

	/**
	 * Atribui datMovto.
	 * 
	 * @param datMovto
	 *            datMovto
	 */
	public void setDatMovto(Date datMovto) {
		this.datMovto = datMovto;
	}

	/**
	 * Retorna valSaldoValidoBloqueado.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValSaldoValidoBloqueado() {
		return valSaldoValidoBloqueado;
	}

	/**
	 * Retorna valSaldoInvalidoBloqueado.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getValSaldoInvalidoBloqueado() {
		return valSaldoInvalidoBloqueado;
	}

	/**
	 * Atribui valSaldoInvalidoBloqueado.
	 * 
	 * @param valSaldoInvalidoBloqueado
	 *            valSaldoInvalidoBloqueado
	 */
	public void setValSaldoInvalidoBloqueado(
			BigDecimal valSaldoInvalidoBloqueado) {
		this.valSaldoInvalidoBloqueado = valSaldoInvalidoBloqueado;
	}

	/**
	 * Atribui valSaldoValidoBloqueado.
	 * 
	 * @param valSaldoValidoBloqueado
	 *            valSaldoValidoBloqueado
	 */
	public void setValSaldoValidoBloqueado(BigDecimal valSaldoValidoBloqueado) {
		this.valSaldoValidoBloqueado = valSaldoValidoBloqueado;
	}

	/**
	 * @return Returns the valSaldoInvalidoTransferido.
	 */
	public BigDecimal getValSaldoInvalidoTransferido() {
		return valSaldoInvalidoTransferido;
	}

	/**
	 * @param valSaldoInvalidoTransferido
	 *            The valSaldoInvalidoTransferido to set.
	 */
	public void setValSaldoInvalidoTransferido(
			BigDecimal valSaldoInvalidoTransferido) {
		this.valSaldoInvalidoTransferido = valSaldoInvalidoTransferido;
	}

	/**
	 * @return Returns the valSaldoValidoTransferido.
	 */
	public BigDecimal getValSaldoValidoTransferido() {
		return valSaldoValidoTransferido;
	}

	/**
	 * @param valSaldoValidoTransferido
	 *            The valSaldoValidoTransferido to set.
	 */
	public void setValSaldoValidoTransferido(
			BigDecimal valSaldoValidoTransferido) {
		this.valSaldoValidoTransferido = valSaldoValidoTransferido;
	}

	public BigDecimal getValSaldoContgSTR() {
		return valSaldoContgSTR;
	}

	public void setValSaldoContgSTR(BigDecimal valSaldoContgSTR) {
		this.valSaldoContgSTR = valSaldoContgSTR;
	}

	public long getNumSeqCiclo() {
		return numSeqCiclo;
	}

	public void setNumSeqCiclo(long numSeqCiclo) {
		this.numSeqCiclo = numSeqCiclo;
	}

}
