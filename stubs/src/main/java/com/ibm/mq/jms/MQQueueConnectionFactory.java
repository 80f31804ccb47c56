// Stand-in for IBM MQ's JMS client (com.ibm.mq.jms), which can't be had here: only the members the project calls.
package com.ibm.mq.jms;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A queue connection factory that hands on to ActiveMQ's client. The queue manager name picks the
 * broker: system property mq.&lt;name&gt;.url (e.g. mq.QM_siloc.url), default tcp://127.0.0.1:61616.
 */
public class MQQueueConnectionFactory extends ActiveMQConnectionFactory {

	/** Broker used when no mq.&lt;name&gt;.url property is set: this machine. */
	private static final String DEFAULT_URL = "tcp://127.0.0.1:61616";

	public MQQueueConnectionFactory() {
		super(DEFAULT_URL);
	}

	/** Points this factory at the broker configured for the given queue manager. */
	public void setQueueManager(String name) throws JMSException {
		if (name == null || name.trim().length() == 0) {
			throw new JMSException("queue manager name missing");
		}
		setBrokerURL(System.getProperty("mq." + name.trim() + ".url", DEFAULT_URL));
	}
}
