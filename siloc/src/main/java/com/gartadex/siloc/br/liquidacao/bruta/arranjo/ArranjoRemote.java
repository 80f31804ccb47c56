/*
 * Remote business interface with the same four operations as IArranjoDao. Each method also
 * declares RemoteException, as EJB remote methods do, and the returned DTOs are Serializable so
 * they can be passed between processes.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface ArranjoRemote extends EJBObject {

	public ArranjoDTO getArranjo(int codArranjo) throws SilocException,
			RemoteException;
	public ArranjoDTO getArranjoPorCodProdt(String codProdt) throws SilocException,
		RemoteException;
	public List getArranjoAutorizado( long numSeqPapelPJCredenciador ) 
				throws SilocException, RemoteException;
	public boolean isPJAutorizadaArranjo( long numSeqArranjo, 
            long numSeqPessoaPJ ) 
		throws SilocException, RemoteException;
}
