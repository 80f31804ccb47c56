/*
 * Data-access contract whose queries and updates throw only SilocException, with the grouped query
 * results typed through generics.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.exceptions.SilocException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

public interface IAgendaLiquidacaoDao {
	/**
	 * Each result groups AgendaLiquidacaoDTO lists under String keys chosen by the implementation.
	 */
	public Map<String, List<AgendaLiquidacaoDTO>> getAgendaEmAberto(int idGrade, int idCiclo, Date datLiquidacao)
			throws SilocException;

	public void updateSeqMsgOut(long numSeqMsgOut, long numSeqAgendaMestre, long numLinha, long tipoAgenda)
			throws SilocException;

	public AgendaLiquidacaoDTO getAgenda(int idBil) throws SilocException;

	/**
	 * The row to update is addressed by numSeqAgendaMestre, numLinha and tipoAgenda together, as
	 * in updateSeqMsgOut.
	 */
	public void updateStatusLiquidacao(int indStatus, long numSeqAgendaMestre, long numLinha,
			int tipoAgenda) throws SilocException;

	public Map<String, List<AgendaLiquidacaoDTO>> getAgendaFutura(int idGrade, int idCiclo, Date datLiquidacao)
			throws SilocException;
}
