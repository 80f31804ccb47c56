/*
 * Integer status codes 1 to 8 for a gross settlement movement, with getDescricao mapping each code
 * to its Portuguese label.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

public final class TipoStatusLiquidacaoBruta
{
	public static final int PENDENTE_CONFIRMACAO = 1 ;
	public static final int PENDENTE_LIQUIDACAO = 2 ;
	public static final int REJEITADA = 3 ;
	public static final int TRANSFERENCIA_EFETUADA = 4 ;
	public static final int TRANSFERENCIA_EFETUADA_A_MENOR = 5 ;
	public static final int LIQUIDADA = 6 ;
	public static final int NAO_LIQUIDADA = 7 ;
	public static final int EM_LIQUIDACAO = 8 ;
	
	/**
	 * Builds the label by switching on the code. A code outside 1 to 8, such as 0 or 9, matches no
	 * case and returns an empty description rather than null.
	 */
	public static String getDescricao( int statusLiq ){
		
		String descricao = "";
		
		// Each case ends with break. Without it, a code would fall through and be overwritten by
		// the following label, so 7 would end up as "Em Liquidação".
		switch ( statusLiq){
			
			case TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO:
				descricao = "Pendente de confirmação";
				break;
			case TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO:
				descricao = "Pendente de Liquidação";
				break;
			case TipoStatusLiquidacaoBruta.REJEITADA:
				descricao = "Rejeitada";
				break;
			case TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA:
				descricao = "Transferência efetuada";
				break;
			case TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA_A_MENOR:
				descricao = "Transferência efetuada a menor";
				break;
			case TipoStatusLiquidacaoBruta.LIQUIDADA:
				descricao = "Liquidada";				
				break;
			case TipoStatusLiquidacaoBruta.NAO_LIQUIDADA:
				descricao = "Não Liquidada";				
				break;
			case TipoStatusLiquidacaoBruta.EM_LIQUIDACAO:
				descricao = "Em Liquidação";				
				break;
			
		}
		return descricao;
		
	}
}
