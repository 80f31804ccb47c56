package com.gartadex.siloc.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBCurrency;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageID;

import com.gartadex.siloc.ServerTestSupport;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;

import org.junit.Test;

/**
 * Gross settlement of an interbank operation (origin 1, SLC0004 "ANTE"): the request, the debtor's
 * confirmation (LTR0002), BACEN's funds (LTR0004R2) and its answers (LTR0005R1, LTR0006R1).
 */
public class GrossSettlementTest extends ServerTestSupport {

	private static final String DEBTOR = "11111111";
	private static final String CREDITOR = "22222222";
	private static final String CREDENCIADOR = "33333333000133";
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private static final String YESTERDAY = new SimpleDateFormat("yyyyMMdd")
			.format(new Date(System.currentTimeMillis() - 86400000L));

	/** The system, both IFs, a credenciador settling at the creditor, products VCC and MCC authorized. */
	private static void seedParticipants() throws Exception {
		seedSystem();
		sql("INSERT INTO PESSOA_PJ VALUES (1, '11111111000111', 1, NULL, 'BANCO DEVEDOR')",
			"INSERT INTO PESSOA_IF VALUES (101, 1, '" + DEBTOR + "', 1)",
			"INSERT INTO PESSOA_PJ VALUES (2, '22222222000122', 1, NULL, 'BANCO CREDOR')",
			"INSERT INTO PESSOA_IF VALUES (102, 2, '" + CREDITOR + "', 1)",
			"INSERT INTO PESSOA_PJ VALUES (3, '" + CREDENCIADOR + "', 1, NULL, 'CREDENCIADORA')",
			"INSERT INTO PAPEL VALUES (1, 'Credenciador')",
			"INSERT INTO PESSOA_PAPEL VALUES (31, 3, 1)",
			"INSERT INTO LIQUIDANTE VALUES (41, 3, 2, 0)",
			"INSERT INTO PRODUTO VALUES (51, 'VCC')",
			"INSERT INTO PRODUTO VALUES (52, 'MCC')",
			"INSERT INTO ARRANJO VALUES (61, 51, 7)",
			"INSERT INTO ARRANJO VALUES (62, 52, 8)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (61, 3, 31, 41)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (62, 3, 31, 41)");
	}

	/** An interbank operation of 100.00 from origin 1 with NUM_CTRL_LTR 'LTRA', at the status. */
	private static void seedOperation(int status) throws Exception {
		sql("INSERT INTO BRUTA_MESTRE (NUM_SEQ_BRUTA_MESTRE, NUM_CTRL_EMISSOR, NUM_CTRL_SILOC, VAL_VALOR_TOTAL, "
				+ "DAT_PAGTO, DAT_MOVTO, NUM_ISPB_CREDOR, NUM_ISPB_DEVEDOR, COD_CNPJ_NLIQ_CREDR, COD_CNPJ_NLIQ_DEVD, "
				+ "IND_TIPO_ORIGEM, IND_TIPO_LIQUIDACAO, TXT_SUB_TP_ATV, TXT_DESC_ATV, TXT_INDR_LIQ_DEV, NUM_CTRL_LTR, "
				+ "NUM_IND_STATUS_LIQ) VALUES (900, 'IF0009', 'LTRA', 100, TRUNC(SYSDATE), TRUNC(SYSDATE), '"
				+ CREDITOR + "', '" + DEBTOR + "', '" + CREDENCIADOR + "', '11111111000111', 1, 1, 'ANTE', 'ANTE', 'N', "
				+ "'LTRA', " + status + ")");
	}

