// Tests of the SPB messaging stand-in (cetip.messaging.utils): the rules the jobs rest on.
package cetip.messaging.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class SPBMessageTest {

	private static SPBMessage newMessage(SPBMessageDirectory type) {
		SPBMessageFactory factory = new SPBMessageFactory(SPBDomain.CIPLOC);
		factory.init();
		SPBMessage msg = (SPBMessage) factory.createMessage(type);
		msg.setMessageID(new SPBMessageID("NUOP123", SPBDomain.CIPLOC.toString(), SPBDomain.CIPLOC));
		msg.setSource(new SPBParty("11111111"));
		msg.setDestination(new SPBParty("22222222"));
		return msg;
	}

	private static int count(ISPBRepetitionIterator it) {
		int n = 0;
		for (; it.hasMoreContents(); it.getNextContent()) {
			n++;
		}
		return n;
	}

	@Test
	public void groupsAttachOnlyOnAddContentAndRepeatInOrder() {
		SPBMessage msg = newMessage(SPBMessageDirectory.SLC0004R2);
		ISPBContent root = msg.createContent();
		SPBContent first = (SPBContent) root.createContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt);
		root.createContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt); // an "aux" twin, never added
		assertEquals(0, count(root.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0004R2_Prodt)));

		first.set(SPBFieldDirectory.CodProdt, "A");
		SPBContent second = (SPBContent) first.createContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt);
		second.set(SPBFieldDirectory.CodProdt, "B");
		root.addContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt, first);
		root.addContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt, second);

		for (int pass = 0; pass < 2; pass++) { // each call gives a fresh iterator
			ISPBRepetitionIterator it = root.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0004R2_Prodt);
			assertEquals("A", it.getNextContent().getAsString(SPBFieldDirectory.CodProdt));
			assertEquals("B", it.getNextContent().getAsString(SPBFieldDirectory.CodProdt));
			assertFalse(it.hasMoreContents());
		}
		assertNull(second.getAsString(SPBFieldDirectory.VlrLanc));
	}

	@Test
	public void errorMessageGoesBackToTheEmitterWithAllErrors() {
		SPBMessage msg = newMessage(SPBMessageDirectory.SLC0004);
		ISPBContent root = msg.createContent();
		root.set(SPBFieldDirectory.CodMsg, "SLC0004");
		ISPBContent prodt = root.createContent(SPBFieldDirectory.Grupo_SLC0004_Prodt);
		root.addContent(SPBFieldDirectory.Grupo_SLC0004_Prodt, prodt);
		msg.setContent(root);

		prodt.addError(SPBFieldDirectory.CodProdt, SPBErrorDirectory.ESLC1007, true);
		prodt.addError(SPBFieldDirectory.VlrLanc, SPBErrorDirectory.ESLC1009);
		assertFalse("group errors do not count", msg.hasErrors());
		root.addError(SPBFieldDirectory.DtMovto, SPBErrorDirectory.ESLC1012);
		assertTrue(msg.hasErrors());

		SPBMessage reply = (SPBMessage) msg.createErrorMessage();
		assertEquals("SLC0004E", reply.getMessageType());
		assertEquals("SLC0004E", reply.getContent().getAsString(SPBFieldDirectory.CodMsg));
		assertEquals("NUOP123", reply.getNUOP());
		assertEquals("22222222", reply.getSource().getISPB());
		assertEquals("11111111", reply.getDestination().getISPB());
		assertTrue(reply.hasErrors());
		String text = reply.toString();
		assertTrue(text, text.contains("ERROR DtMovto ESLC1012"));
		assertTrue(text, text.contains("ERROR CodProdt ESLC1007"));
		assertTrue(text, text.contains("ERROR VlrLanc ESLC1009"));
	}

	@Test
	public void datesComeBackAsPlainDatesAtMidnightForDateFields() throws Exception {
		SPBMessage msg = newMessage(SPBMessageDirectory.SLC0001);
		ISPBContent root = msg.createContent();
		Date midnight = new SimpleDateFormat("yyyyMMdd").parse("20240315");

		root.set(SPBFieldDirectory.DtMovto, "20240315");
		assertEquals(midnight, root.getAsDate(SPBFieldDirectory.DtMovto));

		root.set(SPBFieldDirectory.DtLiquid, new java.sql.Date(midnight.getTime()));
		assertEquals(midnight, root.getAsDate(SPBFieldDirectory.DtLiquid));
		assertEquals(Date.class, root.getAsDate(SPBFieldDirectory.DtLiquid).getClass());
		assertEquals("20240315", root.getAsString(SPBFieldDirectory.DtLiquid));

		root.set(SPBFieldDirectory.DtHrSit, "20240315103000");
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240315103000"),
				root.getAsDate(SPBFieldDirectory.DtHrSit));
		assertNull(root.getAsDate(SPBFieldDirectory.DtPgto));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unparsableDateIsRejected() {
		ISPBContent root = newMessage(SPBMessageDirectory.SLC0001).createContent();
		root.set(SPBFieldDirectory.DtMovto, "2024-03-15");
		root.getAsDate(SPBFieldDirectory.DtMovto);
	}

	@Test
	public void amountsNumbersAndEmitter() {
		SPBMessage msg = newMessage(SPBMessageDirectory.SLC0530);
		ISPBContent root = msg.createContent();
		root.set(SPBFieldDirectory.VlrPgtoTot, new SPBCurrency("11111,54"));
		assertEquals("11111,54", root.getAsString(SPBFieldDirectory.VlrPgtoTot));
		root.set(SPBFieldDirectory.SitLancLTR, "3");
		assertEquals(3, root.getAsInt(SPBFieldDirectory.SitLancLTR));
		msg.setContent(root);
		assertEquals("11111111", msg.getContent().getAsString(SPBFieldDirectory.IdentdEmissor));
	}

	@Test
	public void messageSurvivesJavaSerialization() throws Exception {
		SPBMessage msg = newMessage(SPBMessageDirectory.SLC0530);
		ISPBContent root = msg.createContent();
		root.set(SPBFieldDirectory.DtMovto, new Date());
		SPBContent arraj = (SPBContent) root.createContent(SPBFieldDirectory.Grupo_ArrajPgto);
		arraj.set(SPBFieldDirectory.VlrPgto, new SPBCurrency("123.45"));
		root.addContent(SPBFieldDirectory.Grupo_ArrajPgto, arraj);
		root.addError(SPBFieldDirectory.ROOT_TAG, SPBErrorDirectory.EGEN0001);
		msg.setContent(root);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(msg);
		out.close();
		SPBMessage copy = (SPBMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(msg.toString(), copy.toString());
		assertEquals("NUOP123", copy.getNUOP());
		assertTrue(copy.hasErrors());
		assertEquals("11111111", copy.getContent().getAsString(SPBFieldDirectory.IdentdEmissor));
		assertEquals("123.45", copy.getContent().getRepetitionIterator(SPBFieldDirectory.Grupo_ArrajPgto)
				.getNextContent().getAsString(SPBFieldDirectory.VlrPgto));
	}
}
