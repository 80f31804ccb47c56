/*
 * Handles an incoming LTR0004R2 JMS message for gross settlement. It checks the message against
 * the system date, the expected ISPBs, the grid state and the registered institution, then matches
 * it to a stored operation and updates that operation's gross balance row and settlement status.
 * prepare must run first, since it loads the system and client data and creates the three remote
 * beans that process uses. process resets per-message fields, extracts values into an LTRDTO,
 * reads the grid state with trataGrade, then runs validate and the operation checks. A rejection
 * goes to the dead-letter queue, or becomes an LTR0006 returning the amount, while an accepted
 * value yields an LTR0005 to the MM. Instance fields carry state between these steps, so calls to
 * process on one instance must not overlap.
 */
package com.gartadex.siloc.ms.bruta.LTR0004R2;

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
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaIFDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDTO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaDeadLetterException;
import com.gartadex.siloc.exceptions.EnviaLTR0006Exception;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.LTRDTO;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlLDLGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;

public class LTR0004R2MessageProcessor implements MessageProcessor {
	private static Tracer tracer = Tracer.getTracer("SilocMS::LTR0004R2MessageProcessor", LTR0004R2MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", LTR0004R2MessageProcessor.class);
	
	/**
	 * Error codes that validate attaches to the offending field through addError before it
	 * dead-letters the message.
	 */
	public static final SPBErrorDirectory ERRO_EMISSOR_INVALIDO = SPBErrorDirectory.EGEN0005;
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO = SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ELTR0023;
	public static final SPBErrorDirectory ERRO_EXECUTANDO_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;
	
	/**
	 * Loaded once in prepare and reused for every message: sistemaDTO supplies the system date
	 * that validate compares, and clienteDTO supplies the BACEN and SILOC ISPBs used both in
	 * validation and as the source of outgoing messages.
	 */
	private SistemaDTO sistemaDTO = null;
	private ClienteDTO clienteDTO = null;
	private IEventoDiaDAO eventoDao = null;
	/**
	 * Set as a side effect of validarISPBIF. validate calls it as its last check, so when validate
	 * returns true this is non-null and process can read its situation code without a null check.
	 */
	private PessoaIFDTO pessoaIF = null;
	
	/**
	 * Remote bean references created in prepare; process and validate assume they are non-null.
	 */
	private BrutaMestreRemote brutaMestreRemote;
	private SaldoBrutaRemote saldoBrutaRemote;
	private PessoaPJRemote pessoaPJRemote;
	
	/**
	 * Reset by resetVariables; trataGrade sets it when a cycle opened the gross grid and did not
	 * close it.
	 */
	private boolean abriuGrade = false;
	private boolean executandoGrade = false;
	
	/**
	 * idCiclo holds the sequence of the last cycle trataGrade iterated; it stamps new balance rows
	 * and is passed to SenderUtil.toMM for every outgoing message.
	 */
	boolean gradeValidada = false;
	int idCiclo = 0;
	
	/**
     * Executa passo condicional para inicializacao do message processor.
     * @see com.gartadex.siloc.ms.MessageProcessor#prepare()
     * @throws MessageProcessorException Se ocorrer algum erro. 
     */
	public void prepare() throws MessageProcessorException {
		// Any failure, whether in the DAO reads, the JNDI lookups or the create calls, is rethrown
		// as a MessageProcessorException that carries only the original message text.
		try {
			sistemaDTO = getSistema();
			clienteDTO = getCliente();
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
			
			InitialContext initialContext = new InitialContext();
			
			// Inicializando BrutaMestre
			Object ref = initialContext.lookup("BrutaMestreSLC");
	        // The lookup result is narrowed through PortableRemoteObject before the cast, as
	        // RMI-IIOP homes require, and create then yields the remote used for all later calls.
	        BrutaMestreHome homeMovto = (BrutaMestreHome)javax.rmi.PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
	        brutaMestreRemote = homeMovto.create();
	        
	        // Inicializando SaldoBruta
	        ref = initialContext.lookup("SaldoBrutaSLC");
	        SaldoBrutaHome homeSaldo = (SaldoBrutaHome)javax.rmi.PortableRemoteObject.narrow(ref, SaldoBrutaHome.class);
	        saldoBrutaRemote = homeSaldo.create();
			
	        // Inicializando PessoaPJ
	        ref = initialContext.lookup("PessoaPJSLC");
	        PessoaPJHome homePJ = (PessoaPJHome)javax.rmi.PortableRemoteObject.narrow(ref, PessoaPJHome.class);
	        pessoaPJRemote = homePJ.create();
			
		} catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
			
		}
		
    }

