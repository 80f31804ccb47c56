/*
 * Handles an incoming SLC0002 message that lists divergent bilateral lines. It answers with an
 * SLC0002R1 to the issuer and, for each creditor whose lines were accepted as refusals, an
 * SLC0002R2. prepare must run first: it loads system and client data and creates the agenda, PJ
 * and liquidante remote beans that process uses. process checks the JMS payload, parses the fields
 * into an SLCDTO, evaluates the refusal window in validateGrade, and runs header checks that may
 * answer with SLC0002E instead. It then fills slot 1 of each divergence array with a situation
 * code, either one code for every line or one per line from the agenda data, before building and
 * sending the replies.
 */
package com.gartadex.siloc.ms.bruta.SLC0002;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.ISPBRepetitionIterator;
import cetip.messaging.utils.SPBContent;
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
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaIFDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJDTO;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidante.LiquidanteDTO;
import com.gartadex.siloc.br.liquidante.LiquidanteHome;
import com.gartadex.siloc.br.liquidante.LiquidanteRemote;
import com.gartadex.siloc.br.msgout.IMsgOutDao;
import com.gartadex.siloc.br.msgout.MsgOutDaoFactory;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoDTO;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoHome;
import com.gartadex.siloc.br.slc.agendaliquidacao.AgendaLiquidacaoRemote;
import com.gartadex.siloc.exceptions.EnviaMsgErroException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.SLCDTO;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Componente utilizado para processar a mensagem SLC0002
 * 
 */
public class SLC0002MessageProcessor implements MessageProcessor {

	private static Tracer tracer = Tracer.getTracer("SilocMS::SLC0002MessageProcessor", SLC0002MessageProcessor.class);

 	private static Logger logger = Logger.getLogger("MS", SLC0002MessageProcessor.class);
	
	public static final SPBErrorDirectory ERRO_ISPBLTR_INVALIDO = SPBErrorDirectory.ELTR0003;
	public static final SPBErrorDirectory ERRO_IF_NAO_CADASTRADA = SPBErrorDirectory.ELTR0011;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.EGEN0023;
	/**
	 * Shares its error entry with ERRO_DATA_MOVTO_INVALIDA; only the field passed to addError
	 * tells the two failures apart.
	 */
	public static final SPBErrorDirectory ERRO_IFEMISSOR_DIFERE_ISPBIF = SPBErrorDirectory.EGEN0023;
	public static final SPBErrorDirectory ERRO_NENHUMA_OPERACAO_CORRESPONDENTE = SPBErrorDirectory.ELTR0028;
	public static final SPBErrorDirectory ERRO_MSG_INCOMPATIVEL = SPBErrorDirectory.ELTR0033;
	
	/**
	 * Variavel que armazena o possivel valor do SPBField Situacao do Lancamento do SLC
	 */
	private int SitLancSLC_Ok = 1;
	/**
	 * Set when the debtor CNPJ equals the IF's own CNPJ, when the debtor and the IF are in the
	 * same group, or when the PJ or IF record is missing.
	 */
	private int SitLancSLC_MovtoProprio = 2;
	/**
	 * Set both when no agenda is found and when the id rebuilt from the agenda differs from the
	 * received one.
	 */
	private int SitLancSLC_IdBilInexistente = 3;
	/**
	 * Set when the agenda already has status -6, the value process writes when it accepts a
	 * refusal.
	 */
	private int SitLancSLC_IdBilJaRecusado = 4;
	/**
	 * Set when the IF is not the agenda's debtor, including when the agenda is tied to another
	 * SLC0001.
	 */
	private int SitLancSLC_CredorNaoAutorizado = 5;
	/**
	 * Set for every line when validateGrade leaves gradeValidada false.
	 */
	private int SitLancSLC_HorarioUltrapassado = 6;
	/**
	 * Set for every line when the liquidation date is not the system date or no SLC0001 is found,
	 * and for a single line when its agenda is tied to another SLC0001 and the IF is its debtor.
	 */
	private int SitLancSLC_MovtoNaoCorrespondente = 8; 
	
