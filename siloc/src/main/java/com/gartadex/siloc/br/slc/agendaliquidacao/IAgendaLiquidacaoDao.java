package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.exceptions.SilocException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access contract behind the agenda bean; the open and future lookups return agenda entries
 * grouped under a string key.
 */
public interface IAgendaLiquidacaoDao {
	public Map<String, List<AgendaLiquidacaoDTO>> getAgendaEmAberto(int codGradeLogin, int codCiclo, Date dtMovto)
			throws SilocException;

	/**
	 * Parameter names here differ from the remote interface's updateSeqMsgOut, so match arguments
	 * by position, not by name.
	 */
	public void updateSeqMsgOut(long codLiquidacao, long codGrade, long codCiclo, long codMovto)
			throws SilocException;

	public AgendaLiquidacaoDTO getAgenda(int codLiquidacao) throws SilocException;

	public void updateStatusLiquidacao(int codLiquidacao, long codGrade, long codCiclo,
			int codStatusLiquidacao) throws SilocException;

	public Map<String, List<AgendaLiquidacaoDTO>> getAgendaFutura(int codGradeLogin, int codCiclo, Date dtMovto)
			throws SilocException;
}
