/*
 * Handles an incoming LTR0002 confirmation or divergence for a gross settlement operation and
 * sends the answer. prepare loads the system date, the client record, the day-event DAO and two
 * remote session beans, and it must run before process, which reads all of them. process unwraps
 * the SPB message and copies its fields into an LTRDTO. It then finds the open cycle in
 * trataGrade, runs validate, looks up the master operation and changes its settlement status.
 * Errors gathered on the message content produce an LTR0002E; otherwise an LTR0002R1 is sent back,
 * plus an SLC0540 for a rejection from one origin type.
 */
package com.gartadex.siloc.ms.bruta.LTR0002;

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
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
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

/**
 * Processa mensagem LTR0002 - Confirmação de Liquidação
 * 
 */

public class LTR0002MessageProcessor implements MessageProcessor {
	
	private static Tracer tracer = Tracer.getTracer("SilocMS::LTR0002MessageProcessor", LTR0002MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", LTR0002MessageProcessor.class);
	
	
	/**
	 * Error codes are attached to the failing field of the incoming content. validate raises five
	 * of them, and process raises the operation-not-found and incompatible-message codes after the
	 * master lookup.
	 */
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO = SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_IF_NAO_CADASTRADA = SPBErrorDirectory.ELTR0011;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ELTR0023;
	public static final SPBErrorDirectory ERRO_IFEMISSOR_DIFERE_ISPBIF = SPBErrorDirectory.ELTR0025;
	public static final SPBErrorDirectory ERRO_NENHUMA_OPERACAO_CORRESPONDENTE = SPBErrorDirectory.ELTR0028;
	public static final SPBErrorDirectory ERRO_MSG_INCOMPATIVEL = SPBErrorDirectory.ELTR0033;
	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.EGEN0300;
	
	
	/**
	 * Filled once by prepare. validate compares the system date with DtMovto, and the client's
	 * SILOC ISPB is both the expected ISPBLTR and the source party of outgoing messages.
	 */
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private IEventoDiaDAO eventoDao = null;
	private BrutaMestreRemote brutaMestreRemote;
	private PessoaPJRemote pessoaPJRemote;
	/**
	 * Per-message state written by trataGrade and cleared by resetVariables. idCiclo is also the
	 * cycle passed to every SenderUtil send in this class, so it must be set before any reply goes
	 * out.
	 */
	boolean gradeValidada = false;
	int idCiclo = 0;
	

	/**
	 * Each remote is obtained by looking up its home in JNDI, narrowing it with
	 * PortableRemoteObject and calling create. Any failure, from the DAOs or the lookups, is
	 * rethrown as MessageProcessorException carrying only the original message text.
	 */
	@Override
	public void prepare() throws MessageProcessorException {
		try {
			
			sistemaDTO = getSistema();
			
			clienteDTO = getCliente();
			
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();

			InitialContext initialContext = new InitialContext();
			Object ref = initialContext.lookup("BrutaMestreSLC");
			BrutaMestreHome homeMovto = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
			brutaMestreRemote = homeMovto.create();

			ref = initialContext.lookup("PessoaPJSLC");
			PessoaPJHome homePJ = (PessoaPJHome) PortableRemoteObject.narrow(ref, PessoaPJHome.class);
			pessoaPJRemote = homePJ.create();
		} catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}

	/**
	 * A MessageProcessorException raised inside, such as a failed send, passes through unchanged;
	 * any other exception is traced and wrapped with just its message.
	 */
	@Override
	public void process(Message inMsg) throws MessageProcessorException {
		try {
			tracer.debug("LTR0002MessageProcessor.process");
			logger.info(getLogKey(), "Inicio do processamento");
			
			// A message that is not an ObjectMessage holding an SPBMessage has already been sent
			// to the dead letter destination by the check, so returning here ends processing
			// without an error.
			if (!isValidInstanceMessage(inMsg))
				return;
			
			// Clears the cycle and grade flag left by an earlier call on this instance before
			// trataGrade recomputes them.
			resetVariables();
			SPBMessage ltr0002 = (SPBMessage)((ObjectMessage)inMsg).getObject();
			ISPBContent rootContent = ltr0002.getContent();
			boolean enviaSLC0540 = false;
			
			LTRDTO ltr0002dto = getValues(rootContent, ltr0002.getNUOP());
			
			// Must run before validate, which reads gradeValidada, and before any send, since it
			// sets idCiclo. When no open grade is found, idCiclo ends as 0.
			trataGrade(ltr0002);
			
			// When validate returns false it has already sent the LTR0002E, so nothing else is
			// done for this message.
			if(!validate(ltr0002, rootContent, ltr0002dto)){
				return;
			}
			
			logger.info(getLogKey(), "Validação ok, Processando confirmação de liquidação");
			
			// The original operation is keyed by the NumCtrlLTROr and movement date carried in the
			// confirmation.
			BrutaMestreDTO mestre = brutaMestreRemote.getOperacao(ltr0002dto.getNumCtrlLTROr(), ltr0002dto.getDtMovto());
			
			if(mestre == null || mestre.getTipoLiquidacao() != TipoLiquidacao.INTERBANCARIA){ // se nao encontrou o mestre ou o tipo de liquidacao nao eh 1
				logger.warn(getLogKey(), "Operacao nao encontrada");
				rootContent.addError(SPBFieldDirectory.NumCtrlLTROr, ERRO_NENHUMA_OPERACAO_CORRESPONDENTE);
			}
			else if (mestre.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO){ //SITUACAO INVALIDA
				logger.warn(getLogKey(), "Confirmação Incompatível com o Tipo de Mensagem Original");
				rootContent.addError(SPBFieldDirectory.NumCtrlLTROr, ERRO_MSG_INCOMPATIVEL);
			}
			else{
				// Only an exact "C" counts as a confirmation and moves the operation to pending
				// settlement. Any other value, including a lowercase letter, rejects it and flags
				// that an SLC0540 must follow.
				if(ltr0002dto.getTpConf_Divg().equals("C")){
					brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO, mestre.getNumSeq());
				}
				else{
					brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.REJEITADA, mestre.getNumSeq());
					enviaSLC0540 = true;
				}
			}
				
			// At this point errors can only come from the master checks above, because validate
			// returns false whenever it recorded any.
			if(ltr0002.hasErrors()){
				logger.warn(getLogKey(), "A validação gerou erros.");
				geraEnviaLTR0002E(ltr0002);
			}
			else{
				SPBMessage ltr0002r1 = criaLTR0002R1(ltr0002);
				
				try {
					// The reply is sent before the audit update, so a send failure ends processing
					// without marking the output message.
					SenderUtil.toMM(ltr0002r1,idCiclo);
				} catch (SenderException e) {
					tracer.error("Falha ao enviar resposta de LTR0002R1 para o MM", e);
					throw new MessageProcessorException("Falha ao enviar resposta de LTR0002R1 para o MM");
				}

				MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr0002r1, (byte)1, (byte) 0);
				
				//SLC0540
				if(enviaSLC0540 && mestre.getTipoOrigem() == TipoOrigem.TIVIT){
					SPBMessage slc0540 = criaSLC0540(mestre);
					
					try {
						SenderUtil.toMMTIVIT(slc0540,idCiclo);
					} catch (SenderException e) {
						tracer.error("Falha ao enviar resposta de SLC0540 para o MM", e);
						throw new MessageProcessorException("Falha ao enviar resposta de SLC0540 para o MM");
					}

					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0540, (byte)1, (byte) 0);
				}
			}
			
		}
		catch (Exception e) {
			tracer.error(e.getMessage(),e);
			if (e instanceof MessageProcessorException)
				throw (MessageProcessorException)e;
			throw new MessageProcessorException(e.getMessage());
		}
		finally{
			tracer.debug("FIM: SLC0030MessageProcessor.process");
		}
	}

	private void resetVariables() {
		idCiclo = 0;
		gradeValidada = false;
	}

	/**
	 * Scans the cycles the DAO returns for the two codes passed, in list order. For each cycle it
	 * sets idCiclo and checks every day event of that cycle's grade for an opening or closing of
	 * the gross grade. The grade counts as open only when an opening was seen and no closing. A
	 * cycle with an opening but no closing sets gradeValidada and records the cycle on the input
	 * message, while one with both leaves the flag false and resets idCiclo to 0. If no cycle has
	 * either event, the else branch zeroes the last idCiclo.
	 */
	private void trataGrade(SPBMessage message) throws SilocException{
		
		boolean abriuGrade = false;
		boolean fechouGrade = false;
		
		//consultar ciclos
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
		///agora para cada ciclo, consulta a grade
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		while(itCiclo.hasNext()){
			CicloDTO cicloAtual = itCiclo.next();
			idCiclo = cicloAtual.getSequencial();
			//consulta as linhas de grade do ciclo atual
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
			EventoDiaDTO evento = null;
			while(itEvento.hasNext()){
				evento = itEvento.next();
				if(evento.abriuGradeBruta(idCiclo))
					abriuGrade = true;
				if(evento.fechouGradeBruta(idCiclo))
					fechouGrade = true;
			}
			//se achou abertura ou fechamento de grade neste ciclo, sai do loop.
			if(abriuGrade || fechouGrade){
				break;
			}
		}
		
		if(abriuGrade && !fechouGrade){
			gradeValidada = true;
			MessageAuditor.updateInputMessageCiclo(message, idCiclo);
		}
		else{
			idCiclo = 0;
			logger.info(getLogKey(), "Grade nao esta aberta. Validacão abertura grade:"+abriuGrade
					+" Validação fechamento da grade:"+fechouGrade);
		}
	}
	
	/**
	 * Adds an error to the content for each failed check, so several codes can be reported
	 * together. Only the unregistered-ISPBIF check stops further checks, by throwing
	 * EnviaMsgErroException. The finally block decides the result: with no unexpected exception
	 * and errors present, it sends the LTR0002E and returns false, and that return replaces the
	 * handler's true. An unexpected exception sets enviaE to false, so nothing is sent and the
	 * exception propagates. With no errors the method returns true.
	 */
	private boolean validate(SPBMessage ltr0002, ISPBContent rootContent,
			LTRDTO ltr0002dto) throws Exception{
		
		boolean enviaE = true;
		
		try{
			
			// The system date loaded in prepare is compared by equals with the movement date that
			// getValues read as a date.
			if (!sistemaDTO.getDataSistema().equals(ltr0002dto.getDtMovto())) {
				logger.warn(getLogKey(), "Data de movimento inválida");
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
			}
			
			if(!gradeValidada){
				logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);
			}

			if(!validarISPBIFIgualEmissor(ltr0002dto.getIspbIF(), rootContent.getAsString(SPBFieldDirectory.IdentdEmissor))) {
				logger.warn(getLogKey(), "ISPBIF diverge do Emissor");
				rootContent.addError(SPBFieldDirectory.ISPBIF, ERRO_IFEMISSOR_DIFERE_ISPBIF);
			}
			
			if(!validarISPBLTR(ltr0002dto.getIspbLTR())){ //se o ISPB nao eh o do SILOC
				logger.warn(getLogKey(), "ISPBLTR não é igual ao do SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBLTR, ERRO_ISPBLTR_INVALIDO);
			}
			
			if(!validarISPBIF(ltr0002dto.getIspbIF())){ 
				logger.warn(getLogKey(), "ISPBIF não cadastrao no SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBIF, ERRO_IF_NAO_CADASTRADA);
				// This exception has empty text and only jumps to the handler below; the error
				// code is already on the content.
				throw new EnviaMsgErroException("");
			}
			
		}
		catch (EnviaMsgErroException e) {
			logger.warn(getLogKey(), "A validação gerou erros.");
			return true;
		}
		catch (Exception e) {
			enviaE = false;
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
		}finally{
			if(enviaE && ltr0002.hasErrors()){
				geraEnviaLTR0002E(ltr0002);
				return false;
				
			}
		}
			
		return true;
		
		}
		

	@Override
	public void release() {
	}

	/**
	 * Both failures send a text reason to the dead letter destination and return false, so the
	 * caller stops quietly instead of throwing.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		
		if (!(inMsg instanceof ObjectMessage)) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}
		
		Object obj = ((ObjectMessage)inMsg).getObject();
		if (!(obj instanceof SPBMessage)) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}
		
		return true;
	}

	@Override
	public String getLogKey() {
		// Constant key passed with the log lines of this processor.
		return "07202";
	}
	
	
	/********************** REFERENTE ÀS REGRAS DE VALIDAÇÃO - Inicio **********************/
	
	/**
	 * Verifica se o IF enviado eh igual a do emissor
	 * 
	 * @param ispbIF
	 * @param ispbEmissor
	 * @return true se o ISPB do emissor for igual ao ISPB da IF
	 * @throws Exception 
	 */
	private boolean validarISPBIFIgualEmissor(String ispbIF, String ispbEmissor) throws Exception{
		// A null ispbIF yields false rather than an exception, because equals is called on the
		// emitter value.
		return ispbEmissor.equals(ispbIF);	
	}
	
	/**
	 * Verifica se o IF enviado faz parte das IFs cadastradads
	 * 
	 * @param ispbIF
	 * @return true se a IF estiver cadastrada
	 * @throws Exception 
	 */
	private boolean validarISPBIF(String ispbIF) throws Exception{	
		// An IF counts as registered when the remote bean returns a non-null result for this ISPB.
		return pessoaPJRemote.getIF(ispbIF) != null;
	}
	
	/**
	 * Verifica se o ISPB da LTR é igual ao do Siloc
	 * 
	 * @param ispbLTR
	 * @return true se o ISPB da LTR for o do Siloc
	 * @throws Exception
	 */
	private boolean validarISPBLTR(String ispbLTR) throws Exception{
		// A null ispbLTR yields false, because equals is called on the client's code.
		return (clienteDTO.getCodigoIspbCipSiloc().equals(ispbLTR));
	}
	

	/***********************************************************************************************/
	
	/********************** FILL OBJECTS **********************/
	/**
	 * Retorna um objeto DTO com todos os campos utilizados para apartir das regras
	 * 
	 */
	private LTRDTO getValues(ISPBContent rootContent, String nuop) throws Exception{
		// Reads each field once so that validate and process work on the DTO. DtMovto is read with
		// getAsDate so it can be compared with the system date, and NumCtrlIF is stored through
		// setNumCtrlIFOuSTR.
		LTRDTO dto = new LTRDTO();
		
		dto.setNuop(nuop);
		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
		dto.setNumCtrlIFOuSTR(rootContent.getAsString(SPBFieldDirectory.NumCtrlIF));
		dto.setIspbIF(rootContent.getAsString(SPBFieldDirectory.ISPBIF));
		dto.setNumCtrlLTROr(rootContent.getAsString(SPBFieldDirectory.NumCtrlLTROr));
		dto.setIspbLTR(rootContent.getAsString(SPBFieldDirectory.ISPBLTR));
		dto.setTpConf_Divg(rootContent.getAsString(SPBFieldDirectory.TpConf_Divg));
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		return dto;
	}
	
	
		//LTR0002R1
		private SPBMessage criaLTR0002R1(SPBMessage LTR0002) throws Exception {
			// Builds the positive reply. Its message ID reuses the incoming NUOP, and it goes from
			// the SILOC ISPB back to the incoming IdentdEmissor. It copies NumCtrlIF and DtMovto
			// from the request and stamps DtHrLTR with the current time. Each call creates a new
			// factory and calls init before createMessage.
			SPBDomain domain = SPBDomain.CIPLOC;
			SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
			spbMsgFactory.init();

			SPBMessage LTR0002R1 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0002R1);
			
			ISPBContent rootContentLTR0002 = LTR0002.getContent();
			String identdEmissor = rootContentLTR0002.getAsString(SPBFieldDirectory.IdentdEmissor);

			// Cabecalho 
			LTR0002R1.setMessageID(new SPBMessageID(LTR0002.getNUOP(), domain.toString(), domain));
			LTR0002R1.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
			LTR0002R1.setDestination(new SPBParty(identdEmissor));
			
			ISPBContent rootContent = LTR0002R1.createContent();
			rootContent.set(SPBFieldDirectory.CodMsg,"LTR0002R1");
			rootContent.set(SPBFieldDirectory.NumCtrlIF,rootContentLTR0002.getAsString(SPBFieldDirectory.NumCtrlIF));
			rootContent.set(SPBFieldDirectory.ISPBLTR,clienteDTO.getCodigoIspbCipSiloc());
			rootContent.set(SPBFieldDirectory.DtHrLTR,MessageFormat.FORMATO_DtHrSit.format(new Date()));
			rootContent.set(SPBFieldDirectory.DtMovto,rootContentLTR0002.getAsDate(SPBFieldDirectory.DtMovto));
			LTR0002R1.setContent(rootContent);
			
			return LTR0002R1;
		}
		
		
		
		//SLC0540
		private SPBMessage criaSLC0540(BrutaMestreDTO mestre) throws Exception {
			// Builds the rejection notice from the master operation. It gets a freshly generated
			// NUOP rather than the request's, and goes to a fixed destination party. It maps the
			// master's NumCtrlEmissor to NumCtrlSLC and NumCtrlLTR to NumCtrlSILOC, and sets fixed
			// situation and reason codes.
			SPBDomain domain = SPBDomain.CIPLOC;
			SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
			spbMsgFactory.init();

			SPBMessage SLC0540 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0540);
			
			// Cabecalho 
			String identReceb = "29011780";
			SLC0540.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
			SLC0540.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
			SLC0540.setDestination(new SPBParty(identReceb));

			ISPBContent rootContent = SLC0540.createContent();
			rootContent.set(SPBFieldDirectory.CodMsg,"SLC0540");
			rootContent.set(SPBFieldDirectory.NumCtrlSLC,mestre.getNumCtrlEmissor());
			rootContent.set(SPBFieldDirectory.NumCtrlSILOC,mestre.getNumCtrlLTR());
			rootContent.set(SPBFieldDirectory.SitSolictcLiquid,"5");
			rootContent.set(SPBFieldDirectory.MtvSitLiquid,"4");
			rootContent.set(SPBFieldDirectory.DtHrLanc,MessageFormat.FORMATO_DtHrSit.format(new Date()));
			SLC0540.setContent(rootContent);
			
			return SLC0540;
		}

		
		private ClienteDTO getCliente() throws SilocException{
			// Reads the client record through its DAO; prepare calls it once and keeps the result
			// in clienteDTO.
			return ClienteDaoFactory.getClienteDAO().consultar();
		}
		
		private SistemaDTO getSistema() throws SilocException, ConnectionFinderException{
			return SistemaDaoFactory.getSistemaDAO().consultar();
		}
		
		/**
		 * Gera LTR0002E e envia ao MM
		 * 
		 * @param spb
		 * @throws Exception
		 */
		private void geraEnviaLTR0002E(SPBMessage spb) throws Exception{
			// The SPB library builds the error message from the errors added to the content. It is
			// sent under the current idCiclo, which is 0 when the grade was not open.
			logger.info(getLogKey(), "Vai enviar LTR0002E");

			SenderUtil.toMM((SPBMessage) spb.createErrorMessage(), idCiclo);
			
			logger.info(getLogKey(), "Enviado LTR0002E");
		}
		
}
