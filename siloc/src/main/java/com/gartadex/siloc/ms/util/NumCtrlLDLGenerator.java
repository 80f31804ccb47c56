package com.gartadex.siloc.ms.util;

/**
 * New LTR/LDL control numbers: 20 digits, "1" followed by the clock counter shared with NUOPGenerator
 * (16 digits) and the last 3 digits of the process id, so they never equal an SLC number.
 */
public class NumCtrlLDLGenerator {

	public static String getNewCtrlNumber() {
		// Each call advances the counter that NUOPGenerator also uses within this JVM.
		return "1" + NUOPGenerator.next(16) + NUOPGenerator.pid(3);
	}
}
