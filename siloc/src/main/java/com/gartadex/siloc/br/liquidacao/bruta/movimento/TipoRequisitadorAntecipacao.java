package com.gartadex.siloc.br.liquidacao.bruta.movimento;

/**
 * Requester type codes for an advance; only constants, not instantiated here.
 */
public final class TipoRequisitadorAntecipacao
{
	/**
	 * Indica à Câmara que a mensagem refere-se à uma antecipação à partir do emissor. 
	 */
	public static final String ORIGEM_CREDENCIADOR_EMISSOR = "ANTE" ;
	
	/**
	 * Indica à Câmara que a mensagem refere-se à uma antecipação à partir do Credenciador Ec. 
	 */
	public static final String ORIGEM_CREDENCIADOR_EC = "ANTR" ;
	
}