    /**
     * Processa a mensagem LTR0004R2 recebida. Atualiza o saldo bruto de acordo.
     * No processamento da mensagem ainda serão montadas as mensagens LTR0005 ou LTR0006 para serem 
     * enviadas ao MM.
     * 
     * @param inMsg Message para processamento.
     * @throws MessageProcessorException Se ocorrer algum erro. 
     */
	public void process(Message inMsg)	throws MessageProcessorException {
		try {
			
			tracer.debug("LTR0004R2MessageProcessor.process");
			logger.info(this.getLogKey(), "Inicio do processamento");
			
			/* verifica se a mensagem e um ObjectMessage contendo uma SPBMessage */
			if ( !isValidInstanceMessage(inMsg) ) {
				return;
			}
			
			// The flags and cycle id live in instance fields that survive between calls;
			// trataGrade only ever sets abriuGrade to true inside its loop, so without this reset
			// a true value from an earlier message would carry over.
			this.resetVariables();
			
			// Becomes true once the LTR0005 path has written the input audit, so the LTR0006 catch
			// below does not write it a second time.
			boolean atualizou4R2 = false;
			
			// Tracks whether a balance row already exists for this NumCtrlLTROr and date; it
			// decides between update and insert at every later write.
			boolean achouSaldoBruta = true;
			
			
			SPBMessage ltr0004r2 = (SPBMessage) ((ObjectMessage)inMsg).getObject();
			
			ISPBContent rootContent = ltr0004r2.getContent();
			
			// Parsing happens before any validation. A VlrLanc that is not a valid decimal throws
			// here, and the outer catch turns that into a MessageProcessorException.
			LTRDTO ltr0004r2dto = getValues(rootContent, ltr0004r2.getNUOP());
			
			// Must run before validate, because validate reads gradeValidada and idCiclo and the
			// checks below read abriuGrade.
			trataGrade(ltr0004r2);
			
			// validate has already dead-lettered the message or sent the LTR0006 when it returns
			// false, so nothing is left to do here.
			if ( !validate(ltr0004r2, rootContent, ltr0004r2dto ) ) {
				return;
			}
			
			logger.info(this.getLogKey(), "Validação ok, Processando confirmação de liquidação");			
			
			try {
			
				BrutaMestreDTO movto = brutaMestreRemote.getOperacao(ltr0004r2dto.getNumCtrlLTROr(), ltr0004r2dto.getDtMovto());
				
				SaldoBrutaDTO saldoBruta = saldoBrutaRemote.getSaldo(ltr0004r2dto.getNumCtrlLTROr(), ltr0004r2dto.getDtMovto());
				
				// With no stored row, a fresh DTO keyed by date, cycle and NumCtrlLTROr is built
				// in memory. Every rejection below uses the same pattern: add VlrLanc to the
				// invalid blocked value, then update an existing row or insert the new one before
				// throwing.
				if(saldoBruta == null){
					achouSaldoBruta = false;
					saldoBruta = new SaldoBrutaDTO();
					saldoBruta.setDatMovto(new java.sql.Date(ltr0004r2dto.getDtMovto().getTime()));
					saldoBruta.setNumSeqCiclo(idCiclo);
					saldoBruta.setNumCtrlLTR(ltr0004r2dto.getNumCtrlLTROr());
				}
				
				/*
				 * Validacao - Operacao existe?
				 * Se nao, atualizar a proprias variaveis como invalido, enviar LTR0006 
				 * Depois enviar a LTR0006 e justificava = "Operação não encontrada ou não corresponde a uma operacao intrabancaria"
				 */
				if(movto == null){
					// An unknown operation still has its received amount recorded as invalid
					// blocked before the LTR0006 returns it.
					if(!achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					}
					
					throw new EnviaLTR0006Exception("Operação nao encontrada ou nao corresponde a uma operacao intrabancaria", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				
				/*
				 * Validacao - Tipo de liquidacao da 4R2 e igual ao tipo de liquidacao da mensagem original que gerou a operacao de liquidacao?
				 * Se nao, atualizar a proprias variaveis como invalido, enviar LTR0006
				 * Depois enviar a LTR0006 e justificava = "Tipo de liquidacao diferente da original" 
				 */
				if(movto.getTipoLiquidacao() != TipoLiquidacao.INTERBANCARIA) {
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					throw new EnviaLTR0006Exception("Tipo de liquidacao diferente da original", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				
				/*
				 * Validacao - O ISPBIF eniado na LTR0004R2 e igual ao ISPB da devedora na operacao original?
				 * Se nao, atualizar a proprias variaveis como invalido, enviar LTR0006
				 * Depois enviar a LTR0006 e justificava = ISPBIF enviado diferente do da devedora 
				 */
				if(!movto.getIspbDevd().equals(ltr0004r2dto.getIspbIF())) {
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					throw new EnviaLTR0006Exception("ISPBIF:" + ltr0004r2dto.getIspbIF() + " diferente do ISPB devedor da operacao informada" + movto.getIspbDevd(), ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				
				/*
				 * Validacao - A IF esta com situacao 7 (excluida do SILOC)?
				 * Se sim, bloquear o valor como invalido e enviar LTR0006
				 */
				if(pessoaIF.getCodSitD0() == 7) {
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					throw new EnviaLTR0006Exception("ISPBIF:" + ltr0004r2dto.getIspbIF() + " excluido do siloc", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				/*
				 * Validacao - A operacao foi encontrada mas esta com status diferente de 1, 2 ou 5?
				 * Se sim, atualizar a proprias variaveis como invalido, enviar LTR0006
				 * Depois enviar a LTR0006 e justificava = operacao encontrada mas esta com status: <indicador de status> 
				 */
				if(movto.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO 
				&& movto.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO
				&& movto.getIndStatusLiquidação() != TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA_A_MENOR) {
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					throw new EnviaLTR0006Exception("Operação encontrada mas esta com status:" + TipoStatusLiquidacaoBruta.getDescricao(movto.getIndStatusLiquidação()), ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				/*
				 * Validacao - O SubTpAtv enviado esta de acordo com o tipo de origem da operacao?
				 * Se nao, atualizar a proprias variaveis como invalido, enviar LTR0006
				 * Depois enviar a LTR0006 e justificava = SubTpAtv invalido: <subtpatv> 
				 */
				if ((movto.getTipoOrigem() == TipoOrigem.RSFN && !ltr0004r2dto.getSubTpAtv().equals("ANTE"))
						|| (movto.getTipoOrigem() == TipoOrigem.TIVIT && !ltr0004r2dto.getSubTpAtv().equals("ANTR")) 
						|| (movto.getTipoOrigem() == TipoOrigem.RSFN_CRC && !ltr0004r2dto.getSubTpAtv().equals("CRC"))) {
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					throw new EnviaLTR0006Exception("SubTpAtv invalido:" + ltr0004r2dto.getSubTpAtv(), ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				
				/*
				 * Validacao - A grade bruta nao foi aberta?
				 * Se sim, atualizar a proprias variaveis como invalido e o status da operacao, enviar LTR0006
				 * Depois enviar a LTR0006 e justificava = Grade não está aberta 
				 */
				if(!abriuGrade){
					// Unlike the earlier rejections, this one also persists a new settlement
					// status on the stored operation before the full amount is returned through
					// LTR0006.
					movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA);
					if(achouSaldoBruta){
						saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
						saldoBrutaRemote.update(saldoBruta);
					} else{
						saldoBruta.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
						saldoBrutaRemote.insert(saldoBruta);
					}
					
					//atualiza status liquidacao para 4
					brutaMestreRemote.updateStatusLiquidacao(movto.getIndStatusLiquidação(), movto.getNumSeq());
					throw new EnviaLTR0006Exception("Grade não está aberta", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
				}
				
				//--------------------------------------------------------------------------------
				//--------------------------- OPERACAO PROCESSADA --------------------------------
				//--------------------------------------------------------------------------------
				// Atualização de Saldo Bruta
				boolean enviaLTR0005 = false;
				boolean enviaLTR0006 = false;
				String justificativaLTR0006 = "";
				BigDecimal valLTR0006 = BigDecimal.ZERO;
				// Every accepted message adds its full received value to ValDepRecebido, whatever
				// the comparison below decides.
				saldoBruta.setValDepRecebido(saldoBruta.getValDepRecebido().add(ltr0004r2dto.getVlrLanc()));
				// The sign of total minus received picks the branch. With a total of 100.00,
				// receiving 80.00 gives +20, so all 80.00 is blocked as invalid and returned.
				// Receiving 120.00 gives -20, so 20.00 is returned and 100.00 is settled.
				// Receiving 100.00 gives 0, so the total is settled.
				int compareVlr = movto.getValTotal().subtract(ltr0004r2dto.getVlrLanc()).compareTo(BigDecimal.ZERO);
				if(compareVlr > 0){
					// Valor da LTR0004R2 menor que o da operacao: valor inteiro bloqueado como invalido e devolvido via LTR0006
					enviaLTR0006 = true;
					justificativaLTR0006 = "Valor ("+ltr0004r2dto.getVlrLanc().toPlainString()+") enviado na LTR0004R2 menor que o valor de liquidação:" + movto.getValTotal().toPlainString();
					valLTR0006 = valLTR0006.add(ltr0004r2dto.getVlrLanc());
					saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
					movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA_A_MENOR);
				}else if (compareVlr < 0){
					// Valor da LTR0004R2 maior que o da operacao: excedente devolvido via LTR0006, valor da operacao liquidado via LTR0005
					enviaLTR0006 = true;
					justificativaLTR0006 = "Valor ("+ltr0004r2dto.getVlrLanc().toPlainString()+") enviado na LTR0004R2 maior que o valor de liquidação:" + movto.getValTotal().toPlainString();
					BigDecimal saldoInvalido = ltr0004r2dto.getVlrLanc().subtract(movto.getValTotal());
					valLTR0006 = valLTR0006.add(saldoInvalido);
					saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(saldoInvalido));
					enviaLTR0005 = true;
					saldoBruta.setValSaldoValidoBloqueado(saldoBruta.getValSaldoValidoBloqueado().add(movto.getValTotal()));
					movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA);
				}else{
					// Valor da LTR0004R2 igual ao da operacao: liquidado via LTR0005
					enviaLTR0005 = true;
					saldoBruta.setValSaldoValidoBloqueado(saldoBruta.getValSaldoValidoBloqueado().add(movto.getValTotal()));
					movto.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.TRANSFERENCIA_EFETUADA);
				}
				// A single write persists all balance changes made above, inserting only when no
				// row existed at lookup time.
				if(achouSaldoBruta){
					saldoBrutaRemote.update(saldoBruta);
				} else{
					saldoBrutaRemote.insert(saldoBruta);
				}
				//atualiza status liquidacao da operacao
				brutaMestreRemote.updateStatusLiquidacao(movto.getIndStatusLiquidação(), movto.getNumSeq());
				if(enviaLTR0005){
					// The LTR0005 carries the operation's total and creditor from movto, not the
					// received VlrLanc.
					SPBMessage ltr0005 = criaLTR0005(ltr0004r2, movto);
					
					try {
						// A send failure aborts processing with a MessageProcessorException.
						// Balance and status were already written above, and the audit calls below
						// are skipped.
						SenderUtil.toMM(ltr0005, this.idCiclo);
					} catch (SenderException e) {
						tracer.error("Falha ao enviar LTR0005 para o MM", e);
						throw new MessageProcessorException("Falha ao enviar LTR0005 para o MM");
					}
										
					// The output and input audit rows are written only after the send succeeds.
					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr0005, (byte)1, (byte)0);
					MessageAuditor.updateOutputMessageSaldoInfo(ltr0005, movto.getValTotal(), movto.getIspbCredr(), null, (byte)1, (byte)0);
					MessageAuditor.updateInputMessageMotivoESaldo(ltr0004r2, 0, 0, ltr0004r2dto.getVlrLanc());
					atualizou4R2 = true;
				}
				if(enviaLTR0006){
					// Thrown after any LTR0005 has been sent, so in the over-value case both
					// messages go out. The catch below sends an LTR0006 carrying only the excess.
					throw new EnviaLTR0006Exception(justificativaLTR0006, valLTR0006, ltr0004r2dto.getNumCtrlLTROr());
				}
			
			} catch (EnviaDeadLetterException e) {					
				logger.warn("00012");
				tracer.debug(e.getMessage() + ltr0004r2.getNUOP());
				// The NUOP is appended to the reason text passed to the dead-letter queue.
				SenderUtil.toDeadLetter(ltr0004r2, e.getMessage() + ltr0004r2.getNUOP());
			} catch (EnviaLTR0006Exception e){
				tracer.debug(e.getMessage() + ltr0004r2.getNUOP());
				// e.getValor() is the amount to hand back: the full received value for rejections
				// and the short-value case, or only the excess in the over-value case.
				SPBMessage ltr0006 = criaLTR0006(ltr0004r2,e.getValor(), e.getNumCtrlLTROr());
				
				try {
					// A SenderException thrown inside this catch skips the remaining audit and
					// leaves as a MessageProcessorException, which the outer catch rethrows
					// unchanged.
					SenderUtil.toMM(ltr0006, this.idCiclo);
				} catch (SenderException e1) {
					tracer.error("Falha ao enviar LTR0006 para o MM", e1);
					throw new MessageProcessorException("Falha ao enviar LTR0006 para o MM");
				}
				
				MessageAuditor.updateOutputMessageSaldoInfo(ltr0006, e.getValor(), ltr0004r2dto.getIspbIF(), null, (byte)1, (byte)0);
				// Skipped when the LTR0005 path already recorded the input message's amount.
				if(!atualizou4R2){
					MessageAuditor.updateInputMessageMotivoESaldo(ltr0004r2, 0, 0, ltr0004r2dto.getVlrLanc());
				}
			}	
			
		} catch (Exception e) {
			tracer.error(e.getMessage(), e);
			
			// Passed through as is so that send failures keep their specific message; any other
			// exception is wrapped with only its message text.
			if ( e instanceof MessageProcessorException) {
				throw (MessageProcessorException) e;
			}
			
			throw new MessageProcessorException(e.getMessage());			
			
		} finally {
			tracer.debug("FIM: LTR0004R2MessageProcessor.process");			
		}
		
	}
	
	/**
	 * Leaves the cycle id at 0 and both grid flags false until trataGrade recomputes them.
	 */
	private void resetVariables(){
		idCiclo = 0;
		gradeValidada = false;
		abriuGrade = false;
	}
	
	/**
	 * Walks every cycle the DAO returns and every day event of each cycle's grid, ORing the open,
	 * close and running checks across all of them. An empty cycle list leaves idCiclo at 0 and
	 * abriuGrade false, and any SilocException propagates to process.
	 */
	private void trataGrade(SPBMessage message) throws SilocException {
		boolean fechouGrade = false;
		
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		while ( itCiclo.hasNext() ) {
			CicloDTO cicloAtual = itCiclo.next(); 
			
			// Overwritten on each iteration, so after the loop it holds the last cycle's sequence.
			// That value is used for the audit below and for new balance rows.
			idCiclo = cicloAtual.getSequencial();
			
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			
			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();

			EventoDiaDTO evento = null;
			
			while (itEvento.hasNext()) {
				evento = itEvento.next();

				// Each event is tested against the current cycle's id; one matching event is
				// enough to set a flag, and later events never clear it.
				if (evento.abriuGradeBruta(idCiclo)) {
					abriuGrade = true;					
				}

				if (evento.fechouGradeBruta(idCiclo)) {
					fechouGrade = true;					
				}

				if (evento.executandoGradeBruta(idCiclo)) {
					executandoGrade = true;					
				}
				
			}
			
		}

		// A grid that opened and then closed is not open.
		abriuGrade = abriuGrade && !fechouGrade;
		gradeValidada = true;				
		// Records the selected cycle id on the input message's audit entry.
		MessageAuditor.updateInputMessageCiclo(message, idCiclo);
	}

	/**
	 * Copies the message fields into an LTRDTO. DtHrBC goes into the IF-or-STR timestamp, and
	 * NumCtrlSTR into the IF-or-STR control number.
	 */
	private LTRDTO getValues(ISPBContent rootContent, String nuop) throws Exception {

		LTRDTO dto = new LTRDTO();
		
		dto.setNuop(nuop);

		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
		dto.setNumCtrlIFOuSTR(rootContent.getAsString(SPBFieldDirectory.NumCtrlSTR));
		dto.setIspbIF(rootContent.getAsString(SPBFieldDirectory.ISPBIF));
		dto.setNumCtrlLTROr(rootContent.getAsString(SPBFieldDirectory.NumCtrlLTROr));
		dto.setIspbLTR(rootContent.getAsString(SPBFieldDirectory.ISPBLTR));
		// A decimal comma is swapped for a dot before parsing, so "1234,56" becomes 1234.56. Any
		// string that is still not a plain decimal makes the BigDecimal constructor throw
		// NumberFormatException.
		String strValor = rootContent.getAsString(SPBFieldDirectory.VlrLanc).replaceAll(",", "\\.");
		dto.setVlrLanc(new BigDecimal(strValor));
		dto.setSubTpAtv(rootContent.getAsString(SPBFieldDirectory.SubTpAtv));
		dto.setDescAtv(rootContent.getAsString(SPBFieldDirectory.DescAtv));
		dto.setHist(rootContent.getAsString(SPBFieldDirectory.Hist));
		dto.setDtHrIFOuSTR(rootContent.getAsDate(SPBFieldDirectory.DtHrBC));
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		return dto;
	}

	/**
	 * Runs the header checks in order and returns true only when all pass. The first three
	 * failures dead-letter the message and touch no balance. The last two add VlrLanc to the
	 * invalid blocked balance and send an LTR0006 for it. In every handled case it returns false.
	 */
	private boolean validate(SPBMessage ltr0004r2, ISPBContent rootContent, LTRDTO ltr0004r2dto) throws Exception {
		SaldoBrutaDTO saldoBruta = null;
		try {
			// Checked before the date and ISPBLTR, so an unexpected emitter is dead-lettered even
			// when other fields are also wrong.
			if ( !validarISPBEmissor(rootContent.getAsString(SPBFieldDirectory.IdentdEmissor)) ) {
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_EMISSOR_INVALIDO);
				throw new EnviaDeadLetterException("ISPB Emissor Inválido (diferente do BACEN)");
			}
			
			// Only messages dated on the current system date are processed.
			if ( !sistemaDTO.getDataSistema().equals(ltr0004r2dto.getDtMovto()) ) {
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
				throw new EnviaDeadLetterException("Data de movimento inválida");
			}
			
			if ( !validarISPBLTR(ltr0004r2dto.getIspbLTR()) ) {
				rootContent.addError(SPBFieldDirectory.ISPBLTR, ERRO_ISPBLTR_INVALIDO);
				throw new EnviaDeadLetterException("ISPBLTR não é igual ao do SILOC");
			}

			if (!gradeValidada) {
				logger.warn(this.getLogKey(), "Mensagem enviada fora da grade horária");

				// The balance is read here, separately from the read in process, because this
				// branch returns before that code runs.
				saldoBruta = saldoBrutaRemote.getSaldo(ltr0004r2dto.getNumCtrlLTROr(), ltr0004r2dto.getDtMovto());
				
				if(saldoBruta == null){
					SaldoBrutaDTO saldoBrutaDTO = new SaldoBrutaDTO();
					saldoBrutaDTO.setDatMovto(new java.sql.Date(ltr0004r2dto.getDtMovto().getTime()));
					saldoBrutaDTO.setNumSeqCiclo(idCiclo);
					saldoBrutaDTO.setNumCtrlLTR(ltr0004r2dto.getNumCtrlLTROr());
					saldoBrutaDTO.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
					saldoBrutaRemote.insert(saldoBrutaDTO);
				} else {
					saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
					saldoBrutaRemote.update(saldoBruta);
				}
				throw new EnviaLTR0006Exception("Mensagem enviada fora da grade horária", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
			}
			
			// Placed last because it loads pessoaIF as a side effect, and process needs that value
			// only for messages that pass.
			if ( !validarISPBIF(ltr0004r2dto.getIspbIF()) ) {
				logger.warn(this.getLogKey(), "ISPBIF não cadastrado no SILOC");
				
				saldoBruta = saldoBrutaRemote.getSaldo(ltr0004r2dto.getNumCtrlLTROr(), ltr0004r2dto.getDtMovto());
				
				if(saldoBruta == null){
					SaldoBrutaDTO saldoBrutaDTO = new SaldoBrutaDTO();
					saldoBrutaDTO.setDatMovto(new java.sql.Date(ltr0004r2dto.getDtMovto().getTime()));
					saldoBrutaDTO.setNumSeqCiclo(idCiclo);
					saldoBrutaDTO.setNumCtrlLTR(ltr0004r2dto.getNumCtrlLTROr());
					saldoBrutaDTO.setValSaldoInvalidoBloqueado(ltr0004r2dto.getVlrLanc());
					saldoBrutaRemote.insert(saldoBrutaDTO);
				} else {
					saldoBruta.setValSaldoInvalidoBloqueado(saldoBruta.getValSaldoInvalidoBloqueado().add(ltr0004r2dto.getVlrLanc()));
					saldoBrutaRemote.update(saldoBruta);
				}
				throw new EnviaLTR0006Exception("ISPBIF não cadastrado no SILOC", ltr0004r2dto.getVlrLanc(), ltr0004r2dto.getNumCtrlLTROr());
			}
			
			return true;
		} catch (EnviaDeadLetterException e) {					
			logger.warn(this.getLogKey(), e.getMessage());
			SenderUtil.toDeadLetter(ltr0004r2, e.getMessage() + ltr0004r2.getNUOP());
			return false;
		} catch (EnviaLTR0006Exception e) {					
			logger.warn(this.getLogKey(), e.getMessage());
			tracer.debug(e.getMessage() + ltr0004r2.getNUOP());
			SPBMessage ltr0006 = criaLTR0006(ltr0004r2,e.getValor(), e.getNumCtrlLTROr());
			
			try {
				// Any failure inside a catch clause bypasses the sibling catch (Exception) below,
				// so this MessageProcessorException reaches process directly.
				SenderUtil.toMM(ltr0006, this.idCiclo);
			} catch (SenderException e1) {
				tracer.error("Falha ao enviar LTR0006 para o MM", e1);
				throw new MessageProcessorException("Falha ao enviar LTR0006 para o MM");
			}
			
			// Unlike the LTR0006 path in process, this path audits only the outgoing message, not
			// the input amount.
			MessageAuditor.updateOutputMessageSaldoInfo(ltr0006, e.getValor(), ltr0004r2dto.getIspbIF(), null,(byte)1, (byte)0);
			return false;
		} catch (Exception e) {
			// Other exceptions are printed and rethrown unchanged; process then wraps them in a
			// MessageProcessorException.
			e.printStackTrace();
			throw e; 
		}
		
	}
	
	/*
	 * Validacao - O IdentdEmissor contem o ISPB do BACEN?
	 */
    private boolean validarISPBEmissor(String ispbEmissor) throws Exception {        
        // Compares against the BACEN ISPB loaded in prepare; a mismatch sends the message to the
        // dead-letter queue.
        return  (clienteDTO.getCodigoIspbBacen().equals(ispbEmissor));
    }

	/*
	 * Validacao - O ISPBIF recebido esta cadastrado na base do Siloc?
	 * Consulta via PessoaPJ.getIF(ISPB)
	 */
    private boolean validarISPBIF(String ispbIF) throws Exception{
		
    	// Stores the lookup result in the shared field, overwriting the previous message's
    	// institution even when the result is null.
    	pessoaIF = pessoaPJRemote.getIF(ispbIF);
    	
    	return (pessoaIF != null);
		
	}
	/*
	 * Validacao - O campo ISPBLTR enviado e igual ao ISPB do SILOC?
	 */
    private boolean validarISPBLTR(String ispbLTR) throws Exception {
        
        // The expected value is the same SILOC ISPB that outgoing LTR0005 and LTR0006 messages use
        // as their source.
        return (clienteDTO.getCodigoIspbCipSiloc().equals(ispbLTR));
    }

	/**
	 * Does nothing, so the remote references created in prepare are kept.
	 */
	@Override
	public void release() {
		
	}

	/**
	 * Rejects anything that is not an ObjectMessage wrapping an SPBMessage. The dead-letter call
	 * receives only a fixed reason text, and process returns before resetting state or parsing.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {

		/* Analisa se a mensagem eh do tipo objeto. Se nao... joga fora... */
		if ( !(inMsg instanceof ObjectMessage) ) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");			
			return false;			
		}
		
		/* Analisa se o objeto eh do tipo SPBMessage. Se nao... joga fora... */  
		Object obj = ((ObjectMessage)inMsg).getObject();
		if ( !(obj instanceof SPBMessage) ) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");			
			return false;			
		}
		
		return true;
	}

	/**
	 * Fixed key passed to every logger.info and logger.warn call that takes one.
	 */
	public String getLogKey() {
		return "07203";		
	}
	
	/**
	 * Builds the outgoing LTR0005 with a freshly initialised factory and a new NUOP. It is
	 * addressed from the SILOC ISPB back to the emitter of the received message, and copies the
	 * control number, SubTpAtv and date from that message while the creditor and amount come from
	 * the stored operation.
	 */
	private SPBMessage criaLTR0005(SPBMessage ltr0004r2, BrutaMestreDTO movto) throws Exception {

		SPBDomain domain = SPBDomain.CIPLOC;
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();		
		
		//Cria a mensagem		
		SPBMessage LTR0005 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0005);
		
		// Puxa o conteudo da mensagem recebida e gera a mensagem de volta
		ISPBContent rootContentLTR0004R2 = ltr0004r2.getContent();
		String identdEmissor = rootContentLTR0004R2.getAsString(SPBFieldDirectory.IdentdEmissor);
		
		LTR0005.setMessageID(new SPBMessageID( NUOPGenerator.getNUOP(), domain.toString(), domain ));
		LTR0005.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		LTR0005.setDestination(new SPBParty(identdEmissor));
		
		//Cria o conteudo
		ISPBContent rootContent = LTR0005.createContent();
		
		//Preenche os campos a mensagem
		rootContent.set(SPBFieldDirectory.CodMsg, "LTR0005");
		rootContent.set(SPBFieldDirectory.NumCtrlLTR, rootContentLTR0004R2.getAsString(SPBFieldDirectory.NumCtrlLTROr));
		rootContent.set(SPBFieldDirectory.ISPBLTR, clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.ISPBIFCredtd, movto.getIspbCredr());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdant, movto.getCnpjNLiqdantCredr());
		// The operation total is rounded to two places with half-down, so 10.125 becomes 10.12 and
		// 10.126 becomes 10.13.
		rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(movto.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
		rootContent.set(SPBFieldDirectory.SubTpAtv, rootContentLTR0004R2.getAsString(SPBFieldDirectory.SubTpAtv));
		// Hist carries the debtor's CNPJ from the stored operation, not the Hist of the received
		// message.
		rootContent.set(SPBFieldDirectory.Hist, movto.getCnpjNLiqdantDevd());
		rootContent.set(SPBFieldDirectory.DtMovto, rootContentLTR0004R2.getAsDate(SPBFieldDirectory.DtMovto));

		//Seta o conteudo na mensagem
		LTR0005.setContent(rootContent);			
		
		return LTR0005;
	}


	/**
	 * Builds the LTR0006 that returns vlr. The SILOC ISPB is the debtor and the received ISPBIF is
	 * the creditor, and the STR control number and Hist are echoed from the received message.
	 */
	private SPBMessage criaLTR0006(SPBMessage ltr0004r2, BigDecimal vlr, String numCtrlLTROr) throws Exception {

		SPBDomain domain = SPBDomain.CIPLOC;
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();		
		
		//Cria a mensagem		
		SPBMessage LTR0006 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0006);
		
		// Puxa o conteudo da mensagem recebida e gera a mensagem de volta
		ISPBContent rootContentLTR0004R2 = ltr0004r2.getContent();
		String identdEmissor = rootContentLTR0004R2.getAsString(SPBFieldDirectory.IdentdEmissor);
		
		LTR0006.setMessageID(new SPBMessageID( NUOPGenerator.getNUOP(), domain.toString(), domain ));
		LTR0006.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		LTR0006.setDestination(new SPBParty(identdEmissor));
		
		//Cria o conteudo
		ISPBContent rootContent = LTR0006.createContent();
		
		//Preenche os campos a mensagem
		rootContent.set(SPBFieldDirectory.CodMsg, "LTR0006");
		
		// A null or empty original control number is replaced by a newly generated one, so the
		// field is never left empty.
		if ( numCtrlLTROr == null || numCtrlLTROr.length() == 0 ) {
			rootContent.set(SPBFieldDirectory.NumCtrlIF_LTR, NumCtrlLDLGenerator.getNewCtrlNumber());	
			
		} else {
			rootContent.set(SPBFieldDirectory.NumCtrlIF_LTR, numCtrlLTROr);
			
		}		
		
		rootContent.set(SPBFieldDirectory.ISPBIF_LTRDebtd, clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.ISPBIF_LTRCredtd, rootContentLTR0004R2.getAsString(SPBFieldDirectory.ISPBIF));
		rootContent.set(SPBFieldDirectory.NumCtrlSTROr, rootContentLTR0004R2.getAsString(SPBFieldDirectory.NumCtrlSTR));
		// Same two-place half-down rounding as the LTR0005, applied to the amount being returned.
		rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(vlr.setScale(2, BigDecimal.ROUND_HALF_DOWN))));
		rootContent.set(SPBFieldDirectory.Hist, rootContentLTR0004R2.getAsString(SPBFieldDirectory.Hist));
		rootContent.set(SPBFieldDirectory.DtMovto, rootContentLTR0004R2.getAsDate(SPBFieldDirectory.DtMovto));

		//Seta o conteudo na mensagem
		LTR0006.setContent(rootContent);			
		
		return LTR0006;
	}
	
	/**
	 * Called only from prepare; the result is cached in clienteDTO for all later messages.
	 */
	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}	
	
	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
		return SistemaDaoFactory.getSistemaDAO().consultar();
	}
}
