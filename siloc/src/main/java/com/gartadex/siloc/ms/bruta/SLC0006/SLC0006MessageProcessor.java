/*
 * Handles one incoming SLC0006 gross-settlement request delivered as a JMS ObjectMessage wrapping
 * an SPBMessage. It checks the envelope, copies the fields into an SLC0004DTO, works out whether a
 * gross-settlement cycle is open, validates the request, stores a master record plus one movement
 * row per product code, and replies through SenderUtil.toMM. prepare must run first, since it
 * loads the system and client data and creates the six remote beans the rest of the class calls.
 * process relies on a fixed order: trataGrade sets idCiclo, gradeValidada and executandoGrade, and
 * validate then fills ifDevedor, ifCreditado and arranjosValidados, which getBrutaMestre,
 * validarAdesaoAoProdutoDoArranjo and the movement loop read afterwards. Requests that fail a
 * validation check get an SLC0006E; accepted ones produce an LTR0001 plus a required-balance row
 * when debtor and creditor differ, an LTR0007 otherwise, and then an SLC0006R1 to the sender.
 */
package com.gartadex.siloc.ms.bruta.SLC0006;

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
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJHome;
import com.gartadex.siloc.br.liquidacao.bruta.pessoapj.PessoaPJRemote;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaDTO;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaHome;
import com.gartadex.siloc.br.liquidacao.bruta.saldoBruta.SaldoBrutaRemote;
import com.gartadex.siloc.br.sistema.SistemaDTO;
import com.gartadex.siloc.br.sistema.SistemaDaoFactory;
import com.gartadex.siloc.exceptions.EnviaMsgErroException;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.dto.SLC0004DTO;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlLDLGenerator;
import com.gartadex.siloc.ms.util.NumCtrlSLCGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;
import com.gartadex.siloc.util.logging.Tracer;
import com.gartadex.siloc.util.text.TextFormat;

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

/**
 * Per-message state lives in instance fields that process resets at its start, so calls to process
 * on one instance must not overlap.
 */
public class SLC0006MessageProcessor implements MessageProcessor  {	

	//Constantes usadas para gerar a LTR0001 e LTR0007
	private static final String SUB_TP_ATV = "CRC";
	/**
	 * Both constants are also stored on the master record in process before it is inserted, so the
	 * database row and the LTR message carry the same values.
	 */
	private static final String DESC_ATV = "CRC";
	
	/**
	 * The tracer receives debug markers and exceptions with stack traces; the logger receives
	 * business warnings under the key from getLogKey.
	 */
	private static Tracer tracer = Tracer.getTracer(
			"SilocMS::SLC0006MessageProcessor", SLC0006MessageProcessor.class);

	private static Logger logger = Logger.getLogger("MS",
			SLC0006MessageProcessor.class);
	
	//Definição dos Erros
	public static final SPBErrorDirectory ERRO_GENERICO = SPBErrorDirectory.EGEN0001; 
	/**
	 * Each of these codes is attached to a field of the incoming message; once any error is
	 * attached, validate answers with an SLC0006E built from that message.
	 */
	public static final SPBErrorDirectory ERRO_EM_BRANCO = SPBErrorDirectory.EGEN0015;
	public static final SPBErrorDirectory ERRO_MSG_NAO_IDENTIFICADA= SPBErrorDirectory.ESLC1003 ;
	public static final SPBErrorDirectory CREDENCIADOR_SEM_ARRANJOS= SPBErrorDirectory.ESLC1004 ;
	public static final SPBErrorDirectory IF_NAO_CADASTRADA= SPBErrorDirectory.ESLC1005 ;
	public static final SPBErrorDirectory IF_NAO_CADASTRADA_COMO_LIQUIDANTE =SPBErrorDirectory.ESLC1006;
	public static final SPBErrorDirectory ERRO_ARRANJO_NAO_CADASTRADO = SPBErrorDirectory.ESLC1007;
	public static final SPBErrorDirectory ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT = SPBErrorDirectory.ESLC1008;
	public static final SPBErrorDirectory ERRO_VLR_NAO_INFORMADO = SPBErrorDirectory.ESLC1009;
	public static final SPBErrorDirectory ERRO_DATA_PAGTO_INVALIDA = SPBErrorDirectory.ESLC1010;
	public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.ESLC1011;
	public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ESLC1012;
	public static final SPBErrorDirectory ERRO_EXECUTANDO_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;
	public static final SPBErrorDirectory ERRO_CREDOR_E_CIP = SPBErrorDirectory.ESLC1013;

	/**
	 * Read once in prepare and not refreshed by process, so every message is compared against the
	 * system date as loaded at prepare time.
	 */
	private SistemaDTO sistemaDTO = null;
	
	/**
	 * Supplies the CIP ISPB used as the source of every outgoing message and in the check that
	 * rejects the CIP as creditor.
	 */
	private ClienteDTO clienteDTO = null;
	/**
	 * Used by trataGrade to read the day's events for each cycle grade.
	 */
	private IEventoDiaDAO eventoDao = null;
	/**
	 * These remotes stay null until prepare has run; every later database or lookup call goes
	 * through them.
	 */
	private BrutaMestreRemote brutaMestreRemote; 
	private BrutaMovtoRemote brutaMovtoRemote;
	private SaldoBrutaRemote saldoBrutaRemote;
	private ArranjoRemote arranjoRemote;
	private PessoaPJRemote pessoaPJRemote;
	private AdesaoRemote adesaoRemote;
	
	/**
	 * Filled only by validarCNPJCredenciador, together with arranjosAutCredenciador.
	 */
	private CredenciadorDTO credenciador;   	
	
	//List de arranjos autorizados para o credenciador
	List<ArranjoAutorizadoDTO> arranjosAutCredenciador;
		
	//Map de arranjos validados
	private Map<String, ArranjoDTO> arranjosValidados= new HashMap<String, ArranjoDTO>();

