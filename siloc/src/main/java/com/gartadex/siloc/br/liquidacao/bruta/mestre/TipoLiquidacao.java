/*
 * Codes stored in IND_TIPO_LIQUIDACAO: 1 interbank, 2 intrabank.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

public final class TipoLiquidacao {
   public static final int INTERBANCARIA=1;
   public static final int INTRABANCARIA=2;

}
