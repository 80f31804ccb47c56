// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.io.Serializable;

/**
 * The identity of a message: its NUOP within a domain.
 */
public class SPBMessageID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String nuop;

	public SPBMessageID(String nuop, String domainName, SPBDomain domain) {
		this.nuop = nuop;
	}

	String getNUOP() {
		return nuop;
	}
}
