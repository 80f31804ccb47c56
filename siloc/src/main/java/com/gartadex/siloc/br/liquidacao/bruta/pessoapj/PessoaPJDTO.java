/*
 * Plain serializable holder for one pessoa_pj row, used directly by getPJ and as the base of the
 * IF and credenciador records, so the three lookups share these fields.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import java.io.Serializable;
import java.sql.Date;

public class PessoaPJDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	//Atributos
	private long numSeq;
    private String cnpj;
    /**
     * Comes from DAT_PART_SISTEMA_FIM; null when the column is NULL, or when the record was filled
     * by getPJ, which does not select it.
     */
    private Date datFinalParticipacao;
    private int codSituacao;
    private String nomeResumidoPJ;
    //Fim dos Atributos
    
    //Getters    
    public long getNumSeq() {
		return this.numSeq;
	}

	public String getCnpj() {
		return this.cnpj;
	}

	public Date getDatFinalParticipacao() {
		return this.datFinalParticipacao;
	}

	public int getCodSituacao() {
		return this.codSituacao;
	}

	public String getNomeResumidoPJ() {
		return this.nomeResumidoPJ;
	}
    //Fim Getters
		
	//Setters
	public void setNumSeq(long pNumSeq) {
		this.numSeq = pNumSeq;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setDatFinalParticipacao(Date pDatFinalParticipacao) {
		this.datFinalParticipacao = pDatFinalParticipacao;
	}

	public void setCodSituacao(int pCodSituacao) {
		this.codSituacao = pCodSituacao;
	}

	public void setNomeResumidoPJ(String pNomeResumidoPJ) {
		this.nomeResumidoPJ = pNomeResumidoPJ;
	}	
	//Fim Setters

}
