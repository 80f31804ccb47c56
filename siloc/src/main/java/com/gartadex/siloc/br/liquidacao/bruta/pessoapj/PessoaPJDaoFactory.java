/*
 * Builds the Oracle DAO by reflective class-name lookup; any failure, including one while
 * constructing the InitialContext, is swallowed and null is returned to the caller.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class PessoaPJDaoFactory {
	public static IPessoaPJDao getPessoaPJDAO(){
		IPessoaPJDao pessoaPJDao = null;
		
		try{
			new InitialContext();
		   	pessoaPJDao =  (IPessoaPJDao)Class.forName("com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDaoOra").newInstance();	
		}
		catch(NamingException ne){ne.getMessage();}
		catch(Exception e){e.getMessage();}
		
		return pessoaPJDao;
	}

}
