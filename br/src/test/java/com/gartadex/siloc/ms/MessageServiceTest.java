package com.gartadex.siloc.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;

import com.gartadex.siloc.ServerTestSupport;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.bruta.LTR0001.LTR0001Injector;
import com.gartadex.siloc.ms.bruta.SLC0004.SLC0004Injector;
import com.gartadex.siloc.ms.bruta.SLC0530.SLC0530Injector;
import com.gartadex.siloc.ms.ejb.ServiceInvoker;
import com.gartadex.siloc.ms.ejb.ServiceInvokerHome;

import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/** The message service: the MQINPUT router, the LTR0001 and default R1 processors, the injectors, ServiceInvoker. */
public class MessageServiceTest extends ServerTestSupport {

	@BeforeClass
	public static void pointInjectorsAtTestBroker() {
		System.setProperty("mq.QM_siloc.url", "tcp://127.0.0.1:" + System.getProperty("siloc.test.broker.port", "61636"));
	}

	/**
	 * LTR0001Injector, run twice: two LTR0001 to the debtor with the request's fields, each its own NUOP and NumCtrlLTR, recorded and audited (1,0);
	 * a request without CodMsg goes to dead letter and nothing goes out.
	 */
	@Test
	public void ltr0001RequestGoesOutAsLtr0001() throws Exception {
		// Run twice so the two outputs can be told apart; each must get its own NUOP and
		// NumCtrlLTR, as checked after the loop.
		LTR0001Injector.main(new String[0]);
		LTR0001Injector.main(new String[0]);
		SPBMessage[] out = { (SPBMessage) receive("MQOUTPUT"), (SPBMessage) receive("MQOUTPUT") };
		for (SPBMessage ltr : out) {
			assertEquals("LTR0001", ltr.getMessageType());
			assertEquals("02992335", ltr.getSource().getISPB());
			assertEquals("00000000", ltr.getDestination().getISPB());
			ISPBContent c = ltr.getContent();
			assertEquals("LTR0001", c.getAsString(SPBFieldDirectory.CodMsg));
			assertEquals("02992335", c.getAsString(SPBFieldDirectory.ISPBLTR));
			assertEquals("00000000", c.getAsString(SPBFieldDirectory.ISPBIFDebtd));
			assertEquals("02992335", c.getAsString(SPBFieldDirectory.ISPBIFCredtd));
			assertEquals("09317120000191", c.getAsString(SPBFieldDirectory.CNPJNLiqdant));
			assertEquals("00000001", c.getAsString(SPBFieldDirectory.IdentdPartCamr));
			assertEquals("00000000000000000001", c.getAsString(SPBFieldDirectory.NumOpLTR));
			assertEquals("CCC", c.getAsString(SPBFieldDirectory.SubTpAtv));
			assertNotNull(c.getAsString(SPBFieldDirectory.NumCtrlLTR));
			// Polled rather than read once, since the record may land after the message is out. A
			// count of 1 per NUOP and NumCtrlLTR proves each send has its own pending row (1,0).
			assertEquals(1, await(1, "SELECT COUNT(*) FROM MSG_OUT WHERE COD_NUOP = ? AND COD_MSG = 'LTR0001' AND COD_ISPB_DESTINO = '00000000'"
					+ " AND NUM_CTRL_STR = ? AND COD_MOTIVO_PEND = 1 AND COD_PROC_LIB_MSG = 0",
					ltr.getNUOP(), c.getAsString(SPBFieldDirectory.NumCtrlLTR)));
		}
		assertNotEquals(out[0].getNUOP(), out[1].getNUOP());
		assertNotEquals(out[0].getContent().getAsString(SPBFieldDirectory.NumCtrlLTR),
				out[1].getContent().getAsString(SPBFieldDirectory.NumCtrlLTR));

		// Only ISPBLTR and ISPBIFDebtd are set; CodMsg is left out so the producer refuses the
		// content.
		SilocMessage semCodMsg = new SilocMessage("LTR0001");
		semCodMsg.setString("ISPBLTR", "02992335");
		semCodMsg.setString("ISPBIFDebtd", "00000000");
		send(semCodMsg);
		assertEquals("LTR0001MessageProducer received a message with invalid content", ((TextMessage) deadLetter()).getText());
		// Null after 500 ms means the refused request sent nothing; both injector outputs were
		// already taken above.
		assertNull(receive("MQOUTPUT", 500));
	}

