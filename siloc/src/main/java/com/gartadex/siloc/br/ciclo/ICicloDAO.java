package com.gartadex.siloc.br.ciclo;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

/**
 * Data access contract for the cycles (CICLO joined with GRADE); obtained from CicloDaoFactory.
 */
public interface ICicloDAO {

	/**
	 * Active-record cycles (CICLO.IND_SITUACAO 'A') of the grades whose GRADE.IND_TIPO_GRADE is
	 * tipoGrade (1 = refusal grade, 2 = LDL, the gross grade) and whose
	 * CICLO.IND_STATUS_CICLO_ATIVO is statusCiclo (1 = running), ordered by COD_CICLO. Never null.
	 */
	List<CicloDTO> consultarCicloPorTipoGradeEStatusCiclo(int tipoGrade, int statusCiclo)
		throws SilocException;
}
