/*
 * Local EJB view of the settlement-schedule operations. It offers open and future lists as a raw
 * Map, lookup by IDBIL, and updates of message sequence and status. Every method declares
 * SilocException and none declares RemoteException.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import com.gartadex.siloc.exceptions.SilocException;

import java.sql.Date;
import java.util.Map;

import javax.ejb.EJBLocalObject;

public interface AgendaLiquidacaoLocalRemote extends EJBLocalObject{
    public Map getAgendaEmAberto(int idGrade, int idCiclo, Date datLiquidacao)throws SilocException;
    
    public void updateSeqMsgOut(long numSeqMsgOut, long numSeqAgendaMestre, long numLinha, long tipoAgenda)throws SilocException;
    
    public AgendaLiquidacaoDTO getAgenda(int idBil)throws SilocException;
    
    public void updateStatusLiquidacao(int indStatus, long numSeqAgendaMestre, long numLinha, int tipoAgenda)throws SilocException;

	public Map getAgendaFutura(int idGrade, int idCiclo, Date datLiquidacao) throws SilocException;
}