	/** An R1 with no processor of its own releases the output with its NUOP (2,1), no other, and closes its inbound record. */
	@Test
	public void r1ReplyReleasesItsOutput() throws Exception {
		SPBMessage r1 = spb(SPBMessageDirectory.SLC0005R1, "00000000", ISPB_SILOC);
		sql("INSERT INTO MSG_OUT (NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, COD_MOTIVO_PEND, COD_PROC_LIB_MSG) VALUES (1, '"
				+ r1.getNUOP() + "', 'SLC0005', 1, 0)",
				"INSERT INTO MSG_OUT (NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, COD_MOTIVO_PEND, COD_PROC_LIB_MSG) VALUES (2, 'OUTRA', 'SLC0005', 1, 0)");
		send(r1);
		// Waiting for the inbound record first means processing is done before MSG_OUT is read
		// once below.
		assertEquals(1, await(1, "SELECT COUNT(*) FROM MSG_IN WHERE COD_NUOP = ? AND COD_MSG = 'SLC0005R1' AND IND_STATUS = 0", r1.getNUOP()));
		assertEquals("2/1", value("SELECT COD_MOTIVO_PEND || '/' || COD_PROC_LIB_MSG FROM MSG_OUT WHERE NUM_SEQ_MSG_OUT = 1"));
		assertEquals("1/0", value("SELECT COD_MOTIVO_PEND || '/' || COD_PROC_LIB_MSG FROM MSG_OUT WHERE NUM_SEQ_MSG_OUT = 2"));
	}

	/** What can't be routed goes to the dead letter queue with its reason: a text, an unknown payload, a type with no processor. */
	@Test
	public void unroutableMessagesGoToDeadLetter() throws Exception {
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// A TextMessage rather than an object message, so the router refuses it on format; its
		// body being a type name does not matter.
		session.createProducer(session.createQueue("MQINPUT")).send(session.createTextMessage("LTR0001"));
		session.close();
		assertEquals("Invalid message format", ((TextMessage) deadLetter()).getText());

		// An object payload of a type the router does not handle gives the content reason instead.
		send(new java.util.Date());
		assertEquals("Invalid message content", ((TextMessage) deadLetter()).getText());

		send(new SilocMessage("SLC9999"));
		assertEquals("Sem processador para SLC9999", ((TextMessage) deadLetter()).getText());

		SPBMessage ltr0007 = spb(SPBMessageDirectory.LTR0007, "00000000", ISPB_SILOC);
		send(ltr0007);
		// An SPB message goes to dead letter whole, as an object with the reason in a property,
		// and is still recorded in MSG_IN first.
		Message dead = deadLetter();
		assertEquals(ltr0007.getNUOP(), ((SPBMessage) ((ObjectMessage) dead).getObject()).getNUOP());
		assertEquals("Sem processador para LTR0007", dead.getStringProperty("reason"));
		assertEquals("LTR0007", value("SELECT COD_MSG FROM MSG_IN WHERE COD_NUOP = ?", ltr0007.getNUOP()));
	}

	/** SLC0530Injector's request (CodMsg SLC0530, no NomArq) reaches SLC0530MessageProcessor: refused to TIVIT for its missing file name only (ESLC0016). */
	@Test
	public void slc0530InjectorRequestIsRefused() throws Exception {
		seedSystem();
		SLC0530Injector.main(new String[0]);
		SPBMessage err = (SPBMessage) receive("MQTIVIT");
		assertNotNull("no error reply", err);
		assertEquals("SLC0530E", err.getMessageType());
		assertEquals("00000000100000000000001", err.getNUOP());
		assertEquals("29011780", err.getDestination().getISPB());
		assertTrue(err.toString(), err.toString().contains("ERROR NomArq ESLC0016"));
		// The request's CodMsg passes; only the missing file name is refused.
		assertFalse(err.toString(), err.toString().contains("ERROR CodMsg"));
		assertEquals(1, await(1, "SELECT COUNT(*) FROM MSG_OUT WHERE COD_NUOP = ? AND COD_MSG = 'SLC0530E'", err.getNUOP()));
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM BRUTA_MESTRE")).intValue());
	}

