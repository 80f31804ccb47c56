// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * Message domain. toString() is the domain name ("CIPLOC").
 */
public enum SPBDomain {
	CIPLOC
}
