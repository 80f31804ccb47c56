// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.util.Date;

/**
 * The body of a message, or one occurrence of a repeating group: fields, groups and errors.
 */
public interface ISPBContent {

	void set(SPBFieldDirectory field, String value);

	void set(SPBFieldDirectory field, Date value);

	void set(SPBFieldDirectory field, SPBCurrency value);

	/** The field as text, or null when it is absent. */
	String getAsString(SPBFieldDirectory field);

	/** The field as a date, or null when it is absent. */
	Date getAsDate(SPBFieldDirectory field);

	/** The field parsed as an int (NumberFormatException when absent or not a number). */
	int getAsInt(SPBFieldDirectory field);

	void addError(SPBFieldDirectory field, SPBErrorDirectory error);

	/** With group = true the error belongs to this group occurrence only. */
	void addError(SPBFieldDirectory field, SPBErrorDirectory error, boolean group);

	/** A new, empty, detached content for the given group; only addContent attaches it. */
	ISPBContent createContent(SPBFieldDirectory group);

	/** Appends content as the next occurrence of the given group. */
	void addContent(SPBFieldDirectory group, ISPBContent content);

	/** A fresh iterator over the occurrences of the group (empty when there are none). */
	ISPBRepetitionIterator getRepetitionIterator(SPBFieldDirectory group);
}
