package com.gartadex.siloc.br.adesao;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Remote view of the product adhesions (ADESAO) of the participants.
 */
public interface AdesaoRemote extends EJBObject {

	/**
	 * Raw Set of Long: the NUM_SEQ_PRD of the products the PJ (PESSOA_PJ.NUM_SEQ_PJ) adhered to;
	 * empty, never null. The elements are Long because the callers test contains(long)
	 * (ArranjoDTO.getNumSeqProdt()); the callers' Set&lt;Integer&gt; is only a declaration.
	 */
	public Set consultarProdutosPorPJ(long numSeqPJ) throws SilocException, RemoteException;
}
