/*
 * Starts the server in a fixed order. It merges the settings, creates the schema if the database
 * lacks it, sets the process-wide JNDI and ActiveMQ properties, then builds the container
 * configuration (data source, broker, JMS factory, MDB container, MQINPUT queue, remote ejbd
 * endpoint) and starts it. Other classes and tests reuse settings() and start(overrides).
 */
package com.gartadex.siloc.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import org.h2.tools.RunScript;

/**
 * The start: boots the embedded EJB container with the database, the message broker and the
 * beans of this module, creating the schema when it is absent, and stays up until stopped.
 */
public class SilocServer {

	public static void main(String[] args) throws Exception {
		final EJBContainer container = start(new Properties());
		// The hook closes the container when the JVM exits. The join on the current thread never
		// returns, so main blocks until then.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				container.close();
			}
		});
		System.out.println("SILOC server started");
		Thread.currentThread().join();
	}

	/**
	 * Settings from siloc.properties, overridden by system properties, then by the given ones.
	 */
	public static Properties settings(Properties overrides) throws Exception {
		Properties settings = new Properties();
		InputStream in = SilocServer.class.getResourceAsStream("/siloc.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		for (String name : settings.stringPropertyNames()) {
			// Only names already present in siloc.properties can be replaced by system properties;
			// overrides are applied last and may also add new names. For example, a file value of
			// A, a -D value of B and an override of C gives C.
			settings.setProperty(name, System.getProperty(name, settings.getProperty(name)));
		}
		settings.putAll(overrides);
		return settings;
	}

	public static EJBContainer start(Properties overrides) throws Exception {
		Properties settings = settings(overrides);
		String dbUrl = settings.getProperty("siloc.db.url");
		// The schema must exist before the container opens its DataSource and MDBs against it.
		createSchema(dbUrl);

		// These are set globally before createEJBContainer. SERIALIZABLE_PACKAGES limits the
		// ObjectMessage payloads ActiveMQ will deserialize to these packages.
		System.setProperty("java.naming.factory.initial", "org.apache.openejb.core.OpenEJBInitialContextFactory");
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES",
				"com.gartadex,cetip,java.lang,java.util,java.math,java.sql");

		Properties p = new Properties();
		p.put("silocDS", "new://Resource?type=DataSource");
		p.put("silocDS.JdbcDriver", "org.h2.Driver");
		p.put("silocDS.JdbcUrl", dbUrl);
		p.put("silocDS.UserName", "sa");
		p.put("silocDS.Password", "");
		p.put("silocDS.JtaManaged", "true");

		p.put("amq", "new://Resource?type=ActiveMQResourceAdapter");
		// The TCP connector serves clients outside the container, such as QueueReader and the
		// tests. Because the broker is non-persistent, queued messages are lost when the server
		// stops.
		p.put("amq.BrokerXmlConfig", "broker:(tcp://127.0.0.1:" + settings.getProperty("siloc.broker.port")
				+ ")?useJmx=false&persistent=false");
		// Inside the JVM, the resource adapter reaches the same broker over the vm transport.
		p.put("amq.ServerUrl", "vm://localhost?waitForStart=20000&async=true");
		p.put("silocJMS", "new://Resource?type=javax.jms.ConnectionFactory");
		p.put("silocJMS.ResourceAdapter", "amq");
		p.put("mdbs", "new://Container?type=MESSAGE");
		p.put("mdbs.ResourceAdapter", "amq");
		p.put("MQINPUT", "new://Resource?type=javax.jms.Queue");
		p.put("MQINPUT.destination", "MQINPUT");

		// Remote access over ejbd is bound to the local host on siloc.ejbd.port, which is the
		// endpoint BeansTest.brutaMestreOverEjbd calls.
		p.put("openejb.embedded.remotable", "true");
		p.put("ejbd.bind", "127.0.0.1");
		p.put("ejbd.port", settings.getProperty("siloc.ejbd.port"));
		p.put("admin.disabled", "true");
		p.put("ejbds.disabled", "true");
		return EJBContainer.createEJBContainer(p);
	}

	/**
	 * Runs siloc-schema.sql when the database has no MSG_OUT table yet.
	 */
	private static void createSchema(String dbUrl) throws Exception {
		Connection conn = DriverManager.getConnection(dbUrl, "sa", "");
		try {
			// MSG_OUT alone marks the schema as present: a database that has MSG_OUT but lacks
			// other tables is left as it is.
			ResultSet rs = conn.getMetaData().getTables(null, null, "MSG_OUT", null);
			if (!rs.next()) {
				RunScript.execute(conn, new InputStreamReader(
						SilocServer.class.getResourceAsStream("/siloc-schema.sql"), "UTF-8"));
			}
		} finally {
			conn.close();
		}
	}
}
