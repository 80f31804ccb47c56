/*
 * Builds the IArranjoDao by loading ArranjoDaoOra by name, and returns null instead of throwing
 * when anything fails.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ArranjoDaoFactory {

 public static IArranjoDao getArranjoDAO() {
    IArranjoDao arranjoDao = null;

    try {
      // The context is created and discarded, so a NamingException here skips the DAO creation and
      // the method returns null.
      new InitialContext();
      // Reflection calls the DAO's public no-argument constructor, which must stay public for this
      // to work.
      arranjoDao =
          (IArranjoDao) Class.forName(
              "com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoDaoOra").newInstance();      

    } catch (NamingException namingException) {
      namingException.getMessage();
    } catch (Exception exception) {
      exception.getMessage();
    }

    return arranjoDao;
  }
}
