package com.gartadex.siloc.br.msgout;

public class MsgOutDaoFactory {

	/**
	 * Builds MsgOutDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static IMsgOutDao getMsgOutDao() {
		// Stays null unless the reflective construction succeeds, so callers must test the result
		// for null.
		IMsgOutDao msgOutDao = null;

		try {
			msgOutDao = (IMsgOutDao) Class.forName(
					"com.gartadex.siloc.br.msgout.MsgOutDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return msgOutDao;
	}
}
