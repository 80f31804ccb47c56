/*
 * Creates the Oracle-backed IBrutaMovtoDao by loading BrutaMovtoDaoOra by class name and calling
 * its no-argument constructor.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class BrutaMovtoDaoFactory {
	
	public static IBrutaMovtoDao getBrutaMovtoDAO(){
		IBrutaMovtoDao brutaDao = null;
	
	    try {
	        new InitialContext();
	        brutaDao = (IBrutaMovtoDao) Class.forName(
	            "com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoDaoOra").newInstance();
	      } 
	      catch (NamingException namingException) {
	    	 namingException.getMessage();
	      }
	      catch (Exception exception) {
	    	 exception.getMessage();
	      }
	     // Every exception above is caught without being rethrown, so callers get null when
	     // construction fails.
	     return brutaDao;
	}

}
