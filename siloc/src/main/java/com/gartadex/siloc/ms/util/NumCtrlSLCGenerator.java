package com.gartadex.siloc.ms.util;

/**
 * New SLC control numbers: 20 digits, "2" followed by the clock counter shared with NUOPGenerator
 * (16 digits) and the last 3 digits of the process id, so they never equal an LDL number.
 */
public class NumCtrlSLCGenerator {

	public static String getNewCtrlNumber() {
		// The leading "2" keeps these apart from LDL numbers, which start with "1".
		return "2" + NUOPGenerator.next(16) + NUOPGenerator.pid(3);
	}
}
