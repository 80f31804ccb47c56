// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The content tree of a message: fields in the order they were first set, repeating groups as
 * ordered lists of occurrences, and the errors added to this content.
 * <p>
 * Values are kept as given (String, Date or SPBCurrency) and converted when read:
 * <ul>
 * <li>getAsString: strings as set, amounts as the string given to SPBCurrency, dates as
 * yyyyMMdd (Dt* fields) or yyyyMMddHHmmss (DtHr* and other fields).</li>
 * <li>getAsDate: Date values, or yyyyMMdd / yyyyMMddHHmmss strings; an empty string reads as
 * null, any other string is an IllegalArgumentException. Date-only fields (Dt*, not DtHr*)
 * come back at local midnight.</li>
 * </ul>
 * Setting a null value removes the field.
 * <p>
 * Errors: addError(field, error) records the error on this content; on the root content it makes
 * SPBMessage.hasErrors() true. addError(field, error, true) records a group error on this
 * occurrence only: it never makes hasErrors() true. Both kinds, from the root and from every
 * group occurrence, go into createErrorMessage().
 */
public class SPBContent implements ISPBContent, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String FMT_DATE = "yyyyMMdd";
	private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";

	/** The message this is the root content of; null for group contents. */
	private SPBMessage message;

	private final Map<SPBFieldDirectory, Object> fields = new LinkedHashMap<SPBFieldDirectory, Object>();
	private final Map<SPBFieldDirectory, List<SPBContent>> groups = new LinkedHashMap<SPBFieldDirectory, List<SPBContent>>();
	private final List<FieldError> errors = new ArrayList<FieldError>();

	SPBContent(SPBMessage message) {
		this.message = message;
	}

	void bindTo(SPBMessage message) {
		this.message = message;
	}

	public void set(SPBFieldDirectory field, String value) {
		put(field, value);
	}

	public void set(SPBFieldDirectory field, Date value) {
		// a plain java.util.Date copy: java.sql.Date values come back as java.util.Date
		put(field, value == null ? null : new Date(value.getTime()));
	}

	public void set(SPBFieldDirectory field, SPBCurrency value) {
		put(field, value);
	}

	private void put(SPBFieldDirectory field, Object value) {
		if (value == null) {
			fields.remove(field);
		}
		else {
			fields.put(field, value);
		}
	}

	public String getAsString(SPBFieldDirectory field) {
		Object value = fields.get(field);
		if (value == null) {
			return emitterDefault(field);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(field.isDateOnly() ? FMT_DATE : FMT_DATE_TIME).format((Date) value);
		}
		return value.toString();
	}

	/** IdentdEmissor and ISPBEmissor, unset on a root content, are the message's source ISPB. */
	private String emitterDefault(SPBFieldDirectory field) {
		if (message != null && message.getSource() != null
				&& (field == SPBFieldDirectory.IdentdEmissor || field == SPBFieldDirectory.ISPBEmissor)) {
			return message.getSource().getISPB();
		}
		return null;
	}

	public Date getAsDate(SPBFieldDirectory field) {
		Object value = fields.get(field);
		Date date;
		if (value == null) {
			return null;
		}
		else if (value instanceof Date) {
			date = new Date(((Date) value).getTime());
		}
		else if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() == 0) {
				return null;
			}
			date = parse(field, text);
		}
		else {
			throw new IllegalArgumentException(field + " is not a date: " + value);
		}
		return field.isDateOnly() ? midnight(date) : date;
	}

	private static Date parse(SPBFieldDirectory field, String text) {
		String pattern = text.length() == FMT_DATE.length() ? FMT_DATE
				: text.length() == FMT_DATE_TIME.length() ? FMT_DATE_TIME : null;
		if (pattern != null) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException(field + " is not a date (yyyyMMdd or yyyyMMddHHmmss): \"" + text + "\"");
	}

	private static Date midnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public int getAsInt(SPBFieldDirectory field) {
		return Integer.parseInt(getAsString(field));
	}

	public void addError(SPBFieldDirectory field, SPBErrorDirectory error) {
		errors.add(new FieldError(field, error, false));
	}

	public void addError(SPBFieldDirectory field, SPBErrorDirectory error, boolean group) {
		errors.add(new FieldError(field, error, group));
	}

	public ISPBContent createContent(SPBFieldDirectory group) {
		return new SPBContent(null);
	}

	public void addContent(SPBFieldDirectory group, ISPBContent content) {
		if (!(content instanceof SPBContent)) {
			throw new IllegalArgumentException("not an SPBContent: " + content);
		}
		List<SPBContent> occurrences = groups.get(group);
		if (occurrences == null) {
			occurrences = new ArrayList<SPBContent>();
			groups.put(group, occurrences);
		}
		occurrences.add((SPBContent) content);
	}

	public ISPBRepetitionIterator getRepetitionIterator(SPBFieldDirectory group) {
		List<SPBContent> occurrences = groups.get(group);
		if (occurrences == null) {
			occurrences = Collections.emptyList();
		}
		return new RepetitionIterator(new ArrayList<ISPBContent>(occurrences).iterator());
	}

	/** True when an error was added here with addError(field, error); group errors do not count. */
	boolean hasErrors() {
		for (FieldError e : errors) {
			if (!e.group) {
				return true;
			}
		}
		return false;
	}

	/** Adds every error of this content and of its group occurrences, in tree order, to target. */
	void copyErrorsTo(SPBContent target) {
		for (FieldError e : errors) {
			target.addError(e.field, e.error);
		}
		for (List<SPBContent> occurrences : groups.values()) {
			for (SPBContent occurrence : occurrences) {
				occurrence.copyErrorsTo(target);
			}
		}
	}

	/** Fields as Name=value, one a line; groups with their occurrences indented; errors. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, "");
		return sb.toString();
	}

	void appendTo(StringBuilder sb, String indent) {
		for (SPBFieldDirectory field : fields.keySet()) {
			sb.append(indent).append(field).append('=').append(getAsString(field)).append('\n');
		}
		for (Map.Entry<SPBFieldDirectory, List<SPBContent>> entry : groups.entrySet()) {
			int n = 0;
			for (SPBContent occurrence : entry.getValue()) {
				sb.append(indent).append(entry.getKey()).append(" #").append(++n).append('\n');
				occurrence.appendTo(sb, indent + "\t");
			}
		}
		for (FieldError e : errors) {
			sb.append(indent).append("ERROR ").append(e.field).append(' ').append(e.error)
					.append(e.group ? " (group)" : "").append('\n');
		}
	}

	/** One error: the field it is about and its code. */
	private static final class FieldError implements Serializable {

		private static final long serialVersionUID = 1L;

		final SPBFieldDirectory field;
		final SPBErrorDirectory error;
		final boolean group;

		FieldError(SPBFieldDirectory field, SPBErrorDirectory error, boolean group) {
			this.field = field;
			this.error = error;
			this.group = group;
		}
	}

	/** Iterates over a copy of the occurrence list taken when it was asked for. */
	private static final class RepetitionIterator implements ISPBRepetitionIterator {

		private final Iterator<ISPBContent> it;

		RepetitionIterator(Iterator<ISPBContent> it) {
			this.it = it;
		}

		public boolean hasMoreContents() {
			return it.hasNext();
		}

		public ISPBContent getNextContent() {
			if (!it.hasNext()) {
				throw new NoSuchElementException("no more group occurrences");
			}
			return it.next();
		}
	}
}
