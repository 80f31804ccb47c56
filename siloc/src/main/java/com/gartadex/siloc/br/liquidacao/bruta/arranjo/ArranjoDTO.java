/*
 * Serializable record of one ARRANJO row, with NUM_SEQ_AR, NUM_SEQ_PRD and COD_INSTITUIDOR_AR
 * copied in by the DAO; ArranjoAutorizadoDTO extends it.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import java.io.Serializable;

public class ArranjoDTO implements
		Serializable {
	private static final long serialVersionUID = 1L;
	
	private long numSeq;
    private long numSeqProdt;
    /**
     * Read with getInt, while the two sequence fields are read with getLong.
     */
    private int codInstArr;

	public long getNumSeq() { return this.numSeq; }
	
	public void setNumSeq(long numSeq) { this.numSeq = numSeq; }
	
	public long getNumSeqProdt() { return this.numSeqProdt; }
	
	public void setNumSeqProdt(long numSeqProdt) { this.numSeqProdt = numSeqProdt; }
	
	public int getCodInstArr() { return this.codInstArr; }
	
	public void setCodInstArr(int codInstArr) { this.codInstArr = codInstArr; }
	
}
