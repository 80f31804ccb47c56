/*
 * Wraps a java.util.logging logger named after the class and prefixes every line with the given
 * name. debug goes to FINE and both error forms go to SEVERE, the second one with the throwable
 * attached.
 */
package com.gartadex.siloc.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug trace of the processors through java.util.logging; debug lines are logged at FINE.
 */
public class Tracer {

	private final String name;
	private final Logger log;

	private Tracer(String name, Class clazz) {
		this.name = name;
		this.log = Logger.getLogger(clazz.getName());
	}

	public static Tracer getTracer(String name, Class clazz) {
		return new Tracer(name, clazz);
	}

	public void debug(String msg) {
		log.fine(name + ": " + msg);
	}

	public void error(String msg) {
		log.severe(name + ": " + msg);
	}

	public void error(String msg, Throwable t) {
		log.log(Level.SEVERE, name + ": " + msg, t);
	}
}
