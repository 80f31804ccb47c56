/*
 * Builds and sends one SLC0001 message for each institution that has open settlement schedule
 * entries on the date carried by an incoming JMS message. prepare loads the system and client
 * records and creates the remote AgendaLiquidacao bean; it must run before process, which reads
 * all three fields. For each institution, process groups its entries by product, nests them as
 * Liquid, Prodt and LiquidProdt groups, and sends the message to the MM. It then audits the
 * message and links each debit entry's schedule key to the stored outgoing message's sequence
 * number.
 */
package com.gartadex.siloc.ms.bruta.SLC0001;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBContent;
import cetip.messaging.utils.SPBCurrency;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.br.cliente.ClienteDTO;
import com.gartadex.siloc.br.cliente.ClienteDaoFactory;
import com.gartadex.siloc.br.msgout.MsgOutDTO;
import com.gartadex.siloc.br.msgout.MsgOutDaoFactory;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoDTO;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoHome;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoRemote;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlSLCGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Classe apresentada na mensagem sincrona. Tem a funcao de processar a mensagem
 * em questao.
 * 
 */
public class SLC0001MessageProcessor implements MessageProcessor {

	/**
	 * Objetos para logging e emissao de mensagens trace.
	 */
	private static Tracer tracer = Tracer.getTracer("MS", SLC0001MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", SLC0001MessageProcessor.class);

	/**
	 * Set by prepare and shared with process; they stay null until prepare succeeds.
	 */
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private AgendaLiquidacaoRemote agendaLiquidacaoRemote;

	/**
	 * Carrega os dados de sistema e cliente e busca o bean AgendaLiquidacao.
	 */
	public void prepare() throws MessageProcessorException {
		// Any lookup or creation failure is rethrown as MessageProcessorException carrying only
		// the original message text.
		try {
			sistemaDTO = getSistema();
			clienteDTO = getCliente();
			InitialContext initialContext = new InitialContext();
			Object ref = initialContext.lookup("AgendaLiquidacaoSLC");
			// The remote home reference must be narrowed before the cast, because a plain cast on
			// the looked-up object can fail.
			AgendaLiquidacaoHome homeAgenda = (AgendaLiquidacaoHome) PortableRemoteObject.narrow(ref, AgendaLiquidacaoHome.class);
			this.agendaLiquidacaoRemote = homeAgenda.create();
		} catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}

	/**
	 * Verifica se a mensagem, oriunda do broker, é valida
	 * 
	 * @param inMsg recebida do rotedor
	 * @return true se for valida, caso contrario false
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {

		// A wrong message type is sent to the dead letter and logged with code 00009; false makes
		// process return without raising an error.
		if (!(inMsg instanceof ObjectMessage)) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}

		Object obj = ((ObjectMessage) inMsg).getObject();

		if (!(obj instanceof SilocMessage)) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}

		return true;

	}

	/**
	 * O metodo processa o conteudo da mensagem em questao
	 * 
	 * @param inMsg mensagem recebida
	 */
	public void process(Message inMsg) throws MessageProcessorException {

		try {

			tracer.debug("SLC0001MessageProcessor.process");

			logger.info(this.getLogKey(), "Inicio do processamento");

			// An invalid message ends processing quietly, so the caller sees a normal return.
			if (!isValidInstanceMessage(inMsg)) return;

			SilocMessage silocMsg = (SilocMessage) ((ObjectMessage) inMsg).getObject();
			// Collects schedule keys (master sequence, idBil, schedule type) of debit entries for
			// the institution currently being built; each array is a separate element.
			Set<long[]> ids = new HashSet<long[]>();

			// DTMOVTO is parsed with the settlement-date format; a ParseException reaches the
			// outer catch and is wrapped.
			Date dtLiquidacao = MessageFormat.FORMATO_DtLiquid.parse(silocMsg.getString("DTMOVTO"));
			String codCiclo = silocMsg.getString("COD_CICLO");
			String tpInf = silocMsg.getString("TPINF");

			logger.info(this.getLogKey(), "Parametros: DatLiquidacao:" + dtLiquidacao + " CodCiclo:" + codCiclo + " tpInf:" + tpInf);

			// The result is keyed by ISPB, since each key later becomes the message destination.
			Map<String, List<AgendaLiquidacaoDTO>> mapaAgenda = agendaLiquidacaoRemote.getAgendaEmAberto(0, 0, new java.sql.Date(dtLiquidacao.getTime()));

			Set<String> ifs = mapaAgenda.keySet();
			Iterator<String> itIfs = ifs.iterator();
			while (itIfs.hasNext()) {
				String ispb = itIfs.next();
				// cria uma msg SPB por IF
				List<AgendaLiquidacaoDTO> listaAgendaPorIF = mapaAgenda.get(ispb);// representa uma unica IF
				// An institution with an empty list gets no message, so it consumes no NUOP or
				// control number.
				if (listaAgendaPorIF.size() > 0) {

					// LinkedHashMap keeps products in the order they first appear in the
					// institution's list, which fixes the order of the Prodt groups.
					Map<String, List<AgendaLiquidacaoDTO>> mapaAgendaPorIFPrdt = new LinkedHashMap<String, List<AgendaLiquidacaoDTO>>();

					Iterator<AgendaLiquidacaoDTO> itAgendaPorIF = listaAgendaPorIF.iterator();
					while (itAgendaPorIF.hasNext()) {
						AgendaLiquidacaoDTO agendaLiquidacaoDTO = itAgendaPorIF.next();
						if (!mapaAgendaPorIFPrdt.containsKey(agendaLiquidacaoDTO.getCodigoProduto())) {
							mapaAgendaPorIFPrdt.put(agendaLiquidacaoDTO.getCodigoProduto(), new ArrayList<AgendaLiquidacaoDTO>());
						}
						mapaAgendaPorIFPrdt.get(agendaLiquidacaoDTO.getCodigoProduto()).add(agendaLiquidacaoDTO);
					}

					SPBDomain domain = SPBDomain.CIPLOC;

					SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
					spbMsgFactory.init();

					SPBMessage msgSLC0001 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0001);

					// The NUOP assigned here is later used to find the stored outgoing record.
					msgSLC0001.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
					msgSLC0001.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
					msgSLC0001.setDestination(new SPBParty(ispb));

					ISPBContent rootContent = msgSLC0001.createContent();
					rootContent.set(SPBFieldDirectory.CodMsg, "SLC0001");

					// Each message gets a fresh control number from the generator.
					rootContent.set(SPBFieldDirectory.NumCtrlSLC, NumCtrlSLCGenerator.getNewCtrlNumber());
					rootContent.set(SPBFieldDirectory.ISPBIF, ispb);
					rootContent.set(SPBFieldDirectory.TpInf, tpInf);

					SPBContent grupoLiquid = (SPBContent) rootContent.createContent(SPBFieldDirectory.Grupo_SLC0001_Liquid);
					grupoLiquid.set(SPBFieldDirectory.DtLiquid, dtLiquidacao);
					grupoLiquid.set(SPBFieldDirectory.NumSeqCicloLiquid, codCiclo);

					Set<String> produtos = mapaAgendaPorIFPrdt.keySet();

					Iterator<String> itPrdts = produtos.iterator();
					while (itPrdts.hasNext()) {
						String codigoProduto = itPrdts.next();
						List<AgendaLiquidacaoDTO> agendaPorPrdt = mapaAgendaPorIFPrdt.get(codigoProduto);
						if (agendaPorPrdt.size() == 0) continue;

						SPBContent grupoProdt = (SPBContent) grupoLiquid.createContent(SPBFieldDirectory.Grupo_SLC0001_Prodt);
						grupoProdt.set(SPBFieldDirectory.CodProdt, codigoProduto);

						Iterator<AgendaLiquidacaoDTO> itAgendaPorPrdt = agendaPorPrdt.iterator();
						while (itAgendaPorPrdt.hasNext()) {
							AgendaLiquidacaoDTO agendaLiquidacaoDTO = itAgendaPorPrdt.next();
							SPBContent grupoLiqProdt = (SPBContent) grupoProdt.createContent(SPBFieldDirectory.Grupo_SLC0001_LiquidProdt);
							// The bilateral line id combines the system date, the product code and
							// the entry's idBil.
							grupoLiqProdt.set(SPBFieldDirectory.IdentdLinhaBilat, MessageFormat.formatIdBil(sistemaDTO.getDataSistema(), codigoProduto, agendaLiquidacaoDTO.getIdBil()));
							grupoLiqProdt.set(SPBFieldDirectory.TpDeb_Cred, agendaLiquidacaoDTO.getTpDeb_Cred());

							// Only debit entries are recorded for linking; a null debit/credit
							// type throws NullPointerException, which the outer catch wraps.
							if (agendaLiquidacaoDTO.getTpDeb_Cred().equals("D")) {
								long[] id = new long[3];
								id[0] = agendaLiquidacaoDTO.getNumSeqAgendaMestre();
								id[1] = agendaLiquidacaoDTO.getIdBil();
								id[2] = agendaLiquidacaoDTO.getTipoAgenda();
								ids.add(id);
							}
							grupoLiqProdt.set(SPBFieldDirectory.ISPBIFCredtd, agendaLiquidacaoDTO.getIspbCredor());
							grupoLiqProdt.set(SPBFieldDirectory.ISPBIFDebtd, agendaLiquidacaoDTO.getIspbDevedor());
							// The value is rounded to two decimals with HALF_DOWN, so 10.125
							// becomes 10.12 and 10.126 becomes 10.13.
							grupoLiqProdt.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(agendaLiquidacaoDTO.getValor().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
							grupoLiqProdt.set(SPBFieldDirectory.CNPJNLiqdantDebtd, agendaLiquidacaoDTO.getCnpjNLiqdantDebtd());
							grupoLiqProdt.set(SPBFieldDirectory.NomCliDebtd, agendaLiquidacaoDTO.getNomCliDebtd());
							// The debtor's person-type field is written only when it is present
							// and not blank.
							if (agendaLiquidacaoDTO.getIdentdPessoaCliDebtd() != null && !agendaLiquidacaoDTO.getIdentdPessoaCliDebtd().trim().isEmpty()) {
								grupoLiqProdt.set(SPBFieldDirectory.IdentdPessoaCliDebtd, agendaLiquidacaoDTO.getIdentdPessoaCliDebtd());
							}
							grupoLiqProdt.set(SPBFieldDirectory.CNPJNLiqdantCredtd, agendaLiquidacaoDTO.getCnpjNLiqdantCredtd());
							grupoLiqProdt.set(SPBFieldDirectory.NomCliCredtd, agendaLiquidacaoDTO.getNomCliCredtd());
							// The transaction type is optional and is written as its description.
							if (agendaLiquidacaoDTO.getTipoTransacao() != null) {
								grupoLiqProdt.set(SPBFieldDirectory.TpTranscSLC, agendaLiquidacaoDTO.getTipoTransacao().getDescription());
							}
							if (agendaLiquidacaoDTO.getIdentdPessoaCliCredtd() != null && !agendaLiquidacaoDTO.getIdentdPessoaCliCredtd().trim().isEmpty()) {
								grupoLiqProdt.set(SPBFieldDirectory.IdentdPessoaCliCredtd, agendaLiquidacaoDTO.getIdentdPessoaCliCredtd());
							}

							// Each group is attached to its parent only after its fields are
							// filled.
							grupoProdt.addContent(SPBFieldDirectory.Grupo_SLC0001_LiquidProdt, grupoLiqProdt);
						}

						grupoLiquid.addContent(SPBFieldDirectory.Grupo_SLC0001_Prodt, grupoProdt);
					}

					rootContent.addContent(SPBFieldDirectory.Grupo_SLC0001_Liquid, grupoLiquid);

					// DtHrSLC is the send time, while DtMovto comes from the system date rather
					// than the incoming DTMOVTO.
					rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSit.format(new Date()));
					rootContent.set(SPBFieldDirectory.DtMovto, MessageFormat.FORMATO_DtMovto.format(sistemaDTO.getDataSistema()));

					msgSLC0001.setContent(rootContent);

					try {
						// A send failure stops the whole run. Messages already sent to earlier
						// institutions stay sent, and later institutions get none.
						SenderUtil.toMM(msgSLC0001);
					} catch (SenderException e) {
						tracer.error("Falha ao enviar SLC0001 para o MM", e);
						throw new MessageProcessorException("Falha ao enviar SLC0001 para o MM");
					}

					// atualiza o status da mensagem enviada
					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(msgSLC0001, (byte) 1, (byte) 0);

					// The audited outgoing record is read back by NUOP to obtain its sequence
					// number for the links below.
					MsgOutDTO msgOut = MsgOutDaoFactory.getMsgOutDao().consultar(msgSLC0001.getNUOP());
					if (ids.size() > 0) {

						Iterator<long[]> itIds = ids.iterator();
						while (itIds.hasNext()) {
							long[] id = itIds.next();
							// Stores the outgoing message sequence against each debit entry key,
							// tying those entries to this SLC0001.
							agendaLiquidacaoRemote.updateSeqMsgOut(msgOut.getSequencialMensagem(), id[0], id[1], id[2]);
						}

						// The set is reset so the next institution's keys are not linked to this
						// message.
						ids = new HashSet<long[]>();
					}
				}
			}

		} catch (Exception e) {

			// Errors already of type MessageProcessorException, such as a send failure, pass
			// through unchanged; all others are wrapped with only their message text.
			tracer.error(e.getMessage(), e);
			if (e instanceof MessageProcessorException) {
				throw (MessageProcessorException) e;
			}
			throw new MessageProcessorException(e.getMessage());

		} finally {
			tracer.debug("FIM: SLC0001MessageProcessor.process");
		}

	}

	/**
	 * Holds no resources to free; the bean created in prepare is not removed here.
	 */
	public void release() {}

	public String getLogKey() {
		// Key 07206 tags every info log written by process.
		return "07206";
	}

	/**
	 * 
	 * @return ClienteDTO
	 * @throws SilocException
	 */
	private ClienteDTO getCliente() throws SilocException {
		// Loads the client record, whose CIP SILOC ISPB is the source party of each message.
		return ClienteDaoFactory.getClienteDAO().consultar();
	}

	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
		// Loads the system record, whose date feeds the bilateral line ids and DtMovto.
		return SistemaDaoFactory.getSistemaDAO().consultar();
	}

}
