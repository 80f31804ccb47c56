/*
 * Command-line tool that browses a queue of a running server and prints each message's ID, its
 * dead-letter reason property and its payload. It reads the broker port from the same settings the
 * server uses, so both agree on the port.
 */
package com.gartadex.siloc.server;

import com.gartadex.siloc.ms.util.SenderUtil;

import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Prints the messages waiting on a queue of the running server without taking them off:
 * QueueReader MQOUTPUT|MQTIVIT|MQDEADLETTER|MQINPUT.
 */
public class QueueReader {

	public static void main(String[] args) throws Exception {
		// Because settings is called with empty overrides, a -Dsiloc.broker.port given to this
		// tool still takes effect.
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(
				"tcp://127.0.0.1:" + SilocServer.settings(new java.util.Properties()).getProperty("siloc.broker.port"));
		// Trusting all packages lets getObject deserialize any payload class found on the
		// classpath.
		cf.setTrustAllPackages(true);
		Connection conn = cf.createConnection();
		try {
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A browser only reads, so the queue keeps its messages. args[0] is required.
			Enumeration messages = session.createBrowser(session.createQueue(args[0])).getEnumeration();
			while (messages.hasMoreElements()) {
				Message msg = (Message) messages.nextElement();
				// The reason is null for messages sent without that property.
				System.out.println("--- " + msg.getJMSMessageID() + " reason=" + msg.getStringProperty(SenderUtil.PROP_REASON));
				if (msg instanceof ObjectMessage) {
					System.out.println(((ObjectMessage) msg).getObject());
				} else if (msg instanceof TextMessage) {
					System.out.println(((TextMessage) msg).getText());
				}
			}
		} finally {
			conn.close();
		}
	}
}
