// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.io.Serializable;

/**
 * An amount, kept exactly as the string it was made from (e.g. "123.45" or "11111,54").
 * getAsString on the field it was set on answers that same string.
 */
public class SPBCurrency implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public SPBCurrency(String value) {
		if (value == null) {
			throw new IllegalArgumentException("SPBCurrency: null amount");
		}
		this.value = value;
	}

	/** The string given to the constructor. */
	public String toString() {
		return value;
	}
}
