/*
 * Handles inbound LTR0006R1 JMS messages. A payload that is not an SPBMessage only triggers the
 * "LTR0006R9" service through the ServiceInvoker bean. An SPBMessage is read into an LTRDTO,
 * checked against the system date, the client ISPB and an open gross grade, and sent to
 * dead-letter on the first failed check. prepare() must run before process(), because it loads the
 * system and client data, the event DAO and the remote SaldoBruta bean into instance fields. A
 * valid message is matched by NUOP to its LTR0006 row in MSG_OUT, may move the invalid balance,
 * and then marks that output message as answered.
 */
package com.gartadex.siloc.ms.bruta.LTR0006R1;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBErrorDirectory;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;

import com.gartadex.siloc.br.ciclo.CicloDTO;
import com.gartadex.siloc.br.ciclo.CicloDaoFactory;
import com.gartadex.siloc.br.ciclo.ICicloDAO;
import com.gartadex.siloc.br.cliente.ClienteDTO;
import com.gartadex.siloc.br.cliente.ClienteDaoFactory;
import com.gartadex.siloc.br.eventoDia.EventoDiaDTO;
import com.gartadex.siloc.br.eventoDia.EventoDiaDaoFactory;
import com.gartadex.siloc.br.eventoDia.IEventoDiaDAO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDTO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.msgout.MsgOutDTO;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaDeadLetterException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.LTRDTO;
import com.gartadex.siloc.ms.ejb.ServiceInvoker;
import com.gartadex.siloc.ms.ejb.ServiceInvokerHome;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinder;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Process message LTR0006R1
 * Se o objeto recebido nao for uma SPBMessage, dispara a rotina LTR0006R9.<br>
 * Caso contrario, valida data de movimento, ISPB e grade; se invalida, envia dead-letter.<br>
 * Se a situacao do lancamento indicar efetivacao, transfere o saldo invalido e
 * atualiza a mensagem LTR0006 pendente de resposta.
 */
public class LTR0006R1MessageProcessor implements MessageProcessor {
	
    /**
     * Trace object to use into the programm.
     */	
	private static Tracer tracer = Tracer.getTracer("SilocMS::LTR0006R1MessageProcessor", LTR0006R1MessageProcessor.class);
	
	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger("MS", LTR0006R1MessageProcessor.class);
	
	/**
	 * Error codes attached by validate to the offending content field (DtMovto, ISPBIF_LTRDebtd,
	 * CodMsg) before the message goes to dead-letter.
	 */
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO 		= SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA 		= SPBErrorDirectory.ELTR0023;
	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA 		= SPBErrorDirectory.EGEN0300;
	
	/**
	 * SitLancLTR values that cause a balance transfer; any other value skips the transfer but
	 * still updates the pending output message.
	 */
	public static final int SIT_LANC_LTR_EFETIVADO                  = 1;
	public static final int SIT_LANC_LTR_EFETIVADO_CTG_STRWEB        = 2;
	public static final int SIT_LANC_LTR_EFETIVADO_OTIMIZACAO        = 3;
	
	
    /**
     * Pending-reason and release-procedure codes written to the LTR0006 output message once its R1
     * answer is handled.
     */
    private static final byte COD_RECEBIDA_R1 				= 02;
    private static final byte COD_MSG_LIBERADA_POR_R1_OK 	= 01;
	
	
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private IEventoDiaDAO eventoDao = null;
	private SaldoBrutaRemote saldoBrutaRemote;
	
	/**
	 * Written by trataGrade and read by validate within one message; resetVariables clears both
	 * before each SPBMessage.
	 */
	boolean gradeValidada = false;
	int idCiclo = 0;
	
