/*
 * Three origin codes, 1 to 3, that insert stores in IND_TIPO_ORIGEM.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

public final class TipoOrigem {
   public static final int RSFN=1;
   public static final int TIVIT=2;
   public static final int RSFN_CRC=3;
}
