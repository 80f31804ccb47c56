/*
 * Handles one SLC0530 gross settlement request per process call. It unwraps the SPB message from a
 * JMS ObjectMessage, copies its fields into an SLC0530DTO, reads the time grid state, validates
 * parties, arrangements and values, and on success stores a master row plus one movement row per
 * arrangement group. prepare must run first, because it loads the system and client records and
 * obtains the remote beans that every later step uses. Per-message state lives in instance fields
 * that resetVariables clears and that trataGrade and then validate fill, in that order. Accepted
 * requests produce an LTR0001 (interbank, with a new balance row) or an LTR0007 (intrabank), then
 * an SLC0005 and an SLC0530R1 reply; rejected ones get an SLC0530E instead.
 */
package com.gartadex.siloc.ms.bruta.SLC0530;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.ISPBRepetitionIterator;
import cetip.messaging.utils.SPBCurrency;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBErrorDirectory;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.br.adesao.AdesaoHome;
import com.gartadex.siloc.br.adesao.AdesaoRemote;
import com.gartadex.siloc.br.ciclo.CicloDTO;
import com.gartadex.siloc.br.ciclo.CicloDaoFactory;
import com.gartadex.siloc.br.ciclo.ICicloDAO;
import com.gartadex.siloc.br.cliente.ClienteDTO;
import com.gartadex.siloc.br.cliente.ClienteDaoFactory;
import com.gartadex.siloc.br.eventoDia.EventoDiaDTO;
import com.gartadex.siloc.br.eventoDia.EventoDiaDaoFactory;
import com.gartadex.siloc.br.eventoDia.IEventoDiaDAO;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoAutorizadoDTO;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoDTO;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoHome;
import com.gartadex.siloc.br.liquidacao.bruta.arranjo.ArranjoRemote;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDTO;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreHome;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreRemote;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.TipoLiquidacao;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.TipoOrigem;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoDTO;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoHome;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.BrutaMovtoRemote;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.TipoStatusLiquidacaoBruta;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.CredenciadorDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaIFDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDTO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.liquidante.LiquidanteHome;
import com.gartadex.siloc.br.liquidante.LiquidanteRemote;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaMsgErroException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.SLC0530DTO;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlLDLGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class SLC0530MessageProcessor implements MessageProcessor {
	/**
	 * Written to the master record as SubTpAtv and also into the LTR0001, LTR0007 and SLC0005
	 * payloads.
	 */
	private static final String SUB_TP_ATV = "ANTR";
	private static final String DESC_ATV = "ANTR";
	/**
	 * Sent as SitSolictcLiquid in every SLC0530R1 this class builds.
	 */
	private static final String LIQUIDACAO_PENDENTE = "3";
	
	
	private static Tracer tracer = Tracer.getTracer("SilocMS::SLC0530MessageProcessor", SLC0530MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", SLC0530MessageProcessor.class);



	
	/**
	 * The error codes below are attached to fields of the incoming message, or of one of its
	 * Grupo_ArrajPgto repetitions, before geraEnviaSLC0530E builds the error reply from that
	 * message.
	 */
	public static final SPBErrorDirectory ERRO_GENERICO = SPBErrorDirectory.EGEN0001;

	public static final SPBErrorDirectory ERRO_MSG_NAO_IDENTIFICADA = SPBErrorDirectory.ESLC0003;

	public static final SPBErrorDirectory CREDENCIADOR_SEM_ARRANJOS = SPBErrorDirectory.ESLC0004;

	public static final SPBErrorDirectory IF_NAO_CADASTRADA = SPBErrorDirectory.ESLC0005;

	public static final SPBErrorDirectory IF_NAO_CADASTRADA_COMO_LIQUIDANTE = SPBErrorDirectory.ESLC0006;

	public static final SPBErrorDirectory ERRO_ARRANJO_NAO_CADASTRADO = SPBErrorDirectory.ESLC0007;

	public static final SPBErrorDirectory ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT = SPBErrorDirectory.ESLC0008;

	public static final SPBErrorDirectory ERRO_VLR_NAO_INFORMADO = SPBErrorDirectory.ESLC0009;

	public static final SPBErrorDirectory ERRO_DATA_PAGTO_INVALIDA = SPBErrorDirectory.ESLC0010;

	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;

	public static final SPBErrorDirectory ERRO_IF_NAO_AUT_ARRANJO_ADESAO = SPBErrorDirectory.ESLC0012;

	public static final SPBErrorDirectory IF_NAO_CADASTRADA_COMO_LIQUIDANTE_CREDOR = SPBErrorDirectory.ESLC0013;

	public static final SPBErrorDirectory IF_NAO_PARTICIPANTE = SPBErrorDirectory.ESLC0014;

	public static final SPBErrorDirectory CAMPO_OBRIGATORIO = SPBErrorDirectory.ESLC0016;
		
	public static final SPBErrorDirectory ERRO_EXECUTANDO_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;
	
	public static final SPBErrorDirectory ERRO_DATA_HORA_INVALIDA = SPBErrorDirectory.EGEN0001; 

	/**
	 * Selector passed to validarStatusIF: CREDOR checks ifCreditado, and any other value checks
	 * ifDevedor.
	 */
	public static final byte CREDOR = 0;

	public static final byte DEVEDOR = 1;
	
	/**
	 * Loaded only in prepare and never refreshed per message, so the payment date check compares
	 * against the system date as it was when prepare ran.
	 */
	private SistemaDTO sistemaDTO = null;
	
	/**
	 * Also loaded only in prepare; its ISPB is the source party of every outgoing message and the
	 * LTR party in LTR0001 and LTR0007.
	 */
	private ClienteDTO clienteDTO = null;
	
	private IEventoDiaDAO eventoDao = null;
	
	private BrutaMestreRemote brutaMestreRemote;
	
	private BrutaMovtoRemote brutaMovtoRemote;
	
	private SaldoBrutaRemote saldoBrutaRemote;
	
	private ArranjoRemote arranjoRemote;
	
	private PessoaPJRemote pessoaPJRemote;
	
	private AdesaoRemote adesaoRemote;
	
	private LiquidanteRemote liquidanteRemote;
	
	/**
	 * Set by validarCNPJCredenciador during validate and read later in the same validate call for
	 * its situation code.
	 */
	private CredenciadorDTO credenciador;

	/**
	 * Filled by validarISPBIFCredtd; it must be set before validarStatusIF(CREDOR) and the
	 * creditor liquidante check dereference it.
	 */
	PessoaIFDTO ifCreditado;

	/**
	 * Filled by validarISPBIFDevdr; it must be set before validarStatusIF(DEVEDOR), the debtor
	 * liquidante check and the debtor adhesion lookup.
	 */
	PessoaIFDTO ifDevedor;



	/**
	 * Cache of arrangements found by validarCodInstitdrArrajPgto, keyed by arrangement code, so
	 * the group loop in validate can read each arrangement's product and sequence without a second
	 * remote call.
	 */
	private Map<Integer, ArranjoDTO> arranjosValidados = new HashMap<Integer, ArranjoDTO>();

	private Map<Integer, ArranjoAutorizadoDTO> arranjosAutValidados = new HashMap<Integer, ArranjoAutorizadoDTO>();

	/**
	 * True only when trataGrade saw an opening event and no closing event; validate rejects the
	 * message when it is false.
	 */
	boolean gradeValidada = false;
	
	/**
	 * Set when any grid event reports the gross grid as executing, which validate rejects before
	 * the field checks.
	 */
	private boolean executandoGrade = false;
	
	/**
	 * Sequence of the last cycle trataGrade visited, kept only when the grid is open and otherwise
	 * reset to 0. It is passed to every SenderUtil call and stored in the new balance row.
	 */
	int idCiclo = 0;

	/**
	 * Performs the one-time setup before any process call: loads the system and client records and
	 * the day-event DAO, then for each remote bean looks up its home by JNDI name, narrows it as
	 * RMI-IIOP requires, and calls create. Any failure in these steps is rethrown as a
	 * MessageProcessorException built from the original exception's message.
	 */
	public void prepare() throws MessageProcessorException {
		
		try {
			
			this.sistemaDTO = getSistema();
			
			this.clienteDTO = getCliente();
			
			this.eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
			
			InitialContext initialContext = new InitialContext();
			
			Object ref = initialContext.lookup("BrutaMestreSLC");
			
			BrutaMestreHome homeMestre = (BrutaMestreHome) PortableRemoteObject.narrow(ref,
					BrutaMestreHome.class);
			
			this.brutaMestreRemote = homeMestre.create();
			
			ref = initialContext.lookup("BrutaMovtoSLC");
			
			BrutaMovtoHome homeMovto = (BrutaMovtoHome) PortableRemoteObject.narrow(ref,
					BrutaMovtoHome.class);
			
			this.brutaMovtoRemote = homeMovto.create();
			
			ref = initialContext.lookup("SaldoBrutaSLC");
			
			SaldoBrutaHome homeSaldo = (SaldoBrutaHome) PortableRemoteObject.narrow(ref,
					SaldoBrutaHome.class);
			
			this.saldoBrutaRemote = homeSaldo.create(); 
			
			ref = initialContext.lookup("ArranjoSLC");
			
			ArranjoHome homeArranjo = (ArranjoHome) PortableRemoteObject.narrow(ref,
					ArranjoHome.class);
			
			this.arranjoRemote = homeArranjo.create();
			
			ref = initialContext.lookup("PessoaPJSLC");
			
			PessoaPJHome homePJ = (PessoaPJHome) PortableRemoteObject.narrow(ref,
					PessoaPJHome.class);
			
			this.pessoaPJRemote = homePJ.create();
			
			ref = initialContext.lookup("AdesaoBean");
			
			AdesaoHome homeAdesao = (AdesaoHome) PortableRemoteObject.narrow(ref,
					AdesaoHome.class);
			
			this.adesaoRemote = homeAdesao.create();
			
			ref = initialContext.lookup("LiquidanteBean");
			
			LiquidanteHome homeLiquidante = (LiquidanteHome) PortableRemoteObject.narrow(ref,
					LiquidanteHome.class);
			
			this.liquidanteRemote = homeLiquidante.create();

		} catch (Exception e) {
			
			throw new MessageProcessorException(e.getMessage());
		}
		
	}

	/**
	 * Runs the whole flow for one message. Steps that return early (a bad instance or a failed
	 * validation) end without an exception because their replies were already routed elsewhere.
	 * Any other exception is logged and surfaces as a MessageProcessorException, so the caller
	 * sees one exception type.
	 */
	public void process(Message inMsg) throws MessageProcessorException {

		try {

			tracer.debug("SLC0530MessageProcessor.process");

			logger.info(this.getLogKey(), "Inicio do processamento");

			// A message that is not an ObjectMessage holding an SPBMessage has already gone to the
			// dead-letter route, so processing simply stops.
			if (!this.isValidInstanceMessage(inMsg)) {

				return;
			}

			// Clears state left by the previous message on this instance before any lookup
			// repopulates it.
			resetVariables();

			SPBMessage slc0530 = (SPBMessage) ((ObjectMessage) inMsg).getObject();

			ISPBContent rootContent = slc0530.getContent();

			// Parsing happens before any validation, so a malformed amount or date fails here as
			// an exception rather than as an SLC0530E.
			SLC0530DTO slc0530DTO = getValues(rootContent, slc0530.getNUOP());

			// Must run before validate, which reads executandoGrade and gradeValidada, and before
			// the senders, which read idCiclo.
			this.trataGrade(slc0530);

			// A false result means an SLC0530E was already sent, so nothing is stored or
			// forwarded.
			if (!validate(slc0530, rootContent, slc0530DTO)) {

				return;
			}

			logger.info(getLogKey(), "Validação ok, Processando pedidos de liquidação");

			BrutaMestreDTO brutaDTO = getBrutaMestre(slc0530DTO);
			
			brutaDTO.setTxtSubTpAtv(SUB_TP_ATV);
			
			brutaDTO.setTxtDescAtv(DESC_ATV);

			// The generated master key links each movement row to this master.
			long brutaMestreID = brutaMestreRemote.insert(brutaDTO);
			
			// Movement sequence numbers start at 1 and rise by one per arrangement; the
			// pre-increment gives three groups the numbers 1, 2 and 3. Iteration follows HashMap
			// order, not message order.
			long indiceMovimento = 0;

			for (Integer codArranjo : slc0530DTO.getGrupoArrajPagto().keySet()) {

				// Each value is a two-slot array built in getValues: slot 0 holds NumCtrlSLCDet
				// and slot 1 holds the group amount as a BigDecimal.
				Object[] objs = slc0530DTO.getGrupoArrajPagto().get(codArranjo);

				BrutaMovtoDTO brutaMovtoDTO = getBrutaMovto(slc0530DTO,++indiceMovimento , codArranjo, (String) objs[0],
						(BigDecimal) objs[1]);
				
				brutaMovtoDTO.setBrutaMenstre(brutaDTO);
				
				brutaMovtoDTO.setNumSeqBrutaMestre(brutaMestreID);
				
				// Every movement gets the same fixed LTR control number rather than the master's
				// NumCtrlLTR.
				brutaMovtoDTO.setNumCtrlLTR("0000000000000000");

				this.brutaMovtoRemote.insert(brutaMovtoDTO);
			}
			
			SPBMessage ltr = null;

			// getBrutaMestre chose the type from the two ISPBs: different ISPBs mean
			// INTERBANCARIA, which gets an LTR0001 and a new balance row holding the required
			// deposit; equal ISPBs get an LTR0007 and no balance row.
			if(brutaDTO.getTipoLiquidacao() == TipoLiquidacao.INTERBANCARIA){

				ltr = criaLTR0001(brutaDTO);

				SaldoBrutaDTO saldoBrutaDTO = getNovoSaldo(brutaDTO);
				
				this.saldoBrutaRemote.insert(saldoBrutaDTO);
			}
			else{

				ltr = criaLTR0007(brutaDTO);
			}
			
			// Built before any send so that a failure while building it leaves nothing sent.
			SPBMessage slc0005 = criaSLC0005(brutaDTO, slc0530DTO);
			
			// The LTR goes first and the SLC0005 only after it. A failure sending the SLC0005
			// throws a MessageProcessorException from the inner catch; the outer catch handles
			// only SenderException, so it does not intercept that exception.
			try {
				
				SenderUtil.toMM(ltr, this.idCiclo);
				
				try {
					
					SenderUtil.toMM(slc0005, this.idCiclo);
					
				} catch (SenderException e) {
					
					tracer.error("Falha ao enviar a SLC0005 para o MM", e);
					
					throw new MessageProcessorException("Falha ao enviar SLC0005 para o MM");
				}

			} catch (SenderException e) {
				
				tracer.error("Falha ao enviar resposta de LTR0001 ou 7 para o MM", e);
				
				throw new MessageProcessorException("Falha ao enviar LTR0001 ou 7 para o MM");
			}
			
			// The audit update runs only after both sends succeed.
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr, (byte) 1, (byte) 0);
				
			// The reply carries the control number generated for the master record, so the sender
			// can match the reply to the stored settlement.
			SPBMessage slc0530R1 = criaSLC0530R1(slc0530, brutaDTO.getNumCtrlSiloc());
			
			try {
			
				// The reply goes through the toMMTIVIT route, not toMM like the LTR and SLC0005
				// messages.
				SenderUtil.toMMTIVIT(slc0530R1, this.idCiclo);
				
			} catch (SenderException e) {
				
				tracer.error("Falha ao enviar resposta de SLC0530R1 para o MM", e);
				
				throw new MessageProcessorException("Falha ao enviar resposta de SLC0530R1 para o MM");
			}
			
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0530R1, (byte) 1, (byte) 0);

		} catch (Exception e) {

			logger.info(this.getLogKey(), "Houve um erro no processamento da SLC0530.");

			tracer.error(e.getMessage(), e);

			// Keeps an existing MessageProcessorException, including the send-failure ones above,
			// and wraps anything else using only its message text.
			if (e instanceof MessageProcessorException) {

				throw ((MessageProcessorException) e);

			} else {

				throw (new MessageProcessorException(e.getMessage()));
			}
		}

		finally {

			tracer.debug("FIM: SLC0530MessageProcessor.process");
		}
	}

	/**
	 * Resets every field that trataGrade and validate write for a message. sistemaDTO, clienteDTO
	 * and the remote beans from prepare stay as they are.
	 */
	private void resetVariables() {
		
		this.credenciador = null;
		
		this.ifCreditado = null;
		
		this.ifDevedor = null;
		
		this.arranjosValidados = new HashMap<Integer, ArranjoDTO>();
		
		this.arranjosAutValidados = new HashMap<Integer, ArranjoAutorizadoDTO>();
		
		this.idCiclo = 0;
		
		this.gradeValidada = false;
		
		this.executandoGrade = false;
	}

	/**
	 * Reads every cycle returned by consultarCicloPorTipoGradeEStatusCiclo(2, 1) and every day
	 * event of each cycle's grid, then combines the open, closed and executing flags across all of
	 * them. For example, one event that opened the gross grid and none that closed it sets
	 * gradeValidada and keeps idCiclo; an event that also closed it leaves gradeValidada false and
	 * resets idCiclo to 0. With no cycles at all, abriuGrade stays false and the grid counts as
	 * closed.
	 */
	private void trataGrade(SPBMessage message) throws SilocException {

		boolean abriuGrade = false;

		boolean fechouGrade = false;

		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();

		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);

		Iterator<CicloDTO> itCiclo = ciclos.iterator();

		while (itCiclo.hasNext()) {

			CicloDTO cicloAtual = itCiclo.next();

			// This is overwritten on each pass, so with several cycles the sequence of the last
			// one is kept.
			idCiclo = cicloAtual.getSequencial();

			EventoDiaDTO filtro = new EventoDiaDTO();
			
			filtro.setGrade(cicloAtual.getGrade());

			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);

			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();

			EventoDiaDTO evento = null;

			while (itEvento.hasNext()) {

				evento = itEvento.next();

				if (evento.abriuGradeBruta(idCiclo)) {

					abriuGrade = true;
				}

				if (evento.fechouGradeBruta(idCiclo)) {

					fechouGrade = true;
				}
				
				if(evento.executandoGradeBruta(idCiclo)){
					
					this.executandoGrade = true;
				}
			}
		}

		// The cycle is recorded on the audited input message only when the grid is open; otherwise
		// idCiclo returns to 0 for the sends and balance row that follow.
		if (abriuGrade && !fechouGrade) {

			gradeValidada = true;
			
			MessageAuditor.updateInputMessageCiclo(message, idCiclo);			

		} else {

			this.idCiclo = 0;
			
			logger.info(getLogKey(), "Grade nao esta aberta. Validacão abertura grade:" + abriuGrade
					+ " Validação fechamento da grade:" + fechouGrade);
		}
	}

	/**
	 * Runs ordered checks on the header and then on each arrangement group. It returns true when
	 * processing may continue and false once an SLC0530E has been sent. Header failures add an
	 * error to the root content and throw EnviaMsgErroException to skip the remaining checks.
	 * Group failures mark only that repetition, set erroNoGrupo and move to the next group, so
	 * several groups can be flagged in one pass. Any other exception clears enviaE, skips the
	 * error reply and is rethrown.
	 */
	private boolean validate(SPBMessage slc0530, ISPBContent rootContent, SLC0530DTO slc0530DTO) throws Exception {

		boolean enviaE = true;
		
		boolean erroNoGrupo = false;

		try {
			
			// Both PJ records are fetched up front by CNPJ. Either may be null, which the
			// situation checks and the arrangement authorization checks below allow for.
			PessoaPJDTO pjDeb = pessoaPJRemote.getPJ(slc0530DTO.getCnpjDeb());
			
			PessoaPJDTO pjCred = pessoaPJRemote.getPJ(slc0530DTO.getCnpjCred());

			

			logger.info(getLogKey(), "Validando SLC0530: " + slc0530DTO.getCodMsg());

			// Each header check below depends on fields set by earlier ones. The credenciador,
			// ifDevedor and ifCreditado lookups must come before the status, liquidante and
			// situation checks that dereference them.
			if (!"SLC0530".equals(slc0530DTO.getCodMsg())) {

				logger.warn(getLogKey(), "Mensagem não identificada" + slc0530DTO.getCodMsg());

				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_MSG_NAO_IDENTIFICADA);

				throw new EnviaMsgErroException("");
			}
			
			if(this.executandoGrade){
				
				logger.warn(getLogKey(), "Mensagem enviada com fechamento executando");

				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_EXECUTANDO_GRADE_HORARIA);

				throw new EnviaMsgErroException("");				
				
				
			}

			try {
				// A null file name raises NullPointerException on trim, which the catch below
				// turns into the same CAMPO_OBRIGATORIO error as an empty name.
				if ("".equals(slc0530DTO.getNomeArquivo().trim())){              	
					logger.warn(getLogKey(), "Nome do Arquivo vazio! ");

					rootContent.addError(SPBFieldDirectory.NomArq, CAMPO_OBRIGATORIO);

					throw new EnviaMsgErroException("");           	
				}           

			}catch (Exception e) {
				logger.warn(getLogKey(), "Nome do Arquivo nulo.");

				rootContent.addError(SPBFieldDirectory.NomArq, CAMPO_OBRIGATORIO);

				throw new EnviaMsgErroException("");             	               	
			}
			
			try {
				// Same pattern as the file name: both null and blank fail as a missing mandatory
				// field.
				if ("".equals(slc0530DTO.getNumeroControleEmissor().trim())){
					logger.warn(getLogKey(), "Numero Controle Emissor vazio! ");

					rootContent.addError(SPBFieldDirectory.NumCtrlEmis, CAMPO_OBRIGATORIO);

					throw new EnviaMsgErroException("");			
				}           
			}catch (Exception e) {
				logger.warn(getLogKey(), "Numero Controle Emissor nulo.");
				
				rootContent.addError(SPBFieldDirectory.NumCtrlEmis, CAMPO_OBRIGATORIO);

				throw new EnviaMsgErroException("");	                	
			}


			if (!this.validarCNPJCredenciador(slc0530DTO.getCnpjCreddr(), false)) {

				logger.warn(getLogKey(), "CNPJ nao cadastrado ou nao tem papel de credenciador");

				rootContent.addError(SPBFieldDirectory.CNPJCreddr, CREDENCIADOR_SEM_ARRANJOS);

				throw new EnviaMsgErroException("");
			}

			if (!this.validarISPBIFDevdr(slc0530DTO.getIspbDevdr())) {

				logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");

				rootContent.addError(SPBFieldDirectory.ISPBIFDevdr, IF_NAO_CADASTRADA);

				throw new EnviaMsgErroException("");
			}

			if (!this.validarISPBIFCredtd(slc0530DTO.getIspbCredr())) {

				logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");

				rootContent.addError(SPBFieldDirectory.ISPBIFCredr, IF_NAO_CADASTRADA);

				throw new EnviaMsgErroException("");
			}

			if (!this.validarStatusIF(DEVEDOR)) {

				logger.warn(getLogKey(), "Instituicao devedora nao participante");

				rootContent.addError(SPBFieldDirectory.ISPBIFDevdr, IF_NAO_PARTICIPANTE);

				throw new EnviaMsgErroException("");
			}

			if (!this.validarStatusIF(CREDOR)) {

				logger.warn(getLogKey(), "Instituicao credora nao participante");

				rootContent.addError(SPBFieldDirectory.ISPBIFCredr, IF_NAO_PARTICIPANTE);

				throw new EnviaMsgErroException("");
			}


			// The debtor passes if the debtor IF itself holds CNPJDeb, or if the liquidante bean
			// reports that IF as liquidante for CNPJDeb. The creditor check below follows the same
			// rule with CNPJCred.
			if (!(this.ifDevedor.getCnpj().equals(slc0530DTO.getCnpjDeb()))
					&& !liquidanteRemote.isLiquidante(slc0530DTO.getCnpjDeb(), this.ifDevedor.getCnpj())) {

				logger.warn(getLogKey(), "Banco Liquidante não cadastrado para o CNPJDeb informado");

				rootContent.addError(SPBFieldDirectory.ISPBIFDevdr, IF_NAO_CADASTRADA_COMO_LIQUIDANTE);

				throw new EnviaMsgErroException("");
			}

			if (!this.ifCreditado.getCnpj().equals(slc0530DTO.getCnpjCred())
					&& !liquidanteRemote.isLiquidante(slc0530DTO.getCnpjCred(), this.ifCreditado.getCnpj())) {

				logger.warn(getLogKey(), "Banco Liquidante não cadastrado para o CNPJCred informado");

				rootContent.addError(SPBFieldDirectory.ISPBIFCredr, IF_NAO_CADASTRADA_COMO_LIQUIDANTE_CREDOR);

				throw new EnviaMsgErroException("");
			}

			// Zero and negative totals are both rejected; for example 0.00 compares as 0, and the
			// condition treats it as not informed.
			if (slc0530DTO.getVlrPagtoTotal().compareTo(BigDecimal.ZERO) <= 0) {

				logger.warn(getLogKey(), "Valor total da operação inválido");

				rootContent.addError(SPBFieldDirectory.VlrPgtoTot, ERRO_VLR_NAO_INFORMADO);

				throw new EnviaMsgErroException("");
			}
			
			// The payment date must equal the system date loaded in prepare.
			if (!this.sistemaDTO.getDataSistema().equals(slc0530DTO.getDtPagto())) {

				logger.warn(getLogKey(), "Data de pagamento informada divergente");

				rootContent.addError(SPBFieldDirectory.DtPgto, ERRO_DATA_PAGTO_INVALIDA);

				throw new EnviaMsgErroException("");
			}

			// The grid state was computed earlier by trataGrade, but it is checked this late, so
			// earlier field errors are reported first.
			if (!gradeValidada) {

				logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");

				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);

				throw new EnviaMsgErroException("");
			}
			
			// A situation code of 2 on the credenciador, the debtor PJ or the IF found by ISPB is
			// reported as the institution not being registered.
			if (slc0530DTO.getCnpjCreddr() != null && credenciador.getCodSituacao() == 2 ) {

				logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");

				rootContent.addError(SPBFieldDirectory.CNPJCreddr, IF_NAO_CADASTRADA);

				throw new EnviaMsgErroException("");
			}
			
			// The second operand is evaluated only when the first is false, so the ISPB lookup in
			// recuperaPJ runs only when pjDeb is null or has a situation code other than 2.
			if ((pjDeb != null && pjDeb.getCodSituacao() == 2) || recuperaPJ(slc0530DTO.getIspbDevdr()).getCodSituacao() == 2) {

				logger.warn(getLogKey(), "SLC0530: Instituicao debitada nao cadastrada no SILOC: " + (pjDeb == null ? slc0530DTO.getCnpjDeb() : pjDeb.getCnpj()
						+ " NUM_SEQ: " + pjDeb.getNumSeq() + " SIT:" + pjDeb.getCodSituacao()) + " ISPB: " + slc0530DTO.getIspbDevdr());

				rootContent.addError(SPBFieldDirectory.ISPBIFDevdr, IF_NAO_CADASTRADA);

				throw new EnviaMsgErroException("");
			}
			
			if ((pjCred != null && pjCred.getCodSituacao() == 2) || recuperaPJ(slc0530DTO.getIspbCredr()).getCodSituacao() == 2) {

				logger.warn(getLogKey(), "SLC0530: Instituicao creditada nao cadastrada no SILOC: " + (pjCred == null ? slc0530DTO.getCnpjCred() : pjCred.getCnpj()
						+ " NUM_SEQ: " + pjCred.getNumSeq() + " SIT:" + pjCred.getCodSituacao()) + " ISPB: " + slc0530DTO.getIspbCredr());

				rootContent.addError(SPBFieldDirectory.ISPBIFCredr, IF_NAO_CADASTRADA);

				throw new EnviaMsgErroException("");
			}
			
			Set<Integer> produtosAderidosPorPJDev = null;
			
			Set<Integer> produtosAderidosPorPJCred = null;
			
			
			// The products each IF has adhered to, by sequence number. Every group's arrangement
			// product must appear in both sets.
			produtosAderidosPorPJDev = adesaoRemote.consultarProdutosPorPJ(ifDevedor.getNumSeq());
			
			
			produtosAderidosPorPJCred = adesaoRemote.consultarProdutosPorPJ(ifCreditado.getNumSeq());

			ISPBRepetitionIterator itGrpArrajPgto = rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_ArrajPgto);
			
			// This iterates the repetitions of the received content again, because errors must be
			// attached to each repetition itself; the map in the DTO cannot carry them.
			while (itGrpArrajPgto.hasMoreContents()) {
				
				ISPBContent contentGrpArrajPgto = itGrpArrajPgto.getNextContent();

				Integer codArranjo = contentGrpArrajPgto.getAsInt(SPBFieldDirectory.CodInstitdrArrajPgto);
			
				if (!this.validarCodInstitdrArrajPgto(codArranjo)) {

					logger.warn(getLogKey(), "Arranjo nao cadastrado no SILOC");

					erroNoGrupo = true;
					
					contentGrpArrajPgto.addError(SPBFieldDirectory.CodInstitdrArrajPgto,
							ERRO_ARRANJO_NAO_CADASTRADO);
					
					continue;
				}
				
				// The lookup is present because validarCodInstitdrArrajPgto has just stored this
				// code on success.
				ArranjoDTO arranjo = arranjosValidados.get(codArranjo);
				
				// Missing adhesion on either side stops validation at the first such group with a
				// root-level error, unlike the per-group errors around it.
				if(!produtosAderidosPorPJDev.contains(arranjo.getNumSeqProdt())){

					logger.warn(getLogKey(), "A IF devedora não tem adesao ao produto do arranjo daquela linha");

					rootContent.addError(SPBFieldDirectory.ISPBIFDevdr,
							ERRO_IF_NAO_AUT_ARRANJO_ADESAO);

					throw new EnviaMsgErroException("");
				}
				
				if(!produtosAderidosPorPJCred.contains(arranjo.getNumSeqProdt())){

					logger.warn(getLogKey(), "A IF credora não tem adesao ao produto do arranjo daquela linha");

					rootContent.addError(SPBFieldDirectory.ISPBIFCredr,
							ERRO_IF_NAO_AUT_ARRANJO_ADESAO);

					throw new EnviaMsgErroException("");
				}
				
				// A null PJ fails the authorization check without a remote call.
				if(pjDeb == null || !validarPJCadastraodoArranjo(arranjo.getNumSeq(), pjDeb.getNumSeq())){
					
					logger.warn(getLogKey(),
							"Não existe relacionamento cadastrado para o arranjo informado debitado");

					erroNoGrupo = true;

					contentGrpArrajPgto.addError(SPBFieldDirectory.CodInstitdrArrajPgto,
							ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT);
	
					continue;
				}
				
				if(pjCred == null || !validarPJCadastraodoArranjo(arranjo.getNumSeq(), pjCred.getNumSeq())){
					
					logger.warn(getLogKey(),
							"Não existe relacionamento cadastrado para o arranjo informado creditado");

					erroNoGrupo = true;

					contentGrpArrajPgto.addError(SPBFieldDirectory.CodInstitdrArrajPgto,
							ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT);


					continue;
				}
				
			}

			if (slc0530DTO != null && slc0530DTO.getNumCtrlSLC() != null) {

				logger.info(getLogKey(), "Mensagem SLC0530 validada com sucesso - NumCtrlSLC: "
						+ slc0530DTO.getNumCtrlSLC() + " CNPJDEB: " + slc0530DTO.getCnpjDeb() + " CNPJCRED: "
						+ slc0530DTO.getCnpjCreddr() + " NUOP: " + slc0530DTO.getNuop());
			}

		}catch(EnviaMsgErroException e){
			
			 logger.warn(getLogKey(), "A validação gerou erros.");
			 
			 return true;
		}
		catch (Exception e) {
			
			enviaE = false;

			e.printStackTrace();

			System.out.println(e.getMessage());

			throw (e);
		} finally {

			// This covers both an early rejection and a loop that finished with errors in its
			// groups: the SLC0530E is sent once, and false replaces whatever the try or catch
			// would have returned. When enviaE is false the block does nothing and the pending
			// exception continues.
			if (enviaE && (slc0530.hasErrors() || erroNoGrupo  )) {

				geraEnviaSLC0530E(slc0530);

				return false;
			}
		}

		return true;
	}
	
	/**
	 * Builds the balance row for an interbank settlement: movement date and LTR control number
	 * come from the master, the required deposit equals the master total, and the cycle is the one
	 * found by trataGrade.
	 */
	private SaldoBrutaDTO getNovoSaldo(BrutaMestreDTO brutaMestreDTO){

		SaldoBrutaDTO saldoBrutaDTO = new SaldoBrutaDTO();

		saldoBrutaDTO.setDatMovto(brutaMestreDTO.getDatMovto());

		saldoBrutaDTO.setNumSeqCiclo(idCiclo);

		saldoBrutaDTO.setNumCtrlLTR(brutaMestreDTO.getNumCtrlLTR());

		saldoBrutaDTO.setValDepRequerido(brutaMestreDTO.getValTotal());
		
		return saldoBrutaDTO;
	}

	/**
	 * Stores the IF found by ISPB as a side effect, for later checks in validate, and reports
	 * whether one exists.
	 */
	private boolean validarISPBIFCredtd(String ispbIFCredtd) throws Exception {

		this.ifCreditado = pessoaPJRemote.getIF(ispbIFCredtd);

		return (ifCreditado != null);
	}

	private boolean validarISPBIFDevdr(String ispbIFDebtd) throws Exception {

		this.ifDevedor = pessoaPJRemote.getIF(ispbIFDebtd);

		return (ifDevedor != null);
	}

	/**
	 * Codes 1, 3, 4 and 5 in codSitD0 count as participating; any other code, such as 2, fails.
	 * The chosen IF must already be set, because a null one would throw here.
	 */
	private boolean validarStatusIF(byte credorOuDevedor) {

		boolean partipanteAtivo = true;

		PessoaIFDTO ifdto = null;

		if (credorOuDevedor == CREDOR) {

			ifdto = ifCreditado;

		} else {

			ifdto = ifDevedor;
		}

		if (ifdto.getCodSitD0() == 1
				|| ifdto.getCodSitD0() == 4
				|| ifdto.getCodSitD0() == 3
				|| ifdto.getCodSitD0() == 5) {

			partipanteAtivo = true;

		} else {

			partipanteAtivo = false;
		}

		return partipanteAtivo;
	}

	public void release() {

	}

	/**
	 * Rejects inputs that cannot be processed by routing them to the dead-letter destination and
	 * returning false, so process ends without an exception.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {

		if (!(inMsg instanceof ObjectMessage)) {

			SenderUtil.toDeadLetter("Invalid message format");

			tracer.debug("Invalid message format");

			logger.warn("00009");

			return false;
		}

		Object obj = ((ObjectMessage) inMsg).getObject();

		if (!(obj instanceof SPBMessage)) {

			SenderUtil.toDeadLetter("Invalid message content");

			tracer.debug("Invalid message content");

			logger.warn("00009");

			return false;
		}

		return true;
	}

	/**
	 * The buscaArranjosAut flag is not read. The result depends only on a non-empty CNPJ and a
	 * credenciador record, and that record is stored for the later situation check.
	 */
	private boolean validarCNPJCredenciador(String cnpj, boolean buscaArranjosAut) throws Exception {

		if (!validarCNPJ(cnpj)) {

			return false;
		}

		credenciador = this.pessoaPJRemote.getCredenciador(cnpj);

		if (credenciador == null) {

			return false;
		}

		return true;
	}

	private boolean validarCNPJ(String cnpj) {

		if (cnpj == null || cnpj.length() == 0) {

			return false;
		}

		return true;
	}

	/**
	 * Fixed key passed as the first argument to every logger.info and logger.warn call in this
	 * class.
	 */
	public String getLogKey() {

		return "07201";
	}

	/**
	 * A found arrangement is cached in arranjosValidados, which the group loop in validate reads
	 * straight after a true result.
	 */
	private boolean validarCodInstitdrArrajPgto(int codArranjo) throws Exception {

		ArranjoDTO arranjo = arranjoRemote.getArranjo(codArranjo);

		if (arranjo != null) {

			arranjosValidados.put(codArranjo, arranjo);

			return true;
		}

		return false;
	}

	/**
	 * Asks the arrangement bean whether the PJ with this sequence is authorized on the
	 * arrangement; validate calls it once for the debtor PJ and once for the creditor PJ.
	 */
	private boolean validarPJCadastraodoArranjo(long numSeqArranjo, long numSeqPj) throws Exception {

		return this.arranjoRemote.isPJAutorizadaArranjo(numSeqArranjo, numSeqPj);
	}

	/**
	 * Copies header fields and each Grupo_ArrajPgto repetition into a DTO without validating them;
	 * validate checks them later.
	 */
	private SLC0530DTO getValues(ISPBContent rootContent, String nuop) throws Exception {

		SLC0530DTO slc0530dto = new SLC0530DTO();

		slc0530dto.setNuop(nuop);

		slc0530dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));

		slc0530dto.setNumCtrlSLC(rootContent.getAsString(SPBFieldDirectory.NumCtrlSLC));

		slc0530dto.setIspbSLC(rootContent.getAsString(SPBFieldDirectory.ISPBSLC));

		slc0530dto.setCnpjCreddr(rootContent.getAsString(SPBFieldDirectory.CNPJCreddr));

		slc0530dto.setIspbDevdr(rootContent.getAsString(SPBFieldDirectory.ISPBIFDevdr));

		slc0530dto.setIspbCredr(rootContent.getAsString(SPBFieldDirectory.ISPBIFCredr));


		// Decimal commas become dots before BigDecimal parsing, so "1500,75" becomes "1500.75" and
		// parses as 1500.75. A null or non-numeric value throws, and process reports it as a
		// processing failure.
		String strValor = rootContent.getAsString(SPBFieldDirectory.VlrPgtoTot).replaceAll(",", "\\.");

		slc0530dto.setVlrPagtoTotal(new BigDecimal(strValor));

		slc0530dto.setDtPagto(rootContent.getAsDate(SPBFieldDirectory.DtPgto));

		slc0530dto.setIndrLiquidDev(rootContent.getAsString(SPBFieldDirectory.IndrLiquidDev));

		slc0530dto.setCnpjCred(rootContent.getAsString(SPBFieldDirectory.CNPJCred));

		slc0530dto.setCnpjDeb(rootContent.getAsString(SPBFieldDirectory.CNPJDeb));

		slc0530dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		slc0530dto.setNomeArquivo(rootContent.getAsString(SPBFieldDirectory.NomArq));
		
		slc0530dto.setNumeroControleEmissor(rootContent.getAsString(SPBFieldDirectory.NumCtrlEmis));

		// Keyed by arrangement code, so a code repeated across groups keeps only the values of the
		// last such group.
		HashMap<Integer, Object[]> arranjos = new HashMap<Integer, Object[]>();

		ISPBRepetitionIterator itGrpArrajPgto = rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_ArrajPgto);

		while (itGrpArrajPgto.hasMoreContents()) {

			ISPBContent contentGrpArrajPgto = itGrpArrajPgto.getNextContent();

			Object[] objs = new Object[2];

			objs[0] = contentGrpArrajPgto.getAsString(SPBFieldDirectory.NumCtrlSLCDet);


			strValor = contentGrpArrajPgto.getAsString(SPBFieldDirectory.VlrPgto).replaceAll(",", "\\.");

			objs[1] = new BigDecimal(strValor);

			arranjos.put(contentGrpArrajPgto.getAsInt(SPBFieldDirectory.CodInstitdrArrajPgto), objs);
		}

		slc0530dto.setGrupoArrajPagto(arranjos);

		return slc0530dto;
	}

	/**
	 * Builds the master record from the request. The debtor ISPB serves as both issuer and debtor,
	 * and the settlement type and initial status come from comparing the two ISPBs.
	 */
	private BrutaMestreDTO getBrutaMestre(SLC0530DTO slc0530DTO) throws Exception {

		BrutaMestreDTO brutaDTO = new BrutaMestreDTO();

		brutaDTO.setDatProc(new Timestamp((new Date()).getTime()));

		brutaDTO.setIspbEmissor(slc0530DTO.getIspbDevdr());

		brutaDTO.setNuop(slc0530DTO.getNuop());

		brutaDTO.setNumCtrlEmissor(slc0530DTO.getNumCtrlSLC());

		brutaDTO.setValTotal(slc0530DTO.getVlrPagtoTotal());

		brutaDTO.setIspbCredr(slc0530DTO.getIspbCredr());

		brutaDTO.setIspbDevd(slc0530DTO.getIspbDevdr());

		brutaDTO.setCnpjNLiqdantDevd(slc0530DTO.getCnpjDeb());

		brutaDTO.setCnpjNLiqdantCredr(slc0530DTO.getCnpjCred());

		// Both dates are converted to java.sql.Date through their epoch milliseconds, keeping the
		// instant that parsing produced.
		brutaDTO.setDatLiq(new java.sql.Date(slc0530DTO.getDtPagto().getTime()));

		brutaDTO.setDatMovto(new java.sql.Date(slc0530DTO.getDtMovto().getTime()));

		brutaDTO.setTipoOrigem(TipoOrigem.TIVIT);

		if (slc0530DTO.getIspbCredr().equals(slc0530DTO.getIspbDevdr())) {

			brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTRABANCARIA);
			
			brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO);
		} else {
			
			brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTERBANCARIA);
			
			brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO);
		}

		// One freshly generated number serves as both the SILOC control number and the LTR control
		// number, so the LTR message, the balance row and the R1 reply all carry the same value.
		brutaDTO.setNumCtrlSiloc(NumCtrlLDLGenerator.getNewCtrlNumber());

		brutaDTO.setNumCtrlLTR(brutaDTO.getNumCtrlSiloc());
		
		brutaDTO.setIndrLiquidDev(slc0530DTO.getIndrLiquidDev());
		
		brutaDTO.setNomeArquivo(slc0530DTO.getNomeArquivo());
		
		brutaDTO.setNumeroControleEmissor(slc0530DTO.getNumeroControleEmissor());		

		return brutaDTO;
	}

	/**
	 * Holds only the per-arrangement values; process links each movement to its master afterwards.
	 */
	private BrutaMovtoDTO getBrutaMovto(SLC0530DTO slc0530DTO, long indice, int codArranjo, String numCtrlSlcDet,
			BigDecimal vlr) {

		BrutaMovtoDTO brutaMovtoDTO = new BrutaMovtoDTO();

		brutaMovtoDTO.setNumSeq(indice);

		brutaMovtoDTO.setCodArranjo(codArranjo);

		brutaMovtoDTO.setValLiq(vlr);

		brutaMovtoDTO.setNumCtrlSLCDet(numCtrlSlcDet);

		return brutaMovtoDTO;
	}

	/**
	 * Builds the interbank transfer order: the debtor IF is debited and the SILOC client ISPB is
	 * credited, and Hist carries the creditor CNPJ. Each builder creates and initializes its own
	 * factory for the CIPLOC domain and draws a new NUOP.
	 */
	private SPBMessage criaLTR0001(BrutaMestreDTO brutaDTO) throws Exception {
		
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);

		spbMsgFactory.init();

		SPBMessage msgLTR0001 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0001);

		msgLTR0001.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));

		msgLTR0001.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));

		msgLTR0001.setDestination(new SPBParty(brutaDTO.getIspbDevd()));

		ISPBContent rootContent = msgLTR0001.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, "LTR0001");

		rootContent.set(SPBFieldDirectory.NumCtrlLTR, brutaDTO.getNumCtrlLTR());

		rootContent.set(SPBFieldDirectory.ISPBLTR, clienteDTO.getCodigoIspbCipSiloc());

		rootContent.set(SPBFieldDirectory.ISPBIFDebtd, brutaDTO.getIspbDevd());

		rootContent.set(SPBFieldDirectory.ISPBIFCredtd, clienteDTO.getCodigoIspbCipSiloc());

		rootContent.set(SPBFieldDirectory.CNPJNLiqdant, brutaDTO.getCnpjNLiqdantDevd());

		// The amount is rounded to two decimals with HALF_DOWN, so 10.005 becomes 10.00 and
		// 10.0051 becomes 10.01.
		rootContent.set(SPBFieldDirectory.VlrLanc,
				new SPBCurrency(String.valueOf(brutaDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));

		rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);

		rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);

		rootContent.set(SPBFieldDirectory.Hist, brutaDTO.getCnpjNLiqdantCredr());

		rootContent.set(SPBFieldDirectory.DtMovto, brutaDTO.getDatMovto());

		msgLTR0001.setContent(rootContent);
		
		return msgLTR0001;
	}
	
	/**
	 * Fetches both PJs by CNPJ a second time to fill the short client names, then builds a debit
	 * notice addressed to the debtor IF. Its DtHrSLC is the formatted current time.
	 */
	private SPBMessage criaSLC0005(BrutaMestreDTO brutaDTO, SLC0530DTO slc0530dto) throws Exception {
		
		PessoaPJDTO pjDeb = pessoaPJRemote.getPJ(slc0530dto.getCnpjDeb());
		
		PessoaPJDTO pjCred = pessoaPJRemote.getPJ(slc0530dto.getCnpjCred());
		
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);

		spbMsgFactory.init();

		SPBMessage msgSLC0005 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0005);

		msgSLC0005.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));

		msgSLC0005.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));

		msgSLC0005.setDestination(new SPBParty(brutaDTO.getIspbDevd()));

		ISPBContent rootContent = msgSLC0005.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0005");
		
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, slc0530dto.getNumCtrlSLC());
		
		rootContent.set(SPBFieldDirectory.TpDeb_Cred, "D");
		
		rootContent.set(SPBFieldDirectory.ISPBIF, brutaDTO.getIspbDevd());
		
		rootContent.set(SPBFieldDirectory.NumCtrlLTROr, brutaDTO.getNumCtrlLTR());
		
		rootContent.set(SPBFieldDirectory.ISPBIFDebtd, brutaDTO.getIspbDevd());

		rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, brutaDTO.getCnpjNLiqdantDevd());
		
		rootContent.set(SPBFieldDirectory.NomCliDebtd, pjDeb.getNomeResumidoPJ());
		
		rootContent.set(SPBFieldDirectory.ISPBIFCredtd, brutaDTO.getIspbCredr());

		rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, brutaDTO.getCnpjNLiqdantCredr());
		
		rootContent.set(SPBFieldDirectory.NomCliCredtd, pjCred.getNomeResumidoPJ());

		rootContent.set(SPBFieldDirectory.VlrLanc,
				new SPBCurrency(String.valueOf(brutaDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));

		rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);

		rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);

		rootContent.set(SPBFieldDirectory.IndrDevLiquid, slc0530dto.getIndrLiquidDev());
		
		rootContent.set(SPBFieldDirectory.NomArqSLC, brutaDTO.getNomeArquivo());
		
		rootContent.set(SPBFieldDirectory.NumCtrlEmissorArq, brutaDTO.getNumeroControleEmissor());
		
		rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSit.format(new Date()));
		
		rootContent.set(SPBFieldDirectory.DtMovto, brutaDTO.getDatMovto());

		msgSLC0005.setContent(rootContent);
		
		return msgSLC0005;
	}
	
	/**
	 * Builds the intrabank confirmation addressed to the debtor IF, with IndrConfc set to "S" and
	 * the same rounded amount as the LTR0001.
	 */
	private SPBMessage criaLTR0007(BrutaMestreDTO brutaMestreDTO) throws Exception{
		
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);

		spbMsgFactory.init();

		SPBMessage msgLTR0007 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0007);

		msgLTR0007.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));

		msgLTR0007.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));

		msgLTR0007.setDestination(new SPBParty(brutaMestreDTO.getIspbDevd()));

		ISPBContent rootContent = msgLTR0007.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, "LTR0007");

		rootContent.set(SPBFieldDirectory.NumCtrlLTR, brutaMestreDTO.getNumCtrlLTR());

		rootContent.set(SPBFieldDirectory.ISPBLTR, clienteDTO.getCodigoIspbCipSiloc());

		rootContent.set(SPBFieldDirectory.ISPBIF, brutaMestreDTO.getIspbDevd());

		rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, brutaMestreDTO.getCnpjNLiqdantDevd());
		
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, brutaMestreDTO.getCnpjNLiqdantCredr());

		rootContent.set(SPBFieldDirectory.VlrLanc,
				new SPBCurrency(String.valueOf(brutaMestreDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));

		rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);

		rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);

		rootContent.set(SPBFieldDirectory.IndrConfc, "S");

		rootContent.set(SPBFieldDirectory.DtMovto, brutaMestreDTO.getDatMovto());

		msgLTR0007.setContent(rootContent);
		
		return msgLTR0007;
	}
	
	/**
	 * Builds the acceptance reply. It reuses the request's NUOP as its message ID and takes its
	 * destination from the request's IdentdEmissor field. It echoes NumCtrlSLC and ISPBSLC and
	 * adds the new SILOC control number.
	 */
	private SPBMessage criaSLC0530R1(SPBMessage SLC0530, String numCtrlSiloc) throws Exception {
		
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);

		spbMsgFactory.init();

		SPBMessage SLC0530R1 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0530R1);
		
		ISPBContent rootContentSLC0530 = SLC0530.getContent();
		
		String identdEmissor = rootContentSLC0530.getAsString(SPBFieldDirectory.IdentdEmissor);

		SLC0530R1.setMessageID(new SPBMessageID(SLC0530.getNUOP(), domain.toString(), domain));

		SLC0530R1.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		SLC0530R1.setDestination(new SPBParty(identdEmissor));

		
		ISPBContent rootContent = SLC0530R1.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0530R1");

		rootContent.set(SPBFieldDirectory.NumCtrlSLC, rootContentSLC0530.getAsString(SPBFieldDirectory.NumCtrlSLC));

		rootContent.set(SPBFieldDirectory.ISPBSLC, rootContentSLC0530.getAsString(SPBFieldDirectory.ISPBSLC));
		
		rootContent.set(SPBFieldDirectory.NumCtrlSILOC, numCtrlSiloc);
		
		rootContent.set(SPBFieldDirectory.SitSolictcLiquid, LIQUIDACAO_PENDENTE);
		
		rootContent.set(SPBFieldDirectory.IndrSolictcActo, "S");
		

		rootContent.set(SPBFieldDirectory.DataHrMovto, MessageFormat.FORMATO_DtHrSit.format(new Date()));

		SLC0530R1.setContent(rootContent);
		
		return SLC0530R1;
	
	}

	private ClienteDTO getCliente() throws SilocException{
		
		return ClienteDaoFactory.getClienteDAO().consultar();		
	}
	
	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException{
		
		return SistemaDaoFactory.getSistemaDAO().consultar();				
	}
	/**
	 * Sends the error form of the received message, carrying whatever errors validate attached,
	 * over the TIVIT route. Unlike the other sends, this one passes no cycle.
	 */
	private void geraEnviaSLC0530E(SPBMessage spb) throws Exception {
		logger.info(getLogKey(), "Vai enviar SLC0530E");
		
		SenderUtil.toMMTIVIT((SPBMessage) spb.createErrorMessage());
		logger.info(getLogKey(), "Enviado SLC0530E");
	}
	
	/**
	 * A lookup failure is logged and rethrown to the caller.
	 */
	private PessoaPJDTO recuperaPJ(String ispb) throws Exception {
		PessoaPJDTO pj = null;
		try {
			// Looks the PJ up by ISPB through the IF lookup; validate reads only its situation
			// code.
			pj = this.pessoaPJRemote.getIF(ispb);
		} catch (Exception e) {
			logger.info(getLogKey(), "Erro tentando recuperar PJ de ISPB: " + ispb);
			throw e;
		}

		return pj;
	}	
}
