// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

import java.io.Serializable;

/**
 * An SPB message: a header (type, message id with its NUOP, source and destination) and a root
 * content. Serializable as a whole, so it can travel as a JMS ObjectMessage.
 */
public class SPBMessage implements ISPBMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final String messageType;
	private SPBMessageID messageID;
	private SPBParty source;
	private SPBParty destination;
	private SPBContent content;

	SPBMessage(String messageType) {
		this.messageType = messageType;
	}

	/** The type the message was created with (e.g. "SLC0004"), or "...E" for an error reply. */
	public String getMessageType() {
		return messageType;
	}

	public void setMessageID(SPBMessageID messageID) {
		this.messageID = messageID;
	}

	/** The NUOP given to the SPBMessageID; null before setMessageID. */
	public String getNUOP() {
		return messageID == null ? null : messageID.getNUOP();
	}

	public SPBParty getSource() {
		return source;
	}

	public void setSource(SPBParty source) {
		this.source = source;
	}

	public SPBParty getDestination() {
		return destination;
	}

	public void setDestination(SPBParty destination) {
		this.destination = destination;
	}

	/** A new, empty root content bound to this message (not yet set as its content). */
	public ISPBContent createContent() {
		return new SPBContent(this);
	}

	/** The content given to setContent; null before. */
	public ISPBContent getContent() {
		return content;
	}

	public void setContent(ISPBContent content) {
		if (content != null && !(content instanceof SPBContent)) {
			throw new IllegalArgumentException("not an SPBContent: " + content);
		}
		this.content = (SPBContent) content;
		if (this.content != null) {
			this.content.bindTo(this);
		}
	}

	/**
	 * True when an error was added to the root content with addError(field, error). Group errors
	 * (addError(field, error, true)) and errors on group occurrences do not count.
	 */
	public boolean hasErrors() {
		return content != null && content.hasErrors();
	}

	/**
	 * The error reply "&lt;type&gt;E", sent back to the emitter: same message id (NUOP), source and
	 * destination swapped, root content with CodMsg = "&lt;type&gt;E" and every error of this
	 * message (root and group occurrences).
	 */
	public ISPBMessage createErrorMessage() {
		String type = messageType + "E";
		SPBMessage reply = new SPBMessage(type);
		reply.setMessageID(messageID);
		reply.setSource(destination);
		reply.setDestination(source);
		SPBContent root = (SPBContent) reply.createContent();
		root.set(SPBFieldDirectory.CodMsg, type);
		if (content != null) {
			content.copyErrorsTo(root);
		}
		reply.setContent(root);
		return reply;
	}

	/** The header on one line, then the content tree. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SPBMessage ").append(messageType)
				.append(" NUOP=").append(getNUOP())
				.append(" source=").append(source)
				.append(" destination=").append(destination).append('\n');
		if (content != null) {
			content.appendTo(sb, "\t");
		}
		return sb.toString();
	}
}