	//Map de arranjos autorizados validados
	private Map<String, ArranjoAutorizadoDTO> arranjosAutValidados = new HashMap<String, ArranjoAutorizadoDTO>();

	//Lista de arranjos autorizados
	List<ArranjoAutorizadoDTO> arranjosAutorizados;

	/**
	 * The locals named arranjo in process and validarCodInstitdrArrajPgto shadow this field, so
	 * those methods never touch it.
	 */
	ArranjoDTO arranjo;

	//DTO com pessoaIFLiquidante Devedor
	PessoaIFDTO ifDevedor;
	
	//DTO com pessoaIFLiquidante creditado
	PessoaIFDTO ifCreditado;
		
	/**
	 * Not reset by resetVariables, unlike the other per-message fields.
	 */
	ArranjoAutorizadoDTO arranjoAut; 
	
	/**
	 * Set only by trataGrade, and only when an opening event was found with no closing event;
	 * validate rejects the message when it is still false.
	 */
	boolean gradeValidada = false;
	
	//Indica se o evento de "Executando Grade" foi disparado
	private boolean executandoGrade = false;
	
	//Identificador do ciclo
	int idCiclo = 0;
   
	/**
	 * Builds the per-instance dependencies: the system and client rows, the event DAO, and one
	 * remote per JNDI name looked up below.
	 */
	public void prepare() throws MessageProcessorException {	
		try {			
			sistemaDTO = getSistema();
			clienteDTO= getCliente();
			eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
			
			// Default-environment context, so the JNDI names resolve against whatever the
			// container provides.
			InitialContext ic = new InitialContext();
			
			Object ref = ic.lookup("BrutaMestreSLC");
			BrutaMestreHome homeMestre  = 
				(BrutaMestreHome)PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
			brutaMestreRemote = homeMestre.create();

			ref = ic.lookup("BrutaMovtoSLC");
			BrutaMovtoHome homeMovto  = 
				(BrutaMovtoHome)PortableRemoteObject.narrow(ref, BrutaMovtoHome.class);
			brutaMovtoRemote = homeMovto.create();
			
			ref = ic.lookup("SaldoBrutaSLC");
			SaldoBrutaHome homeSaldo  = 
				(SaldoBrutaHome)PortableRemoteObject.narrow(ref, SaldoBrutaHome.class);
			saldoBrutaRemote = homeSaldo.create();

			ref = ic.lookup("ArranjoSLC");
			ArranjoHome homeArranjo     = 
				(ArranjoHome)PortableRemoteObject.narrow(ref, ArranjoHome.class);
			arranjoRemote = homeArranjo.create();
				
			ref = ic.lookup("PessoaPJSLC");
			PessoaPJHome homePJ     = 
				(PessoaPJHome)PortableRemoteObject.narrow(ref, PessoaPJHome.class);
			pessoaPJRemote = homePJ.create();
			
			ref = ic.lookup("AdesaoBean");
			AdesaoHome homeAdesao     = 
				(AdesaoHome)PortableRemoteObject.narrow(ref, AdesaoHome.class);
			adesaoRemote = homeAdesao.create();
			
			
		} catch (Exception e) {			
			// Any lookup, narrow or create failure is turned into a MessageProcessorException
			// carrying only the original message text.
			throw new MessageProcessorException(e.getMessage());
		}	
	}
	
	/**
	 * Clears what one message leaves behind, so a failed or rejected message cannot leak creditor,
	 * debtor, arrangement or cycle data into the next one.
	 */
	private void resetVariables() {
		arranjosAutCredenciador = null;
		arranjosAutorizados = null;
		ifCreditado = null;
		ifDevedor = null;		
		
		// Fresh maps are needed because validate fills arranjosValidados and process looks up
		// every product code in it.
		arranjosValidados = new HashMap<String, ArranjoDTO>();
		arranjosAutValidados = new HashMap<String, ArranjoAutorizadoDTO>();
		idCiclo = 0;
		gradeValidada = false;
		executandoGrade = false;
	}
	
	/**
	 * Valida se a grade de liquidação bruta está aberta
	 * @param message
	 * @throws SilocException
	 */
	private void trataGrade(SPBMessage message) throws SilocException {
		// Both flags are or-ed over every cycle and every event visited, so one opening event
		// anywhere is enough to set abriuGrade.
		boolean abriuGrade=false;
		boolean fechouGrade=false;
		

		ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
		// If no cycle comes back, idCiclo stays 0, both flags stay false and the grade counts as
		// closed.
		List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
		
		Iterator<CicloDTO> itCiclo = ciclos.iterator();
		
		while(itCiclo.hasNext()){
			
			CicloDTO cicloAtual = itCiclo.next();
			// Overwritten on each pass, so after the loop idCiclo holds the last cycle's sequence,
			// e.g. cycles 5 then 6 leave 6.
			idCiclo =  cicloAtual.getSequencial();
			
			// Only the grade is set on the filter, so the query returns every event recorded for
			// that cycle's grade.
			EventoDiaDTO filtro = new EventoDiaDTO();
			filtro.setGrade(cicloAtual.getGrade());
		
			Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
			
			Iterator<EventoDiaDTO> itEvento  = eventosGrade.iterator();
			EventoDiaDTO evento = null;
			
			while (itEvento.hasNext()) {
				evento = itEvento.next();
				
				if(evento.abriuGradeBruta(idCiclo)){
					abriuGrade=true;
				}
				if(evento.fechouGradeBruta(idCiclo)){
					fechouGrade=true;
				}
				// Independent of the open/closed outcome: validate rejects the message on this
				// flag even when the grade is open.
				if(evento.executandoGradeBruta(idCiclo)) {
					executandoGrade =  true;
				}
			}
		}
		
		/* A grade só é válida se abriu e ainda não fechou */
		if(abriuGrade && !fechouGrade){
			/* OK. A grade está aberta... */
			gradeValidada = true;
			// Ties the stored input message to the cycle that will also be passed to every
			// SenderUtil.toMM call.
			MessageAuditor.updateInputMessageCiclo(message, idCiclo);
		}else{
			/* Nenhum ciclo de liquidação bruta em execução. */
			this.idCiclo = 0;
			logger.info(getLogKey(),"Grade nao esta aberta. Validac\u00e3o abertura grade:"+abriuGrade+ " Valida\u00e7\u00e3o fechamento da grade:"+fechouGrade);
		}
	}
	
