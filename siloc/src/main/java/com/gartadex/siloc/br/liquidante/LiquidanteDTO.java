package com.gartadex.siloc.br.liquidante;

import java.io.Serializable;

/**
 * One LIQUIDANTE row, also used as the query filter (0 = no filter on that field).
 */
public class LiquidanteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LIQUIDANTE.NUM_SEQ_PJ: the participant PJ.
	 */
	private long idParticipante;

	/**
	 * LIQUIDANTE.NUM_SEQ_PJ_LIQUID: the PJ of its settling IF.
	 */
	private long idParticipanteLiq;

	/**
	 * LIQUIDANTE.IND_MESMO_GRUPO: 1 when both are in the same conglomerate (0 when null).
	 */
	private int mesmoGrupo;

	/**
	 * 0 means unset: consultar then skips the NUM_SEQ_PJ filter, so a sequence of 0 cannot be
	 * searched for. The same holds for idParticipanteLiq.
	 */
	public long getIdParticipante() {
		return idParticipante;
	}

	public void setIdParticipante(long idParticipante) {
		this.idParticipante = idParticipante;
	}

	public long getIdParticipanteLiq() {
		return idParticipanteLiq;
	}

	public void setIdParticipanteLiq(long idParticipanteLiq) {
		this.idParticipanteLiq = idParticipanteLiq;
	}

	public int getMesmoGrupo() {
		return mesmoGrupo;
	}

	public void setMesmoGrupo(int mesmoGrupo) {
		this.mesmoGrupo = mesmoGrupo;
	}
}
