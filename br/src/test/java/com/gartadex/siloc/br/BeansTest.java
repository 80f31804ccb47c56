/*
 * Exercises each business bean through the running container with rows each test inserts itself.
 * participantes, mestre and movto build shared fixtures: a credenciador, its liquidante banks,
 * arrangements, adhesions and gross operations. Assertions compare bean results with the loaded
 * rows or with values read back through JDBC. Since every test starts from empty tables, rows
 * inserted by one test are never seen by another.
 */
package com.gartadex.siloc.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartadex.siloc.ServerTestSupport;
import com.gartadex.siloc.br.adesao.AdesaoHome;
import com.gartadex.siloc.br.adesao.AdesaoRemote;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoAutorizadoDTO;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoHome;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoRemote;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDTO;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreHome;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreRemote;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoDTO;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoHome;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoRemote;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.CredenciadorDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaIFDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDTO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.liquidante.LiquidanteDTO;
import com.gartadex.siloc.br.liquidante.LiquidanteHome;
import com.gartadex.siloc.br.liquidante.LiquidanteRemote;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoDTO;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoHome;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoRemote;
import com.gartadex.siloc.util.enumerators.SilocTipoTransacaoEnum;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;

/**
 * Each bean service through the container, as the processors call it (JNDI name, narrow, create),
 * on rows the test loads; then the rules the processors rest on; then one call over ejbd.
 */
public class BeansTest extends ServerTestSupport {

	/**
	 * Two consecutive days: rows loaded for DIA_SEGUINTE check that lookups and updates keyed by
	 * day stay on their own day.
	 */
	private static final Date DIA = Date.valueOf("2026-03-10");
	private static final Date DIA_SEGUINTE = Date.valueOf("2026-03-11");
	/**
	 * These CNPJs belong to PESSOA_PJ rows 1, 2 and 3 loaded by participantes.
	 */
	private static final String CNPJ_CRED = "11111111000111";
	private static final String CNPJ_B = "22222222000122";
	private static final String CNPJ_C = "33333333000133";

	/**
	 * PJ 1 a credenciador (role row 100) settled by PJ 2 (same group); PJ 3 settled by PJ 2 too
	 * (group unknown); PJ 2 and 3 are IFs. Arrangements 1 (product 7, CCR) and 2 (product 8, CDB),
	 * both authorised to role 100; PJ 1 adhered to products 7 and 8.
	 */
	private static void participantes() throws Exception {
		// LIQUIDANTE 50 has group flag 1 and LIQUIDANTE 51 has NULL, which consultar reads as 0.
		// Role row 101 gives PJ 3 role 2 and has no authorised arrangement, and
		// missingRowsGiveNullOrEmpty relies on that.
		sql("INSERT INTO PESSOA_PJ VALUES (1, '" + CNPJ_CRED + "', 1, NULL, 'CRED A')",
			"INSERT INTO PESSOA_PJ VALUES (2, '" + CNPJ_B + "', 1, DATE '2030-12-31', 'BANCO B')",
			"INSERT INTO PESSOA_PJ VALUES (3, '" + CNPJ_C + "', 2, NULL, 'BANCO C')",
			"INSERT INTO PESSOA_IF VALUES (20, 2, '22222222', 1)",
			"INSERT INTO PESSOA_IF VALUES (30, 3, '33333333', NULL)",
			"INSERT INTO PAPEL VALUES (1, 'Credenciador')",
			"INSERT INTO PAPEL VALUES (2, 'Liquidante')",
			"INSERT INTO PESSOA_PAPEL VALUES (100, 1, 1)",
			"INSERT INTO PESSOA_PAPEL VALUES (101, 3, 2)",
			"INSERT INTO LIQUIDANTE VALUES (50, 1, 2, 1)",
			"INSERT INTO LIQUIDANTE VALUES (51, 3, 2, NULL)",
			"INSERT INTO PRODUTO VALUES (7, 'CCR')",
			"INSERT INTO PRODUTO VALUES (8, 'CDB')",
			"INSERT INTO ARRANJO VALUES (70, 7, 1)",
			"INSERT INTO ARRANJO VALUES (80, 8, 2)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (70, 1, 100, 50)",
			"INSERT INTO ARRANJO_PART_AUT VALUES (80, 1, 100, 51)",
			"INSERT INTO ADESAO VALUES (1, 7)",
			"INSERT INTO ADESAO VALUES (1, 8)");
	}

