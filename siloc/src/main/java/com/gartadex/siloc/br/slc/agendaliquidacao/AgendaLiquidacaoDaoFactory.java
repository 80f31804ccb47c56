/*
 * Builds the data-access object by loading AgendaLiquidacaoDaoOra by name and instantiating it
 * reflectively as IAgendaLiquidacaoDao. Any exception leaves the result null.
 */
package com.gartadex.siloc.br.slc.agendaliquidacao;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class AgendaLiquidacaoDaoFactory {

  public static IAgendaLiquidacaoDao getAgendaLiquidacaoDAO() {

    IAgendaLiquidacaoDao agendaLiquidacaoDao = null;

    try {

      // A NamingException here skips the class loading, so the method returns null.
      new InitialContext();

      agendaLiquidacaoDao = (IAgendaLiquidacaoDao) Class.forName("com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoDaoOra").newInstance();

    } catch (NamingException namingException) {
      namingException.getMessage();
    } catch (Exception exception) {
      exception.getMessage();
    }

    return agendaLiquidacaoDao;
  }
}
