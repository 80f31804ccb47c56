// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * Walks the occurrences of a repeating group, in message order.
 */
public interface ISPBRepetitionIterator {

	boolean hasMoreContents();

	/** The next occurrence; NoSuchElementException when there is none. */
	ISPBContent getNextContent();
}
