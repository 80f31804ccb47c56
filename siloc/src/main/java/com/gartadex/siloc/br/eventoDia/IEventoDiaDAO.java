package com.gartadex.siloc.br.eventoDia;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Collection;

/**
 * Data access contract for the events of the day (EVENTO_DIA); obtained from EventoDiaDaoFactory.
 */
public interface IEventoDiaDAO {

	/**
	 * Events of the grade set in the filter (setGrade) and/or of the cycle set in it (setIdCiclo);
	 * a value of 0 is not a filter. In order of DAT_HOR_EVENTO. Never null.
	 */
	Collection<EventoDiaDTO> consultar(EventoDiaDTO filtro) throws SilocException;
}
