/*
 * Processes an incoming LTR0008 settlement confirmation or divergence received over JMS. It checks
 * the JMS payload and works out the current cycle from open cycles and day events. It then
 * validates the issuer, movement date, ISPBLTR and schedule, and finds the gross operation by its
 * original LTR control number to mark it settled or rejected. prepare must run before process,
 * because it loads the system and client records, the day-event DAO and the remote BrutaMestre
 * bean that process and the message builders use. Per-message state lives in instance fields that
 * each process call overwrites, so calls on one instance must not overlap. Any error produces the
 * library-built error reply; otherwise LTR0008R1 is sent, plus an SLC0540 status notice for some
 * operations.
 */
package com.gartadex.siloc.ms.bruta.LTR0008;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBErrorDirectory;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.br.ciclo.CicloDTO;
import com.gartadex.siloc.br.ciclo.CicloDaoFactory;
import com.gartadex.siloc.br.ciclo.ICicloDAO;
import com.gartadex.siloc.br.cliente.ClienteDTO;
import com.gartadex.siloc.br.cliente.ClienteDaoFactory;
import com.gartadex.siloc.br.eventoDia.EventoDiaDTO;
import com.gartadex.siloc.br.eventoDia.EventoDiaDaoFactory;
import com.gartadex.siloc.br.eventoDia.IEventoDiaDAO;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreDTO;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreHome;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreRemote;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.TipoLiquidacao;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.TipoOrigem;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.TipoStatusLiquidacaoBruta;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.IPessoaPJDao;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDaoFactory;
import com.gartadex.siloc.br.msgout.MsgOutDTO;
import com.gartadex.siloc.br.msgout.MsgOutDaoFactory;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaMsgErroException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.LTRDTO;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class LTR0008MessageProcessor implements MessageProcessor {

	private static Tracer tracer = Tracer.getTracer("SilocMS::LTR0008MessageProcessor", LTR0008MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", LTR0008MessageProcessor.class);

	/**
	 * Error codes attached to fields of the incoming message; adding any of them makes hasErrors
	 * true, which switches the reply from LTR0008R1 to the error message.
	 */
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO = SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_IF_NAO_CADASTRADA = SPBErrorDirectory.ELTR0011;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ELTR0023;
	public static final SPBErrorDirectory ERRO_IFEMISSOR_DIFERE_ISPBIF = SPBErrorDirectory.ELTR0025;
	public static final SPBErrorDirectory ERRO_NENHUMA_OPERACAO_CORRESPONDENTE = SPBErrorDirectory.ELTR0028;
	public static final SPBErrorDirectory ERRO_MSG_INCOMPATIVEL = SPBErrorDirectory.ELTR0033;

	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.EGEN0300;
	public static final SPBErrorDirectory ERRO_EXECUTANDO_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;

	/**
	 * Loaded once in prepare and reused by every process call: sistemaDTO supplies the expected
	 * movement date, clienteDTO the ISPB used for validation and as the source of outgoing
	 * messages.
	 */
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private IEventoDiaDAO eventoDao = null;
	private BrutaMestreRemote brutaMestreRemote;
	/**
	 * Schedule flags filled by trataGrade from day events; fechouGradeSLC0530 is filled in process
	 * and decides whether SLC0540 is suppressed.
	 */
	private boolean abriuGrade = false;
	private boolean fechouGrade = false;
	private boolean executandoGrade = false;
	private boolean fechouGradeSLC0530 = false;
	private boolean gradeValidada = false;
	/**
	 * Sequential of the last cycle trataGrade iterated, or 0 when no cycle matched; every outgoing
	 * message and the input audit are tagged with it.
	 */
	private int idCiclo = 0;

	/**
	 * Any failure here, including the JNDI lookup, is rethrown as MessageProcessorException
	 * carrying only the original message text.
	 */
	public void prepare() throws MessageProcessorException {

		try {
			sistemaDTO = getSistema();
			clienteDTO = getCliente();
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();

			// Preparando o remoto para o compensacao
			InitialContext initialContext = new InitialContext();
			Object ref = initialContext.lookup("BrutaMestreSLC");
			// The looked-up reference is narrowed before casting because a remote home obtained
			// through JNDI may be a stub that a plain cast does not accept.
			BrutaMestreHome homeMovto = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
			brutaMestreRemote = homeMovto.create();

		} catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}

	public void process(javax.jms.Message inMsg) throws MessageProcessorException {

		try {

			tracer.debug("LTR0008MessageProcessor.process");
			logger.info(getLogKey(), "Inicio do processamento");

			// Starts true and is cleared only for a confirmed settlement whose SLC0530 cycle
			// already has a closed gross schedule.
			boolean enviaSLC0540 = true;

			// Non-object or non-SPB messages are sent to the dead letter queue and the method
			// returns normally, so no exception reaches the caller.
			if (!this.isValidInstanceMessage(inMsg)) {
				return;
			}

			// idCiclo, gradeValidada and fechouGradeSLC0530 are reset here; abriuGrade and
			// fechouGrade are reset in trataGrade, while executandoGrade is never set back to
			// false and keeps a true value from an earlier message handled by this instance.
			resetVariables();

			// Convertendo a mensagem - - - - - - - - - - - - - - - - - -
			SPBMessage ltr0008 = (SPBMessage) ((ObjectMessage) inMsg).getObject();
			ISPBContent rootContent = ltr0008.getContent();

			// Fields are read before validation, so absent fields reach the checks as null values
			// in the DTO.
			LTRDTO ltr0008dto = getValues(rootContent, ltr0008.getNUOP());

			// Must run before validate, which reads gradeValidada; if the cycle lookup throws, the
			// whole message fails through the outer catch.
			trataGrade(ltr0008);

			// Validando a mensagem - - - - - - - - - - - - - - - - - - - - - - - -
			if (!validate(ltr0008, rootContent, ltr0008dto))
				return;

			logger.info(getLogKey(), "Valida\u00e7\u00e3o ok, Processando confirma\u00e7\u00e3o de liquida\u00e7\u00e3o");

			// Buscando a mensagem 0530 - - - - - - - - - - - - - - - - - - - - - - -
			int idCicloSLC0530 = 0;
			// Scans every stored SLC0530R1 for one whose NumCtrlStr equals the original LTR
			// control number, stopping at the first match with a nonzero cycle sequence; a match
			// whose cycle is 0 lets the scan continue.
			Iterator it = MsgOutDaoFactory.getMsgOutDao().consultaPorCodMensagem("SLC0530R1").iterator();
			while (it.hasNext() && idCicloSLC0530 == 0) {
				MsgOutDTO msgOut = (MsgOutDTO) it.next();
				if (ltr0008dto.getNumCtrlLTROr().equals(msgOut.getNumCtrlStr())) {
					idCicloSLC0530 = msgOut.getNumSeqCiclo();
				}
			}

			// With no matching SLC0530R1, the closed flag of the current cycle from trataGrade is
			// used instead.
			if (idCicloSLC0530 == 0) {
				this.fechouGradeSLC0530 = this.fechouGrade;
			} else {
				// Otherwise the day events of the SLC0530's cycle are queried, and the flag
				// becomes true if any of them reports the gross schedule closed for that cycle.
				EventoDiaDTO filtro = new EventoDiaDTO();
				filtro.setIdCiclo(idCicloSLC0530);
				Collection<EventoDiaDTO> eventosGrade = this.eventoDao.consultar(filtro);
				Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
				EventoDiaDTO evento = null;
				while (itEvento.hasNext()) {
					evento = itEvento.next();
					if (evento.fechouGradeBruta(idCicloSLC0530)) {
						this.fechouGradeSLC0530 = true;
					}
				}
			}

			// Processando a liquidacao da operacao - - - - - - - - - - - - - - - - - -
			BrutaMestreDTO movto = brutaMestreRemote.getOperacao(ltr0008dto.getNumCtrlLTROr(), ltr0008dto.getDtMovto());

			// Verifica se as informacoes da mensagem conferem com a da operacao - - - -
			if (movto != null && movto.getTipoLiquidacao() == TipoLiquidacao.INTRABANCARIA) {
				// Only the creditor ISPB of the operation is compared with the issuer.
				if (!ltr0008dto.getIspbIF().equals(movto.getIspbCredr())) {
					logger.warn(getLogKey(), "Emissor da LTR0008 diferente do Credor ou Devedor da 530 original.");
					rootContent.addError(SPBFieldDirectory.ROOT_TAG, ERRO_IFEMISSOR_DIFERE_ISPBIF);
				} else {

					// Altera status da operacao para liquidada ou rejeitada - - - - - - - -
					if (movto.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO) {
						logger.warn(getLogKey(), "Confirma\u00e7\u00e3o Incompat\u00edvel com o Tipo de Mensagem Original");
					}

					// Only "C" confirms; any other value is treated as divergent, and a null value
					// throws, which the outer catch rethrows as MessageProcessorException.
					if (ltr0008dto.getTpConf_Divg().equals("C")) { // confirmada
						movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.LIQUIDADA);
						brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.LIQUIDADA, movto.getNumSeq());
						// Example: SLC0530 in cycle 12, whose day events show the gross schedule
						// closed, plus a "C" confirmation results in LTR0008R1 being sent without
						// SLC0540.
						if (this.fechouGradeSLC0530) {
							enviaSLC0540 = false;
						}
					} else { // divergente
						movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.REJEITADA);
						brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.REJEITADA, movto.getNumSeq());
					}
				}

			} else {
				logger.warn(getLogKey(), "Operacao nao encontrada");
				rootContent.addError(SPBFieldDirectory.NumCtrlLTROr, ERRO_NENHUMA_OPERACAO_CORRESPONDENTE);
			}

			// ENVIA A MENSAGEM DE ERRO ou R1 + 0540 - - - - - - - - - - - - - - - - - -
			if (ltr0008.hasErrors()) {
				logger.warn(getLogKey(), "A valida\u00e7\u00e3o gerou erros.");
				geraEnviaLTR0008E(ltr0008);
			} else {
				SPBMessage ltr0008r1 = criaLTR0008R1(ltr0008);
				try {
					// If sending fails, the audit update below is skipped and the failure surfaces
					// as MessageProcessorException; the status update made above has already been
					// issued.
					SenderUtil.toMM(ltr0008r1, idCiclo);
				} catch (SenderException e) {
					tracer.error("Falha ao enviar resposta de LTR0008R1 para o MM", e);
					throw new MessageProcessorException("Falha ao enviar resposta de LTR0008R1 para o MM");
				}
				MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr0008r1, (byte) 1, (byte) 0);

				// movto is non-null here, because a null operation added an error and took the
				// branch above.
				if (enviaSLC0540 && movto.getTipoOrigem() == TipoOrigem.TIVIT) {
					SPBMessage slc0540 = criaSLC0540(movto);
					try {
						SenderUtil.toMMTIVIT(slc0540, idCiclo);
					} catch (SenderException e) {
						tracer.error("Falha ao enviar resposta de SLC0540 para o MM", e);
						throw new MessageProcessorException("Falha ao enviar resposta de SLC0540 para o MM");
					}
					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0540, (byte) 1, (byte) 0);
				}
			}

		} catch (Exception e) {
			tracer.error(e.getMessage(), e);
			if (e instanceof MessageProcessorException) {
				throw (MessageProcessorException) e;
			} else {
				throw new MessageProcessorException(e.getMessage());
			}
		} finally {
			tracer.debug("FIM: LTR0008MessageProcessor.process");
		}

	}

	private void resetVariables() {
		this.idCiclo = 0;
		this.gradeValidada = false;
		this.fechouGradeSLC0530 = false;
	}

	/**
	 * Loads the cycles for the given type and status and, for each one, scans the events of its
	 * schedule, OR-ing the flags across all cycles. Example: cycles with sequentials 5 and 7 leave
	 * idCiclo at 7, though a flag may have come from cycle 5's events. An empty list leaves
	 * idCiclo at 0 and all flags unchanged.
	 */
	private void trataGrade(SPBMessage message) throws SilocException {
		this.abriuGrade = false;
		this.fechouGrade = false;
		// Verifica em que ciclo este datagram esta
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
		Iterator<CicloDTO> itCiclo = ciclos.iterator();

		while (itCiclo.hasNext()) {

			CicloDTO cicloAtual = itCiclo.next();
			this.idCiclo = cicloAtual.getSequencial();

			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			Collection<EventoDiaDTO> eventosGrade = this.eventoDao.consultar(filtro);
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
			EventoDiaDTO evento = null;
			while (itEvento.hasNext()) {
				evento = itEvento.next();
				if (evento.abriuGradeBruta(this.idCiclo)) {
					this.abriuGrade = true;
				}
				if (evento.fechouGradeBruta(this.idCiclo)) {
					this.fechouGrade = true;
				}
				if (evento.executandoGradeBruta(this.idCiclo)) {
					this.executandoGrade = true;
				}
			}
		}
		// The input message is audited with the resulting cycle even when it is 0; gradeValidada
		// is set only if everything above completed.
		MessageAuditor.updateInputMessageCiclo(message, this.idCiclo);
		this.gradeValidada = true;
	}

	// Método com a lógica de validação.
	private boolean validate(SPBMessage ltr0008, ISPBContent rootContent, LTRDTO ltr0008dto) throws Exception {
		boolean enviaE = true;
		try {

			// validando as informações
			if (ltr0008dto.getIspbIF() == null || !isValidISPB(ltr0008dto.getIspbIF())) {
				logger.warn(getLogKey(), "ISPB Emissor invalido: " + ltr0008dto.getIspbIF());
				rootContent.addError(SPBFieldDirectory.IdentdEmissor, ERRO_IF_NAO_CADASTRADA);
			}

			// Date.equals compares exact milliseconds, so the movement date must equal the system
			// date including any time component.
			if (!this.sistemaDTO.getDataSistema().equals(ltr0008dto.getDtMovto())) {
				logger.warn(getLogKey(), "Data de movimento inv\u00e1lida");
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
			}

			// ISPBLTR
			if (!validarISPBLTR(ltr0008dto.getIspbLTR())) {
				logger.warn(getLogKey(), "ISPBLTR n\u00e3o \u00e9 igual ao do SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBLTR, ERRO_ISPBLTR_INVALIDO);
			}

			if (!this.gradeValidada) {
				logger.warn(getLogKey(), "Mensagem enviada fora da grade hor\u00e1ria");
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);
			}

		} catch (EnviaMsgErroException e) {

			logger.warn(getLogKey(), "A valida\u00e7\u00e3o gerou erros.");
			return true;

		} catch (Exception e) {
			enviaE = false;
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
		} finally {
			if (enviaE && ltr0008.hasErrors()) {
				geraEnviaLTR0008E(ltr0008);
				return false;
			}
		}
		return true;
	}

	public void release() {
	}

	/**
	 * Returns false, after sending to the dead letter queue, in two cases: the JMS message is not
	 * an ObjectMessage, or its object is not an SPBMessage.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		Object obj;

		// Verifica se a mensagem e valida.
		if (!(inMsg instanceof ObjectMessage)) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}

		obj = ((ObjectMessage) inMsg).getObject();

		if (!(obj instanceof SPBMessage)) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}
		return true;
	}

	public String getLogKey() {
		return "07202";
	}

	/**
	 * Exact string match against the client's ISPB; a null argument returns false as long as that
	 * ISPB is non-null.
	 */
	private boolean validarISPBLTR(String ispbLTR) throws Exception {
		return this.clienteDTO.getCodigoIspbCipSiloc().equals(ispbLTR);
	}

	/**
	 * The incoming NumCtrlIF is stored in the field named NumCtrlIFOuSTR, and DtHrIF in
	 * DtHrIFOuSTR; the dates are read as Date objects.
	 */
	private LTRDTO getValues(ISPBContent rootContent, String nuop) throws Exception {

		LTRDTO dto = new LTRDTO();
		dto.setNuop(nuop);
		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
		dto.setNumCtrlIFOuSTR(rootContent.getAsString(SPBFieldDirectory.NumCtrlIF));
		dto.setNumCtrlLTROr(rootContent.getAsString(SPBFieldDirectory.NumCtrlLTROr));
		dto.setIspbLTR(rootContent.getAsString(SPBFieldDirectory.ISPBLTR));
		dto.setTpConf_Divg(rootContent.getAsString(SPBFieldDirectory.TpConf_Divg));
		dto.setDtHrIFOuSTR(rootContent.getAsDate(SPBFieldDirectory.DtHrIF));
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		dto.setIspbIF(rootContent.getAsString(SPBFieldDirectory.IdentdEmissor));
		return dto;
	}

	// LTR0008R1 ////////////////////
	// Criar a LTR0008R1 a ser enviada pela LTR.
	// Parâmetros:
	// LTR0008: mensagem LTR0008 que esta sendo processada.
	private SPBMessage criaLTR0008R1(SPBMessage LTR0008) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC;
		SPBMessageFactory spbMsgFactory;
		SPBMessage LTR0008R1;
		ISPBContent rootContent;
		ISPBContent rootContentLTR0008;

		spbMsgFactory = new SPBMessageFactory(domain);
		// Initialize the factory
		spbMsgFactory.init();

		// Setup the metadata
		LTR0008R1 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0008R1);
		String identdEmissor;
		rootContentLTR0008 = LTR0008.getContent();
		identdEmissor = rootContentLTR0008.getAsString(SPBFieldDirectory.IdentdEmissor);
		LTR0008R1.setMessageID(new SPBMessageID(LTR0008.getNUOP(), domain.toString(), domain));
		LTR0008R1.setSource(new SPBParty(this.clienteDTO.getCodigoIspbCipSiloc()));
		LTR0008R1.setDestination(new SPBParty(identdEmissor));

		// Setup the payload
		rootContent = LTR0008R1.createContent();
		rootContent.set(SPBFieldDirectory.CodMsg, "LTR0008R1");
		rootContent.set(SPBFieldDirectory.NumCtrlIF, rootContentLTR0008.getAsString(SPBFieldDirectory.NumCtrlIF));
		rootContent.set(SPBFieldDirectory.ISPBLTR, this.clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.DtHrLTR, MessageFormat.FORMATO_DtHrSit.format(new Date()));
		rootContent.set(SPBFieldDirectory.DtMovto, rootContentLTR0008.getAsDate(SPBFieldDirectory.DtMovto));
		LTR0008R1.setContent(rootContent);

		return LTR0008R1;
	}

	/**
	 * Unlike the R1, this message gets a freshly generated NUOP and a fixed destination party; the
	 * numbers and the movement status are taken from the operation.
	 */
	private SPBMessage criaSLC0540(BrutaMestreDTO movto) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC;
		SPBMessageFactory spbMsgFactory;
		SPBMessage SLC0540;
		ISPBContent rootContent;

		spbMsgFactory = new SPBMessageFactory(domain);
		// Initialize the factory
		spbMsgFactory.init();

		// Setup the metadata
		SLC0540 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0540);
		SLC0540.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
		SLC0540.setSource(new SPBParty(this.clienteDTO.getCodigoIspbCipSiloc()));
		SLC0540.setDestination(new SPBParty("29011780"));

		// Setup the payload
		rootContent = SLC0540.createContent();
		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0540");
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, movto.getNumCtrlEmissor());
		rootContent.set(SPBFieldDirectory.NumCtrlSILOC, movto.getNumCtrlLTR());
		// LIQUIDADA selects one pair of situation and reason codes, and any other status, here
		// REJEITADA, selects the other pair.
		if (movto.getIndStatusLiquidação() == TipoStatusLiquidacaoBruta.LIQUIDADA) {
			rootContent.set(SPBFieldDirectory.SitSolictcLiquid, "6");
			rootContent.set(SPBFieldDirectory.MtvSitLiquid, "1");
		} else {
			rootContent.set(SPBFieldDirectory.SitSolictcLiquid, "5");
			rootContent.set(SPBFieldDirectory.MtvSitLiquid, "4");
		}
		rootContent.set(SPBFieldDirectory.DtHrLanc, MessageFormat.FORMATO_DtHrSit.format(new Date()));
		SLC0540.setContent(rootContent);

		return SLC0540;
	}

	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}

	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
		return SistemaDaoFactory.getSistemaDAO().consultar();
	}

	/**
	 * The error message is derived from the incoming message and the errors added to it, and sent
	 * with the current idCiclo; send failures propagate to the caller.
	 */
	private void geraEnviaLTR0008E(SPBMessage spb) throws Exception {
		logger.info(getLogKey(), "Vai enviar LTR0008E");
		SenderUtil.toMM((SPBMessage) spb.createErrorMessage(), this.idCiclo);
		logger.info(getLogKey(), "Enviado LTR0008E");

	}

	/**
	 * An ISPB is valid only when the lookup returns a record with a positive sequence number; a
	 * lookup exception is logged and counted as invalid rather than propagated.
	 */
	private boolean isValidISPB(String ispb) {
		IPessoaPJDao iPessoa;
		iPessoa = PessoaPJDaoFactory.getPessoaPJDAO();
		try {
			PessoaPJDTO pessoa = iPessoa.getIF(ispb);
			if (pessoa == null || pessoa.getNumSeq() <= 0)
				return false;
		} catch (Exception e) {
			logger.error(getLogKey(), "N\u00e3o encontrou ISPB: " + ispb);
			return false;
		}
		return true;
	}

}
