/*
 * Session-bean facade for settlement schedules: it reads open and future agendas for a grade,
 * cycle and date, reads one agenda by id, and updates the outgoing-message sequence or the status
 * of one agenda line. Each method fetches a DAO from AgendaLiquidacaoDaoFactory per call and
 * forwards its arguments unchanged. Dates here are java.sql.Date, unlike the java.util.Date the
 * bruta beans take.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.exceptions.SilocException;

import java.sql.Date;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class AgendaLiquidacaoBean implements SessionBean {

	private SessionContext context;
	private InitialContext ctx = null;
	private UserTransaction usertran = null;

	public AgendaLiquidacaoBean() {
	}

	public void ejbActivate() {}
	public void ejbPassivate() {}
	public void ejbRemove() {}
	public void setSessionContext(SessionContext ctx) { context = ctx;}
	public void ejbCreate() {}
	
	/***
	 * 
	 * @params idGrade, idCiclo, datLiquidacao
	 * @return
	 * @exception SilocException
	 */
	public Map getAgendaEmAberto(int idGrade, int idCiclo, Date datLiquidacao) throws SilocException {
		// getAgendaEmAberto and getAgendaFutura take the same parameters and return raw Maps built
		// by the DAO, so callers must cast keys and values.
		return AgendaLiquidacaoDaoFactory.getAgendaLiquidacaoDAO().getAgendaEmAberto(idGrade,idCiclo,datLiquidacao);
	}
	
	/***
	 * 
	 * @params numSeqMsgOut, numSeqAgendaMestre, numLinha, tipoAgenda
	 * @exception SilocException
	 */
	public void updateSeqMsgOut(long numSeqMsgOut, long numSeqAgendaMestre, long numLinha, long tipoAgenda) throws SilocException {
		// A line is addressed by mestre sequence, line number and agenda type together; all four
		// arguments are longs, so their order must match exactly.
		AgendaLiquidacaoDaoFactory.getAgendaLiquidacaoDAO().updateSeqMsgOut(numSeqMsgOut, numSeqAgendaMestre, numLinha, tipoAgenda);
	}
	
	/***
	 * 
	 * @param idBil
	 * @return
	 * @throws SilocException
	 */
	public AgendaLiquidacaoDTO getAgenda(int idBil) throws SilocException {
		return AgendaLiquidacaoDaoFactory.getAgendaLiquidacaoDAO().getAgenda(idBil);
	}
	
	/***
	 * 
	 * @params indStatus, numSeqAgendaMestre, numLinha, tipoAgenda
	 * @throws SilocException
	 */
	public void updateStatusLiquidacao(int indStatus, long numSeqAgendaMestre, long numLinha, int tipoAgenda)
		throws SilocException {
			// Here tipoAgenda is an int, while updateSeqMsgOut takes it as a long, for the same
			// three-part line key.
			AgendaLiquidacaoDaoFactory.getAgendaLiquidacaoDAO().updateStatusLiquidacao(indStatus,numSeqAgendaMestre, numLinha,tipoAgenda);
	}
	
	/***
	 * 
	 * @param idGrade, idCiclo, datLiquidacao
	 * @return
	 * @throws SilocException
	 */
	public Map getAgendaFutura(int idGrade, int idCiclo, Date datLiquidacao)
			throws SilocException {
		return AgendaLiquidacaoDaoFactory.getAgendaLiquidacaoDAO().getAgendaFutura(idGrade, idCiclo, datLiquidacao);
	}
}