	/** A gross operation as SLC0004 records it: with the settlement indicator, so with NUM_CTRL_LTR. */
	private static BrutaMestreDTO mestre(String numCtrlLTR) {
		BrutaMestreDTO m = new BrutaMestreDTO();
		// The creditor is ISPB_SILOC and the debtor is 33333333; getOperacao results are checked
		// against these fields.
		m.setIspbEmissor("22222222");
		m.setNuop("22222222202603100000001");
		m.setNumCtrlEmissor("EMIS1");
		m.setNumCtrlSiloc("SILOC1");
		m.setValTotal(new BigDecimal("150.25"));
		m.setDatLiq(DIA);
		m.setDatMovto(DIA);
		m.setIspbCredr(ISPB_SILOC);
		m.setIspbDevd("33333333");
		m.setCnpjNLiqdantCredr(CNPJ_CRED);
		m.setTipoOrigem(1);
		m.setTipoLiquidacao(1);
		// With "S", insert stores numCtrlLTR and the status.
		// brutaRowsWithoutIndicatorOrMestreAreNotFound shows that an empty indicator drops both.
		m.setIndrLiquidDev("S");
		m.setNumCtrlLTR(numCtrlLTR);
		// Starts at status 2 so that the later update to 6 is visible.
		m.setIndStatusLiquidação(2);
		return m;
	}

	private static BrutaMovtoDTO movto(long numSeqMestre, long numSeq, String numCtrlLTR) {
		BrutaMovtoDTO m = new BrutaMovtoDTO();
		m.setNumSeqBrutaMestre(numSeqMestre);
		m.setNumSeq(numSeq);
		m.setCodArranjo(2);
		// Each line gets its own NUM_CTRL_SLC_DET, so two lines of one master can be told apart.
		m.setNumCtrlSLCDet("DET" + numSeq);
		m.setValLiq(new BigDecimal("100.10"));
		m.setNumCtrlLTR(numCtrlLTR);
		m.setIndStatusLiquidação(1);
		return m;
	}

	/** Amounts compared by value: H2 keeps the scale of the literal a row was loaded with. */
	private static void assertValor(String expected, Object actual) {
		// compareTo ignores scale, so "59.5" equals 59.50; assertEquals on BigDecimal would fail
		// on the scale alone.
		assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
	}

	@Test
	public void arranjoAutorizadoListsTheArrangementsOfTheRole() throws Exception {
		participantes();
		ArranjoRemote arranjo = bean(ArranjoHome.JNDI_NAME, ArranjoHome.class);
		// Role 100 is authorised for arrangements 70 and 80. Both rows show liquidante PJ 2,
		// because liquidantes 50 and 51 both point to it.
		List<?> autorizados = arranjo.getArranjoAutorizado(100);
		assertEquals(2, autorizados.size());
		for (Object o : autorizados) {
			ArranjoAutorizadoDTO a = (ArranjoAutorizadoDTO) o;
			boolean primeiro = a.getNumSeq() == 70;
			assertEquals(primeiro ? 1 : 2, a.getCodInstArr());
			assertEquals(primeiro ? 50 : 51, a.getNumSeqLiq());
			assertEquals(2, a.getNumSeqPIFLiq());
		}
		// The argument order matters: arrangement 80 and PJ 1 is authorised, but the arguments
		// swapped are not.
		assertTrue(arranjo.isPJAutorizadaArranjo(80, 1));
		assertFalse(arranjo.isPJAutorizadaArranjo(1, 80));
	}