	/** SLC0004Injector's request lacks CNPJNLiqdantCredtd and VlrTot: SLC0004MessageProcessor fails on it and it goes to dead letter. */
	@Test
	public void slc0004InjectorRequestFailsToDeadLetter() throws Exception {
		seedSystem();
		SLC0004Injector.main(new String[0]);
		Message dead = deadLetter();
		SPBMessage slc0004 = (SPBMessage) ((ObjectMessage) dead).getObject();
		assertEquals("SLC0004", slc0004.getMessageType());
		assertTrue(dead.getStringProperty("reason"), dead.getStringProperty("reason").startsWith("SLC0004: "));
		assertEquals("SLC0004", value("SELECT COD_MSG FROM MSG_IN WHERE COD_NUOP = ?", slc0004.getNUOP()));
		assertNull(receive("MQOUTPUT", 500));
	}

	/**
	 * ServiceInvoker runs a routed service at once with the given keys (the LTR0001 is out and audited when it returns);
	 * a service with no processor, or whose processing fails, is a SilocException to the caller.
	 */
	@Test
	public void serviceInvokerRunsServiceOrReportsError() throws Exception {
		ServiceInvoker invoker = bean(ServiceInvokerHome.JNDI_NAME, ServiceInvokerHome.class);
		Properties keys = new Properties();
		keys.setProperty("CodMsg", "LTR0001");
		keys.setProperty("ISPBLTR", ISPB_SILOC);
		keys.setProperty("ISPBIFDebtd", "60701190");
		keys.setProperty("VlrLanc", "150.25");
		invoker.invoke("LTR0001", keys);
		// Read once, with no polling, because invoke returns only after the output is recorded.
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MSG_OUT WHERE COD_MSG = 'LTR0001' AND COD_ISPB_DESTINO = '60701190'"
				+ " AND COD_MOTIVO_PEND = 1 AND COD_PROC_LIB_MSG = 0")).intValue());
		SPBMessage ltr = (SPBMessage) receive("MQOUTPUT");
		assertEquals(ISPB_SILOC, ltr.getSource().getISPB());
		assertEquals("150.25", ltr.getContent().getAsString(SPBFieldDirectory.VlrLanc));

		// Invoked without keys. LTR0005R9 has no processor and its name must be in the message;
		// SLC0540 is routed but fails.
		String noProcessor = failure(invoker, "LTR0005R9");
		assertTrue(noProcessor, noProcessor != null && noProcessor.contains("LTR0005R9"));
		assertNotNull(failure(invoker, "SLC0540"));
	}

	/** The message of the SilocException the service gives, or null when it runs. */
	private static String failure(ServiceInvoker invoker, String service) throws Exception {
		try {
			invoker.invoke(service);
			return null;
		} catch (SilocException e) {
			// valueOf turns a null message into "null", so a failure is never mistaken for the
			// null that means the service ran.
			return String.valueOf(e.getMessage());
		}
	}

	/** The next message on the dead letter queue (15 s at most). */
	private static Message deadLetter() throws Exception {
		Message msg = receiveMessage("MQDEADLETTER", 15000);
		assertNotNull("no dead letter", msg);
		return msg;
	}

	/** Polls the count query until it gives the expected count (10 s at most); returns the last count. */
	private static int await(int expected, String query, Object... params) throws Exception {
		// Starts at -1 so the loop queries at least once. 100 tries, with a 100 ms sleep before
		// all but the first, give about 10 s.
		int count = -1;
		for (int i = 0; i < 100 && count != expected; i++) {
			if (i > 0) {
				Thread.sleep(100);
			}
			count = ((Number) value(query, params)).intValue();
		}
		// Returns the last count, not the expected one, so the caller's assertEquals shows what
		// was found.
		return count;
	}
}
