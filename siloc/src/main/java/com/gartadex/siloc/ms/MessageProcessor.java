package com.gartadex.siloc.ms;

import javax.jms.Message;

/**
 * A message job. The router creates one instance per message and calls prepare(), process() and
 * release() in that order.
 */
public interface MessageProcessor {

	void prepare() throws MessageProcessorException;

	void process(Message inMsg) throws MessageProcessorException;

	void release();

	/**
	 * Key that tags the processor's log lines.
	 */
	default String getLogKey() {
		// Every processor that does not override this method tags its log lines with this same
		// key.
		return "00000";
	}
}