	@Test
	public void credenciadorIsThePJWithItsCredenciadorRole() throws Exception {
		participantes();
		PessoaPJRemote pessoa = bean(PessoaPJHome.JNDI_NAME, PessoaPJHome.class);
		// PJ 1 has situation 1 and role row 100. CNPJ_C gives null because PJ 3 holds only role 2.
		CredenciadorDTO c = pessoa.getCredenciador(CNPJ_CRED);
		assertEquals(1, c.getNumSeq());
		assertEquals(CNPJ_CRED, c.getCnpj());
		assertEquals(1, c.getCodSituacao());
		assertEquals(100, c.getNumSeqPessoaPapel());
		assertNull(pessoa.getCredenciador(CNPJ_C));
	}

	@Test
	public void brutaMestreInsertThenGetOperacao() throws Exception {
		BrutaMestreRemote bruta = bean(BrutaMestreHome.JNDI_NAME, BrutaMestreHome.class);
		// insert returns the generated key, and getOperacao finds the row by its LTR control
		// number and day.
		long seq = bruta.insert(mestre("LTR1"));
		assertTrue(seq > 0);
		BrutaMestreDTO m = bruta.getOperacao("LTR1", DIA);
		assertEquals(seq, m.getNumSeq());
		assertEquals(ISPB_SILOC, m.getIspbCredr());
		assertEquals("33333333", m.getIspbDevd());
		assertEquals(new BigDecimal("150.25"), m.getValTotal());
		assertEquals(2, m.getIndStatusLiquidação());
		assertEquals("S", m.getIndrLiquidDev());
		assertEquals(DIA, m.getDatLiq());
		assertEquals(CNPJ_CRED, m.getCnpjNLiqdantCredr());
		// The status update is keyed by the sequence number, so the next lookup by LTR number sees
		// 6.
		bruta.updateStatusLiquidacao(6, seq);
		assertEquals(6, bruta.getOperacao("LTR1", DIA).getIndStatusLiquidação());
	}

	/** The transfer and the update of a control number's balance touch only the row of their day. */
	@Test
	public void saldoTransfereValidoAndUpdateChangeOnlyTheirDay() throws Exception {
		// Each day starts with 100 blocked and nothing transferred. Transferring 40.50 moves it
		// from blocked to transferred on DIA only: 100 − 40.50 = 59.5 blocked and 40.5
		// transferred, while DIA_SEGUINTE stays at 100.
		sql("INSERT INTO SALDOS_BRUTA VALUES ('LTR1', 20, DATE '2026-03-10', NULL, 100, 100, 100, 0, 100, 0, 0, 0, 0)",
			"INSERT INTO SALDOS_BRUTA VALUES ('LTR1', 20, DATE '2026-03-11', NULL, 100, 100, 100, 0, 100, 0, 0, 0, 0)");
		SaldoBrutaRemote saldo = bean(SaldoBrutaHome.JNDI_NAME, SaldoBrutaHome.class);
		// The result is the number of rows updated: 1 here, and 0 for the unknown LTR9 below.
		assertEquals(1, saldo.transfereValido(new BigDecimal("40.50"), "LTR1", DIA));
		assertValor("59.5", value("SELECT VAL_SALDO_VAL_BLOQUEADO FROM SALDOS_BRUTA WHERE DAT_MOVTO = ?", DIA));
		assertValor("40.5", value("SELECT VAL_SALDO_VAL_TRANSFERIDO FROM SALDOS_BRUTA WHERE DAT_MOVTO = ?", DIA));
		assertValor("100", value("SELECT VAL_SALDO_VAL_BLOQUEADO FROM SALDOS_BRUTA WHERE DAT_MOVTO = ?", DIA_SEGUINTE));
		assertValor("59.5", saldo.getSaldo("LTR1", DIA).getValSaldoValidoBloqueado());
		assertEquals(0, saldo.transfereValido(BigDecimal.ONE, "LTR9", DIA));

		SaldoBrutaDTO dia = saldo.getSaldo("LTR1", DIA);
		dia.setValDepRecebido(new BigDecimal("130"));
		// update writes the DTO back to the row of its own day; the row of the following day keeps
		// 100.
		saldo.update(dia);
		assertValor("130", value("SELECT VAL_DEP_RECEBIDO FROM SALDOS_BRUTA WHERE DAT_MOVTO = ?", DIA));
		assertValor("100", value("SELECT VAL_DEP_RECEBIDO FROM SALDOS_BRUTA WHERE DAT_MOVTO = ?", DIA_SEGUINTE));
	}

