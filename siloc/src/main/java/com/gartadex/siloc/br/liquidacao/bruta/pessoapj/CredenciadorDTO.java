/*
 * Legal-entity record extended with numSeqPessoaPapel, which getCredenciador fills from the
 * pessoa_papel row joined in its query.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import java.io.Serializable;

public class CredenciadorDTO extends PessoaPJDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so it reads as 0 until set.
	 */
	private long numSeqPessoaPapel;
	
	//Getters
	
	public long getNumSeqPessoaPapel(){return this.numSeqPessoaPapel;}
	
	//Fim Getters
	
	//Setters
	
	public void setNumSeqPessoaPapel(long numSeqPessoaPapel){this.numSeqPessoaPapel = numSeqPessoaPapel;}

	//Fim Setters
	
}
