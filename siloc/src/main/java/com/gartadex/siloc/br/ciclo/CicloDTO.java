/*
 * Serializable holder for one cycle. CicloDaoOra fills it with the cycle code and its grade
 * number, one instance per result row.
 */
package com.gartadex.siloc.br.ciclo;

import java.io.Serializable;

/**
 * One cycle: its id and its grade.
 */
public class CicloDTO implements Serializable {

	/**
	 * Declared explicitly so that the serialized form does not depend on an identifier the JVM
	 * would derive from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * CICLO.COD_CICLO.
	 */
	private int sequencial;

	/**
	 * CICLO.NUM_SEQ_GRADE (GRADE.NUM_SEQUENCIAL).
	 */
	private int grade;

	public int getSequencial() {
		return sequencial;
	}

	public void setSequencial(int sequencial) {
		this.sequencial = sequencial;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