	@Test
	public void brutaMovtoInsertThenGetOperacaoWithItsMestre() throws Exception {
		// The master is inserted first because getOperacao joins each movement to it.
		long seqMestre = ((BrutaMestreRemote) bean(BrutaMestreHome.JNDI_NAME, BrutaMestreHome.class)).insert(mestre("LTR1"));
		BrutaMovtoRemote movto = bean(BrutaMovtoHome.JNDI_NAME, BrutaMovtoHome.class);
		movto.insert(movto(seqMestre, 1, "LTRM1"));
		movto.insert(movto(seqMestre, 2, "LTRM2"));
		BrutaMovtoDTO m = movto.getOperacao("LTRM2", DIA);
		assertEquals(2, m.getNumSeq());
		assertEquals(seqMestre, m.getNumSeqBrutaMestre());
		assertEquals(2, m.getCodArranjo());
		assertEquals("DET2", m.getNumCtrlSLCDet());
		assertEquals(new BigDecimal("100.10"), m.getValLiq());
		assertEquals(1, m.getIndStatusLiquidação());
		assertEquals(ISPB_SILOC, m.getBrutaMenstre().getIspbCredr());
		assertEquals("SILOC1", m.getBrutaMenstre().getNumCtrlSiloc());
		movto.updateStatusLiquidacao(6, 2, seqMestre);
		assertEquals(6, movto.getOperacao("LTRM2", DIA).getIndStatusLiquidação());
		assertEquals(1, movto.getOperacao("LTRM1", DIA).getIndStatusLiquidação());
	}

