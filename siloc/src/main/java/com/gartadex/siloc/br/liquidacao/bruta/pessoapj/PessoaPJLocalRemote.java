/*
 * Local EJB view exposing the same three lookups as IPessoaPJDao, declaring only SilocException
 * because local calls stay in one JVM.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import com.gartadex.siloc.exceptions.SilocException;

import javax.ejb.EJBLocalObject;

public interface PessoaPJLocalRemote extends EJBLocalObject {
	
	public PessoaIFDTO getIF(String ISPB) throws SilocException;

	public PessoaPJDTO getPJ(String CNPJ) throws SilocException;

	public CredenciadorDTO getCredenciador(String CNPJ) throws SilocException;

}
