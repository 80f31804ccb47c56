/*
 * Serializable record that adds four sequence numbers to the base arrangement fields;
 * getArranjoAutorizado fills one per authorization row and returns it as a list element.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import java.io.Serializable;

public class ArranjoAutorizadoDTO extends ArranjoDTO implements
		Serializable {
	
	private static final long serialVersionUID = 1L;

	private long numSeqPJ;
	
    private long numSeqPapel;
	
    /**
     * Copied from ARRANJO_PART_AUT.NUM_SEQ_LIQ, the key that the authorization query also uses to
     * join LIQUIDANTE.
     */
    private long numSeqLiq;
	
    /**
     * Copied from LIQUIDANTE.NUM_SEQ_PJ_LIQUID; it is 0 until set.
     */
    private long numSeqPIFLiq;
	
	public long getNumSeqPJ() { return this.numSeqPJ; }
	
	public void setNumSeqPJ(long numSeqPJ) { this.numSeqPJ = numSeqPJ; }
	
	public long getNumSeqPapel() { return this.numSeqPapel; }
	
	public void setNumSeqPapel(long numSeqPapel) { this.numSeqPapel = numSeqPapel; }
	
	public long getNumSeqLiq() { return this.numSeqLiq; }
	
	public void setNumSeqLiq(long numSeqLiq) { this.numSeqLiq = numSeqLiq; }
	
	public long getNumSeqPIFLiq() { return this.numSeqPIFLiq; }
	
	public void setNumSeqPIFLiq(long numSeqPIFLiq) { this.numSeqPIFLiq = numSeqPIFLiq; }
}
