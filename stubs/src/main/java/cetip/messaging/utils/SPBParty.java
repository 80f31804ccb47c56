// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.io.Serializable;

/**
 * A participant of the SPB network, known by its ISPB code.
 */
public class SPBParty implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ispb;

	public SPBParty(String ispb) {
		this.ispb = ispb;
	}

	public String getISPB() {
		return ispb;
	}

	/** The ISPB code. */
	public String toString() {
		return ispb;
	}
}
