// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * An SPB message. SPBMessage is the only implementation; callers cast to it.
 */
public interface ISPBMessage {

	ISPBContent getContent();

	String getNUOP();

	boolean hasErrors();

	ISPBMessage createErrorMessage();
}
