// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * SPB error codes. The constant name is the code carried in the error reply.
 */
public enum SPBErrorDirectory {
	EGEN0001, EGEN0005, EGEN0015, EGEN0023, EGEN0300,
	ELTR0003, ELTR0011, ELTR0023, ELTR0025, ELTR0028, ELTR0033,
	ESLC0003, ESLC0004, ESLC0005, ESLC0006, ESLC0007, ESLC0008, ESLC0009, ESLC0010,
	ESLC0011, ESLC0012, ESLC0013, ESLC0014, ESLC0016,
	ESLC1003, ESLC1004, ESLC1005, ESLC1006, ESLC1007, ESLC1008, ESLC1009, ESLC1010,
	ESLC1011, ESLC1012, ESLC1013
}
