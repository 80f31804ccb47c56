package com.gartadex.siloc.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.ISPBRepetitionIterator;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;

import com.gartadex.siloc.ServerTestSupport;
import com.gartadex.siloc.message.SilocMessage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import static cetip.messaging.utils.SPBFieldDirectory.*;

/**
 * The agenda jobs: SIL0007 -> SLC0001 (daily agenda), SLC0003 (future agenda), SLC0002 (an IF refuses
 * lines), SLC0540 (manual outcome to TIVIT).
 */
public class AgendaJobsTest extends ServerTestSupport {

	private static final String IF_A = "11111111";
	private static final String IF_B = "22222222";
	private static final String IF_UNKNOWN = "44444444";
	private static final long DAY = 24L * 3600 * 1000;
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private static final String TOMORROW = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + DAY));
	private static final String YESTERDAY = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - DAY));

	/**
	 * System rows, products CRD (arranjo 101) and DEB (102), IFs A and B, and agenda lines of master 1:
	 * today 1 (CRD, A<-B), 2 (DEB, A<-B), 3 (CRD, B<-A); tomorrow 4 (CRD, A<-B); today 5 already refused.
	 */
	private static void seedAgenda() throws Exception {
		seedSystem();
		sql("INSERT INTO PRODUTO VALUES (1, 'CRD')", "INSERT INTO PRODUTO VALUES (2, 'DEB')",
			"INSERT INTO ARRANJO VALUES (1, 1, 101)", "INSERT INTO ARRANJO VALUES (2, 2, 102)",
			"INSERT INTO PESSOA_PJ VALUES (1, '11111111000111', 1, NULL, 'BANCO A')",
			"INSERT INTO PESSOA_PJ VALUES (2, '22222222000122', 1, NULL, 'BANCO B')",
			"INSERT INTO PESSOA_PJ VALUES (3, '33333333000133', 1, NULL, 'LOJA C')",
			"INSERT INTO PESSOA_IF VALUES (1, 1, '" + IF_A + "', 1)",
			"INSERT INTO PESSOA_IF VALUES (2, 2, '" + IF_B + "', 1)",
			"INSERT INTO AGENDA_LIQUIDA_MESTRE VALUES (1, TRUNC(SYSDATE), 0, 0)");
		line(1, 101, IF_A, IF_B, "33333333000133", 0, "10", 0, null);
		line(2, 102, IF_A, IF_B, "33333333000133", 0, "20", 0, null);
		line(3, 101, IF_B, IF_A, "33333333000133", 0, "30", 0, null);
		line(4, 101, IF_A, IF_B, "33333333000133", 1, "40", 0, null);
		line(5, 101, IF_A, IF_B, "33333333000133", 0, "50", -6, null);
	}

	/** A layout-0 movement of master 1, due in the given days from today. */
	private static void line(int idBil, int ar, String credor, String devedor, String cnpjDevedor, int days,
			String valor, int status, Integer msgOut) throws Exception {
		sql("INSERT INTO AGENDA_LIQUIDA_MOVIMENTO (NUM_SEQ_AGENDA_MESTRE, NUM_SEQ_IDBIL, DAT_LIQUIDA, NUM_COD_AR, "
				+ "NUM_ISPB_CREDOR, NUM_ISPB_DEVEDOR, VAL_VALOR, TXT_CNPJ_NLIQ_DEVEDOR, TXT_NOME_DEVEDOR, "
				+ "TXT_CNPJ_NLIQ_CREDOR, TXT_NOME_CREDOR, NUM_SEQ_MSG_OUT, IND_TIPO_TRANSACAO, IND_STATUS, "
				+ "IND_SITUACAO_LIQUIDA) VALUES (1, " + idBil + ", DATEADD('DAY', " + days + ", TRUNC(SYSDATE)), " + ar
				+ ", '" + credor + "', '" + devedor + "', " + valor + ", '" + cnpjDevedor + "', 'DEVEDOR', "
				+ "'55555555000155', 'CREDOR', " + msgOut + ", 1, " + status + ", 0)");
	}

	/** The MSG_OUT record of an SLC0001 sent to the IF with that NumCtrlSLC. */
	private static void slc0001Sent(int seq, String ispb, String numCtrl) throws Exception {
		sql("INSERT INTO MSG_OUT (NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, COD_ISPB_DESTINO, NUM_CTRL_STR) VALUES (" + seq
				+ ", 'NUOP" + seq + "', 'SLC0001', '" + ispb + "', '" + numCtrl + "')");
	}

	private static String id(String prod, int idBil) {
		return TODAY + prod + String.format("%07d", idBil);
	}

	/** An SLC0002 from the emitter refusing the lines (type 1) of the SLC0001 numCtrlSLCOr. */
	private static SPBMessage refusal(String emissor, String ispbIF, String numCtrlSLCOr, String dtMovto, String... ids) {
		SPBMessage msg = spb(SPBMessageDirectory.SLC0002, emissor, ISPB_SILOC);
		ISPBContent root = msg.getContent();
		root.set(CodMsg, "SLC0002");
		root.set(NumCtrlIF, "IF" + System.nanoTime());
		root.set(ISPBIF, ispbIF);
		root.set(NumCtrlSLCOr, numCtrlSLCOr);
		root.set(DtLiquid, TODAY);
		for (String id : ids) {
			ISPBContent g = root.createContent(Grupo_SLC0002_DivgcLinhaBilat);
			g.set(IdentdLinhaBilat, id);
			g.set(TpDivgcLinhaBilat, "1");
			root.addContent(Grupo_SLC0002_DivgcLinhaBilat, g);
		}
		root.set(DtMovto, dtMovto);
		return msg;
	}

	/** Sends the refusal and returns its SLC0002R1 answers, IdentdLinhaBilat -> SitLancSLC. */
	private static Map<String, String> answer(SPBMessage refusal) throws Exception {
		send(refusal);
		SPBMessage r1 = (SPBMessage) receive("MQOUTPUT");
		assertNotNull("no SLC0002R1, dead letter: " + receive("MQDEADLETTER", 100), r1);
		assertEquals(r1.toString(), "SLC0002R1", r1.getMessageType());
		assertEquals(refusal.getNUOP(), r1.getNUOP());
		assertEquals(refusal.getSource().getISPB(), r1.getDestination().getISPB());
		return pairs(r1.getContent(), Grupo_SLC0002R1_DivgcLinhaBilat, SitLancSLC);
	}

	private static Map<String, String> pairs(ISPBContent root, SPBFieldDirectory group, SPBFieldDirectory field) {
		Map<String, String> pairs = new TreeMap<String, String>();
		for (ISPBRepetitionIterator it = root.getRepetitionIterator(group); it.hasMoreContents();) {
			ISPBContent g = it.getNextContent();
			pairs.put(g.getAsString(IdentdLinhaBilat), g.getAsString(field));
		}
		return pairs;
	}

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Each leaf of the three-level agenda groups as DtLiquid/CodProdt/fields..., sorted. */
	private static String leaves(SPBMessage msg, SPBFieldDirectory liquid, SPBFieldDirectory prodt,
			SPBFieldDirectory liquidProdt, SPBFieldDirectory... fields) {
		TreeSet<String> leaves = new TreeSet<String>();
		for (ISPBRepetitionIterator l = msg.getContent().getRepetitionIterator(liquid); l.hasMoreContents();) {
			ISPBContent gl = l.getNextContent();
			for (ISPBRepetitionIterator p = gl.getRepetitionIterator(prodt); p.hasMoreContents();) {
				ISPBContent gp = p.getNextContent();
				for (ISPBRepetitionIterator i = gp.getRepetitionIterator(liquidProdt); i.hasMoreContents();) {
					ISPBContent gi = i.getNextContent();
					StringBuilder leaf = new StringBuilder(gl.getAsString(DtLiquid) + "/" + gp.getAsString(CodProdt));
					for (SPBFieldDirectory f : fields) {
						leaf.append('/').append(gi.getAsString(f));
					}
					leaves.add(leaf.toString());
				}
			}
		}
		return leaves.toString();
	}

	/** The next two messages on MQOUTPUT, by ISPBIF. */
	private static Map<String, SPBMessage> twoByIF(String type) throws Exception {
		Map<String, SPBMessage> byIF = new HashMap<String, SPBMessage>();
		for (int i = 0; i < 2; i++) {
			SPBMessage m = (SPBMessage) receive("MQOUTPUT");
			assertNotNull("missing " + type + ", dead letter: " + receive("MQDEADLETTER", 100), m);
			assertEquals(m.toString(), type, m.getMessageType());
			assertEquals(m.getDestination().getISPB(), m.getContent().getAsString(ISPBIF));
			byIF.put(m.getContent().getAsString(ISPBIF), m);
		}
		return byIF;
	}

	/** Polls the query until it gives the expected value (as text) or 10 s have passed; returns the last. */
	private static String await(Object expected, String query, Object... params) throws Exception {
		String last = null;
		for (int i = 0; i < 100 && !text(expected).equals(last); i++) {
			if (i > 0) {
				Thread.sleep(100);
			}
			last = text(value(query, params));
		}
		return last;
	}

	private static String text(Object value) {
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
	}

	private static String status(int idBil) throws Exception {
		return text(value("SELECT IND_STATUS FROM AGENDA_LIQUIDA_MOVIMENTO WHERE NUM_SEQ_IDBIL = ?", idBil));
	}

	/** SIL0007 -> SLC0001 to each IF; returns them by ISPBIF once the debit lines are linked. */
	private static Map<String, SPBMessage> runSil0007() throws Exception {
		SilocMessage sil = new SilocMessage("SIL0007");
		sil.setString("GRADE", "1");
		sil.setString("CICLO", "10");
		sil.setString("DTMOVTO", TODAY);
		sil.setString("TPINF", "P");
		send(sil);
		Map<String, SPBMessage> byIF = twoByIF("SLC0001");
		assertEquals(byIF.toString(), new TreeSet<String>(Arrays.asList(IF_A, IF_B)), new TreeSet<String>(byIF.keySet()));
		return byIF;
	}

	private static Object seqOut(SPBMessage slc0001) throws Exception {
		return value("SELECT NUM_SEQ_MSG_OUT FROM MSG_OUT WHERE COD_MSG = 'SLC0001' AND COD_ISPB_DESTINO = ? AND NUM_CTRL_STR = ?",
				slc0001.getDestination().getISPB(), slc0001.getContent().getAsString(NumCtrlSLC));
	}

	@Test
	public void sil0007SendsEachIfItsOpenAgendaAndLinksItsDebits() throws Exception {
		seedAgenda();
		Map<String, SPBMessage> byIF = runSil0007();
		SPBFieldDirectory[] leaf = { IdentdLinhaBilat, TpDeb_Cred, VlrLanc };
		for (String ispb : byIF.keySet()) {
			SPBMessage m = byIF.get(ispb);
			ISPBContent liquid = m.getContent().getRepetitionIterator(Grupo_SLC0001_Liquid).getNextContent();
			assertEquals("10", liquid.getAsString(NumSeqCicloLiquid));
			assertEquals("P", m.getContent().getAsString(TpInf));
			assertEquals(TODAY, m.getContent().getAsString(DtMovto));
			int prodts = 0;
			for (ISPBRepetitionIterator it = liquid.getRepetitionIterator(Grupo_SLC0001_Prodt); it.hasMoreContents(); it.getNextContent()) {
				prodts++;
			}
			assertEquals(2, prodts);
		}
		assertEquals("[" + TODAY + "/CRD/" + id("CRD", 1) + "/C/10.00, " + TODAY + "/CRD/" + id("CRD", 3) + "/D/30.00, "
				+ TODAY + "/DEB/" + id("DEB", 2) + "/C/20.00]",
				leaves(byIF.get(IF_A), Grupo_SLC0001_Liquid, Grupo_SLC0001_Prodt, Grupo_SLC0001_LiquidProdt, leaf));
		assertEquals("[" + TODAY + "/CRD/" + id("CRD", 1) + "/D/10.00, " + TODAY + "/CRD/" + id("CRD", 3) + "/C/30.00, "
				+ TODAY + "/DEB/" + id("DEB", 2) + "/D/20.00]",
				leaves(byIF.get(IF_B), Grupo_SLC0001_Liquid, Grupo_SLC0001_Prodt, Grupo_SLC0001_LiquidProdt, leaf));
		Object seqA = seqOut(byIF.get(IF_A));
		Object seqB = seqOut(byIF.get(IF_B));
		assertNotNull(seqA);
		assertNotNull(seqB);
		String link = "SELECT NUM_SEQ_MSG_OUT FROM AGENDA_LIQUIDA_MOVIMENTO WHERE NUM_SEQ_IDBIL = ?";
		assertEquals(text(seqA), await(seqA, link, 3));
		assertEquals(text(seqB), await(seqB, link, 1));
		assertEquals(text(seqB), await(seqB, link, 2));
		assertEquals("null", text(value(link, 4)));
	}

	@Test
	public void slc0003SendsEachIfItsFutureAgenda() throws Exception {
		seedAgenda();
		send(new SilocMessage("SLC0003"));
		Map<String, SPBMessage> byIF = twoByIF("SLC0003");
		SPBFieldDirectory[] leaf = { TpDeb_Cred, ISPBIFCredtd, ISPBIFDebtd, VlrLanc, DtMovtc };
		assertEquals("[" + TOMORROW + "/CRD/C/" + IF_A + "/" + IF_B + "/40.00/" + TODAY + "]",
				leaves(byIF.get(IF_A), Grupo_SLC0003_Liquid, Grupo_SLC0003_Prodt, Grupo_SLC0003_LiquidProdt, leaf));
		assertEquals("[" + TOMORROW + "/CRD/D/" + IF_A + "/" + IF_B + "/40.00/" + TODAY + "]",
				leaves(byIF.get(IF_B), Grupo_SLC0003_Liquid, Grupo_SLC0003_Prodt, Grupo_SLC0003_LiquidProdt, leaf));
		assertEquals("2", await(2, "SELECT COUNT(*) FROM MSG_OUT WHERE COD_MSG = 'SLC0003' AND COD_MOTIVO_PEND = 1"));
	}

	@Test
	public void slc0002RefusesTheLinesOfTheSlc0001AndTellsTheCreditor() throws Exception {
		seedAgenda();
		SPBMessage toB = runSil0007().get(IF_B);
		await(seqOut(toB), "SELECT NUM_SEQ_MSG_OUT FROM AGENDA_LIQUIDA_MOVIMENTO WHERE NUM_SEQ_IDBIL = 1");
		SPBMessage refusal = refusal(IF_B, IF_B, toB.getContent().getAsString(NumCtrlSLC), TODAY,
				id("CRD", 1), id("CRD", 3), id("CRD", 99));
		// 1 refused; 3 is A's debit, sent to A: creditor not authorized; 99 unknown
		assertEquals(map(id("CRD", 1), "1", id("CRD", 3), "5", id("CRD", 99), "3"), answer(refusal));
		SPBMessage r2 = (SPBMessage) receive("MQOUTPUT");
		assertNotNull("no SLC0002R2", r2);
		assertEquals("SLC0002R2", r2.getMessageType());
		assertEquals(IF_A, r2.getDestination().getISPB());
		assertEquals(IF_A, r2.getContent().getAsString(ISPBIF));
		assertEquals(map(id("CRD", 1), "1"), pairs(r2.getContent(), Grupo_SLC0002R2_DivgcLinhaBilat, TpDivgcLinhaBilat));
		assertEquals("-6", status(1));
		assertEquals("20", text(value("SELECT NUM_CICLO_LIQUIDA FROM AGENDA_LIQUIDA_MOVIMENTO WHERE NUM_SEQ_IDBIL = 1")));
		assertEquals("0", status(3));
	}

	@Test
	public void slc0002AnswersEachLineByTheRules() throws Exception {
		seedAgenda();
		slc0001Sent(500, IF_B, "SLC-B");
		slc0001Sent(501, IF_UNKNOWN, "SLC-U");
		sql("UPDATE AGENDA_LIQUIDA_MOVIMENTO SET NUM_SEQ_MSG_OUT = 500 WHERE NUM_SEQ_IDBIL IN (1, 2)",
			"INSERT INTO PESSOA_PJ VALUES (4, '44444444000144', 1, NULL, 'LOJA DO GRUPO B')",
			"INSERT INTO LIQUIDANTE VALUES (1, 4, 2, 1)");
		line(6, 101, IF_A, IF_B, "22222222000122", 0, "60", 0, 500);
		line(7, 101, IF_A, IF_B, "44444444000144", 0, "70", 0, 500);
		line(8, 101, IF_A, IF_B, "33333333000133", 0, "80", 1, 999);
		line(9, 101, IF_A, IF_UNKNOWN, "33333333000133", 0, "90", 0, 501);
		// 5 already refused (not linked); 6 B's own; 7 same group as B; 8 tied to another SLC0001
		assertEquals(map(id("CRD", 5), "4", id("CRD", 6), "2", id("CRD", 7), "2", id("CRD", 8), "8"),
				answer(refusal(IF_B, IF_B, "SLC-B", TODAY, id("CRD", 5), id("CRD", 6), id("CRD", 7), id("CRD", 8))));
		assertEquals("0", status(7));
		// no SLC0001 with that number
		assertEquals(map(id("CRD", 1), "8"), answer(refusal(IF_B, IF_B, "SLC-X", TODAY, id("CRD", 1))));
		// an IF with no PESSOA_IF row
		assertEquals(map(id("CRD", 9), "2"), answer(refusal(IF_UNKNOWN, IF_UNKNOWN, "SLC-U", TODAY, id("CRD", 9))));
		// refusal window closed
		sql("INSERT INTO EVENTO_DIA VALUES (3, 1, 10, 'FECHA_RECUSA', SYSTIMESTAMP)");
		assertEquals(map(id("CRD", 1), "6", id("DEB", 2), "6"),
				answer(refusal(IF_B, IF_B, "SLC-B", TODAY, id("CRD", 1), id("DEB", 2))));
		assertEquals("0", status(1));
		assertEquals(null, receive("MQOUTPUT", 300));
	}

	@Test
	public void slc0002WithAWrongHeaderGetsSlc0002E() throws Exception {
		seedAgenda();
		slc0001Sent(500, IF_B, "SLC-B");
		sql("UPDATE AGENDA_LIQUIDA_MOVIMENTO SET NUM_SEQ_MSG_OUT = 500 WHERE NUM_SEQ_IDBIL = 1");
		String[][] cases = { { IF_B, YESTERDAY, "ERROR DtMovto EGEN0023" }, { IF_A, TODAY, "ERROR ISPBIF EGEN0023" } };
		for (String[] c : cases) {
			SPBMessage refusal = refusal(c[0], IF_B, "SLC-B", c[1], id("CRD", 1));
			send(refusal);
			SPBMessage e = (SPBMessage) receive("MQOUTPUT");
			assertNotNull("no SLC0002E", e);
			assertEquals(e.toString(), "SLC0002E", e.getMessageType());
			assertEquals(refusal.getNUOP(), e.getNUOP());
			assertEquals(c[0], e.getDestination().getISPB());
			assertTrue(e.toString(), e.toString().contains(c[2]));
		}
		assertEquals(null, receive("MQOUTPUT", 300));
		assertEquals("0", status(1));
	}

	@Test
	public void slc0540TellsTivitAndSetsTheOutcome() throws Exception {
		seedSystem();
		sql("INSERT INTO BRUTA_MESTRE (NUM_SEQ_BRUTA_MESTRE, NUM_IND_STATUS_LIQ) VALUES (1, 8)",
			"INSERT INTO BRUTA_MESTRE (NUM_SEQ_BRUTA_MESTRE, NUM_IND_STATUS_LIQ) VALUES (2, 8)");
		String[][] cases = { { "1", "6", "1", "6" }, { "2", "5", "4", "7" } };
		for (String[] c : cases) {
			SilocMessage sil = new SilocMessage("SLC0540");
			sil.setString("Sequencial", c[0]);
			sil.setString("NumCtrlSLC", "SLC" + c[0]);
			sil.setString("NumCtrlSILOC", "SIL" + c[0]);
			sil.setString("SitSolictcLiquid", c[1]);
			sil.setString("MtvSitLiquid", c[2]);
			send(sil);
			SPBMessage m = (SPBMessage) receive("MQTIVIT");
			assertNotNull("no SLC0540, dead letter: " + receive("MQDEADLETTER", 100), m);
			assertEquals("SLC0540", m.getMessageType());
			assertEquals("29011780", m.getDestination().getISPB());
			ISPBContent root = m.getContent();
			assertEquals(Arrays.asList("SLC" + c[0], "SIL" + c[0], c[1], c[2]), Arrays.asList(root.getAsString(NumCtrlSLC),
					root.getAsString(NumCtrlSILOC), root.getAsString(SitSolictcLiquid), root.getAsString(MtvSitLiquid)));
			assertEquals(c[3], await(c[3], "SELECT NUM_IND_STATUS_LIQ FROM BRUTA_MESTRE WHERE NUM_SEQ_BRUTA_MESTRE = ?", c[0]));
		}
		assertEquals("6", text(value("SELECT NUM_IND_STATUS_LIQ FROM BRUTA_MESTRE WHERE NUM_SEQ_BRUTA_MESTRE = 1")));
	}
}
