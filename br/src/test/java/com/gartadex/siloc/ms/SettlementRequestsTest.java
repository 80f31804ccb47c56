/*
 * Sends gross settlement requests into MQINPUT against seeded reference rows and checks the
 * replies that come out on MQOUTPUT and MQTIVIT, along with the rows written to BRUTA_MESTRE,
 * BRUTA_MOVIMENTO and SALDOS_BRUTA. Each test calls seed first, builds a request with the slc0006,
 * slc0530, spb or ltr0008 builders, and sends it. It then reads the replies strictly in order with
 * next, so the expected output order is part of every assertion. The status helper joins origin,
 * settlement type and status into one slash-separated string, so each state change of a stored
 * operation is checked with a single comparison.
 */
package com.gartadex.siloc.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBCurrency;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;

import com.gartadex.siloc.ServerTestSupport;

import java.util.Date;

import org.junit.Test;

/**
 * Gross settlement requests end to end: SLC0006 (an IF, origin CRC), SLC0530 (TIVIT, origin ANTR)
 * and the intrabank SLC0004, each through MQINPUT to its rows and outbound messages, and the IF's
 * LTR0008 answer to an intrabank LTR0007.
 */
public class SettlementRequestsTest extends ServerTestSupport {

	/**
	 * ISPB codes and CNPJs of the two banks seeded as PESSOA_IF 1 and 2. IF A is the debtor in
	 * every request built here.
	 */
	private static final String IF_A = "11111111";
	private static final String IF_B = "22222222";
	private static final String CNPJ_A = "11111111000101";
	private static final String CNPJ_B = "22222222000102";
	/** A credenciador whose settling bank (liquidante) is IF A. */
	private static final String CNPJ_CRED = "33333333000103";
	/**
	 * ISPB of the SLC0530 sender. Replies to its requests are expected on MQTIVIT, addressed to
	 * this code.
	 */
	private static final String TIVIT = "29011780";