	private static SPBMessage slc0004(String dtMovto, String vlrTot, String cnpj, String... prodtValues) {
		SPBMessage msg = spb(SPBMessageDirectory.SLC0004, DEBTOR, ISPB_SILOC);
		ISPBContent c = msg.getContent();
		c.set(SPBFieldDirectory.CodMsg, "SLC0004");
		c.set(SPBFieldDirectory.NumCtrlIF, "IF0001");
		c.set(SPBFieldDirectory.ISPBIF, DEBTOR);
		c.set(SPBFieldDirectory.ISPBIFCredtd, CREDITOR);
		c.set(SPBFieldDirectory.CNPJNLiqdantCredtd, cnpj);
		c.set(SPBFieldDirectory.VlrTot, new SPBCurrency(vlrTot));
		c.set(SPBFieldDirectory.DtLiquid, TODAY);
		c.set(SPBFieldDirectory.DtMovto, dtMovto);
		for (int i = 0; i < prodtValues.length; i += 2) {
			ISPBContent g = c.createContent(SPBFieldDirectory.Grupo_SLC0004_Prodt);
			g.set(SPBFieldDirectory.CodProdt, prodtValues[i]);
			g.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(prodtValues[i + 1]));
			c.addContent(SPBFieldDirectory.Grupo_SLC0004_Prodt, g);
		}
		return msg;
	}

	private static SPBMessage ltr0002(String numCtrlLTR, String tpConfDivg, String dtMovto) {
		SPBMessage msg = spb(SPBMessageDirectory.LTR0002, DEBTOR, ISPB_SILOC);
		ISPBContent c = msg.getContent();
		c.set(SPBFieldDirectory.CodMsg, "LTR0002");
		c.set(SPBFieldDirectory.NumCtrlIF, "IF0002");
		c.set(SPBFieldDirectory.ISPBIF, DEBTOR);
		c.set(SPBFieldDirectory.NumCtrlLTROr, numCtrlLTR);
		c.set(SPBFieldDirectory.ISPBLTR, ISPB_SILOC);
		c.set(SPBFieldDirectory.TpConf_Divg, tpConfDivg);
		c.set(SPBFieldDirectory.DtMovto, dtMovto);
		return msg;
	}

	private static SPBMessage ltr0004r2(String source, String numCtrlLTR, String vlrLanc) {
		SPBMessage msg = spb(SPBMessageDirectory.LTR0004R2, source, ISPB_SILOC);
		ISPBContent c = msg.getContent();
		c.set(SPBFieldDirectory.CodMsg, "LTR0004R2");
		c.set(SPBFieldDirectory.NumCtrlSTR, "STR0001");
		c.set(SPBFieldDirectory.ISPBIF, DEBTOR);
		c.set(SPBFieldDirectory.NumCtrlLTROr, numCtrlLTR);
		c.set(SPBFieldDirectory.ISPBLTR, ISPB_SILOC);
		c.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(vlrLanc));
		c.set(SPBFieldDirectory.SubTpAtv, "ANTE");
		c.set(SPBFieldDirectory.DescAtv, "ANTE");
		c.set(SPBFieldDirectory.Hist, "11111111000111");
		c.set(SPBFieldDirectory.DtHrBC, TODAY + "120000");
		c.set(SPBFieldDirectory.DtMovto, TODAY);
		return msg;
	}

	/** BACEN's R1 to an LTR0005 or LTR0006 of ours: same NUOP, SitLancLTR 1. */
	private static SPBMessage r1(SPBMessageDirectory type, String nuop, SPBFieldDirectory numCtrlField,
			String numCtrl, SPBFieldDirectory ispbField, String ispbLTR) {
		SPBMessage msg = spb(type, ISPB_BACEN, ISPB_SILOC);
		msg.setMessageID(new SPBMessageID(nuop, SPBDomain.CIPLOC.toString(), SPBDomain.CIPLOC));
		ISPBContent c = msg.getContent();
		c.set(SPBFieldDirectory.CodMsg, type.toString());
		c.set(numCtrlField, numCtrl);
		c.set(ispbField, ispbLTR);
		c.set(SPBFieldDirectory.NumCtrlSTR, "STR0001");
		c.set(SPBFieldDirectory.SitLancLTR, "1");
		c.set(SPBFieldDirectory.DtHrSit, TODAY + "130000");
		c.set(SPBFieldDirectory.DtMovto, TODAY);
		return msg;
	}

	/** The next n messages on MQOUTPUT by type. */
	private static Map<String, SPBMessage> out(int n) throws Exception {
		Map<String, SPBMessage> byType = new HashMap<String, SPBMessage>();
		for (int i = 0; i < n; i++) {
			SPBMessage m = (SPBMessage) receive("MQOUTPUT");
			assertNotNull("output " + (i + 1) + " of " + n + " " + byType.keySet(), m);
			byType.put(m.getMessageType(), m);
		}
		return byType;
	}

	private static String field(SPBMessage msg, SPBFieldDirectory f) {
		return msg.getContent().getAsString(f);
	}

	private static int status(String numCtrlLTR) throws Exception {
		return ((Number) value("SELECT NUM_IND_STATUS_LIQ FROM BRUTA_MESTRE WHERE NUM_CTRL_LTR = ?", numCtrlLTR)).intValue();
	}

	private static void assertSaldo(String column, String expected, String numCtrlLTR) throws Exception {
		BigDecimal v = (BigDecimal) value("SELECT " + column + " FROM SALDOS_BRUTA WHERE NUM_CTRL_LTR = ?", numCtrlLTR);
		assertEquals(column, 0, new BigDecimal(expected).compareTo(v));
	}

	private static String released(String nuop) throws Exception {
		return value("SELECT COD_MOTIVO_PEND || ',' || COD_PROC_LIB_MSG FROM MSG_OUT WHERE COD_NUOP = ?", nuop) + "";
	}

	/** The reason property of the next dead letter, or null when none arrives. */
	private static String deadLetterReason() throws Exception {
		Message m = receiveMessage("MQDEADLETTER", 15000);
		return m == null ? null : m.getStringProperty("reason");
	}

	@Test
	public void interbankOperationIsRequestedConfirmedFundedAndSettled() throws Exception {
		seedParticipants();
		SPBMessage request = slc0004(TODAY, "150.00", CREDENCIADOR, "VCC", "100.00", "MCC", "50.00");
		send(request);
		Map<String, SPBMessage> o = out(4);
		SPBMessage ltr0001 = o.get("LTR0001");
		String numCtrlLTR = field(ltr0001, SPBFieldDirectory.NumCtrlLTR);
		assertEquals(DEBTOR, ltr0001.getDestination().getISPB());
		assertEquals("150.00", field(ltr0001, SPBFieldDirectory.VlrLanc));
		assertEquals(DEBTOR, o.get("SLC0005").getDestination().getISPB());
		assertEquals("D", field(o.get("SLC0005"), SPBFieldDirectory.TpDeb_Cred));
		assertEquals(numCtrlLTR, field(o.get("SLC0005"), SPBFieldDirectory.NumCtrlSLC));
		assertEquals(request.getNUOP(), o.get("SLC0004R1").getNUOP());
		assertEquals(DEBTOR, o.get("SLC0004R1").getDestination().getISPB());
		assertEquals(numCtrlLTR, field(o.get("SLC0004R1"), SPBFieldDirectory.NumCtrlSLC));
		assertEquals(CREDITOR, o.get("SLC0004R2").getDestination().getISPB());
		assertEquals(1, status(numCtrlLTR));
		assertEquals(1, ((Number) value("SELECT IND_TIPO_LIQUIDACAO FROM BRUTA_MESTRE")).intValue());
		assertEquals(2, ((Number) value("SELECT COUNT(*) FROM BRUTA_MOVIMENTO WHERE VAL_VALOR IN (100, 50)")).intValue());
		assertSaldo("VAL_DEP_REQUERIDO", "150", numCtrlLTR);

		SPBMessage confirm = ltr0002(numCtrlLTR, "C", TODAY);
		send(confirm);
		SPBMessage r1 = out(1).get("LTR0002R1");
		assertNotNull(r1);
		assertEquals(confirm.getNUOP(), r1.getNUOP());
		assertEquals(2, status(numCtrlLTR));

		send(ltr0004r2(ISPB_BACEN, numCtrlLTR, "150.00"));
		SPBMessage ltr0005 = out(1).get("LTR0005");
		assertNotNull(ltr0005);
		assertEquals(ISPB_BACEN, ltr0005.getDestination().getISPB());
		assertEquals(CREDITOR, field(ltr0005, SPBFieldDirectory.ISPBIFCredtd));
		assertEquals("150.00", field(ltr0005, SPBFieldDirectory.VlrLanc));
		assertEquals(4, status(numCtrlLTR));
		assertSaldo("VAL_DEP_RECEBIDO", "150", numCtrlLTR);
		assertSaldo("VAL_SALDO_VAL_BLOQUEADO", "150", numCtrlLTR);

		send(r1(SPBMessageDirectory.LTR0005R1, ltr0005.getNUOP(), SPBFieldDirectory.NumCtrlLTR,
				field(ltr0005, SPBFieldDirectory.NumCtrlLTR), SPBFieldDirectory.ISPBLTR, ISPB_SILOC));
		SPBMessage credit = out(1).get("SLC0005");
		assertNotNull(credit);
		assertEquals(CREDITOR, credit.getDestination().getISPB());
		assertEquals("C", field(credit, SPBFieldDirectory.TpDeb_Cred));
		assertEquals(6, status(numCtrlLTR));
		assertSaldo("VAL_SALDO_VAL_BLOQUEADO", "0", numCtrlLTR);
		assertSaldo("VAL_SALDO_VAL_TRANSFERIDO", "150", numCtrlLTR);
		assertEquals("2,1", released(ltr0005.getNUOP()));
	}

	@Test
	public void requestErrorsAnswerSlc0004E() throws Exception {
		seedParticipants();
		send(slc0004(YESTERDAY, "0.00", CREDENCIADOR, "VCC", "100.00"));
		String e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage SLC0004E") && e.contains("ERROR DtMovto ESLC1012")
				&& e.contains("ERROR VlrTot ESLC1009"));

		send(slc0004(TODAY, "100.00", "99999999000199", "VCC", "100.00"));
		e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage SLC0004E") && e.contains("ERROR CNPJNLiqdantCredtd ESLC1004"));

		send(slc0004(TODAY, "100.00", CREDENCIADOR, "XYZ", "100.00"));
		e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage SLC0004E") && e.contains("ERROR CodProdt ESLC1007"));
		assertNull(receive("MQOUTPUT", 500));
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM BRUTA_MESTRE")).intValue());
	}

	/** The gross window of the day's events: closed, then its closing running. */
	@Test
	public void requestOutsideTheGrossWindowAnswersSlc0004E() throws Exception {
		seedParticipants();
		sql("INSERT INTO EVENTO_DIA VALUES (3, 2, 20, 'FECHA_BRUTA', SYSTIMESTAMP)");
		send(slc0004(TODAY, "100.00", CREDENCIADOR, "VCC", "100.00"));
		String e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage SLC0004E") && e.contains("ERROR CodMsg ESLC1011"));

		sql("DELETE FROM EVENTO_DIA WHERE NUM_SEQ_EVENTO_DIA = 3",
			"INSERT INTO EVENTO_DIA VALUES (4, 2, 20, 'EXEC_BRUTA', SYSTIMESTAMP)");
		send(slc0004(TODAY, "100.00", CREDENCIADOR, "VCC", "100.00"));
		e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage SLC0004E") && e.contains("ERROR CodMsg ESLC0011"));
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM BRUTA_MESTRE")).intValue());
	}

	@Test
	public void shortAndExcessFundsAreRefundedByLtr0006AndItsR1ReleasesTheRefund() throws Exception {
		seedParticipants();
		seedOperation(2);
		send(ltr0004r2(ISPB_BACEN, "LTRA", "60.00"));
		SPBMessage refund = out(1).get("LTR0006");
		assertNotNull(refund);
		assertEquals(ISPB_BACEN, refund.getDestination().getISPB());
		assertEquals("60.00", field(refund, SPBFieldDirectory.VlrLanc));
		assertEquals(5, status("LTRA"));
		assertSaldo("VAL_SALDO_INV_BLOQUEADO", "60", "LTRA");

		send(ltr0004r2(ISPB_BACEN, "LTRA", "130.00"));
		Map<String, SPBMessage> o = out(2);
		assertEquals("100.00", field(o.get("LTR0005"), SPBFieldDirectory.VlrLanc));
		assertEquals("30.00", field(o.get("LTR0006"), SPBFieldDirectory.VlrLanc));
		assertEquals(4, status("LTRA"));
		assertSaldo("VAL_DEP_RECEBIDO", "190", "LTRA");
		assertSaldo("VAL_SALDO_VAL_BLOQUEADO", "100", "LTRA");
		assertSaldo("VAL_SALDO_INV_BLOQUEADO", "90", "LTRA");

		send(r1(SPBMessageDirectory.LTR0006R1, refund.getNUOP(), SPBFieldDirectory.NumCtrlIF_LTR, "LTRA",
				SPBFieldDirectory.ISPBIF_LTRDebtd, ISPB_SILOC));
		for (int i = 0; i < 100 && !"2,1".equals(released(refund.getNUOP())); i++) {
			Thread.sleep(100);
		}
		assertEquals("2,1", released(refund.getNUOP()));
		assertSaldo("VAL_SALDO_INV_BLOQUEADO", "30", "LTRA");
		assertSaldo("VAL_SALDO_INV_TRANSFERIDO", "60", "LTRA");
	}

	/** Once the gross window closed, BACEN's funds are refunded whole (status 4) and the refund's R1 is dead-lettered. */
	@Test
	public void afterTheGrossWindowClosedFundsAreRefundedAndTheR1IsDeadLettered() throws Exception {
		seedParticipants();
		seedOperation(2);
		send(ltr0004r2(ISPB_BACEN, "LTRA", "60.00"));
		SPBMessage refund = out(1).get("LTR0006");
		assertNotNull(refund);
		sql("INSERT INTO EVENTO_DIA VALUES (3, 2, 20, 'FECHA_BRUTA', SYSTIMESTAMP)");

		send(r1(SPBMessageDirectory.LTR0006R1, refund.getNUOP(), SPBFieldDirectory.NumCtrlIF_LTR, "LTRA",
				SPBFieldDirectory.ISPBIF_LTRDebtd, ISPB_SILOC));
		String reason = deadLetterReason();
		assertTrue(reason, reason != null && reason.startsWith("Mensagem enviada fora da grade"));
		assertSaldo("VAL_SALDO_INV_TRANSFERIDO", "0", "LTRA");

		send(ltr0004r2(ISPB_BACEN, "LTRA", "100.00"));
		SPBMessage late = out(1).get("LTR0006");
		assertNotNull(late);
		assertEquals("100.00", field(late, SPBFieldDirectory.VlrLanc));
		assertEquals(4, status("LTRA"));
		assertSaldo("VAL_SALDO_INV_BLOQUEADO", "160", "LTRA");
	}

	@Test
	public void divergenceRejectsTheOperationAndAWrongDateAnswersLtr0002E() throws Exception {
		seedParticipants();
		seedOperation(1);
		SPBMessage divergence = ltr0002("LTRA", "D", TODAY);
		send(divergence);
		SPBMessage r1 = out(1).get("LTR0002R1");
		assertNotNull(r1);
		assertEquals(divergence.getNUOP(), r1.getNUOP());
		assertEquals(3, status("LTRA"));
		assertNull("SLC0540 is for origin 2 only", receive("MQTIVIT", 500));

		send(ltr0002("LTRA", "C", YESTERDAY));
		String e = receive("MQOUTPUT").toString();
		assertTrue(e, e.startsWith("SPBMessage LTR0002E") && e.contains("ERROR DtMovto ELTR0023"));
		assertEquals(3, status("LTRA"));
	}

	@Test
	public void bacenAnswersFailingHeaderChecksAreDeadLettered() throws Exception {
		seedParticipants();
		seedOperation(2);
		send(ltr0004r2(DEBTOR, "LTRA", "100.00"));
		String reason = deadLetterReason();
		assertTrue(reason, reason != null && reason.startsWith("ISPB Emissor Inválido"));
		assertEquals(2, status("LTRA"));
		assertNull(value("SELECT NUM_CTRL_LTR FROM SALDOS_BRUTA"));

		sql("UPDATE BRUTA_MESTRE SET NUM_IND_STATUS_LIQ = 4");
		send(r1(SPBMessageDirectory.LTR0005R1, "NUOPX", SPBFieldDirectory.NumCtrlLTR, "LTRA",
				SPBFieldDirectory.ISPBLTR, DEBTOR));
		reason = deadLetterReason();
		assertTrue(reason, reason != null && reason.startsWith("ISPBLTR não é igual ao do SILOC"));
		assertNull(receive("MQOUTPUT", 500));
		assertEquals(4, status("LTRA"));
	}
}
