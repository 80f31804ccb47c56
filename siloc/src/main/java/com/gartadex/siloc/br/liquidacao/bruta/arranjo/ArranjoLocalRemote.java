package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * Interface local de operações do Arranjo.
 */
public interface ArranjoLocalRemote extends EJBLocalObject {

	/**
	 * Same contract as IArranjoDao: null when nothing matches, and 0 means no filter.
	 */
	ArranjoDTO getArranjo(int codArranjo) throws SilocException;
	
	/**
	 * Returns null when the product code matches no arrangement.
	 */
	ArranjoDTO getArranjoPorCodProdt(String codProdt) throws SilocException;

  /**
   * Retorna os arranjos que o papel credenciador tem direito a autorizar.
   * 
   * @param numSeqPapelPJCredenciador
   * @return lista de ArranjoAutorizadoDTO
   * @throws SilocException
   */
	List getArranjoAutorizado(long numSeqPapelPJCredenciador)
			throws SilocException;

  /**
   * Verifica se uma PJ é uma pessoa juridica autorizadora para um dado arranjo.
	 *
	 * @param numSeqArranjo
	 * @param numSeqPessoaPJ
	 * @return true se a PJ for autorizada para o arranjo
	 * @throws SilocException
	 */
	boolean isPJAutorizadaArranjo(long numSeqArranjo, long numSeqPessoaPJ)
			throws SilocException;

}
