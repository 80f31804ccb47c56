package com.gartadex.siloc.util.text;

public class TextFormat {

	/**
	 * Left-pads the text with '0' up to len characters; a longer text is returned as it is.
	 */
	public static String zerosAEsquerda(String texto, int len) {
		StringBuilder sb = new StringBuilder(texto);
		// For example, zerosAEsquerda("42", 5) gives "00042". A len of zero or less leaves texto
		// as it is, and a null texto throws NullPointerException.
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
