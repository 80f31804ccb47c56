package com.gartadex.siloc.br.msgout;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

/**
 * Reads the record of the messages sent (MSG_OUT); obtained from MsgOutDaoFactory.
 */
public interface IMsgOutDao {

	/**
	 * The first MSG_OUT row (lowest NUM_SEQ_MSG_OUT) with that NUOP, or null when there is none.
	 */
	MsgOutDTO consultar(String nuop) throws SilocException;

	/**
	 * Raw List of MsgOutDTO: every row of that message type, in NUM_SEQ_MSG_OUT order; empty, never
	 * null, when there is none.
	 */
	List consultaPorCodMensagem(String codMsg) throws SilocException;

	/**
	 * NUM_SEQ_MSG_OUT of the last (highest) SLC0001 sent to ispbIF (COD_ISPB_DESTINO) with control
	 * number numCtrlSLCOr (NUM_CTRL_STR); 0 when there is none.
	 */
	long retornaUltimaSLC0001Enviada(String ispbIF, String numCtrlSLCOr) throws SilocException;
}