	/**
	 * Both dates are fixed once at class load. YESTERDAY lies 24 × 3600 × 1000 = 86,400,000 ms
	 * back and serves as the DtMovto that the ESLC1012 and ELTR0023 refusals expect.
	 */
	private static final Date TODAY = new Date();
	private static final Date YESTERDAY = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);

	/** System rows, banks A and B, the credenciador settled by A, product MCC = arranjo 5 joined by both banks. */
	private static void seed() throws Exception {
		// seedSystem runs before these inserts, and each row comes after the rows whose ids it
		// uses. For example, PESSOA_IF 1 and 2 name PESSOA_PJ 1 and 2, and ADESAO joins both banks
		// to arranjo 1.
		seedSystem();
		sql("INSERT INTO PESSOA_PJ VALUES (1, '" + CNPJ_A + "', 1, NULL, 'BANCO A')",
			"INSERT INTO PESSOA_PJ VALUES (2, '" + CNPJ_B + "', 1, NULL, 'BANCO B')",
			"INSERT INTO PESSOA_PJ VALUES (3, '" + CNPJ_CRED + "', 1, NULL, 'CREDENCIADOR C')",
			"INSERT INTO PESSOA_IF VALUES (1, 1, '" + IF_A + "', 1)",
			"INSERT INTO PESSOA_IF VALUES (2, 2, '" + IF_B + "', 1)",
			"INSERT INTO PAPEL VALUES (1, 'Credenciador')",
			"INSERT INTO PESSOA_PAPEL VALUES (1, 3, 1)",
			"INSERT INTO LIQUIDANTE VALUES (1, 3, 1, 0)",
			"INSERT INTO PRODUTO VALUES (1, 'MCC')",
			"INSERT INTO ARRANJO VALUES (1, 1, 5)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (1, 3, 1, 1)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (1, 1, NULL, NULL)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (1, 2, NULL, NULL)",
			"INSERT INTO ADESAO VALUES (1, 1)",
			"INSERT INTO ADESAO VALUES (2, 1)");
	}

	@Test
	public void slc0006FromAnIfIsStoredAndSentToTheDebtorAsLtr0001() throws Exception {
		// IF A issues the SLC0006 for creditor B. The LTR0001 therefore goes to IF A as debtor and
		// carries B's CNPJ in Hist.
		seed();
		SPBMessage req = slc0006(IF_B, TODAY);
		send(req);

		// The LTR0001 is expected ahead of the SLC0006R1, and the R1 carries the same control
		// number as NumCtrlSLC.
		SPBMessage ltr = next("MQOUTPUT", "LTR0001");
		String numCtrl = field(ltr, SPBFieldDirectory.NumCtrlLTR);
		assertEquals(IF_A, ltr.getDestination().getISPB());
		assertEquals(IF_A, field(ltr, SPBFieldDirectory.ISPBIFDebtd));
		assertEquals(CNPJ_B, field(ltr, SPBFieldDirectory.Hist));
		assertEquals("250.00", field(ltr, SPBFieldDirectory.VlrLanc));
		SPBMessage r1 = next("MQOUTPUT", "SLC0006R1");
		assertEquals(req.getNUOP(), r1.getNUOP());
		assertEquals(numCtrl, field(r1, SPBFieldDirectory.NumCtrlSLC));
		assertEquals("1", field(r1, SPBFieldDirectory.SitLancSLC));

		// Origin 3, type 1 and status 1 for an IF's request. The arranjo 5 on the movement row
		// comes from product MCC through the seeded ARRANJO row.
		assertEquals("3/1/1/CRC/" + IF_B + "/" + CNPJ_B + "/250.00", value("SELECT IND_TIPO_ORIGEM || '/' || "
				+ "IND_TIPO_LIQUIDACAO || '/' || NUM_IND_STATUS_LIQ || '/' || TXT_SUB_TP_ATV || '/' || NUM_ISPB_CREDOR"
				+ " || '/' || COD_CNPJ_NLIQ_CREDR || '/' || VAL_VALOR_TOTAL FROM BRUTA_MESTRE WHERE NUM_CTRL_LTR = ?", numCtrl));
		assertEquals("5/250.00", value("SELECT NUM_COD_AR || '/' || VAL_VALOR FROM BRUTA_MOVIMENTO"));
		// The CAST makes the cycle join as a plain 20 in the compared string.
		assertEquals("20/250.00", value("SELECT CAST(NUM_SEQ_CICLO AS INT) || '/' || VAL_DEP_REQUERIDO FROM SALDOS_BRUTA"
				+ " WHERE NUM_CTRL_LTR = ?", numCtrl));
	}

	@Test
	public void slc0006RefusedForTheSystemAsCreditorOrAnotherMovementDate() throws Exception {
		seed();
		// The system is registered as bank 4, so a request naming ISPB_SILOC as creditor is
		// refused with ESLC1013.
		sql("INSERT INTO PESSOA_PJ VALUES (4, '02992335000100', 1, NULL, 'SILOC')",
			"INSERT INTO PESSOA_IF VALUES (4, 4, '" + ISPB_SILOC + "', 1)");
		send(slc0006(ISPB_SILOC, TODAY));
		assertTrue(next("MQOUTPUT", "SLC0006E").toString().contains("ERROR ISPBIFCredtd ESLC1013"));

		// A DtMovto of yesterday is refused with ESLC1012. Neither refusal leaves a BRUTA_MESTRE
		// row.
		send(slc0006(IF_B, YESTERDAY));
		assertTrue(next("MQOUTPUT", "SLC0006E").toString().contains("ERROR DtMovto ESLC1012"));
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM BRUTA_MESTRE")).longValue());
	}

	@Test
	public void slc0530FromTivitIsStoredAndAnsweredOnBothQueues() throws Exception {
		seed();
		// The debtor CNPJ is the credenciador's, whose settling bank is IF A, so this request is
		// accepted.
		SPBMessage req = slc0530(IF_B, CNPJ_B, CNPJ_CRED, "ARQ001");
		send(req);

		SPBMessage ltr = next("MQOUTPUT", "LTR0001");
		String numCtrl = field(ltr, SPBFieldDirectory.NumCtrlLTR);
		assertEquals(IF_A, ltr.getDestination().getISPB());
		// The request's "1500,25" comes out as "1500.25" in VlrLanc, and again in the BRUTA_MESTRE
		// and SALDOS_BRUTA values below.
		assertEquals("1500.25", field(ltr, SPBFieldDirectory.VlrLanc));
		SPBMessage slc0005 = next("MQOUTPUT", "SLC0005");
		assertEquals("S530-1", field(slc0005, SPBFieldDirectory.NumCtrlSLC));
		assertEquals(numCtrl, field(slc0005, SPBFieldDirectory.NumCtrlLTROr));
		// Client names come from the PESSOA_PJ rows of the debtor and creditor CNPJs.
		assertEquals("CREDENCIADOR C", field(slc0005, SPBFieldDirectory.NomCliDebtd));
		assertEquals("BANCO B", field(slc0005, SPBFieldDirectory.NomCliCredtd));
		assertEquals("ARQ001", field(slc0005, SPBFieldDirectory.NomArqSLC));
		// The R1 goes to TIVIT on its own queue, with status 3 and the LTR control number as
		// NumCtrlSILOC.
		SPBMessage r1 = next("MQTIVIT", "SLC0530R1");
		assertEquals(req.getNUOP(), r1.getNUOP());
		assertEquals(TIVIT, r1.getDestination().getISPB());
		assertEquals(numCtrl, field(r1, SPBFieldDirectory.NumCtrlSILOC));
		assertEquals("3", field(r1, SPBFieldDirectory.SitSolictcLiquid));

		// Origin 2 marks a TIVIT request. NUM_CTRL_EMISSOR keeps the request's NumCtrlSLC, not its
		// NumCtrlEmis.
		assertEquals("2/1/1/S530-1/ARQ001/1500.25", value("SELECT IND_TIPO_ORIGEM || '/' || IND_TIPO_LIQUIDACAO"
				+ " || '/' || NUM_IND_STATUS_LIQ || '/' || NUM_CTRL_EMISSOR || '/' || TXT_NOME_ARQUIVO || '/' || "
				+ "VAL_VALOR_TOTAL FROM BRUTA_MESTRE WHERE NUM_CTRL_LTR = ?", numCtrl));
		assertEquals("5/DET-1/1500.25", value("SELECT NUM_COD_AR || '/' || NUM_CTRL_SLC_DET || '/' || VAL_VALOR"
				+ " FROM BRUTA_MOVIMENTO"));
		assertEquals("20/1500.25", value("SELECT CAST(NUM_SEQ_CICLO AS INT) || '/' || VAL_DEP_REQUERIDO FROM SALDOS_BRUTA"
				+ " WHERE NUM_CTRL_LTR = ?", numCtrl));
	}

	@Test
	public void slc0530RefusedToTivitWithoutFileNameOrForADebtorNotSettledByItsBank() throws Exception {
		seed();
		// A null file name yields ESLC0016 on NomArq.
		send(slc0530(IF_B, CNPJ_B, CNPJ_CRED, null));
		assertTrue(next("MQTIVIT", "SLC0530E").toString().contains("ERROR NomArq ESLC0016"));

		// Naming B's own CNPJ as debtor yields ESLC0006, because IF A does not settle for it.
		send(slc0530(IF_B, CNPJ_B, CNPJ_B, "ARQ001"));
		assertTrue(next("MQTIVIT", "SLC0530E").toString().contains("ERROR ISPBIFDevdr ESLC0006"));
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM BRUTA_MESTRE")).longValue());
		// Neither refusal sends anything to MQOUTPUT within 200 ms.
		assertNull(receive("MQOUTPUT", 200));
	}

	@Test
	public void intrabankSlc0004IsSentAsLtr0007AndSettledByTheIfsLtr0008() throws Exception {
		seed();
		// IF A is both issuer and creditor, which makes the request intrabank.
		SPBMessage req = spb(SPBMessageDirectory.SLC0004, IF_A, ISPB_SILOC);
		ISPBContent root = req.getContent();
		root.set(SPBFieldDirectory.CodMsg, "SLC0004");
		root.set(SPBFieldDirectory.NumCtrlIF, "IF0004-1");
		root.set(SPBFieldDirectory.ISPBIF, IF_A);
		root.set(SPBFieldDirectory.ISPBIFCredtd, IF_A);
		root.set(SPBFieldDirectory.CNPJNLiqdantCredtd, CNPJ_CRED);
		root.set(SPBFieldDirectory.VlrTot, new SPBCurrency("100.00"));
		root.set(SPBFieldDirectory.DtLiquid, TODAY);
		root.set(SPBFieldDirectory.DtMovto, TODAY);
		group(root, SPBFieldDirectory.Grupo_SLC0004_Prodt, SPBFieldDirectory.CodProdt, "MCC", "100.00");
		send(req);

		// An intrabank request goes out as LTR0007 instead of LTR0001. The debtor side is bank A's
		// own CNPJ.
		SPBMessage ltr = next("MQOUTPUT", "LTR0007");
		String numCtrl = field(ltr, SPBFieldDirectory.NumCtrlLTR);
		assertEquals(IF_A, ltr.getDestination().getISPB());
		assertEquals(CNPJ_A, field(ltr, SPBFieldDirectory.CNPJNLiqdantDebtd));
		assertEquals(CNPJ_CRED, field(ltr, SPBFieldDirectory.CNPJNLiqdantCredtd));
		next("MQOUTPUT", "SLC0005");
		next("MQOUTPUT", "SLC0004R1");
		// Exactly three messages go out within 500 ms. Status "1/2/2" means origin 1, type 2,
		// status 2, and no balance row is written.
		assertNull(receive("MQOUTPUT", 500));
		assertEquals("1/2/2", status(numCtrl));
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM SALDOS_BRUTA")).longValue());

		// Confirmation "C" from IF A moves the operation to status 6. Because the origin is 1,
		// nothing is sent to TIVIT.
		SPBMessage conf = ltr0008(IF_A, numCtrl, "C", TODAY);
		send(conf);
		SPBMessage r1 = next("MQOUTPUT", "LTR0008R1");
		assertEquals(conf.getNUOP(), r1.getNUOP());
		assertEquals(IF_A, r1.getDestination().getISPB());
		assertEquals("1/2/6", status(numCtrl));
		assertNull(receive("MQTIVIT", 500));
	}

	@Test
	public void intrabankSlc0530ConfirmedByLtr0008IsReportedToTivitAsSlc0540() throws Exception {
		seed();
		// Creditor and debtor are both IF A, so this TIVIT request is intrabank (2/2/2).
		send(slc0530(IF_A, CNPJ_A, CNPJ_CRED, "ARQ002"));
		SPBMessage ltr = next("MQOUTPUT", "LTR0007");
		String numCtrl = field(ltr, SPBFieldDirectory.NumCtrlLTR);
		next("MQOUTPUT", "SLC0005");
		next("MQTIVIT", "SLC0530R1");
		assertEquals("2/2/2", status(numCtrl));

		send(ltr0008(IF_A, numCtrl, "C", TODAY));
		next("MQOUTPUT", "LTR0008R1");
		// Confirmation is reported to TIVIT as SitSolictcLiquid 6 with reason 1, under the
		// request's NumCtrlSLC.
		SPBMessage slc0540 = next("MQTIVIT", "SLC0540");
		assertEquals(TIVIT, slc0540.getDestination().getISPB());
		assertEquals("S530-1", field(slc0540, SPBFieldDirectory.NumCtrlSLC));
		assertEquals(numCtrl, field(slc0540, SPBFieldDirectory.NumCtrlSILOC));
		assertEquals("6/1", field(slc0540, SPBFieldDirectory.SitSolictcLiquid) + "/" + field(slc0540, SPBFieldDirectory.MtvSitLiquid));
		assertEquals("2/2/6", status(numCtrl));
	}

	@Test
	public void ltr0008RefusalsDivergenceAndNoSlc0540OnceTheRequestsCycleClosed() throws Exception {
		seed();
		// Two intrabank TIVIT operations are inserted directly at status 2. For 902, an SLC0530R1
		// in cycle 19 plus a FECHA_BRUTA event for cycle 19 mark its request's cycle as closed.
		String cols = "INSERT INTO BRUTA_MESTRE (NUM_SEQ_BRUTA_MESTRE, NUM_CTRL_EMISSOR, VAL_VALOR_TOTAL, DAT_MOVTO, "
				+ "NUM_ISPB_CREDOR, NUM_ISPB_DEVEDOR, IND_TIPO_ORIGEM, IND_TIPO_LIQUIDACAO, NUM_CTRL_LTR, "
				+ "NUM_IND_STATUS_LIQ) VALUES (";
		sql(cols + "901, 'S530-9', 80, TRUNC(SYSDATE), '" + IF_A + "', '" + IF_A + "', 2, 2, 'LTR-901', 2)",
			cols + "902, 'S530-8', 90, TRUNC(SYSDATE), '" + IF_A + "', '" + IF_A + "', 2, 2, 'LTR-902', 2)",
			"INSERT INTO MSG_OUT (NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, NUM_SEQ_CICLO, NUM_CTRL_STR)"
				+ " VALUES (1, 'NUOP-902', 'SLC0530R1', 19, 'LTR-902')",
			"INSERT INTO EVENTO_DIA VALUES (3, 2, 19, 'FECHA_BRUTA', SYSTIMESTAMP)");

		// An LTR0008 from IF B, which is not the debtor of LTR-901, is refused with ELTR0025. A
		// DtMovto of yesterday is refused with ELTR0023. Both leave the status at 2.
		send(ltr0008(IF_B, "LTR-901", "C", TODAY));
		assertTrue(next("MQOUTPUT", "LTR0008E").toString().contains("ERROR ROOT_TAG ELTR0025"));
		send(ltr0008(IF_A, "LTR-901", "C", YESTERDAY));
		assertTrue(next("MQOUTPUT", "LTR0008E").toString().contains("ERROR DtMovto ELTR0023"));
		assertEquals("2/2/2", status("LTR-901"));

		// Divergence "D" gives status 3 and an SLC0540 reporting 5 with reason 4.
		send(ltr0008(IF_A, "LTR-901", "D", TODAY));
		next("MQOUTPUT", "LTR0008R1");
		SPBMessage slc0540 = next("MQTIVIT", "SLC0540");
		assertEquals("5/4", field(slc0540, SPBFieldDirectory.SitSolictcLiquid) + "/" + field(slc0540, SPBFieldDirectory.MtvSitLiquid));
		assertEquals("2/2/3", status("LTR-901"));

		// Confirming 902 still sets status 6, but with its cycle closed no SLC0540 goes to TIVIT
		// within 500 ms.
		send(ltr0008(IF_A, "LTR-902", "C", TODAY));
		next("MQOUTPUT", "LTR0008R1");
		assertEquals("2/2/6", status("LTR-902"));
		assertNull(receive("MQTIVIT", 500));
	}

	private static SPBMessage slc0006(String creditor, Date dtMovto) {
		// IF A issues for the given creditor and movement date. It carries one MCC product group
		// of 250.00.
		SPBMessage msg = spb(SPBMessageDirectory.SLC0006, IF_A, ISPB_SILOC);
		ISPBContent root = msg.getContent();
		root.set(SPBFieldDirectory.CodMsg, "SLC0006");
		root.set(SPBFieldDirectory.NumCtrlIF, "IF0006-1");
		root.set(SPBFieldDirectory.ISPBIF, IF_A);
		root.set(SPBFieldDirectory.ISPBIFCredtd, creditor);
		root.set(SPBFieldDirectory.VlrTot, new SPBCurrency("250.00"));
		root.set(SPBFieldDirectory.DtLiquid, TODAY);
		root.set(SPBFieldDirectory.DtMovto, dtMovto);
		group(root, SPBFieldDirectory.Grupo_SLC0006_Prodt, SPBFieldDirectory.CodProdt, "MCC", "250.00");
		return msg;
	}

	/** TIVIT asks bank A to pay the creditor bank, for arranjo 5. */
	private static SPBMessage slc0530(String creditor, String cnpjCred, String cnpjDeb, String nomArq) {
		// The amounts use a decimal comma. The group holds arranjo 5 with no VlrLanc, and its
		// detail control number and payment are set on the returned group.
		SPBMessage msg = spb(SPBMessageDirectory.SLC0530, TIVIT, ISPB_SILOC);
		ISPBContent root = msg.getContent();
		root.set(SPBFieldDirectory.CodMsg, "SLC0530");
		root.set(SPBFieldDirectory.NumCtrlSLC, "S530-1");
		root.set(SPBFieldDirectory.ISPBSLC, ISPB_SILOC);
		root.set(SPBFieldDirectory.CNPJCreddr, CNPJ_CRED);
		root.set(SPBFieldDirectory.ISPBIFDevdr, IF_A);
		root.set(SPBFieldDirectory.ISPBIFCredr, creditor);
		root.set(SPBFieldDirectory.VlrPgtoTot, new SPBCurrency("1500,25"));
		root.set(SPBFieldDirectory.DtPgto, TODAY);
		root.set(SPBFieldDirectory.IndrLiquidDev, "N");
		root.set(SPBFieldDirectory.CNPJCred, cnpjCred);
		root.set(SPBFieldDirectory.CNPJDeb, cnpjDeb);
		root.set(SPBFieldDirectory.DtMovto, TODAY);
		root.set(SPBFieldDirectory.NomArq, nomArq);
		root.set(SPBFieldDirectory.NumCtrlEmis, "EMIS-1");
		ISPBContent g = group(root, SPBFieldDirectory.Grupo_ArrajPgto, SPBFieldDirectory.CodInstitdrArrajPgto, "5", null);
		g.set(SPBFieldDirectory.NumCtrlSLCDet, "DET-1");
		g.set(SPBFieldDirectory.VlrPgto, new SPBCurrency("1500,25"));
		return msg;
	}

	private static SPBMessage ltr0008(String emitter, String numCtrlLTROr, String tpConfDivg, Date dtMovto) {
		// The emitter becomes the source ISPB. numCtrlLTROr picks the stored operation by
		// NUM_CTRL_LTR, and tpConfDivg "C" confirms while "D" diverges.
		SPBMessage msg = spb(SPBMessageDirectory.LTR0008, emitter, ISPB_SILOC);
		ISPBContent root = msg.getContent();
		root.set(SPBFieldDirectory.CodMsg, "LTR0008");
		root.set(SPBFieldDirectory.NumCtrlIF, "IF0008-1");
		root.set(SPBFieldDirectory.NumCtrlLTROr, numCtrlLTROr);
		root.set(SPBFieldDirectory.ISPBLTR, ISPB_SILOC);
		root.set(SPBFieldDirectory.TpConf_Divg, tpConfDivg);
		root.set(SPBFieldDirectory.DtHrIF, new Date());
		root.set(SPBFieldDirectory.DtMovto, dtMovto);
		return msg;
	}

	private static ISPBContent group(ISPBContent root, SPBFieldDirectory group, SPBFieldDirectory code, String value,
			String vlrLanc) {
		// Creates the group, sets its code, sets VlrLanc only when one is given, and attaches the
		// group to root. The group is returned so callers can add more fields.
		ISPBContent g = root.createContent(group);
		g.set(code, value);
		if (vlrLanc != null) {
			g.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(vlrLanc));
		}
		root.addContent(group, g);
		return g;
	}

	/** origin/tipo/status of the operation. */
	private static Object status(String numCtrlLTR) throws Exception {
		// Returns the joined string, for example "2/2/6" for a confirmed TIVIT intrabank
		// operation.
		return value("SELECT IND_TIPO_ORIGEM || '/' || IND_TIPO_LIQUIDACAO || '/' || NUM_IND_STATUS_LIQ"
				+ " FROM BRUTA_MESTRE WHERE NUM_CTRL_LTR = ?", numCtrlLTR);
	}

	/** The next message on the queue, which must be an SPB message of the type. */
	private static SPBMessage next(String queue, String type) throws Exception {
		// If nothing arrives, the failure message also pulls one message from MQDEADLETTER (100 ms
		// wait), so the cause of the missing reply is shown.
		Object got = receive(queue);
		assertNotNull("no " + type + " on " + queue + "; dead letter: " + receive("MQDEADLETTER", 100), got);
		assertTrue("not an SPB message: " + got, got instanceof SPBMessage);
		// The whole message is printed when the type differs, which makes an unexpected reply
		// readable.
		assertEquals(got.toString(), type, ((SPBMessage) got).getMessageType());
		return (SPBMessage) got;
	}

	/**
	 * Reads a top-level field as text. Currency values come back with a decimal point, as in
	 * "250.00".
	 */
	private static String field(SPBMessage msg, SPBFieldDirectory field) {
		return msg.getContent().getAsString(field);
	}
}