	/**
	 * Any lookup or creation failure is rethrown as a MessageProcessorException carrying only the
	 * original message text.
	 */
	public void prepare() throws MessageProcessorException {
		
		try {
			sistemaDTO = getSistema();
			clienteDTO = getCliente();
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
			
			InitialContext ctx = new InitialContext();
	        Object ref = ctx.lookup("SaldoBrutaSLC");
	        // The JNDI reference is narrowed before the cast, which a remote home obtained over
	        // RMI-IIOP requires.
	        SaldoBrutaHome homeSaldo = (SaldoBrutaHome)PortableRemoteObject.narrow(ref, SaldoBrutaHome.class);
	        saldoBrutaRemote = homeSaldo.create();
	        
		} catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}

	
	public void process(Message inMsg) throws MessageProcessorException {
	
		try {
			tracer.debug("LTR0006R1MessageProcessor.process");

			logger.info(getLogKey(), "Inicio do processamento");


			// isValidInstanceMessage has already dead-lettered a non-ObjectMessage, so the method
			// just returns here.
			if (!isValidInstanceMessage(inMsg)) {
				return;
			}
		
			Object obj = ((ObjectMessage) inMsg).getObject();
			
			// For a payload that is not an SPBMessage, a ServiceInvoker bean is created to run
			// "LTR0006R9" and removed afterwards; no validation or balance work follows.
			if (!(obj instanceof SPBMessage)) {
				ServiceInvoker serviceInvoker = null;
				InitialContext ctx = new InitialContext();
				ServiceInvokerHome serviceInvokerHome = (ServiceInvokerHome)ctx.lookup("siloc/ejb/ServiceInvoker"); 
				serviceInvoker = serviceInvokerHome.create();
				tracer.debug("Vou chamar o invoker da LTR0006R1...");
				serviceInvoker.invoke("LTR0006R9");
				tracer.debug("Invoker da LTR0006R1 finalizou com sucesso.");
				serviceInvoker.remove();
				return;
			}
			
			// Clears the cycle id and grade flag left by the previous message, so trataGrade
			// starts from 0 and false.
			resetVariables();
			
			SPBMessage ltr0006r1 = (SPBMessage)((ObjectMessage) inMsg).getObject();
			
			ISPBContent rootContent = ltr0006r1.getContent();
			
			LTRDTO ltr0006r1dto = this.getValues(rootContent, ltr0006r1.getNUOP());
			
			// Must come before validate, which reads gradeValidada; the cycle id is written to the
			// input message even if validation then fails.
			trataGrade(ltr0006r1);

			// validate sends rejected messages to dead-letter itself, so a false result only ends
			// processing.
			if (!validate(ltr0006r1, rootContent, ltr0006r1dto)) {
				return;
			} 
			
			logger.info(getLogKey(), "Validação ok, Processando confirmação de devolução de fundos");	
			
			try{
				// The MSG_OUT row with the same NUOP must exist and have code LTR0006; otherwise
				// the message is dead-lettered with the NUOP appended to the reason.
				MsgOutDTO msgOut = consultar(ltr0006r1.getNUOP());
				if(msgOut == null || (!msgOut.getCodigoMensagem().equals("LTR0006"))){
					throw new EnviaDeadLetterException("Mensagem de estimulo não encontrada");
				}
				
				if(ltr0006r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO || 
				   ltr0006r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO_CTG_STRWEB || 
				   ltr0006r1dto.getSitLancLTR() == SIT_LANC_LTR_EFETIVADO_OTIMIZACAO){
					
					// The balance is found by the original LTR control number and movement date;
					// when none is found the message is dead-lettered and the output message is
					// not updated.
					SaldoBrutaDTO saldoBruta = saldoBrutaRemote.getSaldo(ltr0006r1dto.getNumCtrlLTROr(), ltr0006r1dto.getDtMovto());
					if(saldoBruta == null){
						throw new EnviaDeadLetterException("Saldo nao encontrado");
					}
		            // The amount transferred is the funding value from the MSG_OUT row; a zero
		            // result is only logged and processing goes on to the audit update.
		            int transfere = saldoBrutaRemote.transfereInvalido(msgOut.getValorFunding(),
																	   ltr0006r1dto.getNumCtrlLTROr(),
																	   ltr0006r1dto.getDtMovto());
					if(transfere == 0){
						tracer.error("Falha ao desbloquear saldo inválido num Ctrl ["+ltr0006r1dto.getNumCtrlLTROr()+"]");
					}
				}			
				
				
				// A failure here is logged and swallowed, so the inbound message still counts as
				// processed.
				try{
					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr0006r1,
																					COD_RECEBIDA_R1,
																					COD_MSG_LIBERADA_POR_R1_OK);
				}catch (SenderException sendExc) {	
					tracer.error("Falha ao atualizar mensagem LTR0006 pendente de resposta",sendExc);
				}

			}catch (EnviaDeadLetterException edle) {
				logger.warn("00012");
				tracer.debug(edle.getMessage() + ltr0006r1.getNUOP());
				SenderUtil.toDeadLetter(ltr0006r1, edle.getMessage() + ltr0006r1.getNUOP());
			}
		  
		}catch(Exception e) {
			tracer.error(e.getMessage(), e);

			if(e instanceof MessageProcessorException){
				throw (MessageProcessorException)e;
			}else{
				throw new MessageProcessorException(e.getMessage());
			}			
		}
		finally{
			tracer.debug("FIM: LTR0006R1MessageProcessor.process");
		}
	}

	
	private void resetVariables() {
		idCiclo = 0;
		gradeValidada = false;
	}
	
	/**
	 * Takes the cycles returned for arguments (2, 1) and, for each one in turn, sets idCiclo and
	 * scans that grade's day events for a bulk open or close of that cycle. The loop stops at the
	 * first cycle with either flag set, so both flags come from a single cycle. Example: an
	 * opening event and no closing one give gradeValidada true, while both an opening and a
	 * closing give false. With no cycles, idCiclo stays 0 and the message fails as out of grade.
	 */
	private void trataGrade(SPBMessage message) throws SilocException {
		boolean abriuGrade = false;
		boolean fechouGrade = false;
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1); 
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		while(itCiclo.hasNext()) {
			CicloDTO cicloAtual = itCiclo.next();
			idCiclo = cicloAtual.getSequencial();
			
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
			
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
			EventoDiaDTO evento = null; 
			while(itEvento.hasNext()) {
				 evento = itEvento.next();
				 if(evento.abriuGradeBruta(idCiclo)) {
					 abriuGrade = true;
				 }
				 
				 if(evento.fechouGradeBruta(idCiclo)) {
					 fechouGrade = true;
				 }
			}
			if(abriuGrade || fechouGrade) {
				break;
			}
		}
		
		// The grade counts as open only if some event opened it and none closed it.
		gradeValidada = abriuGrade && !fechouGrade;
		/* Atualiza o Id Ciclo na mensagem*/
		MessageAuditor.updateInputMessageCiclo(message, idCiclo);
	}
	
	/**
	 * Runs the checks in a fixed order (movement date, ISPB, grade), and only the first failure is
	 * reported. Each failure adds an error to the content, sends the message to dead-letter with
	 * its NUOP appended to the reason, and returns false. Any other exception is printed and then
	 * rethrown to process.
	 */
	private boolean validate(SPBMessage ltr0006r1, ISPBContent rootContent, LTRDTO ltr0006r1dto) throws Exception {

		try {
			// The system date loaded in prepare must equal DtMovto exactly, using the equals
			// method of the value getDataSistema returns.
			if (!sistemaDTO.getDataSistema().equals(ltr0006r1dto.getDtMovto())) {
				/* Adiciona erro ao conteudo: Data de movimento invalida */
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
				throw new EnviaDeadLetterException("Data de movimento inválida");
			}
			
			if(!validarISPBLTR(ltr0006r1dto.getIspbLTR())) {
				logger.warn(getLogKey(), "ISPBLTR não é igual ao do SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBIF_LTRDebtd, ERRO_ISPBLTR_INVALIDO);
				throw new EnviaDeadLetterException("ISPBLTR não é igual ao do SILOC");
			}

			if(!gradeValidada) {
				logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);
				throw new EnviaDeadLetterException("Mensagem enviada fora da grade horária");
			}

			return true;

		} catch (EnviaDeadLetterException edle) {
			logger.warn(getLogKey(), edle.getMessage());
			SenderUtil.toDeadLetter(ltr0006r1, edle.getMessage() + ltr0006r1.getNUOP());
			return false;
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Compares the SILOC ISPB code of the client loaded in prepare with the ISPBIF_LTRDebtd field;
	 * a null argument gives false.
	 */
	private boolean validarISPBLTR(String ispbLTR) throws Exception {
		return clienteDTO.getCodigoIspbCipSiloc().equals(ispbLTR);
	}

	
	public void release() { 
		// Implementacao intencionalmente vazia.
	}


	/**
	 * A message that is not an ObjectMessage is dead-lettered with a fixed reason, since its
	 * payload cannot be read.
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
	 * Fixed key passed as the first argument of this processor's logger calls.
	 */
	public String getLogKey() {
		return "07204";
	}


	/**
	 * Copies the content fields into the DTO under different names: NumCtrlIF_LTR goes to
	 * NumCtrlLTROr, NumCtrlSTR to NumCtrlIFOuSTR, and DtHrSit to DtHrIFOuSTR.
	 */
	private LTRDTO getValues(ISPBContent rootContent, String nuop) throws Exception {
		LTRDTO dto = new LTRDTO();
		dto.setNuop(nuop);
		
		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));

		dto.setNumCtrlLTROr(rootContent.getAsString(SPBFieldDirectory.NumCtrlIF_LTR));
		dto.setIspbLTR(rootContent.getAsString(SPBFieldDirectory.ISPBIF_LTRDebtd));
		dto.setNumCtrlIFOuSTR(rootContent.getAsString(SPBFieldDirectory.NumCtrlSTR));

		dto.setSitLancLTR(rootContent.getAsInt(SPBFieldDirectory.SitLancLTR));
		dto.setDtHrIFOuSTR(rootContent.getAsDate(SPBFieldDirectory.DtHrSit));
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
				
		return dto;
	}

	
	private ClienteDTO getCliente() throws SilocException {
			return ClienteDaoFactory.getClienteDAO().consultar();
	}	
	
	
	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
			return SistemaDaoFactory.getSistemaDAO().consultar();
	}
	
	/**
	 * Returns a DTO from the first MSG_OUT row matching the NUOP, or null when there is none; a
	 * connection or SQL failure becomes a SilocException.
	 */
	private MsgOutDTO consultar(String nuOp) throws SilocException{
        ResultSet rst = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
		MsgOutDTO msgOutDTO = null;

		try {
			conn = ConnectionFinder.getConnection();
			String select = "SELECT * FROM MSG_OUT WHERE COD_NUOP= ? ";

			pstmt = conn.prepareStatement(select);	
			pstmt.setString(1, nuOp);
			rst = pstmt.executeQuery();
			tracer.debug(select);
			if(rst.next()) {
			  msgOutDTO = new MsgOutDTO();
		      msgOutDTO.setCodigoMensagem(rst.getString("COD_MSG"));
		      msgOutDTO.setCodNUOP(rst.getString("COD_NUOP"));
		      msgOutDTO.setSequencialMensagem(rst.getLong("NUM_SEQ_MSG_OUT"));
		      // Converts the SQL date column into a java.util.Date through its millisecond value.
		      msgOutDTO.setDataMovimento(new Date(rst.getDate("DAT_MVTO").getTime()));
		      msgOutDTO.setValorFunding(rst.getBigDecimal("VAL_VALOR_FUNDING"));
		      msgOutDTO.setMotivoPendencia(rst.getByte("COD_MOTIVO_PEND"));
		      msgOutDTO.setCodigoProcLibMsg(rst.getByte("COD_PROC_LIB_MSG"));
		      msgOutDTO.setCodISPBIFCredtd(rst.getString("COD_ISPB_CREDITADA"));
		      // A non-numeric COD_CONTA_DEBITO leaves the debit account null instead of failing
		      // the query; a null column does the same, because new Integer(null) also throws
		      // NumberFormatException.
		      try {			      
		      	msgOutDTO.setCod_conta_debito(new Integer(rst.getString("COD_CONTA_DEBITO")));
		      } catch (NumberFormatException ene){
				msgOutDTO.setCod_conta_debito(null);
		      }
			}				
		} catch (ConnectionFinderException cfe) {
			tracer.error("ConnectionException: ", cfe);
			logger.error("00006", cfe.getMessage());
			throw new SilocException(cfe.getMessage());
		} catch (SQLException ce) {
			throw new SilocException(ce.getMessage());
		}
		finally{
			// Result set, statement and connection are closed in that order, and any error during
			// closing is only printed.
			if(rst != null) {  try{rst.close();}
				catch(SQLException sqle){sqle.printStackTrace();}}
			if(pstmt != null){ try{pstmt.close();}
				catch(SQLException sqle){sqle.printStackTrace();}}
			if(conn != null){ try{conn.close();}
				catch(SQLException sqle){sqle.printStackTrace();}}			
		}
		return msgOutDTO;	
	}
	
}
