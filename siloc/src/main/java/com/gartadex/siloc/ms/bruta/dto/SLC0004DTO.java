/*
 * Mutable data holder with paired getters and setters and no logic. Each setter stores the value
 * as passed, each getter returns it unchanged, and every field is null until set.
 */
package com.gartadex.siloc.ms.bruta.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class SLC0004DTO {
	
	private String nuop;
	private String codMsg;
	private String numCtrlIF;
	private String ispbIF;
	private String cnpjNLiqdantCredtd;
	private String ispbEmissor;
	private String ispbIFCredtd;
	/**
	 * The total is kept separately from grupoArrajPagto; nothing here checks that it equals the
	 * sum of the map's values.
	 */
	private BigDecimal vlrPagtoTotal;
	private Date dtLiquid;
	private Date dtMovto;
	/**
	 * The map is stored by reference, so changes made through the caller's map or through the
	 * getter's result change this holder's contents.
	 */
	private Map<String, BigDecimal> grupoArrajPagto;
	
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
	/**
	 * Because this accessor name starts with two capitals, JavaBeans introspection exposes the
	 * property as CNPJNLiqdantCredtd, not under the field's lower-case name.
	 */
	public String getCNPJNLiqdantCredtd() {
		return cnpjNLiqdantCredtd;
	}
	public void setCNPJNLiqdantCredtd(String cnpjNLiqdantCredtd) {
		this.cnpjNLiqdantCredtd = cnpjNLiqdantCredtd;
	}
	public String getIspbEmissor() {
		return ispbEmissor;
	}
	public void setIspbEmissor(String ispbEmissor) {
		this.ispbEmissor = ispbEmissor;
	}
	
	public BigDecimal getVlrPagtoTotal() {
		return vlrPagtoTotal;
	}
	public void setVlrPagtoTotal(BigDecimal vlrPagtoTotal) {
		this.vlrPagtoTotal = vlrPagtoTotal;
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
	public Map<String, BigDecimal> getGrupoArrajPagto() {
		return grupoArrajPagto;
	}
	public void setGrupoArrajPagto(Map<String, BigDecimal> grupoArrajPagto) {
		this.grupoArrajPagto = grupoArrajPagto;
	}
	public String getIspbIFCredtd() {
		return ispbIFCredtd;
	}
	public void setIspbIFCredtd(String ispbIFCredtd) {
		this.ispbIFCredtd = ispbIFCredtd;
	}

}
