/*
 * Remote EJB view of the same three lookups; each method also declares RemoteException, and the
 * DTOs it returns are Serializable, so they can cross the wire.
 */
package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PessoaPJRemote extends EJBObject {
	
	public PessoaIFDTO getIF(String ISPB) throws SilocException, RemoteException;
   
	public PessoaPJDTO getPJ(String CNPJ) throws SilocException, RemoteException;
   
    public CredenciadorDTO getCredenciador(String CNPJ) throws SilocException, RemoteException;

}
