/*
 * Remote EJB interface offering the same five operations, with the same parameters, as
 * IAgendaLiquidacaoDao; its results are untyped, and each method declares RemoteException next to
 * SilocException, as an EJBObject method must.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import java.sql.Date;
import java.util.Map;

public interface AgendaLiquidacaoRemote extends javax.ejb.EJBObject
{
    /**
     * The raw Map returned here is typed as Map<String, List<AgendaLiquidacaoDTO>> in the DAO
     * counterpart.
     */
    public Map getAgendaEmAberto(int idGrade, int idCiclo, Date datLiquidacao) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public void updateSeqMsgOut(long numSeqMsgOut , long numSeqAgendaMestre , long numLinha , long tipoAgenda) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public AgendaLiquidacaoDTO getAgenda(int idBil) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public void updateStatusLiquidacao(int indStatus, long numSeqAgendaMestre, long numLinha, int tipoAgenda) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public Map getAgendaFutura(int idGrade, int idCiclo, Date datLiquidacao) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;


}
