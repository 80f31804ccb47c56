/*
 * Static helpers that convert between text, java.util.Date, java.sql.Date and Timestamp, and that
 * render numbers as fixed-width digit strings. Date parsing goes through SimpleDateFormat with a
 * ParsePosition, so a failed parse yields null instead of an exception. The number helpers build a
 * DecimalFormat pattern from digit counts, and the unseparated variant post-processes the
 * separated variant's output.
 */
package com.gartadex.siloc.ms.bruta.util;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class Format {

	public static Date strToDate(String date, String format) {
		// Delegates with lenient parsing on, so out-of-range fields such as day 32 roll over into
		// the next month instead of failing.
		return Format.strToDate(date, format, true);
	}

    public static Date strToDate(String date, String format, boolean lenient) {
			SimpleDateFormat df = new SimpleDateFormat(format, new Locale("pt", "BR"));
			ParsePosition pos = new ParsePosition(0);
			df.setLenient(lenient);
			// With a ParsePosition, parse returns null when no date can be read at the start of
			// the text, and any characters after a valid date are ignored.
			return df.parse(date, pos);
	}

		public static String dateToStr(Date data, String format) {
			// This uses the JVM default locale, while the parser above fixes pt-BR, so month or
			// day names in the pattern may differ between the two.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(data);
		}

		public static Date sqlDateToUtilDate(java.sql.Date sqlDate) {
			Date utilDate = null;

			if (sqlDate != null) {
				String format = "dd/MM/yyyy HH:mm:ss";

				SimpleDateFormat sdf = new SimpleDateFormat(format);
				// Formatting to seconds precision and parsing back keeps the wall-clock time but
				// drops the milliseconds from the result.
				String ret = sdf.format(sqlDate);
				SimpleDateFormat df = new SimpleDateFormat(format);
				ParsePosition pos = new ParsePosition(0);
				utilDate = df.parse(ret, pos);
			}

			return utilDate;
		}

		public static Date sqlTimestampToUtilDate(Timestamp sqlDate) {
			if (sqlDate == null) return null;			
			// getTime on a Timestamp includes the whole milliseconds, so those carry over into the
			// returned Date.
			return new Date(sqlDate.getTime());			
		}
		
		// Expects "day-month-year-hour-minute-second"
		public static java.sql.Date strToDate(String dateStr) {
			// Exactly six '-'-separated integer tokens are read in order: fewer raise
			// NoSuchElementException, and a non-numeric token raises NumberFormatException.
			StringTokenizer st = new StringTokenizer(dateStr, "-");
			GregorianCalendar gc = new GregorianCalendar();

			gc.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(st.nextToken()));
			// Calendar months are zero-based, so an input month of 1 becomes 0.
			gc.set(GregorianCalendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
			gc.set(GregorianCalendar.YEAR, Integer.parseInt(st.nextToken()));

			gc.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(st.nextToken()));
			gc.set(GregorianCalendar.MINUTE, Integer.parseInt(st.nextToken()));
			gc.set(GregorianCalendar.SECOND, Integer.parseInt(st.nextToken()));

			return new java.sql.Date(gc.getTime().getTime());
		}

		public static String dateToStr(java.sql.Date data, String format) throws Exception {
			SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("pt", "BR"));
			return sdf.format(data);
		}

		public static java.sql.Date utilToSQLDate(Date utilDate) {
			return new java.sql.Date(utilDate.getTime());
		}

	    public static Timestamp utilToSQLTimestamp(Date utilDate) {
	        return new Timestamp(utilDate.getTime());
	    }

	    /**
	     * Digit counts become a zero-padded pattern: 3 and 2 give "000.00", so 5.5 renders as
	     * "005.50" under a locale that uses '.' (DecimalFormat rounds half-even by default).
	     */
	    public static String getValorFormatadoComSeparador(double valor, int qtdeDigitosNaoDecimais, int qtdeDigitosDecimais) {
	    	StringBuffer sbPattern = new StringBuffer("");
			for (int i=0; i < qtdeDigitosNaoDecimais; i++) {
				sbPattern.append("0");
			}
			if (qtdeDigitosDecimais > 0) {
				sbPattern.append(".");
				for (int i=0; i < qtdeDigitosDecimais; i++) {
					sbPattern.append("0");
				}
			}

			DecimalFormat formatter = new DecimalFormat(sbPattern.toString());
			String valorFormatado = formatter.format(valor);
			return valorFormatado;
	    }

	    public static String getValorFormatadoSemSeparador(double valor, int qtdeDigitosNaoDecimais, int qtdeDigitosDecimais) {
			StringBuffer sb = new StringBuffer(getValorFormatadoComSeparador(valor, qtdeDigitosNaoDecimais, qtdeDigitosDecimais));
			// The separator comes from the same default locale the formatter used, so "005.50"
			// becomes "00550"; the pattern has no grouping, so at most one separator is present.
			String decimalSeparator = Character.toString(new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator());
			int posDec = sb.indexOf(decimalSeparator);
			if (posDec > -1) {
				sb.deleteCharAt(posDec);
			}
			return sb.toString();
	    }
	    
	    public static String getFiller(int qtde, String caracter) {
	    	StringBuffer sb = new StringBuffer("");
	    	// Appends the string qtde times, e.g. 3 and "*" give "***"; zero or a negative count
	    	// gives "".
	    	for (int i=0; i < qtde; i++) {
	    		sb.append(caracter);
	    	}
	    	return sb.toString();
	    }

}
