/*
 * Handles gross-settlement confirmation replies arriving on a JMS queue. prepare loads the system
 * and client records and creates three remote session beans that process needs, so it must run
 * first. process reads the reply into an LTRDTO, picks the current cycle in trataGrade and checks
 * the reply in validate. For accepted states it then marks the master operation settled, releases
 * its balance, updates the audited request and sends follow-up SLC messages. Rejections go to the
 * dead letter destination without raising, and other failures surface as
 * MessageProcessorException.
 */
package com.gartadex.siloc.ms.bruta.LTR0005R1;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBCurrency;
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
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaDeadLetterException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.LTRDTO;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.ejb.ServiceInvoker;
import com.gartadex.siloc.ms.ejb.ServiceInvokerHome;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlLDLGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class LTR0005R1MessageProcessor implements MessageProcessor {

	private static Tracer tracer = Tracer.getTracer("SilocMS::LTR0005R1MessageProcessor",LTR0005R1MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS",LTR0005R1MessageProcessor.class);
	
	/**
	 * Error codes that validate attaches to the incoming content's fields on rejection, so they
	 * travel with the message to the dead letter destination.
	 */
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO = SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ELTR0023;
	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.EGEN0300;
	
	/**
	 * Pending-reason and release codes written back, in this order, to the audited outgoing
	 * request once this reply confirms it.
	 */
	private static final byte COD_RECEBIDA_R1 = 2;
	private static final byte COD_MSG_LIBERADA_POR_R1_OK = 1;
	
	/**
	 * Accepted values of the reply's SitLancLTR field. Only these three lead to settlement; any
	 * other value leaves the operation untouched and ends process without sending anything.
	 */
	public static final int SIT_LANC_LTR_EFETIVADO = 1;
	public static final int SIT_LANC_LTR_EFETIVADO_CTG_STRWEB = 2;
	public static final int SIT_LANC_LTR_EFETIVADO_OTIMIZACAO = 3;

	/**
	 * Loaded once in prepare and reused by every process call: sistemaDTO supplies the business
	 * date, and clienteDTO the ISPB this system answers as.
	 */
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private IEventoDiaDAO eventoDao = null;

	/**
	 * Remote session beans created in prepare; process dereferences them without checks.
	 */
	private BrutaMestreRemote brutaMestreRemote;
	private SaldoBrutaRemote saldoBrutaRemote;
	private PessoaPJRemote pessoaPJRemote;	
	
	/**
	 * Per-message state: trataGrade sets both, validate reads the flag and the senders read the
	 * cycle id. resetVariables clears them before each SPB message.
	 */
	boolean gradeValidada=false;
	int idCiclo=0;
	
	/**
	 * Any lookup or create failure is rethrown as MessageProcessorException carrying only the
	 * cause's message text.
	 */
	public void prepare() throws MessageProcessorException {
		try {
			this.sistemaDTO = getSistema();
			this.clienteDTO = getCliente();
			
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
						
		    // All three lookups share one context, and each home is narrowed before create because
		    // these are remote EJB references.
		    InitialContext initialContext = new InitialContext();
		    
		    Object ref = initialContext.lookup("BrutaMestreSLC");
		    BrutaMestreHome homeMovto = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
		    this.brutaMestreRemote = homeMovto.create();
		    
		    ref = initialContext.lookup("SaldoBrutaSLC");
		    SaldoBrutaHome homeSaldo = (SaldoBrutaHome) PortableRemoteObject.narrow(ref, SaldoBrutaHome.class);
		    this.saldoBrutaRemote = homeSaldo.create();
		    
		    ref = initialContext.lookup("PessoaPJSLC");
		    PessoaPJHome homePJ = (PessoaPJHome)PortableRemoteObject.narrow(ref, PessoaPJHome.class);
		    this.pessoaPJRemote = homePJ.create();
		    
		} catch(Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}

	public void process(Message inMsg) throws MessageProcessorException {
		try {
			tracer.debug("LTR0005R1MessageProcessor.process");
			logger.info(getLogKey(), "Inicio do processamento");

			// A non-object JMS message has already been sent to the dead letter destination by the
			// check, so returning here ends its handling.
			if (!isValidInstanceMessage(inMsg)) {
				return;
			}
			Object obj = ((ObjectMessage) inMsg).getObject();
			
			// An ObjectMessage whose payload is not an SPBMessage acts as a trigger: the
			// ServiceInvoker EJB runs the "LTR0005R9" service, the session is removed, and no
			// reply fields are read.
			if(!(obj instanceof SPBMessage)){
				ServiceInvoker invoker = null;
				InitialContext initial = new InitialContext();
				ServiceInvokerHome home = (ServiceInvokerHome) initial.lookup("siloc/ejb/ServiceInvoker");
				invoker = home.create();
				tracer.debug("Vou chamar o invoker da LTR0005R1...");
				invoker.invoke("LTR0005R9");
				tracer.debug("Invoker da LTR0005R1 finalizou com sucesso.");
				invoker.remove();
				return;
			}				
			
			// Must come before trataGrade so a cycle id left over from a previous message cannot
			// reach this message's audit and send calls.
			resetVariables();
			
			SPBMessage ltr0005r1 = (SPBMessage) ((ObjectMessage) inMsg).getObject();
			ISPBContent rootContent = ltr0005r1.getContent();
			
			LTRDTO ltr0005r1dto = getValues(rootContent,ltr0005r1.getNUOP());
			
			// Must run before validate, which reads gradeValidada; the cycle id recorded here is
			// also used by the sends further down.
			trataGrade(ltr0005r1);
			if (!validate(ltr0005r1,rootContent,ltr0005r1dto)){
				return;
			}			
			logger.info(getLogKey(), "Validação ok, Processando confirmação de liquidação");
			
			try {
				// The operation is keyed by the reply's NumCtrlLTR value together with its
				// business date.
				BrutaMestreDTO mestre = this.brutaMestreRemote.getOperacao(ltr0005r1dto.getNumCtrlLTROr(), ltr0005r1dto.getDtMovto());
				
				// A missing operation, a different settlement type, or a status other than
				// TRANSFERENCIA_EFETUADA all jump to the catch below. That catch dead-letters the
				// reply and lets process end normally.
				if (mestre == null || mestre.getTipoLiquidacao() != TipoLiquidacao.INTERBANCARIA) {
					throw new EnviaDeadLetterException("Operação nao encontrada ou nao corresponde a uma operacao intrabancaria");
				}
				
				if (mestre.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA) {
					throw new EnviaDeadLetterException("Operação encontrada mais esta com status:"+TipoStatusLiquidacaoBruta.getDescricao(mestre.getIndStatusLiquidação()));
				}
				
				// For example, SitLancLTR 2 is accepted, while SitLancLTR 4 falls through and
				// leaves the operation in TRANSFERENCIA_EFETUADA with nothing sent.
				if (ltr0005r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO || ltr0005r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO_CTG_STRWEB || ltr0005r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO_OTIMIZACAO) {
					mestre.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.LIQUIDADA);
					// A zero result from the balance transfer is only traced, and processing
					// continues with the status update.
					if (saldoBrutaRemote.transfereValido(mestre.getValTotal(), ltr0005r1dto.getNumCtrlLTROr(), ltr0005r1dto.getDtMovto())==0){
						tracer.error("Falha ao desbloquear saldo válido num Ctrl ["+ltr0005r1dto.getNumCtrlLTROr()+"]");						
					}
					brutaMestreRemote.updateStatusLiquidacao(mestre.getIndStatusLiquidação(), mestre.getNumSeq());
					
					try {
						// Marks the LTR0005 request answered by this reply as received and
						// released. A SenderException here is only logged and does not stop the
						// follow-up messages.
						MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr0005r1, COD_RECEBIDA_R1, COD_MSG_LIBERADA_POR_R1_OK);
					} catch (SenderException e) {
						tracer.error("Falha ao atualizar mensagem LTR0005 pendente de resposta",e);
					}
										
					// For this origin a SLC0540 is sent through its own sender with the current
					// cycle id. A send failure aborts process with MessageProcessorException after
					// the status update call has already run.
					if (mestre.getTipoOrigem() == TipoOrigem.TIVIT ) {
						SPBMessage slc0540 = criaSLC0540(mestre);
						try {
							SenderUtil.toMMTIVIT(slc0540, idCiclo);
						} catch (SenderException e) {
							tracer.error("Falha ao enviar SLC0540 para o MM", e);
							throw new MessageProcessorException("Falha ao enviar SLC0540 para o MM");
						}
						// The SLC0540 is registered as an outgoing message only after its send
						// succeeded.
						MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0540, (byte) 1, (byte) 0);
					}
					
					// Every origin except RSFN_CRC also gets a SLC0005 credit notice, including
					// the origin that has just received a SLC0540.
					if (mestre.getTipoOrigem() != TipoOrigem.RSFN_CRC ){
							SPBMessage slc0005 = criaSLC0005(mestre, ltr0005r1dto);
							try {
								SenderUtil.toMM(slc0005,idCiclo);
							} catch (SenderException e) {
								tracer.error("Falha ao enviar a SLC0005 para o MM", e);
								throw new MessageProcessorException("Falha ao enviar SLC0005 para o MM");
							}
							
					}
				}
			}catch(EnviaDeadLetterException e){
				// Only dead-letter conditions raised inside the settlement block land here. The
				// reply is forwarded with the reason and its NUOP concatenated, and process
				// returns without error.
				logger.warn("00012");
				tracer.debug(e.getMessage()+ ltr0005r1.getNUOP());
				SenderUtil.toDeadLetter(ltr0005r1, e.getMessage() + ltr0005r1.getNUOP());
			}
		} catch (Exception e) {
			// A MessageProcessorException from the sends passes through unchanged; any other
			// exception is wrapped with its message only.
			tracer.error(e.getMessage(), e);
			if (e instanceof MessageProcessorException)
				throw (MessageProcessorException) e;
			throw new MessageProcessorException(e.getMessage());
		}finally{
			tracer.debug("FIM: LTR0005R1MessageProcessor.process");
		}
	}

	
	/**
	 * Any new per-message field needs clearing here, because the processor instance is reused
	 * across messages.
	 */
	private void resetVariables() {
		idCiclo=0;
		gradeValidada=false;
	}

	/**
	 * Walks the cycles returned for query arguments 2 and 1 in list order, taking each sequence as
	 * idCiclo. It stops at the first cycle whose grade has an event that opened or closed the
	 * gross window for that id. With cycles A and B and no such event in either, idCiclo ends as
	 * B's sequence; with an empty list it stays 0. The chosen id is then stored on the incoming
	 * message.
	 */
	private void trataGrade(SPBMessage message) throws SilocException {
		// Declared outside the loop, but either flag breaks the loop on the cycle that sets it, so
		// no earlier cycle's value carries forward.
		boolean abriuGrade=false,fechouGrade=false;
		
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
		
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		while(itCiclo.hasNext()){
			CicloDTO cicloAtual=itCiclo.next();
			this.idCiclo=cicloAtual.getSequencial();
			
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			Collection<EventoDiaDTO> eventosGrade = this.eventoDao.consultar(filtro);
			
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
			EventoDiaDTO evento=null; 
			while(itEvento.hasNext()){
				evento=itEvento.next();
				if(evento.abriuGradeBruta(this.idCiclo)){
					abriuGrade=true;
				}
				if(evento.fechouGradeBruta(this.idCiclo)){
					fechouGrade=true;
				}
			}
			
			if(abriuGrade || fechouGrade){
				break;
			}
		}
		// Reached once the scan finishes, whether or not an open or close event was found;
		// exceptions from the DAOs propagate out instead.
		this.gradeValidada=true;
		MessageAuditor.updateInputMessageCiclo(message, idCiclo);
	}

	/**
	 * Builds the credit notice. The source is this system's ISPB, the destination and ISPBIF are
	 * the creditor's ISPB, and the NUOP and SLC control number are fresh. The short names of
	 * debtor and creditor come from PessoaPJ lookups by the operation's CNPJs, and the other
	 * fields are copied from the master operation.
	 */
	private SPBMessage criaSLC0005(BrutaMestreDTO brutaDTO, LTRDTO ltr0005r1dto) throws Exception {
		PessoaPJDTO pjDeb = pessoaPJRemote.getPJ(brutaDTO.getCnpjNLiqdantDevd());
		PessoaPJDTO pjCred = pessoaPJRemote.getPJ(brutaDTO.getCnpjNLiqdantCredr());
		
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		SPBMessage msgSLC0005 = (SPBMessage) spbMsgFactory
				.createMessage(SPBMessageDirectory.SLC0005);

		msgSLC0005.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
		msgSLC0005.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		msgSLC0005.setDestination(new SPBParty(brutaDTO.getIspbCredr()));

		ISPBContent rootContent = msgSLC0005.createContent();
		
		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0005");				
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, NumCtrlLDLGenerator.getNewCtrlNumber());
		
		rootContent.set(SPBFieldDirectory.TpDeb_Cred, "C");
		rootContent.set(SPBFieldDirectory.ISPBIF, brutaDTO.getIspbCredr());
		rootContent.set(SPBFieldDirectory.NumCtrlLTROr, ltr0005r1dto.getNumCtrlLTROr());				
		
		rootContent.set(SPBFieldDirectory.ISPBIFDebtd, brutaDTO.getIspbDevd());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, brutaDTO.getCnpjNLiqdantDevd());
		rootContent.set(SPBFieldDirectory.NomCliDebtd, pjDeb.getNomeResumidoPJ());
		rootContent.set(SPBFieldDirectory.ISPBIFCredtd, brutaDTO.getIspbCredr());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, brutaDTO.getCnpjNLiqdantCredr());
		rootContent.set(SPBFieldDirectory.NomCliCredtd, pjCred.getNomeResumidoPJ());
		// The total is rounded to two places with half-down rounding, so 10.005 becomes 10.00 and
		// 10.006 becomes 10.01.
		rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(brutaDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));				
		rootContent.set(SPBFieldDirectory.SubTpAtv, brutaDTO.getTxtSubTpAtv());
		rootContent.set(SPBFieldDirectory.DescAtv, brutaDTO.getTxtDescAtv());
		rootContent.set(SPBFieldDirectory.IndrDevLiquid, brutaDTO.getIndrLiquidDev());
		rootContent.set(SPBFieldDirectory.NomArqSLC, brutaDTO.getNomeArquivo());
		rootContent.set(SPBFieldDirectory.NumCtrlEmissorArq, brutaDTO.getNumeroControleEmissor());
		// DtHrSLC is stamped with the creation time, while DtMovto keeps the operation's own
		// business date.
		rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSit.format(new Date()));
		rootContent.set(SPBFieldDirectory.DtMovto, brutaDTO.getDatMovto());
		
		msgSLC0005.setContent(rootContent);
		
		return msgSLC0005;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: business date equal to the system
	 * date, then ISPBLTR equal to this system's ISPB, then the grade flag. A failure records the
	 * error on the content field, sends the reply to the dead letter destination and returns
	 * false. Any other exception is printed and rethrown.
	 */
	private boolean validate(SPBMessage ltr0005r1, ISPBContent rootContent,LTRDTO ltr0005r1dto) throws Exception {
		try {			
			if (!this.sistemaDTO.getDataSistema().equals(ltr0005r1dto.getDtMovto())){
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
				throw new EnviaDeadLetterException("Data de movimento inválida");
			}
		
			if (!validarISPBLTR(ltr0005r1dto.getIspbLTR())) {
				logger.warn(getLogKey(), "ISPBLTR não é igual ao do SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBLTR,ERRO_ISPBLTR_INVALIDO);
				throw new EnviaDeadLetterException("ISPBLTR não é igual ao do SILOC");
			}
			
			if (!this.gradeValidada) {
				logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");
				rootContent.addError(SPBFieldDirectory.CodMsg,ERRO_FORA_GRADE_HORARIA);
				throw new EnviaDeadLetterException("Mensagem enviada fora da grade horária");
				
			}
						
			return true;
		} catch (EnviaDeadLetterException e) {
			logger.warn(getLogKey(), e.getMessage());
			SenderUtil.toDeadLetter(ltr0005r1, e.getMessage() + ltr0005r1.getNUOP());
			return false;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Exact string comparison; a missing ISPBLTR in the reply gives false, since String.equals
	 * returns false for null.
	 */
	private boolean validarISPBLTR(String ispbLTR) throws Exception{
		return clienteDTO.getCodigoIspbCipSiloc().equals(ispbLTR);
	}
		
	/**
	 * Nothing is freed here; the remote sessions created in prepare are left as they are.
	 */
	public void release() {
	}

	/**
	 * Only the JMS type is checked, and this dead letter call carries a text reason but not the
	 * message itself.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		if (!(inMsg instanceof ObjectMessage)) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}
		return true;
	}

	/**
	 * Fixed key attached to this processor's info and warn log entries.
	 */
	public String getLogKey() {
		return "07204";
	}

	/**
	 * The reply's NumCtrlLTR is stored as the original control number, which the master lookup and
	 * SLC0005 use later, and NumCtrlSTR is stored as NumCtrlIFOuSTR.
	 */
	private LTRDTO getValues(ISPBContent rootContent,String nuop) throws Exception {
		LTRDTO dto = new LTRDTO();
		
		dto.setNuop(nuop);
		
		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
		dto.setNumCtrlLTROr(rootContent.getAsString(SPBFieldDirectory.NumCtrlLTR));
		dto.setNumCtrlIFOuSTR(rootContent.getAsString(SPBFieldDirectory.NumCtrlSTR));
		dto.setSitLancLTR(rootContent.getAsInt(SPBFieldDirectory.SitLancLTR));
		dto.setIspbLTR(rootContent.getAsString(SPBFieldDirectory.ISPBLTR));
		dto.setDtHrIFOuSTR(rootContent.getAsDate(SPBFieldDirectory.DtHrSit));
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		return dto;
	}
	
	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}
	
	private SistemaDTO getSistema() throws SilocException,ConnectionFinderException {		
		return SistemaDaoFactory.getSistemaDAO().consultar();
	}
	
	/**
	 * Builds the SLC0540 notice with a fixed destination party and fixed situation and reason
	 * codes. Its control numbers come from the operation's emitter and LTR control numbers, and
	 * DtHrLanc is the creation time.
	 */
	private SPBMessage criaSLC0540(BrutaMestreDTO movto) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC;

		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		SPBMessage SLC0540 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0540);

		SLC0540.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
		SLC0540.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		SLC0540.setDestination(new SPBParty("29011780"));

		ISPBContent rootContent = SLC0540.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0540");
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, movto.getNumCtrlEmissor());
		rootContent.set(SPBFieldDirectory.NumCtrlSILOC, movto.getNumCtrlLTR());
		rootContent.set(SPBFieldDirectory.SitSolictcLiquid, "6");
		rootContent.set(SPBFieldDirectory.MtvSitLiquid, "1");
		rootContent.set(SPBFieldDirectory.DtHrLanc, MessageFormat.FORMATO_DtHrSit.format(new Date()));

		SLC0540.setContent(rootContent);
		
		return SLC0540;
	}	
	
}
