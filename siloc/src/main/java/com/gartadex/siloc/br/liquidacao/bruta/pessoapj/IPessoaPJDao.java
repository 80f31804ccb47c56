package com.gartadex.siloc.br.liquidacao.bruta.pessoapj;

import com.gartadex.siloc.exceptions.SilocException;

/**
 * Lookups of companies by CNPJ or ISPB; each returns null when nothing matches.
 */
public interface IPessoaPJDao {
	/**
     * Retorna um <code>PessoaIFDTO</code>
     * contendo informações da pessoa IF.
     * Caso a pessoa não seja encontrada o retorno será null.
     * 
     * @return PessoaIFDTO
     */
	public PessoaIFDTO getIF(String ISPB) throws SilocException;

	/**
     * Retorna um <code>PessoaPJDTO</code>
     * contendo informações da pessoa jurídica.
     * Caso a pessoa jurídica não seja encontrada o retorno será null.
     * 
     * @return PessoaPJDTO
     */
	public PessoaPJDTO getPJ(String CNPJ) throws SilocException;
   
	/**
	 * Returns null when the CNPJ has no role whose name ends in credenciador.
	 */
	public CredenciadorDTO getCredenciador(String CNPJ) throws SilocException;

}