	/**
	 * Runs the whole request: envelope check, reset, parse, grade check, validation, inserts, then
	 * the LTR and SLC0006R1 sends; a failed validation ends it quietly after the SLC0006E.
	 */
	public void process(Message inMsg) throws MessageProcessorException {	
		try {
			tracer.debug("SLC0006MessageProcessor.process");
			logger.info(getLogKey(), "Inicio do processamento");
			
			// Check if message is invalid
			if( !isValidInstanceMessage(inMsg) ) {
				// The message was already sent to dead letter, so process returns normally without
				// throwing.
				return;
			}
			
			// Must come before getValues and trataGrade, which write into the fields being
			// cleared.
			resetVariables();
			// The cast is guaranteed to succeed because isValidInstanceMessage checked both the
			// ObjectMessage type and the SPBMessage payload.
			SPBMessage slc0006 = (SPBMessage) ((ObjectMessage) inMsg).getObject();
			ISPBContent rootContent = slc0006.getContent();
			
			// A missing or non-numeric VlrTot or VlrLanc makes getValues throw here, so process
			// fails with a MessageProcessorException and no SLC0006E is sent.
			SLC0004DTO slc0006DTO = getValues(rootContent, slc0006.getNUOP());
			
			//Trata Grade - Seta id do ciclo e se a grade está aberta ou não
			trataGrade(slc0006);			
			
			// false means validate has already sent the SLC0006E, so nothing is stored or sent
			// here.
			if (!validate(slc0006, rootContent, slc0006DTO)) {
				return;
			}
			logger.info(getLogKey(), "Validação ok, Processando pedidos de liquidação"); //NOI18N

			//Passo 1 - Montar um registro por NUOP
			BrutaMestreDTO brutaDTO = getBrutaMestre(slc0006DTO);
			brutaDTO.setTxtSubTpAtv(SUB_TP_ATV); //NOI18N
			brutaDTO.setTxtDescAtv(DESC_ATV); //NOI18N			
			// The returned key links each movement row to this master row.
			long brutaMestreID = brutaMestreRemote.insert(brutaDTO);
						
			//Gera BrutaMovto - um registro por arranjo informado
			long indiceMovimento = 0;
			// HashMap key order is unspecified, so sequence numbers need not follow the order of
			// the groups in the message; a product code repeated in the message yields a single
			// row holding its last VlrLanc.
			for(String codProdt: slc0006DTO.getGrupoArrajPagto().keySet()) {
				// Every key here has an entry, because validate looked up each non-blank code and
				// rejected the message if any lookup failed.
				ArranjoDTO arranjo = this.arranjosValidados.get(codProdt);
				BigDecimal valor = slc0006DTO.getGrupoArrajPagto().get(codProdt);

				//Gera o numero de sequencia
				BrutaMovtoDTO brutaMovtoDTO = getBrutaMovto(slc0006DTO, ++indiceMovimento, arranjo.getCodInstArr() , valor);								
				//Seta o brutaMestre e sequencial
				brutaMovtoDTO.setBrutaMenstre(brutaDTO);				
				brutaMovtoDTO.setNumSeqBrutaMestre(brutaMestreID);
				// Each movement gets its own LTR control number, separate from the master's
				// NumCtrlLTR.
				brutaMovtoDTO.setNumCtrlLTR(NumCtrlLDLGenerator.getNewCtrlNumber());
				brutaMovtoRemote.insert(brutaMovtoDTO);
			}

			
			SPBMessage ltr = null;
			
			//Passo 2 - Envia a msg LTR0001 (Deb) ou LTR0007 (Liquidação)
			if (brutaDTO.getTipoLiquidacao() == TipoLiquidacao.INTERBANCARIA){
				
				//Gera a mensagem LTR0001: Liquidação com débito em conta
				ltr = criaLTR0001(brutaDTO);		
				
				//Para as liquidações com saldo, salva o saldo necessário
				saldoBrutaRemote.insert(getNovoSaldo(brutaDTO));
			}
			else{
				//Gera a mensagem LTR0007 - liquidação sem débito em conta (deposito) 
				ltr = criaLTR0007(brutaDTO);
			}
			
			
			try{
				// The rows inserted above are not removed here if sending fails.
				SenderUtil.toMM(ltr,idCiclo);
			}catch (SenderException ex) {
				tracer.error("Falha ao enviar resposta de LTR0001 ou 7 para o MM", ex); //NOI18N
				throw new MessageProcessorException("Falha ao enviar LTR0001 ou 7 para o MM"); 
			}
			
			// Reached only after a successful send, since a SenderException leaves process before
			// this line.
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(
					ltr, 
					(byte)1, 
					(byte)0);
			
			//Passo 3 Envia a Mensagem SLC0006R1
			
			SPBMessage slc0006R1 = criaSLC0006R1(slc0006, brutaDTO.getNumCtrlSiloc());
			try{
				SenderUtil.toMM(slc0006R1,idCiclo);
			}catch (SenderException ex) {
				tracer.error("Falha ao enviar resposta de SLC0006R1 para o MM", ex); //NOI18N
				throw new MessageProcessorException("Falha ao enviar resposta de SLC0006R1 para o MM"); 
			}
					
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(
					slc0006R1, 
					(byte)1, 
					(byte)0);
		
		}catch(Exception e){
			// The exception is logged once here and then rethrown: a MessageProcessorException as
			// it is, anything else wrapped with its message text only.
			tracer.error(e.getMessage(), e);

			if (e instanceof MessageProcessorException)
				throw ((MessageProcessorException) e);
			else
				throw new MessageProcessorException(e.getMessage());
			
		} finally {
			tracer.debug("FIM: SLC0006MessageProcessor.process"); //NOI18N
		}
	}

