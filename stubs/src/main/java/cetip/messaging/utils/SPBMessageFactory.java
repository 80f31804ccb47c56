// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * Creates empty messages of a given type for one domain.
 */
public class SPBMessageFactory {

	private final SPBDomain domain;

	public SPBMessageFactory(SPBDomain domain) {
		this.domain = domain;
	}

	/** Nothing to load here; kept because callers call it before createMessage. */
	public void init() {
	}

	/** A new SPBMessage of the given type, with no id, parties or content yet. */
	public ISPBMessage createMessage(SPBMessageDirectory type) {
		return new SPBMessage(type.name());
	}
}
