/*
 * Mutable data holder with paired getters and setters; each stores or returns its value unchanged,
 * and every field is null until set.
 */
package com.gartadex.siloc.ms.bruta.dto;

import java.util.Date;
import java.util.Map;

public class SLCDTO {
	
	private String nuop;
	private String codMsg;
	private String numCtrlIF;
	private String ispbIF;
	private String numCtrlSLCOr;
	/**
	 * dtLiquid and dtMovto keep the caller's Date objects rather than copies.
	 */
	private Date dtLiquid;
	private Date dtMovto;
	/**
	 * Array length is not fixed here and boxed elements may be null, so readers must check length
	 * and nulls before unboxing to avoid ArrayIndexOutOfBoundsException or NullPointerException.
	 */
	private Map<String, Integer[]> divergencias;
	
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
	public String getNumCtrlIF() {
		return numCtrlIF;
	}
	public void setNumCtrlIF(String numCtrlIF) {
		this.numCtrlIF = numCtrlIF;
	}
	public String getIspbIF() {
		return ispbIF;
	}
	public void setIspbIF(String ispbIF) {
		this.ispbIF = ispbIF;
	}
	public String getNumCtrlSLCOr() {
		return numCtrlSLCOr;
	}
	public void setNumCtrlSLCOr(String numCtrlSLCOr) {
		this.numCtrlSLCOr = numCtrlSLCOr;
	}
	public Date getDtLiquid() {
		return dtLiquid;
	}
	public void setDtLiquid(Date dtLiquid) {
		this.dtLiquid = dtLiquid;
	}
	public Date getDtMovto() {
		return dtMovto;
	}
	public void setDtMovto(Date dtMovto) {
		this.dtMovto = dtMovto;
	}
	public Map<String, Integer[]> getDivergencias() {
		return divergencias;
	}
	public void setDivergencias(Map<String, Integer[]> divergencias) {
		this.divergencias = divergencias;
	}

	

}
