package com.gartadex.siloc.ms;

import com.gartadex.siloc.message.SilocMessage;

/**
 * Base of the processors fed by an internal SilocMessage; holds the message being processed.
 */
public abstract class MessageProduto {

	/**
	 * Null until a subclass assigns it while processing a message.
	 */
	protected SilocMessage silocMessage;
}
