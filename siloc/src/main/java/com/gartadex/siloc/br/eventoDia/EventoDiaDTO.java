package com.gartadex.siloc.br.eventoDia;

import java.io.Serializable;

/**
 * One event of the day of a cycle (an EVENTO_DIA row), also used as the query filter. The callers
 * test every event of a grade and OR the answers, so each test is true only when THIS row is the
 * given cycle's event of that kind.
 */
public class EventoDiaDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * EVENTO_DIA.COD_EVENTO values.
	 */
	public static final String ABRE_BRUTA = "ABRE_BRUTA";
	public static final String FECHA_BRUTA = "FECHA_BRUTA";
	public static final String EXEC_BRUTA = "EXEC_BRUTA";
	public static final String ABRE_RECUSA = "ABRE_RECUSA";
	public static final String FECHA_RECUSA = "FECHA_RECUSA";

	/**
	 * EVENTO_DIA.NUM_SEQ_GRADE (CicloDTO.getGrade).
	 */
	private int grade;

	/**
	 * EVENTO_DIA.COD_CICLO (CicloDTO.getSequencial).
	 */
	private int idCiclo;

	/**
	 * EVENTO_DIA.COD_EVENTO.
	 */
	private String codEvento;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getIdCiclo() {
		return idCiclo;
	}

	public void setIdCiclo(int idCiclo) {
		this.idCiclo = idCiclo;
	}

	/**
	 * There is no getter; the code is read only by the tests below, which compare it
	 * case-sensitively.
	 */
	public void setCodEvento(String codEvento) {
		this.codEvento = codEvento;
	}

	/**
	 * The gross grade of cycle idCiclo was opened.
	 */
	public boolean abriuGradeBruta(int idCiclo) {
		return is(idCiclo, ABRE_BRUTA);
	}

	/**
	 * The gross grade of cycle idCiclo was closed.
	 */
	public boolean fechouGradeBruta(int idCiclo) {
		return is(idCiclo, FECHA_BRUTA);
	}

	/**
	 * The closing of the gross grade of cycle idCiclo is running.
	 */
	public boolean executandoGradeBruta(int idCiclo) {
		return is(idCiclo, EXEC_BRUTA);
	}

	/**
	 * The refusal period (SLC0002) of cycle idCiclo was opened.
	 */
	public boolean abriuPeriodoRecusa(int idCiclo) {
		return is(idCiclo, ABRE_RECUSA);
	}

	/**
	 * The refusal period (SLC0002) of cycle idCiclo was closed.
	 */
	public boolean fechouPeriodoRecusa(int idCiclo) {
		return is(idCiclo, FECHA_RECUSA);
	}

	/**
	 * Example: a row of cycle 3 with EXEC_BRUTA answers true to executandoGradeBruta(3), false to
	 * executandoGradeBruta(4) and false to fechouGradeBruta(3).
	 */
	private boolean is(int idCiclo, String evento) {
		// Only the cycle and the event code are compared; grade is ignored. With the constant on
		// the left, a null codEvento yields false instead of throwing.
		return this.idCiclo == idCiclo && evento.equals(codEvento);
	}
}