	/**
	 * Open lines of both layouts on the day, each listed as C under the creditor and as D under the
	 * debtor; a settled line and a line of the next day are left out.
	 */
	@Test
	public void agendaEmAbertoGroupsTheOpenLinesByIspb() throws Exception {
		participantes();
		String linha = "INSERT INTO AGENDA_LIQUIDA_MOVIMENTO VALUES (1, %d, DATE '%s', 20, 1, '22222222', '33333333', 150, "
				+ "'" + CNPJ_C + "', 'BANCO C', 'IDD', '" + CNPJ_B + "', 'BANCO B', 'IDC', NULL, 1, 0, 0, %s)";
		sql("INSERT INTO AGENDA_LIQUIDA_MESTRE VALUES (1, DATE '2026-03-09', 0, 0)",
			String.format(linha, 1, "2026-03-10", "NULL"),
			String.format(linha, 2, "2026-03-10", "DATE '2026-03-10'"),
			String.format(linha, 3, "2026-03-11", "NULL"),
			"INSERT INTO AGENDA_LIQUIDA_SLC_MESTRE VALUES (2, DATE '2026-03-09', 0, 2)",
			"INSERT INTO AGENDA_LIQUIDA_SLC_MOVIMENTO VALUES (2, 1, DATE '2026-03-10', '22222222', '33333333', '"
				+ CNPJ_B + "', '" + CNPJ_C + "', 2, 0, 0, NULL)",
			"INSERT INTO AGENDA_LIQUIDA_SLC_GRUPO VALUES (2, 1, 9, 2, 75.5, NULL, 0)");
		AgendaLiquidacaoRemote agenda = bean(AgendaLiquidacaoHome.JNDI_NAME, AgendaLiquidacaoHome.class);
		Map<?, ?> porIspb = agenda.getAgendaEmAberto(2, 20, DIA);
		assertEquals(new HashSet<Object>(Arrays.asList("22222222", "33333333")), porIspb.keySet());
		for (Object ispb : porIspb.keySet()) {
			List<?> linhas = (List<?>) porIspb.get(ispb);
			assertEquals(2, linhas.size());
			for (Object o : linhas) {
				AgendaLiquidacaoDTO a = (AgendaLiquidacaoDTO) o;
				assertEquals("22222222".equals(ispb) ? "C" : "D", a.getTpDeb_Cred());
				// IdBil tells the layouts apart: 1 is the layout-0 line and 9 the SLC group, and
				// the expected type, product, value, cycle and transaction kind follow from that.
				boolean layout0 = a.getIdBil() == 1;
				assertTrue(layout0 || a.getIdBil() == 9);
				assertEquals(layout0 ? 0 : 1, a.getTipoAgenda());
				assertEquals(layout0 ? "CCR" : "CDB", a.getCodigoProduto());
				assertValor(layout0 ? "150" : "75.5", a.getValor());
				assertEquals(layout0 ? 20 : 1, a.getNumCicloLiquidacao());
				assertEquals(layout0 ? SilocTipoTransacaoEnum.CREDITO : SilocTipoTransacaoEnum.DEBITO, a.getTipoTransacao());
				assertEquals("BANCO B", a.getNomCliCredtd());
				assertEquals(DIA, a.getDatLiquidacao());
			}
		}
		assertEquals(2, agenda.getAgendaFutura(2, 20, DIA).size());
	}

	@Test
	public void liquidanteIsLiquidanteAndConsultar() throws Exception {
		participantes();
		LiquidanteRemote liq = bean(LiquidanteHome.JNDI_NAME, LiquidanteHome.class);
		// The first argument is the settled participant and the second the liquidante: PJ 1 and PJ
		// 3 are both settled by PJ 2, but the reverse is not.
		assertTrue(liq.isLiquidante(CNPJ_CRED, CNPJ_B));
		assertTrue(liq.isLiquidante(CNPJ_C, CNPJ_B));
		assertFalse(liq.isLiquidante(CNPJ_B, CNPJ_CRED));
		LiquidanteDTO filtro = new LiquidanteDTO();
		// Filtering by participant 1 gives only LIQUIDANTE 50, with the same-group flag 1.
		filtro.setIdParticipante(1);
		List<?> doParticipante = liq.consultar(filtro);
		assertEquals(1, doParticipante.size());
		LiquidanteDTO l = (LiquidanteDTO) doParticipante.get(0);
		assertEquals(1, l.getIdParticipante());
		assertEquals(2, l.getIdParticipanteLiq());
		assertEquals(1, l.getMesmoGrupo());
		filtro = new LiquidanteDTO();
		filtro.setIdParticipanteLiq(2);
		List<?> doLiquidante = liq.consultar(filtro);
		assertEquals(2, doLiquidante.size());
		// Filtering by liquidante 2 gives both rows. The assertion expects PJ 3 second, so it
		// depends on the order consultar returns. PJ 3's NULL group flag reads as 0.
		assertEquals(3, ((LiquidanteDTO) doLiquidante.get(1)).getIdParticipante());
		assertEquals(0, ((LiquidanteDTO) doLiquidante.get(1)).getMesmoGrupo());
	}