	/**
	 * Maps the parsed request and the validated debtor onto a master record and decides between
	 * deposit and debit settlement.
	 */
	private BrutaMestreDTO getBrutaMestre(SLC0004DTO slc0006DTO) throws Exception {
		BrutaMestreDTO brutaDTO = new BrutaMestreDTO();
		
		brutaDTO.setDatProc(new Timestamp( new java.util.Date().getTime()));
		// Both the emitter and the debtor ISPB are taken from ISPBIF.
		brutaDTO.setIspbEmissor(slc0006DTO.getIspbIF());
		brutaDTO.setNuop(slc0006DTO.getNuop());
		brutaDTO.setNumCtrlEmissor(slc0006DTO.getNumCtrlIF());
		brutaDTO.setValTotal(slc0006DTO.getVlrPagtoTotal());
		brutaDTO.setIspbCredr(slc0006DTO.getIspbIFCredtd());
		brutaDTO.setIspbDevd(slc0006DTO.getIspbIF());
		// Requires ifDevedor, which validarISPBIF sets during validate.
		brutaDTO.setCnpjNLiqdantDevd(this.ifDevedor.getCnpj());
		// Already left-padded to 14 characters by validate.
		brutaDTO.setCnpjNLiqdantCredr(slc0006DTO.getCNPJNLiqdantCredtd());
		brutaDTO.setDatLiq(
				new java.sql.Date(slc0006DTO.getDtLiquid().getTime()));
		brutaDTO.setDatMovto(
				new java.sql.Date(slc0006DTO.getDtMovto().getTime()));
		brutaDTO.setTipoOrigem(TipoOrigem.RSFN_CRC);
		
		// Credor igual ao devedor: deposito; caso contrario, liquidacao com debito
		if(slc0006DTO.getIspbIFCredtd().equals(slc0006DTO.getIspbIF())) {
			brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTRABANCARIA);
			brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO);
		} else {
			brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTERBANCARIA);
			brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO);
		}

		brutaDTO.setNumCtrlSiloc(NumCtrlSLCGenerator.getNewCtrlNumber());
		// The same generated number serves as both the SILOC and the LTR control number, so the
		// LTR message, the balance row and the SLC0006R1 all trace back to one value.
		brutaDTO.setNumCtrlLTR(brutaDTO.getNumCtrlSiloc());
		brutaDTO.setIndrLiquidDev("N"); //NOI18N
		
		return brutaDTO; 
	}
	
	/**
	 * Builds one movement row with its own SLC detail control number; the master key and the LTR
	 * number are added by process.
	 */
	private BrutaMovtoDTO getBrutaMovto(SLC0004DTO slc0006DTO, long indice, int codArranjo, BigDecimal vlr) throws Exception {		
		BrutaMovtoDTO brutaMovtoDTO = new BrutaMovtoDTO();
		brutaMovtoDTO.setNumSeq(indice);
		brutaMovtoDTO.setCodArranjo(codArranjo);
		brutaMovtoDTO.setValLiq(vlr);
		brutaMovtoDTO.setNumCtrlSLCDet(NumCtrlSLCGenerator.getNewCtrlNumber());
		return brutaMovtoDTO;
	}
	
	/**
	 * Gera o novo saldo necessário
	 * @param brutaMestreDTO
	 * @return
	 */
	private SaldoBrutaDTO getNovoSaldo(BrutaMestreDTO brutaMestreDTO) {
		SaldoBrutaDTO saldoBrutaDTO = new SaldoBrutaDTO();
		
		//Seta a data de movto
		saldoBrutaDTO.setDatMovto(brutaMestreDTO.getDatMovto());
		//Seta o número de sequencia do ciclo
		saldoBrutaDTO.setNumSeqCiclo(idCiclo);
		saldoBrutaDTO.setNumCtrlLTR(brutaMestreDTO.getNumCtrlLTR());
		saldoBrutaDTO.setValDepRequerido(brutaMestreDTO.getValTotal());
		
		return saldoBrutaDTO;
	}
	
	/**
	 * Nothing is cleaned up; the remotes created in prepare stay referenced by this instance.
	 */
	public void release() {}	

	/**
	 * Método que valida se a mensagem está fora do padrão esperado.
	 * @param inMsg
	 * @return
	 * @throws Exception
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		// If message is other than ObjectMessage
		if (!(inMsg instanceof ObjectMessage)) {
			// Only a fixed text is sent to dead letter, not the message itself.
			SenderUtil.toDeadLetter("Invalid message format"); //NOI18N
			tracer.debug("Invalid message format");
			logger.warn("00009"); //NOI18N Invalid message
			return false;
		}
		// If message is other than SPBMessage
		Object obj = ((ObjectMessage) inMsg).getObject();
		if (!(obj instanceof SPBMessage)) {
			// The envelope is a valid ObjectMessage but its payload is not an SPBMessage, so it
			// gets a different dead-letter text.
			SenderUtil.toDeadLetter("Invalid message content"); //NOI18N
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}
		return true;
	}

	/**
	 * Some checks only record an error and continue, while those that throw EnviaMsgErroException
	 * stop at once; a thrown check guards the steps that would need ifDevedor or ifCreditado.
	 * Returns false once an SLC0006E has been sent, and true when processing may continue.
	 */
	private boolean validate(SPBMessage slc0006, ISPBContent rootContent, 
			SLC0004DTO slc0006DTO) throws Exception {
		// Cleared only for unexpected exceptions, so those are rethrown without sending an
		// SLC0006E.
		boolean enviaE = true;  		
		boolean erroNoGrupo = false;        
		
		try {						
			// Verificar se a mensagem está em Branco ou não foi identificada pelo sistema
			if("".equals(slc0006DTO.getCodMsg())){ 
				logger.warn(getLogKey(), "Mensagem em branco");
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_GENERICO);
			}
			
			//Verifica se o código da mensagem não é SLC0006 ou que a mensagem não foi identificada.
			if(!"SLC0006".equals(slc0006DTO.getCodMsg()) ) {
				logger.warn(getLogKey(), "Mensagem não identificada" + slc0006DTO.getCodMsg());
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_MSG_NAO_IDENTIFICADA);
			}
			
			//Verifica se o fechamento da grade está sendo processado.
			if(executandoGrade){
				logger.warn(getLogKey(), "Mensagem enviada com fechamento executando");
				rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_EXECUTANDO_GRADE_HORARIA);
				
				throw new EnviaMsgErroException("");	
			}			
			
			//Verificar a data de movimento.
			if(!sistemaDTO.getDataSistema().equals(slc0006DTO.getDtMovto())){
				logger.warn(getLogKey(), "Data de movimento inválida");
				rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
			}
			
			//Verificar se a msg SLC0006 está sendo enviada fora do horário 
			//definido na grade de liquidacao bruta.
			if(!gradeValidada) {
					logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");	
					rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);
			}
			
			//Validar a DtLiquid
			if(!sistemaDTO.getDataSistema().equals(slc0006DTO.getDtLiquid())){
				logger.warn(getLogKey(), "Data de liquidacao informada divergente");
				rootContent.addError(SPBFieldDirectory.DtLiquid, ERRO_DATA_PAGTO_INVALIDA);
			}
			
			//Verifica se o valor total é inválido
			if(slc0006DTO.getVlrPagtoTotal().compareTo(BigDecimal.ZERO) <= 0){
				logger.warn(getLogKey(), "Valor total da operação inválido");
				rootContent.addError(SPBFieldDirectory.VlrTot, ERRO_VLR_NAO_INFORMADO);
			}			

			//Valida número de controle da IF
			if(!validarNumCtrl(slc0006DTO.getNumCtrlIF())){
				logger.warn(getLogKey(), "NumCtrlIF nao informado");
				rootContent.addError(SPBFieldDirectory.NumCtrlIF, ERRO_EM_BRANCO);
			}
			
			//Verifica o ISPB do devedor contido na mensagem.
			if(!validarISPBIF(slc0006DTO.getIspbIF())) {
				logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBIF, IF_NAO_CADASTRADA);
			
				throw new EnviaMsgErroException("");
			}
			
			//Verifica o ISPB do credor contido na mensagem
			if(!validarISPBIFCredtd(slc0006DTO.getIspbIFCredtd())) {
				logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");
				rootContent.addError(SPBFieldDirectory.ISPBIFCredtd, IF_NAO_CADASTRADA);
			
				throw new EnviaMsgErroException("");
			}

		
			//Verifica se o credor é a CIP
			if(slc0006DTO.getIspbIFCredtd().equals(clienteDTO.getCodigoIspbCipSiloc())) {
				
				logger.warn(getLogKey(), "Credor é a CIP");
				rootContent.addError(SPBFieldDirectory.ISPBIFCredtd, ERRO_CREDOR_E_CIP);
			
				throw new EnviaMsgErroException("");
			}
			

			//Definir o CNPJ Liquidante do credor
			String cnpjLiqCred = ifCreditado.getCnpj();
			// A 14-character value is kept; any other length goes through
			// TextFormat.zerosAEsquerda with width 14.
			slc0006DTO.setCNPJNLiqdantCredtd(
					cnpjLiqCred.length() == 14 ? cnpjLiqCred:
					TextFormat.zerosAEsquerda(cnpjLiqCred, 14));			
			
			if(slc0006DTO.getGrupoArrajPagto().size()==0){
				// With no products the group checks are skipped; unless errors were recorded above (the
				// finally block then sends SLC0006E), process inserts the master record with no movement rows.
				return true;
			}
			
			// Walks the raw groups rather than the parsed map, so blank and repeated codes are
			// checked here too.
			ISPBRepetitionIterator itGrpCodProdt = 
				rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0006_Prodt);
			
			ISPBContent contentGroCodProdt = null;
			BigDecimal vlrLanc = null;
			String codProdt = null;
			
			while(itGrpCodProdt.hasMoreContents()){
				contentGroCodProdt =
					itGrpCodProdt.getNextContent();
				
				codProdt = contentGroCodProdt.getAsString(SPBFieldDirectory.CodProdt);							
				// A blank product code skips the arrangement checks, but its VlrLanc is still
				// validated below.
				if(preenchido(codProdt)){ //Valida se o código do arranjo está cadastrado no SILOC							
					// On success this stores the arrangement in arranjosValidados, which
					// validarAdesaoAoProdutoDoArranjo reads next and process reads when inserting
					// movements.
					if(!validarCodInstitdrArrajPgto(codProdt)) {					
						logger.warn(getLogKey(), "Arranjo nao cadastrado no SILOC");
						
						// Group errors are attached to the subcontent, so this flag lets the
						// finally block see them as well as the root errors.
						erroNoGrupo = true;
						contentGroCodProdt.addError(SPBFieldDirectory.CodProdt, 
								ERRO_ARRANJO_NAO_CADASTRADO, true);
					} else {
						/* O código do arranjo foi identificado, então verificar se credor
						 * e devedor aderiram ao produto do arranjo
						 */
						if(!validarAdesaoAoProdutoDoArranjo(codProdt)) {							
							logger.warn(getLogKey(), "Não existe " +
								"relacionamento cadastrado para o arranjo informado");
							erroNoGrupo = true;
							contentGroCodProdt.addError(SPBFieldDirectory.CodProdt, 
									ERRO_ARRANJO_NAO_CADASTRADO, true);
						}
					}
				}
			
				String strVlrLanc =  contentGroCodProdt.getAsString(SPBFieldDirectory.VlrLanc);
				// The comma becomes a literal dot, e.g. "10,50" turns into "10.50"; getValues
				// already parsed these same strings, so a malformed value fails there first.
				strVlrLanc = strVlrLanc.replaceAll(",","\\.");
				vlrLanc = new BigDecimal(strVlrLanc);				
				
				// Zero or negative values fail, each reported on its own group.
				if(vlrLanc.compareTo(BigDecimal.ZERO) <= 0) {					
					logger.warn(getLogKey(), "Valor da operação inválido");					
					erroNoGrupo = true;
					contentGroCodProdt.addError(SPBFieldDirectory.VlrLanc, ERRO_VLR_NAO_INFORMADO);
				}
			}						
		} catch (EnviaMsgErroException e) {
			logger.warn(getLogKey(), "A validação gerou erros."); //NOI18N
			// This return is overridden by the finally block's return false whenever
			// slc0006.hasErrors() sees the error added just before the throw.
			return true;
		} catch (Exception e) {			
			// Keeps the finally block from sending an SLC0006E, so the exception reaches process
			// and becomes a MessageProcessorException.
			enviaE = false;
			e.printStackTrace();
			throw e;			
		} finally {
			if(enviaE) {
				//Envia mensagem com erro e o retorno é falso.
				if(slc0006.hasErrors() || erroNoGrupo){					
					//Gerar mensagem de erro da SLC0006 (SLC0006E) e enviar para o MM
					geraEnviaSLC0006E(slc0006);					
					
					// A return inside finally replaces any earlier return or exception from the
					// try or catch, including the empty-group return true.
					return false;  
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Stores the creditor in ifCreditado even when it returns false; true only for a found IF
	 * whose situation code is 1.
	 */
	private boolean validarISPBIFCredtd(String ispbIFCredtd) throws Exception{
		ifCreditado = pessoaPJRemote.getIF(ispbIFCredtd);
		if(ifCreditado==null) return false;

		return ifCreditado.getCodSituacao()==1;
	}
	
	/**
	 * Same as above for the debtor, stored in ifDevedor.
	 */
	private boolean validarISPBIF(String ispbIF) throws Exception{
		ifDevedor = pessoaPJRemote.getIF(ispbIF);
		if(ifDevedor==null) return false;

		return ifDevedor.getCodSituacao()==1;
	}
	
	/**
	 * Reads arranjosAutCredenciador, which only validarCNPJCredenciador fills and resetVariables
	 * nulls, so it needs that call first; stops at the first authorized arrangement whose settling
	 * IF matches the creditor.
	 */
	private boolean validarISPBIFCredtdComoLiquidante() throws Exception{
		boolean liquidante=false;
		
		Iterator it = arranjosAutCredenciador.iterator();
		
		while(it.hasNext()){
			ArranjoAutorizadoDTO arranjoAutorizado = (ArranjoAutorizadoDTO)it.next();
			if(arranjoAutorizado.getNumSeqPIFLiq()==ifCreditado.getNumSeq()){
				liquidante = true;
				break;
			}
		}
		
		return liquidante;
	}
		
	/**
	 * Same rule as preenchido: only null or empty fails.
	 */
	private boolean validarNumCtrl(String numCtrl){
		return numCtrl != null && !numCtrl.equalsIgnoreCase("");
	}
	
	/**
	 * A string of spaces counts as filled.
	 */
	private boolean preenchido(String valor){
		if(valor==null) return false;
		return  valor.length()>0;
	}

	/**
	 * Returns false for a blank CNPJ, an unknown accreditor, or one with no authorized
	 * arrangements; on success credenciador and arranjosAutCredenciador are set.
	 */
	private boolean validarCNPJCredenciador(String cnpj) throws Exception{
		if(cnpj==null || cnpj.length()==0){
			return false;
		}
		
		credenciador = pessoaPJRemote.getCredenciador(cnpj);
		
		if(credenciador==null) return false;
		
		arranjosAutCredenciador = 
			arranjoRemote.getArranjoAutorizado(credenciador.getNumSeqPessoaPapel());
		
		if(arranjosAutCredenciador.size()==0) return false;
		
		return true;
	}
	
	/**
	 * Caches the found arrangement by product code; nothing is stored when the lookup returns
	 * null.
	 */
	private boolean validarCodInstitdrArrajPgto(String codProdt) throws Exception{
		ArranjoDTO arranjo = arranjoRemote.getArranjoPorCodProdt(codProdt);
		
		if(arranjo!=null){
			arranjosValidados.put(codProdt,arranjo);
			return true;
		}
		return false;
	}
	
	/**
	 * Needs the cache entry from validarCodInstitdrArrajPgto and both IFs from validate; the
	 * debtor's products are queried only when the creditor has already joined.
	 */
	private boolean validarAdesaoAoProdutoDoArranjo(String codProdt) throws Exception{
		ArranjoDTO arranjo = arranjosValidados.get(codProdt);
		Set<Long> produtosAderidosPorPJCred = adesaoRemote.consultarProdutosPorPJ(this.ifCreditado.getNumSeq());
		
		if(produtosAderidosPorPJCred.contains(arranjo.getNumSeqProdt())){
			Set<Long> produtosAderidosPorPJDev = adesaoRemote.consultarProdutosPorPJ(this.ifDevedor.getNumSeq());
			if(produtosAderidosPorPJDev.contains(arranjo.getNumSeqProdt())){
				return true;
			}			 
		}
		
		return false;
	}
	
	/**
	 * The fixed key that tags every logger call made by this class.
	 */
	public String getLogKey() {		
		return "07211"; //NOI18N
	}
	
	/**
	 * Valores contidos nos campos da mensagem.
	 * @param rootContent
	 * @param nuop
	 * @return
	 */
	private SLC0004DTO getValues(ISPBContent rootContent, 
			String nuop) throws Exception {
		// Copies the fields without checking them, except that VlrTot and each VlrLanc must parse
		// as numbers or this method throws.
		SLC0004DTO slc0006dto = new SLC0004DTO();
		
		slc0006dto.setNuop(nuop);		
		slc0006dto.setIspbEmissor(
				rootContent.getAsString(SPBFieldDirectory.ISPBEmissor));
		slc0006dto.setCodMsg(
				rootContent.getAsString(SPBFieldDirectory.CodMsg));		
		slc0006dto.setNumCtrlIF(
				rootContent.getAsString(SPBFieldDirectory.NumCtrlIF));
		slc0006dto.setIspbIF(
				rootContent.getAsString(SPBFieldDirectory.ISPBIF));
		slc0006dto.setIspbIFCredtd(
				rootContent.getAsString(SPBFieldDirectory.ISPBIFCredtd));
		
		String strValor = 
			rootContent.getAsString(SPBFieldDirectory.VlrTot);
		// Example: "1500,75" becomes "1500.75" and then BigDecimal 1500.75.
		strValor = strValor.replaceAll(",","\\.");
		
		slc0006dto.setVlrPagtoTotal(new BigDecimal(strValor));
		slc0006dto.setDtLiquid(
				rootContent.getAsDate(SPBFieldDirectory.DtLiquid));
		slc0006dto.setDtMovto(
				rootContent.getAsDate(SPBFieldDirectory.DtMovto));
		
		// Keyed by product code: a repeated code keeps the last value parsed, and blank codes are
		// left out.
		HashMap<String,BigDecimal> arranjos = new HashMap<String,BigDecimal>();
		
		BigDecimal valorLanc;
		String codProdt;
		
		//Montando o mapa de arranjos.
		ISPBContent contentGroCodProdt = null;
		ISPBRepetitionIterator itGrpCodProdt = 
			rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0006_Prodt);
		
		//O mapa contêm como chave o código do produto e como valor o valor para ele.
		
		while(itGrpCodProdt.hasMoreContents()){
			contentGroCodProdt =
				itGrpCodProdt.getNextContent();
		
			String strVlrLanc =  contentGroCodProdt.getAsString(SPBFieldDirectory.VlrLanc);
			strVlrLanc = strVlrLanc.replaceAll(",","\\.");
			// Parsed before the code is checked, so a blank-code group must still carry a numeric
			// value.
			valorLanc = new BigDecimal(strVlrLanc);				
			
			codProdt = contentGroCodProdt.getAsString(SPBFieldDirectory.CodProdt);							
			if(preenchido(codProdt)){ //Somente códigos de produto informados entram no mapa
				arranjos.put(codProdt,valorLanc);
			}		
		}		
		slc0006dto.setGrupoArrajPagto(arranjos);
		
		return slc0006dto; 
	}
	
	/**
	 * Builds the debit message: the debtor's account is debited and the CIP's own ISPB is the
	 * credited party, with the creditor's CNPJ carried in Hist.
	 */
	private SPBMessage criaLTR0001(BrutaMestreDTO brutaMestreDTO) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC; 
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		
		SPBMessage msgLTR0001 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0001);		
		// A fresh NUOP is generated, unlike the SLC0006R1, which reuses the incoming one.
		msgLTR0001.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
		msgLTR0001.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		msgLTR0001.setDestination(new SPBParty(brutaMestreDTO.getIspbDevd()));
		
		ISPBContent rootContent = msgLTR0001.createContent();
		rootContent.set(SPBFieldDirectory.CodMsg, 
				"LTR0001"); 
		rootContent.set(SPBFieldDirectory.NumCtrlLTR, 
				brutaMestreDTO.getNumCtrlLTR());
		rootContent.set(SPBFieldDirectory.ISPBLTR, 
				clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.ISPBIFDebtd, 
				brutaMestreDTO.getIspbDevd());
		rootContent.set(SPBFieldDirectory.ISPBIFCredtd, 
				clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdant, 
				brutaMestreDTO.getCnpjNLiqdantDevd());
		// Rounded to 2 places with ties going down: 10.005 becomes 10.00, 10.006 becomes 10.01.
		rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(
				String.valueOf(brutaMestreDTO.getValTotal().setScale(2,BigDecimal.ROUND_HALF_DOWN))));
		rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV); 
		rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV); 
		rootContent.set(SPBFieldDirectory.Hist, 
				brutaMestreDTO.getCnpjNLiqdantCredr());
		rootContent.set(SPBFieldDirectory.DtMovto, 
				brutaMestreDTO.getDatMovto());
		
		msgLTR0001.setContent(rootContent);
		
		return msgLTR0001;
	}

	/**
	 * Builds the settlement message used when debtor and creditor ISPB match; it carries both
	 * non-settling CNPJs and is addressed to the debtor.
	 */
	private SPBMessage criaLTR0007(BrutaMestreDTO brutaMestreDTO) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC; 
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		
		SPBMessage msgLTR0007 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0007);		
		msgLTR0007.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
		msgLTR0007.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		msgLTR0007.setDestination(new SPBParty(brutaMestreDTO.getIspbDevd()));
		
		ISPBContent rootContent = msgLTR0007.createContent();
		rootContent.set(SPBFieldDirectory.CodMsg, 
				"LTR0007"); 
		rootContent.set(SPBFieldDirectory.NumCtrlLTR, 
				brutaMestreDTO.getNumCtrlLTR());
		rootContent.set(SPBFieldDirectory.ISPBLTR, 
				clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.ISPBIF, 
				brutaMestreDTO.getIspbDevd());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, 
				brutaMestreDTO.getCnpjNLiqdantDevd());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, 
				brutaMestreDTO.getCnpjNLiqdantCredr());
		rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(
				String.valueOf(brutaMestreDTO.getValTotal().setScale(2,BigDecimal.ROUND_HALF_DOWN))));
		rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV); 
		rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV); 
		rootContent.set(SPBFieldDirectory.IndrConfc, 
				"S"); 
		rootContent.set(SPBFieldDirectory.DtMovto, 
				brutaMestreDTO.getDatMovto());

		msgLTR0007.setContent(rootContent);
		
		return msgLTR0007;
	}	
	
		
	/**
	 * Msg de resposta ao SLC0006
	 */	
	private SPBMessage criaSLC0006R1(SPBMessage SLC0006, String numCtrlSiloc) throws Exception {
		SPBDomain domain = SPBDomain.CIPLOC; 
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		
		SPBMessage SLC0006R1 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0006R1);
		
		ISPBContent rootContentSLC0006 = SLC0006.getContent();
		String identdEmissor = rootContentSLC0006.getAsString(SPBFieldDirectory.IdentdEmissor); 
		
		SLC0006R1.setMessageID(new SPBMessageID(SLC0006.getNUOP(), domain.toString(), domain));
		SLC0006R1.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		SLC0006R1.setDestination(new SPBParty(identdEmissor));

		ISPBContent rootContent = SLC0006R1.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, 
				"SLC0006R1"); 
		rootContent.set(SPBFieldDirectory.NumCtrlIF, 
				rootContentSLC0006.getAsString(SPBFieldDirectory.NumCtrlIF));
		rootContent.set(SPBFieldDirectory.ISPBIF, 
				rootContentSLC0006.getAsString(SPBFieldDirectory.ISPBIF));
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, 
				numCtrlSiloc);
		rootContent.set(SPBFieldDirectory.SitLancSLC, 
				"1");
		rootContent.set(SPBFieldDirectory.DtLiquid, 
				rootContentSLC0006.getAsDate(SPBFieldDirectory.DtLiquid));
		// Status time is the moment the reply is built, formatted with
		// MessageFormat.FORMATO_DtHrSit.
		rootContent.set(SPBFieldDirectory.DtHrSit, 
				MessageFormat.FORMATO_DtHrSit.format(new Date()));		
		rootContent.set(SPBFieldDirectory.DtMovto, 
				rootContentSLC0006.getAsDate(SPBFieldDirectory.DtMovto));
		
		SLC0006R1.setContent(rootContent);
		
		return SLC0006R1;
	}
	
	/**
	 * Monta a msg SLC0004R2 a partir da SLC0006
	 */	
	private SPBMessage criaSLC0004R2(SPBMessage SLC0006,
			SLC0004DTO slc0006DTO,
			String numCtrlSiloc) throws Exception {
		// Builds an SLC0004R2 addressed to the creditor, with the total and one group per product
		// code from the parsed map.
		SPBDomain domain = SPBDomain.CIPLOC; 
		
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
		
		SPBMessage SLC0004R2 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0004R2);
		ISPBContent rootContentSLC0006 = SLC0006.getContent();
		
		SLC0004R2.setMessageID(new SPBMessageID(SLC0006.getNUOP(), domain.toString(), domain));
		SLC0004R2.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
		SLC0004R2.setDestination(new SPBParty(slc0006DTO.getIspbIFCredtd()));

		ISPBContent rootContent = SLC0004R2.createContent();

		rootContent.set(SPBFieldDirectory.CodMsg, 
				"SLC0004R2"); 
		rootContent.set(SPBFieldDirectory.NumCtrlSLC, 
				numCtrlSiloc);
		rootContent.set(SPBFieldDirectory.ISPBIF, 
				clienteDTO.getCodigoIspbCipSiloc());
		rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, 
				slc0006DTO.getCNPJNLiqdantCredtd());
		rootContent.set(SPBFieldDirectory.VlrTot, new SPBCurrency(String.valueOf(slc0006DTO.getVlrPagtoTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
		
		// One group per map key, in HashMap order; each value is rounded to 2 places with ties
		// going down.
		for(String codProdt: slc0006DTO.getGrupoArrajPagto().keySet()) {
			ISPBContent grupoProdt = 
				rootContent.createContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt);
			
			grupoProdt.set(SPBFieldDirectory.CodProdt, codProdt);			
			grupoProdt.set(SPBFieldDirectory.VlrLanc, 
					new SPBCurrency(String.valueOf(
							slc0006DTO.getGrupoArrajPagto().get(codProdt).setScale(2, BigDecimal.ROUND_HALF_DOWN))));
			
			rootContent.addContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt, 
					grupoProdt);						
		}
		
		rootContent.set(SPBFieldDirectory.DtLiquid, 
				rootContentSLC0006.getAsDate(SPBFieldDirectory.DtLiquid));
		rootContent.set(SPBFieldDirectory.DtHrSLC, 
				MessageFormat.FORMATO_DtHrSit.format(new Date()));
		rootContent.set(SPBFieldDirectory.DtMovto, 
				rootContentSLC0006.getAsDate(SPBFieldDirectory.DtMovto));
		
		SLC0004R2.setContent(rootContent);

 	    return SLC0004R2;
	}

	private ClienteDTO getCliente() throws SilocException {
		
        // Called once from prepare; the result is kept in clienteDTO.
        return ClienteDaoFactory.getClienteDAO().consultar();			
	}
	
    private SistemaDTO getSistema() throws SilocException, ConnectionFinderException{
        
        // Called once from prepare; the result is kept in sistemaDTO.
        return SistemaDaoFactory.getSistemaDAO().consultar();     
    }
 	
 	/**
 	 * Sends the error form of the incoming message, carrying every error added during validate; a
 	 * send failure here leaves validate and becomes a MessageProcessorException in process.
 	 */
 	private void geraEnviaSLC0006E(SPBMessage spb) throws Exception {
    	logger.info(getLogKey(), "Vai enviar SLC0006E"); //NOI18N
    	
		SenderUtil.toMM((SPBMessage)spb.createErrorMessage(),idCiclo);
		
    	logger.info(getLogKey(), "Enviado SLC0006E"); //NOI18N
    }
}
