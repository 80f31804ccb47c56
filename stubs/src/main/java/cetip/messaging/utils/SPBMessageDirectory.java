// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * SPB message types: the ones the project sends and the ones its jobs receive.
 */
public enum SPBMessageDirectory {
	// sent
	LTR0001, LTR0002R1, LTR0005, LTR0006, LTR0007, LTR0008R1,
	SLC0001, SLC0002R1, SLC0002R2, SLC0003, SLC0004R1, SLC0004R2, SLC0005, SLC0006R1,
	SLC0530, SLC0530R1, SLC0540,
	// received
	SLC0002, SLC0004, SLC0006, LTR0002, LTR0004R2, LTR0005R1, LTR0006R1, LTR0008,
	// R1 replies to what is sent
	SLC0001R1, SLC0003R1, SLC0005R1, SLC0540R1, LTR0001R1, LTR0007R1
}