	@Test
	public void adesaoProdutosPorPJHoldsLongs() throws Exception {
		participantes();
		AdesaoRemote adesao = bean(AdesaoHome.JNDI_NAME, AdesaoHome.class);
		Set<?> produtos = adesao.consultarProdutosPorPJ(1);
		assertEquals(2, produtos.size());
		// The products come back as Long: the Integer 7 does not match, because
		// Integer.equals(Long) is false.
		assertTrue(produtos.contains(7L));
		assertTrue(produtos.contains(8L));
		assertFalse(produtos.contains(7));
	}

	/** A lookup that matches nothing gives null, or an empty list, set or map, never an error. */
	@Test
	public void missingRowsGiveNullOrEmpty() throws Exception {
		participantes();
		ArranjoRemote arranjo = bean(ArranjoHome.JNDI_NAME, ArranjoHome.class);
		// Arrangement code 3 and product code XYZ are not loaded, and role 101 has no
		// authorisation.
		assertNull(arranjo.getArranjo(3));
		assertNull(arranjo.getArranjoPorCodProdt("XYZ"));
		assertTrue(arranjo.getArranjoAutorizado(101).isEmpty());
		PessoaPJRemote pessoa = bean(PessoaPJHome.JNDI_NAME, PessoaPJHome.class);
		assertNull(pessoa.getIF("99999999"));
		assertNull(pessoa.getPJ("99999999000199"));
		assertNull(pessoa.getCredenciador("99999999000199"));
		assertNull(((BrutaMestreRemote) bean(BrutaMestreHome.JNDI_NAME, BrutaMestreHome.class)).getOperacao("LTR9", DIA));
		assertNull(((BrutaMovtoRemote) bean(BrutaMovtoHome.JNDI_NAME, BrutaMovtoHome.class)).getOperacao("LTR9", DIA));
		assertNull(((SaldoBrutaRemote) bean(SaldoBrutaHome.JNDI_NAME, SaldoBrutaHome.class)).getSaldo("LTR9", DIA));
		AgendaLiquidacaoRemote agenda = bean(AgendaLiquidacaoHome.JNDI_NAME, AgendaLiquidacaoHome.class);
		assertTrue(agenda.getAgendaEmAberto(2, 20, DIA).isEmpty());
		// No agenda rows are loaded in this test, so every agenda lookup finds nothing.
		assertNull(agenda.getAgenda(1));
		LiquidanteDTO filtro = new LiquidanteDTO();
		filtro.setIdParticipante(2);
		// PJ 2 is only ever a liquidante, never a settled participant, and it has no adhesion.
		assertTrue(((LiquidanteRemote) bean(LiquidanteHome.JNDI_NAME, LiquidanteHome.class)).consultar(filtro).isEmpty());
		assertTrue(((AdesaoRemote) bean(AdesaoHome.JNDI_NAME, AdesaoHome.class)).consultarProdutosPorPJ(2).isEmpty());
	}

	/**
	 * getArranjo(0) applies no filter, a code or product code picks its arrangement; getIF and getPJ
	 * map their columns (a null IND_SITU_OPER_IF reads 0); a null consultar filter lists all.
	 */
	@Test
	public void filtersAndMappings() throws Exception {
		participantes();
		ArranjoRemote arranjo = bean(ArranjoHome.JNDI_NAME, ArranjoHome.class);
		// With no filter, getArranjo returns one row, which may be either arrangement, so the test
		// accepts 70 or 80.
		assertTrue(Arrays.asList(70L, 80L).contains(arranjo.getArranjo(0).getNumSeq()));
		assertEquals(8, arranjo.getArranjo(2).getNumSeqProdt());
		assertEquals(1, arranjo.getArranjoPorCodProdt("CCR").getCodInstArr());
		PessoaPJRemote pessoa = bean(PessoaPJHome.JNDI_NAME, PessoaPJHome.class);
		PessoaIFDTO b = pessoa.getIF("22222222");
		assertEquals(2, b.getNumSeq());
		assertEquals(20, b.getNumSeqPessoaIF());
		assertEquals(CNPJ_B, b.getCnpj());
		assertEquals(Date.valueOf("2030-12-31"), b.getDatFinalParticipacao());
		assertEquals(1, b.getCodSitD0());
		// PESSOA_IF 30 was loaded with a NULL situation, which reads as 0.
		assertEquals(0, pessoa.getIF("33333333").getCodSitD0());
		assertEquals("BANCO C", pessoa.getPJ(CNPJ_C).getNomeResumidoPJ());
		assertEquals(2, pessoa.getPJ(CNPJ_C).getCodSituacao());
		// A null filter returns both LIQUIDANTE rows.
		assertEquals(2, ((LiquidanteRemote) bean(LiquidanteHome.JNDI_NAME, LiquidanteHome.class)).consultar(null).size());
	}

