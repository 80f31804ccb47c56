/*
 * Wraps a java.util.logging logger named after the given class and prefixes each line with the
 * subsystem tag and a key. info, warn and error map to INFO, WARNING and SEVERE.
 */
package com.gartadex.siloc.log;

/**
 * Keyed log lines ("[subsystem] key message") written through java.util.logging to the console.
 */
public class Logger {

	private final String subsystem;
	private final java.util.logging.Logger log;

	private Logger(String subsystem, Class clazz) {
		this.subsystem = subsystem;
		this.log = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static Logger getLogger(String subsystem, Class clazz) {
		return new Logger(subsystem, clazz);
	}

	public void info(String key, String msg) {
		log.info(line(key, msg));
	}

	public void warn(String key) {
		log.warning(line(key, null));
	}

	public void warn(String key, String msg) {
		log.warning(line(key, msg));
	}

	public void error(String key, String msg) {
		log.severe(line(key, msg));
	}

	private String line(String key, String msg) {
		// A null msg leaves only the key: a "BR" logger's error("00006", "x") gives "[BR] 00006
		// x", and warn("00006") gives "[BR] 00006".
		return "[" + subsystem + "] " + key + (msg == null ? "" : " " + msg);
	}
}
