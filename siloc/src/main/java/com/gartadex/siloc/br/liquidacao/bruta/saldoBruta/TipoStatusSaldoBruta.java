/*
 * Status codes for the gross balance, held as plain int constants 1 through 8. Callers store and
 * compare these numbers directly, so changing a value changes its meaning everywhere it is used.
 */
package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

public final class TipoStatusSaldoBruta {
	
	public static final int PENDENTE_CONFIRMACAO = 1;
	
	public static final int PENDENTE_LIQUIDACAO = 2;
	
	public static final int REJEITADA = 3;
	
	public static final int TRANSFERENCIA_EFETUADA = 4;
	
	public static final int TRANSFERENCIA_EFETUADA_A_MENOR = 5;
	
	public static final int LIQUIDADA = 6;
	
	public static final int DEPOSITO_REQUERIDO = 7;
	
	public static final int NAO_LIQUIDADA = 8;

}
