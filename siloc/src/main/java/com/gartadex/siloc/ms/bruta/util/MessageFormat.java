/*
 * Shared date patterns for message fields plus a builder for a composite identifier. Every
 * FORMATO_DtHr constant refers to the one FORMATO_TIMESTAMP instance, and the two date-only
 * constants use the same pattern in separate instances.
 */
package com.gartadex.siloc.ms.bruta.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageFormat extends Format {
	public static final SimpleDateFormat FORMATO_TIMESTAMP = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * These are aliases of one object, not copies, so any setting changed through one name affects
	 * them all.
	 */
	public static final SimpleDateFormat FORMATO_DtHrFcht = FORMATO_TIMESTAMP;
	public static final SimpleDateFormat FORMATO_DtHrAbert = FORMATO_TIMESTAMP;
	public static final SimpleDateFormat FORMATO_DtHrLDL = FORMATO_TIMESTAMP;
	public static final SimpleDateFormat FORMATO_DtHrSit = FORMATO_TIMESTAMP;	
	public static final SimpleDateFormat FORMATO_DtHrPart = FORMATO_TIMESTAMP;
	public static final SimpleDateFormat FORMATO_DtHrSlc = FORMATO_TIMESTAMP;
	public static final SimpleDateFormat FORMATO_DtMovto = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat FORMATO_DtLiquid = new SimpleDateFormat("yyyyMMdd");

    public static final String formatIdBil(Date data, String codProduto, int idbil) {
        // The result concatenates the date as yyyyMMdd, the product code unchanged, and idbil
        // padded to seven digits, so idbil 42 contributes "0000042".
        return FORMATO_DtMovto.format(data) + codProduto + new DecimalFormat("0000000").format(idbil);
    }
}
