package com.gartadex.siloc.br.slc.agendaliquidacao;

import java.sql.Date;
import java.util.Map;

public interface AgendaLiquidacaoRemote extends javax.ejb.EJBObject
{
    /**
     * Remote EJB view; every call can fail with RemoteException on top of SilocException, so
     * callers must handle both.
     */
    public Map getAgendaEmAberto(int codGradeLogin, int ciclo, Date dtMovto) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public void updateSeqMsgOut(long seqIDT , long seqIF , long codGrada , long seqMsgOut) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public AgendaLiquidacaoDTO getAgenda(int codLiquidacao) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public void updateStatusLiquidacao(int codLiquidacaoR, long seqIDT, long seqIF, int flagLoopPremium) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;

    public Map getAgendaFutura(int codGradeLogin, int ciclo, Date dtMovto) throws com.gartadex.siloc.exceptions.SilocException, java.rmi.RemoteException ;


}
