package com.gartadex.siloc.br.eventoDia;

public class EventoDiaDaoFactory {

	/**
	 * Builds EventoDiaDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static IEventoDiaDAO getEventoDiaDAO() {
		IEventoDiaDAO eventoDiaDao = null;

		try {
			// A string name: renaming or moving EventoDiaDaoOra fails only at run time, returning
			// null.
			eventoDiaDao = (IEventoDiaDAO) Class.forName(
					"com.gartadex.siloc.br.eventoDia.EventoDiaDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return eventoDiaDao;
	}
}