	/**
	 * Loaded only in prepare, so its system date stays the reference for the DtMovto and DtLiquid
	 * checks in every later process call.
	 */
	private SistemaDTO sistemaDTO = null;
	
	/**
	 * Supplies the SILOC ISPB that is used as the source of every reply.
	 */
	private ClienteDTO clienteDTO = null;

	/**
	 * This bean and the two below are created in prepare; process needs them, so prepare must have
	 * completed first.
	 */
	private AgendaLiquidacaoRemote agendaLiquidacaoRemote;
	
	private PessoaPJRemote pessoaPJRemote;
	
	private LiquidanteRemote liquidanteRemote;
	
	private IEventoDiaDAO eventoDao = null;
	
	/**
	 * Written by validateGrade on each pass of its loop and read only there in this class.
	 */
	private CicloDTO cicloAtual = null;
	
	/**
	 * Reassigned on every call to validateGrade and read by process right after, so its value is
	 * specific to the current message.
	 */
	private boolean gradeValidada = false;


	/**
	 * @see com.gartadex.siloc.ms.MessageProcessor#prepare()
	 */
	public void prepare() throws MessageProcessorException {
		try {
			sistemaDTO = this.getSistema();
			clienteDTO = this.getCliente();
			this.eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();

			// Obtém referência para a home interface do bean agenda liquidacao
			InitialContext initialContext = new InitialContext();

			// Each home is narrowed before create, as remote references require; the three JNDI
			// names must be bound in the container.
			Object ref = initialContext.lookup("AgendaLiquidacaoSLC");
			AgendaLiquidacaoHome homeAgenda = (AgendaLiquidacaoHome) PortableRemoteObject.narrow(ref, AgendaLiquidacaoHome.class);
			this.agendaLiquidacaoRemote = homeAgenda.create();
			
			ref = initialContext.lookup("PessoaPJSLC");
			PessoaPJHome homePJ = (PessoaPJHome)PortableRemoteObject.narrow(ref, PessoaPJHome.class);
			this.pessoaPJRemote = homePJ.create();
			
			ref = initialContext.lookup("LiquidanteBean");
			LiquidanteHome homeLiq = (LiquidanteHome) PortableRemoteObject.narrow(ref, LiquidanteHome.class);
			this.liquidanteRemote = homeLiq.create();
		} catch (Exception e) {			
			// Any lookup or creation failure is rethrown with its message only, so the original
			// stack trace is not chained.
			throw new MessageProcessorException(e.getMessage());
		}
	}
	
