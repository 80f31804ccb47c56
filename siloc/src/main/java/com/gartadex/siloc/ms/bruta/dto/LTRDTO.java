/*
 * Mutable data holder with paired getters and setters and no validation, copying or derived
 * values. Reference fields stay null until set, while sitLancLTR is a primitive int that starts at
 * 0.
 */
package com.gartadex.siloc.ms.bruta.dto;

import java.math.BigDecimal;
import java.util.Date;

public class LTRDTO {
	
	private String nuop;
	private String codMsg;
	private String numCtrlIFOuSTR;
	private String ispbIF;
	private String numCtrlLTROr;
	private String ispbLTR;
	/**
	 * Both Date fields keep the very object passed in, so a caller that later changes that Date
	 * also changes what this holder returns.
	 */
	private Date dtHrIFOuSTR;
	private String tpConf_Divg;
	private Date dtMovto;
	/**
	 * BigDecimal keeps the amount as an exact decimal with the scale it was given; no rounding or
	 * rescaling happens here.
	 */
	private BigDecimal vlrLanc;
	private String subTpAtv;
	private String descAtv;
	private String hist;
	/**
	 * A primitive int cannot be null, so an unset value reads as 0 and cannot be told apart from
	 * an explicitly set 0.
	 */
	private int sitLancLTR;

	public String getNuop() {
		return nuop;
	}

	public void setNuop(String nuop) {
		this.nuop = nuop;
	}

	public String getCodMsg() {
		return codMsg;
	}

	public void setCodMsg(String codMsg) {
		this.codMsg = codMsg;
	}

	public String getNumCtrlIFOuSTR() {
		return numCtrlIFOuSTR;
	}

	public void setNumCtrlIFOuSTR(String numCtrlIFOuSTR) {
		this.numCtrlIFOuSTR = numCtrlIFOuSTR;
	}

	public String getIspbIF() {
		return ispbIF;
	}

	public void setIspbIF(String ispbIF) {
		this.ispbIF = ispbIF;
	}

	public String getNumCtrlLTROr() {
		return numCtrlLTROr;
	}

	public void setNumCtrlLTROr(String numCtrlLTROr) {
		this.numCtrlLTROr = numCtrlLTROr;
	}

	public String getIspbLTR() {
		return ispbLTR;
	}

	public void setIspbLTR(String ispbLTR) {
		this.ispbLTR = ispbLTR;
	}

	public Date getDtHrIFOuSTR() {
		return dtHrIFOuSTR;
	}

	public void setDtHrIFOuSTR(Date dtHrIFOuSTR) {
		this.dtHrIFOuSTR = dtHrIFOuSTR;
	}

	public String getTpConf_Divg() {
		return tpConf_Divg;
	}

	public void setTpConf_Divg(String tpConf_Divg) {
		this.tpConf_Divg = tpConf_Divg;
	}

	public Date getDtMovto() {
		return dtMovto;
	}

	public void setDtMovto(Date dtMovto) {
		this.dtMovto = dtMovto;
	}

	public BigDecimal getVlrLanc() {
		return vlrLanc;
	}

	public void setVlrLanc(BigDecimal vlrLanc) {
		this.vlrLanc = vlrLanc;
	}

	public String getSubTpAtv() {
		return subTpAtv;
	}

	public void setSubTpAtv(String subTpAtv) {
		this.subTpAtv = subTpAtv;
	}

	public String getDescAtv() {
		return descAtv;
	}

	public void setDescAtv(String descAtv) {
		this.descAtv = descAtv;
	}

	public String getHist() {
		return hist;
	}

	public void setHist(String hist) {
		this.hist = hist;
	}

	public int getSitLancLTR() {
		return sitLancLTR;
	}

	public void setSitLancLTR(int sitLancLTR) {
		this.sitLancLTR = sitLancLTR;
	}
	



}
