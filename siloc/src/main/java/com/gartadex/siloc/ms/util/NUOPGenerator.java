package com.gartadex.siloc.ms.util;

import java.lang.management.ManagementFactory;

/**
 * New NUOPs for outbound messages: 23 digits, unique across restarts and across JVMs without a
 * database. A per-JVM counter seeded from the clock (microseconds, 17 digits) followed by the last 6
 * digits of the process id.
 */
public class NUOPGenerator {

	private static final long PID = readPid();

	private static long last;

	public static String getNUOP() {
		return next(17) + pid(6);
	}

	/**
	 * The next value of the counter, max(last + 1, now in microseconds), as its last len digits.
	 */
	static synchronized String next(int len) {
		// If two calls fall in the same millisecond, the second gets last + 1. At 1000 ms the
		// calls give 1000000, then 1000001, and a clock that goes back never lowers the value.
		last = Math.max(last + 1, System.currentTimeMillis() * 1000);
		return digits(last, len);
	}

	/** The last len digits of the process id. */
	static String pid(int len) {
		return digits(PID, len);
	}

	/** The process id, from the runtime name "pid@host". */
	private static long readPid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		try {
			return Long.parseLong(name.substring(0, name.indexOf('@')));
		} catch (RuntimeException e) {
			// This covers a name with no '@' or with a non-numeric prefix.
			return Math.abs((long) name.hashCode());
		}
	}

	private static String digits(long value, int len) {
		String s = String.valueOf(value);
		while (s.length() < len) {
			s = "0" + s;
		}
		// Longer values keep their rightmost digits: 1234567 with len 6 gives "234567".
		return s.substring(s.length() - len);
	}
}
