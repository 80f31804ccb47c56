package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDTO;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One BRUTA_MOVIMENTO row, optionally carrying its BRUTA_MESTRE header; serializable so it can
 * cross the remote EJB interface.
 */
public class BrutaMovtoDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private long numSeq;
	/**
	 * Foreign key to BRUTA_MESTRE; together with numSeq it identifies the row in status updates.
	 */
	private long numSeqBrutaMestre;
	private int codArranjo;
	/**
	 * Read from and written to VAL_VALOR.
	 */
	private BigDecimal valLiq;
	private String numCtrlSLCDet;
	/**
	 * getOperacao looks a movement up by this value together with the master's movement date.
	 */
	private String numCtrlLTR;
	/**
	 * Holds one of the TipoStatusLiquidacaoBruta codes; zero when never set.
	 */
	private int indStatusLiquidação;
	/**
	 * Filled only by getOperacao; insert ignores it, so the master row must exist separately.
	 */
	private BrutaMestreDTO brutaMenstre;
	/**
	 * @return the numSeq
	 */
	public long getNumSeq() {
		return numSeq;
	}
	/**
	 * @param numSeq the numSeq to set
	 */
	public void setNumSeq(long numSeq) {
		this.numSeq = numSeq;
	}
	/**
	 * @return the numSeqBrutaMestre
	 */
	public long getNumSeqBrutaMestre() {
		return numSeqBrutaMestre;
	}
	/**
	 * @param numSeqBrutaMestre the numSeqBrutaMestre to set
	 */
	public void setNumSeqBrutaMestre(long numSeqBrutaMestre) {
		this.numSeqBrutaMestre = numSeqBrutaMestre;
	}
	/**
	 * @return the codArranjo
	 */
	public int getCodArranjo() {
		return codArranjo;
	}
	/**
	 * @param codArranjo the codArranjo to set
	 */
	public void setCodArranjo(int codArranjo) {
		this.codArranjo = codArranjo;
	}
	/**
	 * @return the valLiq
	 */
	public BigDecimal getValLiq() {
		return valLiq;
	}
	/**
	 * @param valLiq the valLiq to set
	 */
	public void setValLiq(BigDecimal valLiq) {
		this.valLiq = valLiq;
	}
	/**
	 * @return the numCtrlSLCDet
	 */
	public String getNumCtrlSLCDet() {
		return numCtrlSLCDet;
	}
	/**
	 * @param numCtrlSLCDet the numCtrlSLCDet to set
	 */
	public void setNumCtrlSLCDet(String numCtrlSLCDet) {
		this.numCtrlSLCDet = numCtrlSLCDet;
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
	public void setNumCtrlLTR(String numCtrlLTR) {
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
	public void setIndStatusLiquidação(int indStatusLiquidação) {
		this.indStatusLiquidação = indStatusLiquidação;
	}
	/**
	 * @return the brutaMenstre
	 */
	public BrutaMestreDTO getBrutaMenstre() {
		return brutaMenstre;
	}
	/**
	 * @param brutaMenstre the brutaMenstre to set
	 */
	public void setBrutaMenstre(BrutaMestreDTO brutaMenstre) {
		this.brutaMenstre = brutaMenstre;
	}
	
	

}
