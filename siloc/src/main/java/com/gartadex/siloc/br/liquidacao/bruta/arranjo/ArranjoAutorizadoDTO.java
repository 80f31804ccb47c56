package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import java.io.Serializable;

/**
 * Extends ArranjoDTO with the links read from ARRANJO_PART_AUT; getArranjoAutorizado fills only
 * numSeq, codInstArr, numSeqLiq and numSeqPIFLiq.
 */
public class ArranjoAutorizadoDTO extends ArranjoDTO implements
		Serializable {
	
	private static final long serialVersionUID = 1L;

	private long numSeqPJ;
	
    private long numSeqPapel;
	
    private long numSeqLiq;
	
    private long numSeqPIFLiq;
	
	public long getNumSeqPJ() { return this.numSeqPJ; }
	
	public void setNumSeqPJ(long p) { this.numSeqPJ = p; }
	
	public long getNumSeqPapel() { return this.numSeqPapel; }
	
	public void setNumSeqPapel(long p) { this.numSeqPapel = p; }
	
	public long getNumSeqLiq() { return this.numSeqLiq; }
	
	public void setNumSeqLiq(long p) { this.numSeqLiq = p; }
	
	public long getNumSeqPIFLiq() { return this.numSeqPIFLiq; }
	
	public void setNumSeqPIFLiq(long p) { this.numSeqPIFLiq = p; }
}
