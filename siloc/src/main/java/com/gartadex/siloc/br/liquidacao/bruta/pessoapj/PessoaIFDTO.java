/*
 * Legal-entity record extended with the columns getIF reads from pessoa_if: its own sequence
 * number, the ISPB used as lookup key, and IND_SITU_OPER_IF.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import java.io.Serializable;

public class PessoaIFDTO extends PessoaPJDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private long numSeqPessoaIF;
	private String ispb;
	/**
	 * Holds IND_SITU_OPER_IF as read by getInt, so a NULL column arrives as 0.
	 */
	private int codSitD0;
	
	//Getters	
	public long getNumSeqPessoaIF(){
		return this.numSeqPessoaIF;
	}

	public String getIspb() {
		return this.ispb;
	}

	public int getCodSitD0() {
		return this.codSitD0;
	}

	//FIM Getters
	
	//Setters
	public void setNumSeqPessoaIF(long pNumSeqPessoaIF){
		this.numSeqPessoaIF = pNumSeqPessoaIF;
	}

	public void setIspb(String pISPB){
		this.ispb = pISPB;
	}

	public void setCodSitD0(int pCodSitD0) {
		this.codSitD0 = pCodSitD0;
	}

	//Fim Setters

}