	/**
	 * Método principal para o processamento da mensagem SLC0002
	 * 
	 * @param inMsg
	 *			mensagem JMS recebida.
	 *           
	 * @throws MessageProcessorException
	 * 			em caso de falha no processamento
	 */
	public void process(Message inMsg) throws MessageProcessorException {
		try {

			tracer.debug("SLC0002MessageProcessor.process");
	
			logger.info(this.getLogKey(), "Inicio do processamento");
	
			// A wrong JMS type or payload is sent to dead letter inside the check, and the method
			// returns normally, so the message counts as handled.
			if( !isValidInstanceMessage(inMsg) ) {
				return;
			}
			
			SPBMessage SLC0002 = (SPBMessage)((ObjectMessage)inMsg).getObject();
			
			ISPBContent rootContent = SLC0002.getContent();
			
			// Maps each bilateral line id to an Integer[4]; slot 0 holds the divergence type, and
			// slot 1 is filled below before any reply is built.
			SLCDTO SLC0002dto = this.getValues(rootContent, SLC0002.getNUOP());

			// Must run before the branches below, which read gradeValidada.
			this.validateGrade();		
			
			// When the header checks fail, an SLC0002E has already been sent, so nothing else goes
			// out.
			if( !this.validate(SLC0002, rootContent, SLC0002dto) ) {
				return;
			}
			
			logger.info(this.getLogKey(), "Validação ok, Processando divergência de liquidação");
			
			// May be null; every check below that uses it tests for null first.
			PessoaIFDTO pessoa = pessoaPJRemote.getIF(SLC0002dto.getIspbIF());
			
			IMsgOutDao msgOutDao = MsgOutDaoFactory.getMsgOutDao();

			SPBMessage SLC0002r1 = null;
			SPBMessage SLC0002r2 = null;
			
			Map<String, List<String>> recusasAprovadas = new HashMap<String, List<String>>();
	
			// Compared with the system date loaded in prepare, not with the current clock.
			boolean validateDtLiquidacao = SLC0002dto.getDtLiquid().equals(sistemaDTO.getDataSistema());
			
			// Zero means no SLC0001 was found for this IF and original control number; any other
			// value is matched against each agenda's own link below.
			long numSeqMsgOut = msgOutDao.retornaUltimaSLC0001Enviada(SLC0002dto.getIspbIF(), SLC0002dto.getNumCtrlSLCOr());
			
			// Example: a DtLiquid other than the system date, or a numSeqMsgOut of 0, marks every
			// line with code 8 and replies at once without reading any agenda.
			if (!validateDtLiquidacao || numSeqMsgOut == 0) {
				
				for (String idBilateral : SLC0002dto.getDivergencias().keySet()) {
					
					// divergencia[0] = tipo da divergencia
					// divergencia[1] = sitlancslc
					Integer[] divergencia = SLC0002dto.getDivergencias().get(idBilateral);
					// The array is changed in place. The put stores the same reference under an
					// existing key, which is not a structural change, so the keySet loop is not
					// disturbed.
					divergencia[1] = SitLancSLC_MovtoNaoCorrespondente;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
				}
				
				SLC0002r1 = this.criaSLC0002R1(SLC0002, SLC0002dto);
				
				try {
					SenderUtil.toMM(SLC0002r1);
				} catch( SenderException e ) {
					tracer.error("Falha ao enviar resposta de SLC0002R1 para o MM", e);
					throw new MessageProcessorException("Falha ao enviar resposta de SLC0002R1 para o MM");
				}

				// Audit update with fixed byte codes; it is skipped if the send throws.
				MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(SLC0002r1, (byte) 1, (byte) 0);
				return;
				
			}
			
			// Outside the refusal window every line gets code 6; the date and SLC0001 checks above
			// take precedence over this one.
			if (!gradeValidada) {
			
				for (String idBilateral : SLC0002dto.getDivergencias().keySet()) {
					
					// divergencia[0] = tipo da divergencia
					// divergencia[1] = sitlancslc
					Integer[] divergencia = SLC0002dto.getDivergencias().get(idBilateral);
					divergencia[1] = SitLancSLC_HorarioUltrapassado;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
				}
				
				SLC0002r1 = this.criaSLC0002R1(SLC0002, SLC0002dto);
				
				try {
					SenderUtil.toMM(SLC0002r1);
				} catch( SenderException e ) {
					tracer.error("Falha ao enviar resposta de SLC0002R1 para o MM", e);
					throw new MessageProcessorException("Falha ao enviar resposta de SLC0002R1 para o MM");
				}

				MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(SLC0002r1, (byte) 1, (byte) 0);
				return;
				
			}
			
			for (String idBilateral : SLC0002dto.getDivergencias().keySet()) {
				
				// divergencia[0] = tipo da divergencia
				// divergencia[1] = sitlancslc
				
				int idBilateralint = Integer.valueOf(idBilateral.substring(11, idBilateral.length()));
				
				Integer[] divergencia = SLC0002dto.getDivergencias().get(idBilateral);
				AgendaLiquidacaoDTO agenda = agendaLiquidacaoRemote.getAgenda(idBilateralint);
				
				if (agenda == null) {
					divergencia[1] = SitLancSLC_IdBilInexistente;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
				//Valida se idBiLeteral e igual
				if(!MessageFormat.formatIdBil(agenda.getDatLiquidacao(), agenda.getCodigoProduto(), idBilateralint).equals(idBilateral)) {
					divergencia[1] = SitLancSLC_IdBilInexistente;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
				// For an agenda already tied to a different SLC0001, the code is 5 if the IF is
				// not the debtor and 8 otherwise. A null link skips this check and falls through
				// to the ownership checks.
				if (agenda.getNumSeqMsgOut() != null && agenda.getNumSeqMsgOut().longValue() != numSeqMsgOut) {
					
					// Agenda vinculada a outra SLC0001: credor nao autorizado ou movimento nao correspondente
					if (!agenda.getIspbDevedor().equals(SLC0002dto.getIspbIF())) {
						divergencia[1] = SitLancSLC_CredorNaoAutorizado;
						SLC0002dto.getDivergencias().put(idBilateral, divergencia);
						continue;
						
					} else {
						divergencia[1] = SitLancSLC_MovtoNaoCorrespondente;
						SLC0002dto.getDivergencias().put(idBilateral, divergencia);
						continue;
					}
					
					
				}
					
				// Order matters: own movement (2) wins over not authorised (5), which wins over
				// already refused (4), so each line gets only the first code that applies.
				if (pessoa != null && agenda.getCnpjNLiqdantDebtd().equals(pessoa.getCnpj())) {
					divergencia[1] = SitLancSLC_MovtoProprio;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
				if (!agenda.getIspbDevedor().equals(SLC0002dto.getIspbIF())) {
					divergencia[1] = SitLancSLC_CredorNaoAutorizado;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
				// -6 is the status this method writes when it accepts a refusal, so refusing the
				// same line again lands here.
				if (agenda.getStatusLiquidacao() == -6) {
					divergencia[1] = SitLancSLC_IdBilJaRecusado;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
				// Caso a recusa esteja dentro do mesmo conglomerado, gera SLC0002R1 negando a recusa
				PessoaPJDTO pjDto = pessoaPJRemote.getPJ(agenda.getCnpjNLiqdantDebtd());
				
				// Accepted only when both records exist and the debtor's PJ and the IF are not in
				// the same group; the agenda status then becomes -6 and the line is queued for its
				// creditor. Example: two lines with creditor A and one with creditor B give
				// A→[id1#t1, id2#t2] and B→[id3#t3], so two R2 messages are sent.
				if (pjDto != null && pessoa != null && !this.isConglomerado(pjDto.getNumSeq(), pessoa.getNumSeq())) {
					
					agendaLiquidacaoRemote.updateStatusLiquidacao(-6, agenda.getNumSeqAgendaMestre(), agenda.getIdBil(), agenda.getTipoAgenda());
					
					divergencia[1] = SitLancSLC_Ok;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					
					if (!recusasAprovadas.containsKey(agenda.getIspbCredor())) {
						recusasAprovadas.put(agenda.getIspbCredor(), new ArrayList<String>());
					}
					
					// Stored as id#type so that criaSLC0002R2 can split it back into its two
					// fields.
					recusasAprovadas.get(agenda.getIspbCredor()).add(idBilateral + "#" + divergencia[0]);
					
					continue;
					
				} else {
					
					// Same group, or a missing PJ or IF record, rejects the refusal as own
					// movement.
					divergencia[1] = SitLancSLC_MovtoProprio;
					SLC0002dto.getDivergencias().put(idBilateral, divergencia);
					continue;
				}
				
			}
			
			// R1 goes out before any R2. If an R2 send then fails, the R1 and any earlier R2s have
			// already been sent, and the status updates from the loop have already been requested.
			SLC0002r1 = this.criaSLC0002R1(SLC0002, SLC0002dto);
			
			try {
				SenderUtil.toMM(SLC0002r1);
			} catch( SenderException e ) {
				tracer.error("Falha ao enviar resposta de SLC0002R1 para o MM", e);
				throw new MessageProcessorException("Falha ao enviar resposta de SLC0002R1 para o MM");
			}

			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(SLC0002r1, (byte) 1, (byte) 0);
			
			// One SLC0002R2 per creditor ISPB, sent in HashMap key order.
			if (recusasAprovadas.size() > 0) {
				
				Iterator<String> itRecusas = recusasAprovadas.keySet().iterator();
				
				while (itRecusas.hasNext()) {
					String ispb = itRecusas.next();
					
					SLC0002r2 = this.criaSLC0002R2(SLC0002, SLC0002dto, ispb, recusasAprovadas.get(ispb));
					
					try {
						SenderUtil.toMM(SLC0002r2);
					} catch( SenderException e ) {
						tracer.error("Falha ao enviar resposta de SLC0002R2 para o MM", e);
						throw new MessageProcessorException("Falha ao enviar resposta de SLC0002R2 para o MM");
					}

					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(SLC0002r2, (byte) 1, (byte) 0);
				}
			
			}
			
		} catch(Exception e) {
			tracer.error(e.getMessage(), e);
			// MessageProcessorException passes through unchanged; any other exception is wrapped
			// with its message only, and its cause is dropped.
			if(e instanceof MessageProcessorException) {
				throw (MessageProcessorException)e;
			} else {
				throw new MessageProcessorException(e.getMessage());
			}
		} finally {
			tracer.debug("FIM: SLC0030MessageProcessor.process");
		}
	}
	
	/**
	 * Queries the liquidante bean for records that link the two participant numbers and returns
	 * true at the first one with mesmoGrupo 1; an empty result gives false.
	 */
	private boolean isConglomerado(long numSeqPj, long numSeqPjLiq) throws Exception {
		LiquidanteDTO filtro = new LiquidanteDTO();
		filtro.setIdParticipante(numSeqPj);
		filtro.setIdParticipanteLiq(numSeqPjLiq);
		
		List liquidantes = liquidanteRemote.consultar(filtro);
		Iterator it = liquidantes.iterator();
		
		while(it.hasNext()) {
			LiquidanteDTO liquidante = (LiquidanteDTO)it.next();
			
			if (liquidante.getMesmoGrupo() == 1) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Sets gradeValidada to true only when the first cycle with any refusal-period event has an
	 * opening event and no closing one. Cycles are fetched with the fixed filter (1, 1); an empty
	 * list leaves both flags false, so the window counts as closed.
	 */
	private void validateGrade() throws SilocException {
		boolean abriuGrade = false;
		boolean fechouGrade = false;
		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(1, 1);
		
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		
		while(itCiclo.hasNext()) {
			// Overwrites the field on every pass, so after the loop it holds the last cycle
			// examined; with no cycles it keeps its earlier value.
			cicloAtual = itCiclo.next();
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
			Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
			EventoDiaDTO evento = null;
			while (itEvento.hasNext()) {
				evento = itEvento.next();
				
				// Both checks run on every event of the grade, so an opening plus a closing in the
				// same grade still gives false, whatever order the events come in.
				if (evento.abriuPeriodoRecusa(cicloAtual.getSequencial())) {
					abriuGrade = true;
				}
				
				if (evento.fechouPeriodoRecusa(cicloAtual.getSequencial())) {
					fechouGrade = true;
				}
			}
			
			// Stops at the first cycle with an opening or closing event; the flags can only become
			// true in that cycle, so later cycles never affect the result.
			if (abriuGrade || fechouGrade) break;
		}
		
		if (abriuGrade && !fechouGrade) {
			gradeValidada = true;
		}
		else {
			gradeValidada = false;
			logger.info(this.getLogKey(), "Grade nao esta aberta. Validacão abertura grade:" + abriuGrade +
					" Validação fechamento da grade:" + fechouGrade);
		}
	}
	

	/**
	 * Método que realiza as validações iniciais de lógica de negócio.
	 *
	 * @param SLC0002
	 * 			mensagem SLC0002 recebida
	 * @param rootContent
	 * 			Conteúdo da mensagem raiz da SLC0002
	 * @param SLC0002dto
	 * 			DTO com os valores da SLC0002
	 * @return
	 * <ul>
	 * <li><code>true</code>: validado com sucesso</li>
	 * <li><code>false</code>: validacao com erros, SLC0002E enviada</li>
	 * </ul>
	 * @throws Exception 
	 */
	private boolean validate(SPBMessage SLC0002, ISPBContent rootContent, SLCDTO SLC0002dto) throws Exception {
		
		// Controls whether the finally block may send SLC0002E; it is cleared only for unexpected
		// exceptions, so those propagate instead of producing an error reply.
		boolean enviaE = true;
		
		try {
			// Errors are recorded on the content rather than returned, so both checks run even
			// when the first one fails.
			if (!this.sistemaDTO.getDataSistema().equals(SLC0002dto.getDtMovto())) {
				logger.warn(this.getLogKey(), "Data de movimento inválida");
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
			}
			
			if (!this.validarISPBIFIgualEmissor(SLC0002dto.getIspbIF(),
							rootContent.getAsString(SPBFieldDirectory.IdentdEmissor))) {
				logger.warn(this.getLogKey(), "ISPBIF diverge do Emissor");
				rootContent.addError(SPBFieldDirectory.ISPBIF, ERRO_IFEMISSOR_DIFERE_ISPBIF);
			}
	
		} catch (EnviaMsgErroException e) {
			
			logger.warn(this.getLogKey(), "A validação gerou erros.");
			// The return in finally overrides this one: if the message has errors, SLC0002E is
			// sent and false is returned, so true survives only when no error was recorded.
			return true;
			
		} catch (Exception e) {
			
			enviaE = false;
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
			
		} finally {
			
			// Runs on normal completion and after EnviaMsgErroException; returning here replaces
			// any pending return value.
			if (enviaE && SLC0002.hasErrors()) {
				this.geraEnviaSLC0002E(SLC0002);
				return false;
			}
		}
		
		return true;
	}
	

	/**
	 * @see com.gartadex.siloc.ms.MessageProcessor#release()
	 */
	public void release(){
	}
	
	
	/**
	 * Sends non-ObjectMessage input and payloads that are not SPBMessage to dead letter and
	 * returns false; once this check passes, process calls getObject again.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		
		if( !(inMsg instanceof ObjectMessage) ) {
			
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}
		
		Object obj = ((ObjectMessage)inMsg).getObject();
		
		if( !(obj instanceof SPBMessage) ) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}

		return true;
	}


	
	public String getLogKey() {
		return "07207";
	}


	
	/**
	 * Método responsável por validar se o ISPBIF da mensagem é igual ao Emissor
	 * 
	 * @param ispbIF
	 * 			ISPBIF informado na mensagem
	 * @param ispbEmissor
	 * 			ISPB do emissor da mensagem
	 * @return
	 * <ul>
	 * <li><code>true</code> caso tenha consistência</li>
	 * <li><code>false</code> caso nao tenha consistência</li>
	 * </ul>
	 * @throws Exception
	 */
	private boolean validarISPBIFIgualEmissor(String ispbIF, String ispbEmissor) throws Exception {	
		// Receives the message's ISPBIF and IdentdEmissor; a null emissor throws, while a null
		// ISPBIF just gives false.
		return ispbEmissor.equals(ispbIF);
		
	}
	
	
	
	/**
	 * Copies the header fields and the repeated divergence groups into a new SLCDTO. Lines are
	 * keyed by IdentdLinhaBilat, so a repeated id keeps only its last group and gets a single
	 * reply row.
	 */
	private SLCDTO getValues(ISPBContent rootContent, String nuop) throws Exception{

		SLCDTO dto = new SLCDTO();
		
		dto.setNuop(nuop);

		dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
		
		dto.setNumCtrlIF(rootContent.getAsString(SPBFieldDirectory.NumCtrlIF));
		
		dto.setIspbIF(rootContent.getAsString(SPBFieldDirectory.ISPBIF));
		
		dto.setNumCtrlSLCOr(rootContent.getAsString(SPBFieldDirectory.NumCtrlSLCOr));
		
		dto.setDtLiquid(rootContent.getAsDate(SPBFieldDirectory.DtLiquid));

		
		HashMap<String, Integer[]> divergencas = new HashMap<String, Integer[]>();
		
		ISPBRepetitionIterator itGrpDivergencia = rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0002_DivgcLinhaBilat);
		while (itGrpDivergencia.hasMoreContents()) {
			
			ISPBContent contentGrpDivergencia = itGrpDivergencia.getNextContent();
			
			// Four slots: 0 is the divergence type read here and 1 is the situation code set in
			// process; the other slots are not used in this class.
			Integer[] divergenca = new Integer[4];
			
			divergenca[0] = contentGrpDivergencia.getAsInt(SPBFieldDirectory.TpDivgcLinhaBilat );
			
			divergencas.put(contentGrpDivergencia.getAsString(SPBFieldDirectory.IdentdLinhaBilat), divergenca); 
			
		}
		dto.setDivergencias(divergencas);
		
		dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		return dto;

	}
	
	
	/**
	 * Método responsável por criar e popular a mensagem SLC0002R1
	 * 
	 * @param SLC0002
	 * 			SPBMessage SLC0002 que originou a criacão da SLC0002R1
	 * 			
	 * @param SLC0002dto
	 * 			informacoes necessarias para a criacão da SLC0002R1
	 * 			
	 * @return mensagem SPB
	 * 			
	 * @throws Exception
	 */
	private SPBMessage criaSLC0002R1(SPBMessage SLC0002, SLCDTO SLC0002dto) throws Exception {


		tracer.debug("Vai gerar SLC0002R1");
		SPBDomain domain = SPBDomain.CIPLOC;		
		// A new factory is created and initialised for every reply built.
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
				
		spbMsgFactory.init();
		
		SPBMessage SLC0002R1 = (SPBMessage)spbMsgFactory.createMessage(SPBMessageDirectory.SLC0002R1);
		
		ISPBContent rootContentSLC0002 = SLC0002.getContent();
		 
		String identdEmissor = rootContentSLC0002.getAsString(SPBFieldDirectory.IdentdEmissor);
		
		// Reuses the incoming NUOP as the reply's message id; the reply goes from the SILOC ISPB
		// back to the incoming issuer.
		SLC0002R1.setMessageID(new SPBMessageID(SLC0002.getNUOP(), domain.toString(), domain));
		SLC0002R1.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc())); //ISPB da Siloc		
		SLC0002R1.setDestination(new SPBParty(identdEmissor));
		
		ISPBContent rootContent = SLC0002R1.createContent();		
		
		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0002R1");
		
		rootContent.set(SPBFieldDirectory.NumCtrlIF, rootContentSLC0002.getAsString(SPBFieldDirectory.NumCtrlIF));
		
		rootContent.set(SPBFieldDirectory.ISPBIF, rootContentSLC0002.getAsString(SPBFieldDirectory.ISPBIF));	
		
		tracer.debug("Criou conteúdo");
		
		for (String idBilateral : SLC0002dto.getDivergencias().keySet()) {
			
			Integer[] divergencia = SLC0002dto.getDivergencias().get(idBilateral);
			SPBContent grupoDivgc = (SPBContent)rootContent.createContent(SPBFieldDirectory.Grupo_SLC0002R1_DivgcLinhaBilat);
			grupoDivgc.set(SPBFieldDirectory.IdentdLinhaBilat, idBilateral);
			// Requires slot 1 to be set for every line, which process does on all its paths before
			// calling here; an unset slot would be written as the text null.
			grupoDivgc.set(SPBFieldDirectory.SitLancSLC, String.valueOf(divergencia[1]));
			rootContent.addContent(SPBFieldDirectory.Grupo_SLC0002R1_DivgcLinhaBilat, grupoDivgc);
			
		}
		
		// The timestamp is the current clock at build time, while DtMovto is copied from the
		// incoming message.
		rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSlc.format((new Date())));
		
		rootContent.set(SPBFieldDirectory.DtMovto, rootContentSLC0002.getAsDate(SPBFieldDirectory.DtMovto));
		
		SLC0002R1.setContent(rootContent);
				
		tracer.debug("Gerou SLC0002R1");
		
		return SLC0002R1;
	}
	
	
	/**
	 * Método responsável por criar e popular a mensagem SLC0002R2
	 * 
	 * @param SLC0002
	 * 			SPBMessage SLC0002 que originou a criacão da SLC0002R2
	 * 			
	 * @param SLC0002dto
	 * 			informacoes da SLC0002 recebida
	 * 			
	 * @param ispbIf
	 * 			ISPB de destino da SLC0002R2
	 * 			
	 * @param recusas
	 * 			recusas aprovadas no formato idBilateral#tipoDivergencia
	 * 			
	 * @return mensagem SPB
	 * 			
	 * @throws Exception
	 */
	private SPBMessage criaSLC0002R2(SPBMessage SLC0002, SLCDTO SLC0002dto, String ispbIf, List<String> recusas) throws Exception {


		tracer.debug("Vai gerar SLC0002R2");
		SPBDomain domain = SPBDomain.CIPLOC;		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
				
		spbMsgFactory.init();
		
		SPBMessage SLC0002R2 = (SPBMessage)spbMsgFactory.createMessage(SPBMessageDirectory.SLC0002R2);
		
		ISPBContent rootContentSLC0002 = SLC0002.getContent();
		 
		SLC0002R2.setMessageID(new SPBMessageID(SLC0002.getNUOP(), domain.toString(), domain));
		SLC0002R2.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc())); //ISPB da Siloc		
		// Unlike R1, both the destination and ISPBIF are the creditor ISPB passed in, not the
		// issuer.
		SLC0002R2.setDestination(new SPBParty(ispbIf));
		
		ISPBContent rootContent = SLC0002R2.createContent();		
		
		rootContent.set(SPBFieldDirectory.CodMsg, "SLC0002R2");
		
		rootContent.set(SPBFieldDirectory.ISPBIF, ispbIf);	
		
		rootContent.set(SPBFieldDirectory.DtLiquid, rootContentSLC0002.getAsDate(SPBFieldDirectory.DtLiquid));
		
		Iterator<String> it = recusas.iterator();
		
		while (it.hasNext()) {
			
			String recusa = it.next();
			
			// Example: an entry built as id + "#" + 3 splits into the id and "3"; this relies on
			// the id containing no '#'.
			String[] recusaSplit = recusa.split("#");
			
			SPBContent grupoDivgc = (SPBContent)rootContent.createContent(SPBFieldDirectory.Grupo_SLC0002R2_DivgcLinhaBilat);
			grupoDivgc.set(SPBFieldDirectory.IdentdLinhaBilat, recusaSplit[0]);
			grupoDivgc.set(SPBFieldDirectory.TpDivgcLinhaBilat, recusaSplit[1]);
			rootContent.addContent(SPBFieldDirectory.Grupo_SLC0002R2_DivgcLinhaBilat, grupoDivgc);
		}
		
		rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSlc.format((new Date())));
		
		rootContent.set(SPBFieldDirectory.DtMovto, rootContentSLC0002.getAsDate(SPBFieldDirectory.DtMovto));
		
		SLC0002R2.setContent(rootContent);		
				
		tracer.debug("Gerou SLC0002R1");
		
		return SLC0002R2;
	}
	
	/**
	 * Called only from prepare, so the client data stays cached until prepare runs again.
	 */
	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}
	
	/**
	 * Called only from prepare, so the system date stays fixed for all messages processed until
	 * prepare runs again.
	 */
	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
		return SistemaDaoFactory.getSistemaDAO().consultar();

	}

	/**
	 * Gera e envia a mensagem de erro SLC0002E
	 * 
	 * @param spb
	 * 			mensagem SLC0002 com os erros de validação
	 * @throws Exception 
	 * 
	 */
	private void geraEnviaSLC0002E(SPBMessage spb) throws Exception {
		
		logger.info(this.getLogKey(), "Vai enviar SLC0002E");
		// Builds the error reply from the errors recorded on the received message and sends it to
		// the MM.
		SenderUtil.toMM((SPBMessage) spb.createErrorMessage());
		
		logger.info(this.getLogKey(), "Enviado SLC0002E");
	}
}
