package com.gartadex.siloc.message;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal request of the system: a type (the routing key, e.g. "LTR0001") and string values by
 * key. Travels as the payload of a JMS ObjectMessage.
 */
public class SilocMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	/**
	 * LinkedHashMap keeps insertion order, so toString lists the values in the order they were
	 * set. Setting a key again replaces its value but keeps its first position.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public SilocMessage(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setString(String key, String value) {
		values.put(key, value);
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getString(String key) {
		return values.get(key);
	}

	public String toString() {
		return "SilocMessage[" + type + "] " + values;
	}
}
