/*
 * Mutable data holder with paired getters and setters and no logic beyond storing and returning
 * each value as given. It carries String identifiers, an amount, two dates and a map of untyped
 * rows keyed by Integer. Every field is null until its setter is called.
 */
package com.gartadex.siloc.ms.bruta.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class SLC0530DTO {
	
	private String nuop;
	private String codMsg;
	private String numCtrlSLC;
	private String ispbSLC;
	private String cnpjCreddr;
	private String ispbDevdr;
	private String ispbCredr;
	/**
	 * No relation between vlrPagtoTotal and the rows of grupoArrajPagto is enforced here.
	 */
	private BigDecimal vlrPagtoTotal;
	/**
	 * dtPagto and dtMovto are set separately and neither is derived from the other; both keep the
	 * caller's own Date objects.
	 */
	private Date dtPagto;
	private String indrLiquidDev;
	private String cnpjCred;
	private String cnpjDeb;
	private Date dtMovto;
	/**
	 * Rows have no fixed length or element types in this class, so readers must know the layout
	 * used by whoever fills the map and cast each element; a wrong cast fails only when read, with
	 * ClassCastException.
	 */
	private Map<Integer, Object[]> grupoArrajPagto;
	/**
	 * nomeArquivo and numeroControleEmissor are plain strings with no format check, set
	 * independently of the other identifiers.
	 */
	private String nomeArquivo;
	private String numeroControleEmissor;
	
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
	public String getNumCtrlSLC() {
		return numCtrlSLC;
	}
	public void setNumCtrlSLC(String numCtrlSLC) {
		this.numCtrlSLC = numCtrlSLC;
	}
	public String getIspbSLC() {
		return ispbSLC;
	}
	public void setIspbSLC(String ispbSLC) {
		this.ispbSLC = ispbSLC;
	}
	public String getCnpjCreddr() {
		return cnpjCreddr;
	}
	public void setCnpjCreddr(String cnpjCreddr) {
		this.cnpjCreddr = cnpjCreddr;
	}
	public String getIspbDevdr() {
		return ispbDevdr;
	}
	public void setIspbDevdr(String ispbDevdr) {
		this.ispbDevdr = ispbDevdr;
	}
	public String getIspbCredr() {
		return ispbCredr;
	}
	public void setIspbCredr(String ispbCredr) {
		this.ispbCredr = ispbCredr;
	}
	
	public BigDecimal getVlrPagtoTotal() {
		return vlrPagtoTotal;
	}
	public void setVlrPagtoTotal(BigDecimal vlrPagtoTotal) {
		this.vlrPagtoTotal = vlrPagtoTotal;
	}
	public Date getDtPagto() {
		return dtPagto;
	}
	public void setDtPagto(Date dtPagto) {
		this.dtPagto = dtPagto;
	}
	public Date getDtMovto() {
		return dtMovto;
	}
	public void setDtMovto(Date dtMovto) {
		this.dtMovto = dtMovto;
	}
	public Map<Integer, Object[]> getGrupoArrajPagto() {
		return grupoArrajPagto;
	}
	public void setGrupoArrajPagto(Map<Integer, Object[]> grupoArrajPagto) {
		this.grupoArrajPagto = grupoArrajPagto;
	}
	public String getIndrLiquidDev() {
		return indrLiquidDev;
	}
	public void setIndrLiquidDev(String indrLiquidDev) {
		this.indrLiquidDev = indrLiquidDev;
	}
	public String getCnpjCred() {
		return cnpjCred;
	}
	public void setCnpjCred(String cnpjCred) {
		this.cnpjCred = cnpjCred;
	}
	public String getCnpjDeb() {
		return cnpjDeb;
	}
	public void setCnpjDeb(String cnpjDeb) {
		this.cnpjDeb = cnpjDeb;
	}
	public String getNomeArquivo() {
		return nomeArquivo;
	}
	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}
	public String getNumeroControleEmissor() {
		return numeroControleEmissor;
	}
	public void setNumeroControleEmissor(String numeroControleEmissor) {
		this.numeroControleEmissor = numeroControleEmissor;
	}

}