	/**
	 * Without the settlement indicator the LTR control number and status are not stored, so
	 * getOperacao does not find the operation by it; a movement whose master is missing is not
	 * found either (inner join).
	 */
	@Test
	public void brutaRowsWithoutIndicatorOrMestreAreNotFound() throws Exception {
		BrutaMestreRemote bruta = bean(BrutaMestreHome.JNDI_NAME, BrutaMestreHome.class);
		BrutaMestreDTO semIndicador = mestre("LTR2");
		semIndicador.setIndrLiquidDev("");
		long seq = bruta.insert(semIndicador);
		assertNull(bruta.getOperacao("LTR2", DIA));
		// Reading through JDBC shows that both columns were stored as NULL, not just left out of
		// the lookup.
		assertNull(value("SELECT NUM_CTRL_LTR FROM BRUTA_MESTRE WHERE NUM_SEQ_BRUTA_MESTRE = ?", seq));
		assertNull(value("SELECT NUM_IND_STATUS_LIQ FROM BRUTA_MESTRE WHERE NUM_SEQ_BRUTA_MESTRE = ?", seq));
		// LTR1 is never inserted in this test, and the tables are emptied before each test.
		assertNull(bruta.getOperacao("LTR1", DIA));
		BrutaMovtoRemote movto = bean(BrutaMovtoHome.JNDI_NAME, BrutaMovtoHome.class);
		// No master has this sequence number, so the inner join hides the movement.
		movto.insert(movto(seq + 1000, 1, "LTRM1"));
		assertNull(movto.getOperacao("LTRM1", DIA));
	}

	/** Another JVM's view: the remote protocol ejbd on the configured port, not the in-VM container. */
	@Test
	public void brutaMestreOverEjbd() throws Exception {
		Properties p = new Properties();
		// Uses the client-side context factory over ejbd, on the same default port that
		// ServerTestSupport starts the server with.
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
		p.put(Context.PROVIDER_URL, "ejbd://127.0.0.1:" + System.getProperty("siloc.test.ejbd.port", "4231"));
		Object ref = new InitialContext(p).lookup(BrutaMestreHome.JNDI_NAME);
		BrutaMestreHome home = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
		BrutaMestreRemote bruta = home.create();
		// A handler from the client package shows that the call went over the ejbd protocol, not
		// to the in-VM container.
		assertTrue(Proxy.getInvocationHandler(bruta).getClass().getName().startsWith("org.apache.openejb.client."));
		long seq = bruta.insert(mestre("LTR1"));
		// Exact BigDecimal equality checks that the remote insert reached the database with its
		// scale of 2.
		assertEquals(new BigDecimal("150.25"), value("SELECT VAL_VALOR_TOTAL FROM BRUTA_MESTRE WHERE NUM_SEQ_BRUTA_MESTRE = ?", seq));
		BrutaMestreDTO m = bruta.getOperacao("LTR1", DIA);
		assertEquals(seq, m.getNumSeq());
		assertEquals("33333333", m.getIspbDevd());
		// The same LTR number on the following day is not found, because the lookup filters by
		// day.
		assertNull(bruta.getOperacao("LTR1", DIA_SEGUINTE));
	}
}
