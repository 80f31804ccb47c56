package com.gartadex.siloc;

import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.server.SilocServer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * One server for the whole test run, started as the README's start does, on an in-memory
 * database; each test starts from empty tables and empty queues.
 */
public abstract class ServerTestSupport {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; without it the
	 * data would vanish when the last connection closes. MODE=Oracle accepts the Oracle-style SQL
	 * the schema and tests use.
	 */
	protected static final String DB_URL = "jdbc:h2:mem:siloctest;MODE=Oracle;DB_CLOSE_DELAY=-1";
	/**
	 * Overridable through siloc.test.broker.port when the default port is taken.
	 */
	private static final String BROKER_PORT = System.getProperty("siloc.test.broker.port", "61636");
	/** The system's own ISPB and BACEN's, as loaded by {@link #seedSystem()}. */
	protected static final String ISPB_SILOC = "02992335";
	protected static final String ISPB_BACEN = "00038166";
	private static boolean started;
	protected static ActiveMQConnection jms;

	@BeforeClass
	public static void startServer() throws Exception {
		if (started) {
			return;
		}
		Properties settings = new Properties();
		settings.put("siloc.db.url", DB_URL);
		settings.put("siloc.broker.port", BROKER_PORT);
		settings.put("siloc.ejbd.port", System.getProperty("siloc.test.ejbd.port", "4231"));
		SilocServer.start(settings);
		// Tests reach the broker over TCP like an outside client, not in-VM.
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + BROKER_PORT);
		// Lets receive() deserialize any ObjectMessage payload.
		cf.setTrustAllPackages(true);
		jms = (ActiveMQConnection) cf.createConnection();
		jms.start();
		started = true;
	}

	@Before
	public void emptyTablesAndQueues() throws Exception {
		Connection conn = db();
		try {
			Statement st = conn.createStatement();
			// Every table of schema PUBLIC is emptied in metadata order, one DELETE each, with
			// constraints left on.
			ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", null, new String[] {"TABLE"});
			List<String> tables = new ArrayList<String>();
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
			for (String table : tables) {
				st.execute("DELETE FROM " + table);
			}
		} finally {
			conn.close();
		}
		// Each queue is drained until 50 ms pass with nothing. MQINPUT is not drained here.
		for (String queue : new String[] {"MQOUTPUT", "MQTIVIT", "MQDEADLETTER"}) {
			while (receive(queue, 50) != null) {
			}
		}
	}

	/**
	 * The rows every processor reads: today as the system date, the system's own ISPB and BACEN's,
	 * the gross grade (type 2) with cycle 20 running and opened today, and the refusal grade
	 * (type 1) with cycle 10 running and its refusal period opened.
	 */
	protected static void seedSystem() throws Exception {
		// These values follow the column order of the schema script; a reordered table breaks the
		// inserts.
		sql("INSERT INTO SISTEMA VALUES (TRUNC(SYSDATE))",
			"INSERT INTO CLIENTE VALUES ('" + ISPB_SILOC + "', '" + ISPB_BACEN + "')",
			"INSERT INTO GRADE VALUES (1, 1)",
			"INSERT INTO GRADE VALUES (2, 2)",
			"INSERT INTO CICLO VALUES (10, 1, 'A', 1)",
			"INSERT INTO CICLO VALUES (20, 2, 'A', 1)",
			"INSERT INTO EVENTO_DIA VALUES (1, 1, 10, 'ABRE_RECUSA', SYSTIMESTAMP)",
			"INSERT INTO EVENTO_DIA VALUES (2, 2, 20, 'ABRE_BRUTA', SYSTIMESTAMP)");
	}

	/** A new SPB message of the type with a fresh NUOP, its root content bound to it. */
	protected static SPBMessage spb(SPBMessageDirectory type, String source, String destination) {
		SPBMessageFactory factory = new SPBMessageFactory(SPBDomain.CIPLOC);
		factory.init();
		SPBMessage msg = (SPBMessage) factory.createMessage(type);
		// A fresh NUOP per message, so messages within a test never share an id.
		msg.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), SPBDomain.CIPLOC.toString(), SPBDomain.CIPLOC));
		msg.setSource(new SPBParty(source));
		msg.setDestination(new SPBParty(destination));
		msg.setContent(msg.createContent());
		return msg;
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection(DB_URL, "sa", "");
	}

	/** Runs each statement (rows a test loads). */
	protected static void sql(String... statements) throws Exception {
		Connection conn = db();
		try {
			for (String s : statements) {
				// Statements are not closed one by one; closing the connection releases them.
				conn.createStatement().execute(s);
			}
		} finally {
			conn.close();
		}
	}

	/** The first column of the first row, or null when there is no row. */
	protected static Object value(String query, Object... params) throws Exception {
		Connection conn = db();
		try {
			PreparedStatement ps = conn.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based.
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; any others are ignored.
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			conn.close();
		}
	}

	/** A remote view, created through its home as the processors do. */
	@SuppressWarnings("unchecked")
	protected static <T> T bean(String jndiName, Class<?> homeClass) throws Exception {
		Object home = PortableRemoteObject.narrow(new InitialContext().lookup(jndiName), homeClass);
		// EJB 2 homes have a no-argument create(), invoked reflectively so that one helper serves
		// every home type.
		return (T) homeClass.getMethod("create").invoke(home);
	}

	/** Puts one ObjectMessage on MQINPUT, as the injectors and the network do. */
	protected static void send(Serializable payload) throws Exception {
		// A new session per call; closing it also closes the producer.
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		try {
			ObjectMessage msg = session.createObjectMessage(payload);
			session.createProducer(session.createQueue("MQINPUT")).send(msg);
		} finally {
			session.close();
		}
	}

	/** The next message on the queue, or null when none arrives within the time. */
	protected static Message receiveMessage(String queue, long millis) throws Exception {
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		try {
			// Closing the session closes the consumer as well, so every call starts a new
			// consumer.
			return session.createConsumer(session.createQueue(queue)).receive(millis);
		} finally {
			session.close();
		}
	}

	/**
	 * The payload of the next message on the queue (the object, or the text of a TextMessage),
	 * or null when none arrives within the time.
	 */
	protected static Object receive(String queue, long millis) throws Exception {
		Message msg = receiveMessage(queue, millis);
		if (msg instanceof ObjectMessage) {
			return ((ObjectMessage) msg).getObject();
		}
		// Any other message type comes back as the Message itself, and a timeout stays null.
		return msg instanceof TextMessage ? ((TextMessage) msg).getText() : msg;
	}

	protected static Object receive(String queue) throws Exception {
		// 15 s for tests that expect a message; draining uses 50 ms.
		return receive(queue, 15000);
	}
}
