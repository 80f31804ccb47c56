/*
 * Consumes SLC0004 settlement requests from a JMS queue and checks each one against the cycle
 * schedule, the system date, the registered institutions, the credenciador's authorized arranjos
 * and the value of each product. Accepted requests become persisted settlement records plus
 * outbound SPB messages. prepare() must run first: it loads the system and client records and
 * creates the five remote beans that later steps use. Each process() call resets per-message
 * instance fields, extracts the message into an SLC0004DTO, then runs trataGrade and validate,
 * whose lookups fill the fields that the record and message builders read. On validation errors an
 * SLC0004E is sent and processing stops; otherwise one master row and one movement per product are
 * inserted and LTR0001 or LTR0007, SLC0005, SLC0004R1 and, for interbank cases, SLC0004R2 are
 * sent. Because this context lives in instance fields, overlapping process() calls on one instance
 * would overwrite each other's state.
 */
package com.gartadex.siloc.ms.bruta.SLC0004;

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

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Implements the prepare, process, release lifecycle; release does nothing, so the remote
 * references created in prepare stay in these fields for the life of the instance.
 */
public class SLC0004MessageProcessor implements MessageProcessor {
    /**
     * SUB_TP_ATV and DESC_ATV are copied into the master record in process and into SubTpAtv and
     * DescAtv of SLC0005, LTR0001 and LTR0007, so the records and the outbound messages carry the
     * same pair.
     */
    private static final String SUB_TP_ATV = "ANTE";
    private static final String DESC_ATV = "ANTE";
    private static Tracer tracer = Tracer.getTracer("SilocMS::SLC0004MessageProcessor", SLC0004MessageProcessor.class); 
    private static Logger logger = Logger.getLogger("MS", SLC0004MessageProcessor.class);
    /**
     * validate attaches these codes to fields of the inbound message; geraEnviaSLC0004E then
     * builds the SLC0004E from that message with createErrorMessage.
     */
    public static final SPBErrorDirectory ERRO_GENERICO = SPBErrorDirectory.EGEN0001;
    public static final SPBErrorDirectory ERRO_MSG_NAO_IDENTIFICADA = SPBErrorDirectory.ESLC1003;
    public static final SPBErrorDirectory CREDENCIADOR_SEM_ARRANJOS = SPBErrorDirectory.ESLC1004;
    public static final SPBErrorDirectory IF_NAO_CADASTRADA = SPBErrorDirectory.ESLC1005;
    public static final SPBErrorDirectory IF_NAO_CADASTRADA_COMO_LIQUIDANTE = SPBErrorDirectory.ESLC1006;
    public static final SPBErrorDirectory ERRO_ARRANJO_NAO_CADASTRADO = SPBErrorDirectory.ESLC1007;
    public static final SPBErrorDirectory ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT = SPBErrorDirectory.ESLC1008;
    public static final SPBErrorDirectory ERRO_VLR_NAO_INFORMADO = SPBErrorDirectory.ESLC1009;
    public static final SPBErrorDirectory ERRO_DATA_PAGTO_INVALIDA = SPBErrorDirectory.ESLC1010;
    public static final SPBErrorDirectory ERRO_FORA_GRADE_HORARIA = SPBErrorDirectory.ESLC1011;
    public static final SPBErrorDirectory ERRO_DATA_MOVTO_INVALIDA = SPBErrorDirectory.ESLC1012;
    public static final SPBErrorDirectory ERRO_EXECUTANDO_GRADE_HORARIA = SPBErrorDirectory.ESLC0011;    
    
    //objetos gerais para uso do processador
    private SistemaDTO sistemaDTO = null;
    /**
     * clienteDTO and sistemaDTO are read only in prepare and never refreshed, so the system date
     * used by validate and the own ISPB used as message source stay as they were when prepare ran.
     */
    private ClienteDTO clienteDTO = null;
    /**
     * Used by trataGrade to list the events of each cycle's grade.
     */
    private IEventoDiaDAO eventoDao = null;
    //remotes
    private BrutaMestreRemote brutaMestreRemote; 
    /**
     * The five remotes are assigned only in prepare and are dereferenced directly by process and
     * its helpers, so prepare must have succeeded before any message is handled.
     */
    private BrutaMovtoRemote brutaMovtoRemote; 
    private SaldoBrutaRemote saldoBrutaRemote; 
    private ArranjoRemote arranjoRemote;
    private PessoaPJRemote pessoaPJRemote;

    // variaveis do contexto da mensagem
    private CredenciadorDTO credenciador;


    /**
     * Authorized arranjos of the current credenciador, loaded by validarCNPJCredenciador;
     * validarISPBIFCredtdComoLiquidante and validarArranjoAutorizado iterate it, so they may only
     * run after that check passed.
     */
    List<ArranjoAutorizadoDTO> arranjosAutCredenciador;
    // Map contendo CodProdt e seu respectivo Arranjo
    private Map<String, ArranjoDTO> arranjosValidados = new HashMap<String, ArranjoDTO>();
    /**
     * Per-message caches keyed by CodProdt: the arranjo map declared just above is filled by
     * validarCodInstitdrArrajPgto and read by validarArranjoAutorizado and process, and this one
     * holds the matching authorization found by validarArranjoAutorizado.
     */
    private Map<String, ArranjoAutorizadoDTO> arranjosAutValidados = new HashMap<String, ArranjoAutorizadoDTO>();
    List<ArranjoAutorizadoDTO> arranjosAutorizados;
    ArranjoDTO arranjo;
    /**
     * ifDevedor is set by validarISPBIF and supplies the debtor CNPJ in getBrutaMestre;
     * ifCreditado is set by validarISPBIFCredtd and its sequence is matched against each
     * authorization's liquidating-IF sequence.
     */
    PessoaIFDTO ifDevedor; 
    PessoaIFDTO ifCreditado;
    ArranjoAutorizadoDTO arranjoAut;
    /**
     * Outputs of trataGrade read by validate: gradeValidada is true only when some event reported
     * the grade opened and none reported it closed, and executandoGrade makes validate stop at
     * once.
     */
    boolean gradeValidada = false;
    private boolean executandoGrade = false;
    
    // ID do ciclo da grade
    int idCiclo = 0;
 

    /*-------------------------------------------------------------------------
    Implementação dos métodos
    -------------------------------------------------------------------------*/

    public void prepare() throws MessageProcessorException {
        // A failure in any lookup or create, including an unknown JNDI name, is rethrown as
        // MessageProcessorException carrying only the original message text; remotes after the
        // failing one keep their previous value.
        try {
            // Loads the system record, whose date validate compares DtMovto and DtLiquid with, and
            // the client record, whose ISPB is the source of every outbound message.
            sistemaDTO = getSistema();
            clienteDTO = getCliente();
            eventoDao = EventoDiaDaoFactory.getEventoDiaDAO();
            
            // home's
            InitialContext initialContext = new InitialContext();
            // Each bean follows the same three steps: JNDI lookup by name, narrow to its home
            // interface, then create to obtain the remote kept in the field.
            Object ref = initialContext.lookup("BrutaMestreSLC");
            BrutaMestreHome homeMestre = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
            brutaMestreRemote = homeMestre.create();
            
            ref = initialContext.lookup("BrutaMovtoSLC");
            BrutaMovtoHome homeMovto = (BrutaMovtoHome) PortableRemoteObject.narrow(ref, BrutaMovtoHome.class);
            brutaMovtoRemote = homeMovto.create();
            
            ref = initialContext.lookup("SaldoBrutaSLC");
            SaldoBrutaHome homeSaldo = (SaldoBrutaHome) PortableRemoteObject.narrow(ref, SaldoBrutaHome.class);
            saldoBrutaRemote = homeSaldo.create();
            
            ref = initialContext.lookup("ArranjoSLC");
            ArranjoHome homeArranjo = (ArranjoHome) PortableRemoteObject.narrow(ref, ArranjoHome.class);
            arranjoRemote = homeArranjo.create();
            
            ref = initialContext.lookup("PessoaPJSLC");
            PessoaPJHome homePJ = (PessoaPJHome) PortableRemoteObject.narrow(ref, PessoaPJHome.class);
            pessoaPJRemote = homePJ.create();
            
        } catch (Exception e) {
            throw new MessageProcessorException(e.getMessage());
        }
    }
    
    /**
     * Limpa as variaveis de contexto antes de processar cada mensagem
     */
    private void resetVariables(){
        //variaveis de contexto
        credenciador = null;
        arranjosAutCredenciador = null;
        arranjosAutorizados = null;
        ifCreditado = null;
        ifDevedor = null;
        // Map contendo CodProdt e seu respectivo Arranjo
        arranjosValidados = new HashMap<String, ArranjoDTO>();
        // Fresh maps so CodProdt entries cached for the previous message cannot satisfy the
        // lookups in validate or process.
        arranjosAutValidados = new HashMap<String, ArranjoAutorizadoDTO>();
        idCiclo = 0;
        // trataGrade only ever sets these flags to true, so without this reset one message seen in
        // an open or executing grade would mark every later message the same way.
        gradeValidada = false;
        executandoGrade = false;
    }
    
    /**
     * Faz validação de grade e seta número do ciclo caso as condições
     * aconteçam 
     * @param message
     * @throws SilocException
     */
    private void trataGrade(SPBMessage message) throws SilocException{
        
        // abriuGrade and fechouGrade accumulate over every event of every cycle returned, so one
        // closing event anywhere is enough to reject the grade.
        boolean abriuGrade = false;
        boolean fechouGrade = false;
        // Recupera ciclos pelo tipo de grade e status
        ICicloDAO cicloDao = CicloDaoFactory.getCicloDAO();
        // Queries cycles with grade type 2 and cycle status 1 as passed to the DAO; an empty list
        // skips the loop, leaving abriuGrade false, so the grade is treated as not open.
        List<CicloDTO> ciclos = cicloDao.consultarCicloPorTipoGradeEStatusCiclo(2, 1);
        Iterator<CicloDTO> itCiclo = ciclos.iterator();
        CicloDTO cicloAtual;
        // Valida grade para cada ciclo encontrado
        while(itCiclo.hasNext()){
            cicloAtual = itCiclo.next();
            // idCiclo is overwritten per cycle, so with several cycles the value left is the last
            // one returned; each event below is asked about the cycle currently held.
            this.idCiclo = cicloAtual.getSequencial();
            
            //Recupera grade com determinado Id
            EventoDiaDTO filtro = new EventoDiaDTO();
            filtro.setGrade(cicloAtual.getGrade());
        
            Collection<EventoDiaDTO> eventosGrade = eventoDao.consultar(filtro);
            
            Iterator<EventoDiaDTO> itEvento = eventosGrade.iterator();
            EventoDiaDTO evento = null;
            //Validate
            while (itEvento.hasNext()){
                evento = itEvento.next();
                if (evento.abriuGradeBruta(this.idCiclo))
                    abriuGrade = true;
                
                if (evento.fechouGradeBruta(this.idCiclo))
                    fechouGrade = true;
                
                // executandoGrade is set independently of the open and closed outcome, and
                // validate tests it before the grade check.
                if (evento.executandoGradeBruta(this.idCiclo))
                    executandoGrade = true;
                   
            }
        }
        // Grade tem que estar aberta e nao fechada
        if (!abriuGrade || fechouGrade){
            // Example: no event reported opening, or one reported closing, so the cycle is dropped
            // to 0 and validate later adds ERRO_FORA_GRADE_HORARIA; opened and not closed goes to
            // the else branch instead.
            this.idCiclo = 0;
            
            logger.info(getLogKey(), "Grade nao esta aberta. Validacão abertura grade:"+abriuGrade+" Validação fechamento da grade:"+fechouGrade);
        }else{
            gradeValidada = true;
            // Happens before validation, so an input message later rejected by validate still has
            // its cycle recorded when the grade was open.
            MessageAuditor.updateInputMessageCiclo(message, this.idCiclo);
        }
    
    }

    /**
     * Faz toda manipulação no processamento das mensagens pegas na fila
     * relacionadas a operação bruta de liquidação
     */
    public void process(Message inMsg) throws MessageProcessorException {
        // Every exception in the body reaches the outer catch, which rethrows
        // MessageProcessorException unchanged and wraps anything else by message text.
        try{

            tracer.debug("SLC0004MessageProcessor.process");
            logger.info(getLogKey(), "Inicio do processamento");
            
            // A payload that is not an ObjectMessage holding an SPBMessage has already been sent
            // to dead letter; process returns without an exception and without any reply.
            if(! isValidInstanceMessage(inMsg) )
                return;   //impossível tratar
            
            // Reset comes after the format check and before any extraction, so every context field
            // read below belongs to this message.
            resetVariables();

            SPBMessage slc0004 = (SPBMessage)((ObjectMessage)inMsg).getObject();
            ISPBContent rootContent = slc0004.getContent();
            // getValues parses VlrTot and each VlrLanc with new BigDecimal; a non-numeric amount
            // throws here, before validation, and surfaces as MessageProcessorException without an
            // SLC0004E.
            SLC0004DTO slc0004DTO = getValues(rootContent, slc0004.getNUOP());

            // Validar grade
            trataGrade(slc0004);
            // trataGrade must run first because validate reads gradeValidada and executandoGrade;
            // a false result means validate already sent the SLC0004E.
            if(! validate(slc0004, rootContent, slc0004DTO))
                return; //não seguir adiante
            
            logger.info(getLogKey(), "Validação ok, Processando pedidos de liquidação");

            // Obtem/monta Bruta Mestre
            BrutaMestreDTO brutaDTO = getBrutaMestre(slc0004DTO);
            // The master DTO built just above depends on ifDevedor, which validate set in
            // validarISPBIF; the activity fields set here match those written into the outbound
            // messages.
            brutaDTO.setTxtSubTpAtv(SUB_TP_ATV);
            brutaDTO.setTxtDescAtv(DESC_ATV);
            // insert returns the master's sequence, stored on every movement below as its parent
            // key.
            long brutaMestreID = brutaMestreRemote.insert(brutaDTO);

            // Obtem/monta Bruta Movimento
            long indiceMovimento = 0;
            // Iterates the HashMap of distinct CodProdt values, so movements are numbered 1, 2, 3
            // in map order rather than message order, and a CodProdt repeated in the message
            // yields one movement with the value kept last.
            for (String codProdt : slc0004DTO.getGrupoArrajPagto().keySet()) {
                // Entries were cached by validarCodInstitdrArrajPgto during validate for each
                // group's CodProdt.
                ArranjoDTO arranjo = arranjosValidados.get(codProdt);
            	BigDecimal valor = slc0004DTO.getGrupoArrajPagto().get(codProdt);
            	BrutaMovtoDTO brutaMovtoDTO = getBrutaMovto(slc0004DTO, ++indiceMovimento, arranjo.getCodInstArr(), valor);
            	brutaMovtoDTO.setBrutaMenstre(brutaDTO);
            	brutaMovtoDTO.setNumSeqBrutaMestre(brutaMestreID);
            	// Each movement gets its own LTR control number from the LDL generator, separate
            	// from the master's NumCtrlLTR, which copies its SILOC number.
            	brutaMovtoDTO.setNumCtrlLTR(NumCtrlLDLGenerator.getNewCtrlNumber());
                brutaMovtoRemote.insert(brutaMovtoDTO);
            }

            // Obtem/monta objetos LTR0001/0007
            SPBMessage ltr = null;
            // Interbank (credited ISPB differs from ISPBIF) goes out as LTR0001 and also inserts a
            // required-deposit balance row for the cycle; intrabank goes out as LTR0007 with no
            // balance row.
            if (brutaDTO.getTipoLiquidacao() == TipoLiquidacao.INTERBANCARIA) {
            	ltr = criaLTR0001(brutaDTO);
            	saldoBrutaRemote.insert(getNovoSaldo(brutaDTO));
            } else  ltr = criaLTR0007(brutaDTO);
            
            // Obtem/monta objeto resposta SLC0005
            SPBMessage slc0005 = criaSLC0005(brutaDTO, slc0004DTO);
            
            // Envia LTR0001/0007 e em seguida SLC0005 para o MM
            try {
				// LTR is sent before SLC0005; the inner catch turns an SLC0005 failure into
				// MessageProcessorException, which the outer SenderException catch does not
				// intercept, so each failure keeps its own message.
				SenderUtil.toMM(ltr, this.idCiclo);
				try {
					SenderUtil.toMM(slc0005, this.idCiclo);
				} catch (SenderException e){
            		tracer.error("Falha ao enviar a SLC0005 para o MM", e);
            		throw new MessageProcessorException ("Falha ao enviar SLC0005 para o MM");
            	}
			} catch (SenderException e){
        		tracer.error("Falha ao enviar resposta de LTR0001 ou 7 para o MM", e);
        		throw new MessageProcessorException ("Falha ao enviar LTR0001 ou 7 para o MM");
        	}
            // Audits the sent LTR with the values 1 and 0; the same pair is applied to SLC0004R1
            // and SLC0004R2, while SLC0005 gets no such update here.
            MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(ltr, (byte) 1, (byte) 0);
            
            // Obtem/monta objeto resposta SLC0004R1
            SPBMessage slc0004R1 = criaSLC0004R1(slc0004, brutaDTO.getNumCtrlSiloc());
            
            // Envia resposta SLC0004R1 para o MM
            try{
            	// SLC0004R1 goes to the issuer named in the inbound message and reports the SILOC
            	// control number assigned to the master.
            	SenderUtil.toMM(slc0004R1,this.idCiclo);
            }catch (SenderException e){
            	tracer.error("Falha ao enviar resposta de SLC0004R1 para o MM", e);
        		throw new MessageProcessorException ("Falha ao enviar resposta de SLC0004R1 para o MM");
        	}
            MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0004R1, (byte) 1, (byte) 0);

            // Observacao: A SLC0004R2 so e enviada quando a IF creditada
            // difere da IF devedora
            if (brutaDTO.getTipoLiquidacao() == TipoLiquidacao.INTERBANCARIA) {
                // Obtem/monta objeto resposta SLC0004R2
                SPBMessage slc0004R2 = criaSLC0004R2(slc0004, slc0004DTO, brutaDTO.getNumCtrlSiloc());
    
                // Envia resposta SLC0004R2 para o MM
                try{
                	// Only interbank settlements reach this send; the credited IF receives the
                	// total and the amount of each CodProdt.
                	SenderUtil.toMM(slc0004R2,this.idCiclo);
                }catch (SenderException e){
                	tracer.error("Falha ao enviar resposta de SLC0004R2 para o MM", e);
            		throw new MessageProcessorException ("Falha ao enviar resposta de SLC0004R2 para o MM");
            	}
                MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(slc0004R2, (byte) 1, (byte) 0);
            }
            
        }catch (Exception e){
        	tracer.error(e.getMessage(), e);
            // MessageProcessorException from the send blocks passes through unchanged; any other
            // exception, runtime ones included, is wrapped with its message only.
            if (e instanceof MessageProcessorException) throw (MessageProcessorException)e;
            throw new MessageProcessorException (e.getMessage());
        }finally {
            tracer.debug("FIM: SLC0004MessageProcessor.process");
        }
    }

    /**
     * Builds the master record from the DTO and ifDevedor alone; nothing is persisted here.
     */
    private BrutaMestreDTO getBrutaMestre(SLC0004DTO slc0004DTO) throws Exception {
    	BrutaMestreDTO brutaDTO = new BrutaMestreDTO();
    	// The processing timestamp is the current clock time, while DatLiq and DatMovto come from
    	// the message after validate compared them with the system date.
    	brutaDTO.setDatProc(new Timestamp((new Date()).getTime()));
    	brutaDTO.setIspbEmissor(slc0004DTO.getIspbIF());
    	brutaDTO.setNuop(slc0004DTO.getNuop());
    	brutaDTO.setNumCtrlEmissor(slc0004DTO.getNumCtrlIF());
    	brutaDTO.setValTotal(slc0004DTO.getVlrPagtoTotal());
    	brutaDTO.setIspbCredr(slc0004DTO.getIspbIFCredtd());
    	brutaDTO.setIspbDevd(slc0004DTO.getIspbIF());
    	// The debtor CNPJ comes from the registered IF found by ISPB, while the creditor CNPJ is
    	// the message value that getValues normalized to 14 characters.
    	brutaDTO.setCnpjNLiqdantDevd(ifDevedor.getCnpj());
    	brutaDTO.setCnpjNLiqdantCredr(slc0004DTO.getCNPJNLiqdantCredtd());
    	brutaDTO.setDatLiq(new java.sql.Date(slc0004DTO.getDtLiquid().getTime()));
    	brutaDTO.setDatMovto(new java.sql.Date(slc0004DTO.getDtMovto().getTime()));
    	brutaDTO.setTipoOrigem(TipoOrigem.RSFN);
    	
    	// Example: ISPBIF and ISPBIFCredtd both equal give INTRABANCARIA with PENDENTE_LIQUIDACAO
    	// and later LTR0007; different values give INTERBANCARIA with PENDENTE_CONFIRMACAO and
    	// LTR0001.
    	if (slc0004DTO.getIspbIFCredtd().equals( slc0004DTO.getIspbIF() )){
    		brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTRABANCARIA);
    		brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_LIQUIDACAO);
		}
    	else{
    		brutaDTO.setTipoLiquidacao(TipoLiquidacao.INTERBANCARIA);
    		brutaDTO.setIndStatusLiquidação(TipoStatusLiquidacaoBruta.PENDENTE_CONFIRMACAO);
    	}
    	
    	// One new SILOC control number serves as both NumCtrlSiloc and NumCtrlLTR, so LTR0001 or
    	// LTR0007, SLC0005, the balance row and the R1 and R2 replies all quote the same number.
    	brutaDTO.setNumCtrlSiloc(NumCtrlSLCGenerator.getNewCtrlNumber());
    	brutaDTO.setNumCtrlLTR(brutaDTO.getNumCtrlSiloc());
    	brutaDTO.setIndrLiquidDev("N");

    	return brutaDTO;
    }

    /**
     * Builds one movement for a CodProdt; the caller supplies the 1-based index and the arranjo
     * code, then sets the parent master and the LTR control number.
     */
    private BrutaMovtoDTO getBrutaMovto(SLC0004DTO slc0004DTO, long indice, int codArranjo, BigDecimal vlr) throws Exception {
    	BrutaMovtoDTO brutaMovtoDTO = new BrutaMovtoDTO();
    	brutaMovtoDTO.setNumSeq(indice);
        brutaMovtoDTO.setCodArranjo(codArranjo);
        brutaMovtoDTO.setValLiq(vlr);
        // Each movement draws its own SLC detail control number, so a message with three products
        // uses three numbers here besides the master's one.
        brutaMovtoDTO.setNumCtrlSLCDet(NumCtrlSLCGenerator.getNewCtrlNumber());
        
        return brutaMovtoDTO;
    }

    /**
     * Balance row for interbank settlements: the required deposit equals the master total and is
     * tied to the cycle left by trataGrade and to the master's LTR control number.
     */
    private SaldoBrutaDTO getNovoSaldo(BrutaMestreDTO brutaMestreDTO){
    	SaldoBrutaDTO saldoBrutaDTO = new SaldoBrutaDTO();
    	
    	saldoBrutaDTO.setDatMovto(brutaMestreDTO.getDatMovto());
    	saldoBrutaDTO.setNumSeqCiclo(this.idCiclo);
    	saldoBrutaDTO.setNumCtrlLTR(brutaMestreDTO.getNumCtrlLTR());
    	saldoBrutaDTO.setValDepRequerido(brutaMestreDTO.getValTotal());
    	
    	return saldoBrutaDTO;
    }
    
    /**
     * Nada a liberar.
     * @see com.gartadex.siloc.ms.MessageProcessor#release()
     */
    public void release() { }

    /**
     * Valida mensagem proveniente do MM
     */
    private boolean isValidInstanceMessage(Message inMsg) throws Exception {
        
        // 1. A mensagem deve ser de um tipo especifico:
        if (!(inMsg instanceof ObjectMessage) ) {
            // Rejected payloads go to dead letter with a fixed reason and false is returned, so
            // process ends quietly.
            SenderUtil.toDeadLetter("Invalid message format");
            tracer.debug("Invalid message format");
            logger.warn("00009");
            return false;
        }

        // 2. O conteudo da mensagem deve ser uma SPBMessage:
        Object obj = ((ObjectMessage)inMsg).getObject();
        // process casts getObject to SPBMessage again after this check, and that cast depends on
        // this test.
        if (!(obj instanceof SPBMessage) ) {
            SenderUtil.toDeadLetter("Invalid message content");
            tracer.debug("Invalid message content");
            logger.warn("00009");
            return false;
        }
        return true;
    }
    
    /**
     * Valida todas as regras SPB relacionadas ao header/estrutura/conteúdo
     * da mensagem
     */
    private boolean validate(SPBMessage slc0004, 
                             ISPBContent rootContent, 
                             SLC0004DTO slc0004DTO) throws Exception {
    	// enviaE decides in finally whether errors are reported: it stays true on normal
    	// completion and on EnviaMsgErroException, and becomes false only for unexpected
    	// exceptions, which are rethrown without an SLC0004E.
    	boolean enviaE = true;
        // Tracked separately from slc0004.hasErrors(), so errors added to product groups force the
        // SLC0004E on their own.
        boolean erroNoGrupo = false;

        try {
            //CHECK CODMSG
            if (!"SLC0004".equals(slc0004DTO.getCodMsg())) {
                // A wrong CodMsg is recorded but checking continues, so later field errors go out
                // in the same SLC0004E.
                logger.warn(getLogKey(), "Mensagem não identificada"+slc0004DTO.getCodMsg());
                rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_MSG_NAO_IDENTIFICADA);
            }
            
            // Runs before the other stop-at-once checks, so a message arriving while the grade is
            // executing is rejected with only the errors gathered so far.
            if( executandoGrade ) {
                logger.warn(getLogKey(), "Mensagem enviada com fechamento executando");
                rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_EXECUTANDO_GRADE_HORARIA);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }
                
            //CHECK DATA MOVTO
            if (! sistemaDTO.getDataSistema().equals(slc0004DTO.getDtMovto())){
                // Compared with the system date snapshot taken in prepare.
                logger.warn(getLogKey(), "Data de movimento inválida");
                rootContent.addError(SPBFieldDirectory.DtMovto, ERRO_DATA_MOVTO_INVALIDA);
            }
            
            // Check Grade
            if (! gradeValidada){
                // A false gradeValidada covers both a grade never opened and one already closed,
                // as decided in trataGrade.
                logger.warn(getLogKey(), "Mensagem enviada fora da grade horária");
                rootContent.addError(SPBFieldDirectory.CodMsg, ERRO_FORA_GRADE_HORARIA);
            }
            
            //CHECK DTLIQUID
            if (! sistemaDTO.getDataSistema().equals(slc0004DTO.getDtLiquid())){
                logger.warn(getLogKey(), "Data de liquidacao informada divergente");
                rootContent.addError(SPBFieldDirectory.DtLiquid, ERRO_DATA_PAGTO_INVALIDA);
            }
            
            //CHECK VALOR TOTAL
            if (slc0004DTO.getVlrPagtoTotal().compareTo(BigDecimal.ZERO) <= 0){
                // Zero and negative totals both fail because of compareTo <= 0; for example 0.00
                // is rejected and 0.01 passes.
                logger.warn(getLogKey(), "Valor total da operação inválido");
                rootContent.addError(SPBFieldDirectory.VlrTot, ERRO_VLR_NAO_INFORMADO);
            }
            
            //CHECK NUMCTRLIF
            if (! validarNumCtrl(slc0004DTO.getNumCtrlIF())){
                // Only null and the empty string fail here.
                logger.warn(getLogKey(), "NumCtrlIF nao informado");
                rootContent.addError(SPBFieldDirectory.NumCtrlIF, ERRO_GENERICO);
            }
            
            //CHECK CNPJNLIQDANTCREDTD
            if (! validarCNPJCredenciador( slc0004DTO.getCNPJNLiqdantCredtd() )){
                // From this check on, each failure throws EnviaMsgErroException because later
                // checks depend on what the earlier one loaded, here the credenciador and its
                // authorized arranjos.
                logger.warn(getLogKey(), "Nao existem arranjos autorizados para este credenciador");
                rootContent.addError(SPBFieldDirectory.CNPJNLiqdantCredtd, CREDENCIADOR_SEM_ARRANJOS);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }

            //CHECK ISPBIF
            if (! validarISPBIF( slc0004DTO.getIspbIF() ) ){
                // Also sets ifDevedor, which getBrutaMestre reads later.
                logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");
                rootContent.addError(SPBFieldDirectory.ISPBIF, IF_NAO_CADASTRADA);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }
            
            //CHECK IFCREDITADO 
            if (! validarISPBIFCredtd( slc0004DTO.getIspbIFCredtd() ) ){
                // Sets ifCreditado, which the liquidante check and the per-arranjo checks that
                // follow require.
                logger.warn(getLogKey(), "Instituicao nao cadastrada no SILOC");
                rootContent.addError(SPBFieldDirectory.ISPBIFCredtd, IF_NAO_CADASTRADA);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }
            
            // Verificar se o banco informado em ISPBIFCredtd é um liquidante do Credenciador
            if (! validarISPBIFCredtdComoLiquidante()){
                // Passes when any authorization of the credenciador names the credited IF as
                // liquidating IF, whatever the arranjo; pairing with each product is checked in
                // the loop below.
                logger.warn(getLogKey(), "Banco Liquidante não cadastrado para o Credenciador informado");
                rootContent.addError(SPBFieldDirectory.ISPBIFCredtd, IF_NAO_CADASTRADA_COMO_LIQUIDANTE);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }
            
            //CHECK GRUPO DE ARRANJOS
            if ( slc0004DTO.getGrupoArrajPagto().size() == 0){
                // The map is built in getValues and is empty when the message has no product
                // group; the error is attached to the root tag.
                logger.warn(getLogKey(), "Grupo de arranjo não informado");
                rootContent.addError(SPBFieldDirectory.ROOT_TAG, ERRO_GENERICO);
                throw new EnviaMsgErroException(""); //encerra imediatamente
            }
            
            // Walks the raw groups rather than the de-duplicated map, so each group gets its own
            // field errors; with a repeated CodProdt every copy is checked against the value kept
            // last in the map.
            ISPBRepetitionIterator itGrpCodProdt = rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0004_Prodt);
            while( itGrpCodProdt.hasMoreContents() ){
                ISPBContent contentGroCodProdt = itGrpCodProdt.getNextContent();

                //CHECK CODPRODT E ARRANJOS AUTORIZADOS
                String codProdt = contentGroCodProdt.getAsString(SPBFieldDirectory.CodProdt);
                // As a side effect this caches the arranjo for the CodProdt, which the else branch
                // and process rely on; because of the else-if, validarArranjoAutorizado only runs
                // for a code that was cached.
                if (! validarCodInstitdrArrajPgto(codProdt) ){
                    logger.warn(getLogKey(), "Arranjo nao cadastrado no SILOC");
                    erroNoGrupo = true;
                    contentGroCodProdt.addError(SPBFieldDirectory.CodProdt, ERRO_ARRANJO_NAO_CADASTRADO, true);
                }
                else if(! validarArranjoAutorizado(codProdt)){
                	logger.warn(getLogKey(), "Não existe relacionamento cadastrado para o arranjo informado");
                    erroNoGrupo = true;
                    contentGroCodProdt.addError(SPBFieldDirectory.CodProdt, ERRO_ARRANJO_NAO_AUT_CREDENCIADOR_E_LIQDT, true);
                }
                
                // The value check runs even when the CodProdt already failed, so one group can
                // carry two errors.
                BigDecimal vlrLanc = slc0004DTO.getGrupoArrajPagto().get(codProdt);
                if ( vlrLanc.compareTo(BigDecimal.ZERO) <= 0){
                    logger.warn(getLogKey(), "Valor da operação inválido");
                    erroNoGrupo = true;
                    contentGroCodProdt.addError(SPBFieldDirectory.VlrLanc, ERRO_VLR_NAO_INFORMADO);
                }

            }
        }catch(EnviaMsgErroException e){
        	// Stop-at-once path: the return in finally overrides this return true, so when
        	// slc0004.hasErrors() or erroNoGrupo is true the caller still gets false after the
        	// SLC0004E is sent.
        	logger.warn(getLogKey(), "A validação gerou erros.");
        	return true;
        }catch(Exception e){
        	// Unexpected failures skip the SLC0004E and propagate to process.
        	enviaE = false;
        	e.printStackTrace();
        	System.out.println(e.getMessage());
        	throw e;
        }finally{
        	if( enviaE ){
                // Errors collected without a stop-at-once also land here: the SLC0004E is sent and
                // false tells process not to go on.
                if( slc0004.hasErrors() || erroNoGrupo ){
                    //deve retornar SLC0004E
                    geraEnviaSLC0004E(slc0004);
                    return false;
                }
        	}
        }
        
        return true; //segue adiante
    }
    
    /**
     * Verifica se o ISPB contido em ispbCredtd caso exista
     * @param ispbIFCredtd ispb da IF creditada
     * @return Caso ispb passado exista no banco retorna true, false ao contrário 
     * @throws Exception
     */
    private boolean validarISPBIFCredtd(String ispbIFCredtd) throws Exception{
        // Keeps the getIF result in ifCreditado as a side effect and reports whether an IF was
        // found.
        ifCreditado = pessoaPJRemote.getIF(ispbIFCredtd);
        
        if (ifCreditado == null)
            return false;
        
        return true;
    }
    
    /**
     * Verifica se o ISPB contido em ispbIF existe
     * @param ispbIF ispb da IF devedora
     * @return Caso ispb passado exista no banco retorna true, false ao contrário 
     * @throws Exception
     */
    private boolean validarISPBIF(String ispbIF) throws Exception{
        // Same lookup as validarISPBIFCredtd, but the result is stored in ifDevedor.
        ifDevedor = pessoaPJRemote.getIF(ispbIF);
        
        if (ifDevedor == null)
            return false;
        
        return true;
    }

    /**
     * Linear scan of the credenciador's authorizations comparing each liquidating-IF sequence with
     * the credited IF's sequence, stopping at the first match; needs arranjosAutCredenciador and
     * ifCreditado from the earlier checks.
     */
    private boolean validarISPBIFCredtdComoLiquidante() throws Exception{
        boolean liquidante = false;
        Iterator it = arranjosAutCredenciador.iterator();
        ArranjoAutorizadoDTO arranjoAutorizado;
        while(it.hasNext()){
            arranjoAutorizado = (ArranjoAutorizadoDTO) it.next();
            if( arranjoAutorizado.getNumSeqPIFLiq() == ifCreditado.getNumSeq() ){
                liquidante = true;
                break;
            }
        }

        return liquidante;
    }
    
    /**
     * Example: null gives false, "" gives false, and a value of only spaces gives true.
     */
    private boolean validarNumCtrl(String numCtrl){
        return numCtrl != null && !numCtrl.equalsIgnoreCase("");
    }

    /**
     * Verifica se o cnpj do Credenciador é válido para a mensagem e 
     * carrega os arranjos autorizados usados na validação de cada 
     * CodProdt (Arranjos) da mensagem
     * @param cnpj CNPJ do Credenciador
     * @return true para cnpj válido e false caso contrário
     * @throws Exception
     */
    private boolean validarCNPJCredenciador(String cnpj) throws Exception{
    
        // A null or empty CNPJ fails before any remote call.
        if (cnpj == null || cnpj.length() == 0) 
            return false;

        // Recupera numSeqPessoaPapel do Credenciador
        credenciador = this.pessoaPJRemote.getCredenciador(cnpj);

        // For an unknown CNPJ, arranjosAutCredenciador keeps the null set by the reset, which is
        // why validate stops at once on this failure.
        if (credenciador == null){
            return false;
        }
        
        // Loaded by the credenciador's role sequence; an empty list fails the check just as an
        // unknown credenciador does.
        arranjosAutCredenciador = this.arranjoRemote.getArranjoAutorizado(credenciador.getNumSeqPessoaPapel());

        // Credenciador nao possui nenhum arranjo autorizado entao não e necessário
        // verificar os codProdt
        if (arranjosAutCredenciador.size() == 0){
            return false;
        }
        
        return true;
    }
    
    /**
     * Verifica se um dado codProdt corresponde a um codInstdrArrajPgto de um arranjo existente
     */
    private boolean validarCodInstitdrArrajPgto(String codProdt) throws Exception {
    
        // One remote lookup per group; a CodProdt repeated in the message is looked up again and
        // overwrites its own cache entry.
        ArranjoDTO arranjo = this.arranjoRemote.getArranjoPorCodProdt(codProdt);
        
        if (arranjo != null){
            // Caches the arranjo so process() and validarArranjoAutorizado reuse it without a
            // second lookup.
            arranjosValidados.put(codProdt, arranjo );
            return true;
        }
        
        return false;
    }
    
    /**
     * Verifica se um dado codProdt possui um relacionamento autorizado
     * para o credenciador e a IF liquidante informada em ISPBIFCredtd
     * @param codProdt identificador do arranjo
     * @return true para relacionamento encontrado e false caso contrario
     * @throws Exception
     */
    private boolean validarArranjoAutorizado(String codProdt) throws Exception {
    
        // Called only from the else branch in validate, after validarCodInstitdrArrajPgto cached
        // this code, so the arranjo comes from the cache.
        ArranjoDTO arranjo = arranjosValidados.get(codProdt);
        // percorre os arranjos autorizados para o credenciador
        boolean arranjoOK = false;
        ArranjoAutorizadoDTO arranjoAut;
        Iterator it = arranjosAutCredenciador.iterator();
        while(it.hasNext()){
            arranjoAut = (ArranjoAutorizadoDTO) it.next();
            // A match needs both the arranjo sequence and the credited IF as liquidating IF.
            // Example: authorizations (arranjo 5, IF 9) and (arranjo 7, IF 3) with credited IF 9
            // mean a CodProdt mapped to arranjo 5 passes, and one mapped to arranjo 7 fails
            // although it is authorized.
            if (arranjoAut.getNumSeq() ==  arranjo.getNumSeq() 
                    && arranjoAut.getNumSeqPIFLiq() == ifCreditado.getNumSeq() ){
                // Records the matching authorization for this CodProdt in arranjosAutValidados.
                arranjosAutValidados.put(codProdt, arranjoAut);
                arranjoOK = true;
                break;
            }
        }
        
        return arranjoOK; 
    }
    
    /**
     * Fixed key passed as the first argument to this class's logger calls.
     */
    public String getLogKey() {
        return "07200";
    }
    
    /*-------------------------------------------------------------------------
    Métodos auxiliares
    -------------------------------------------------------------------------*/
    
    /**
     * Extrai os campos da mensagem SLC0004 para o DTO
     * @param rootContent
     * @param nuop
     * @return
     * @throws Exception
     */
    private SLC0004DTO getValues(ISPBContent rootContent,
                                 String nuop) throws Exception {

        // Extraction does no checking of its own; validate checks the copied values afterwards.
        SLC0004DTO slc0004dto = new SLC0004DTO();
        
        slc0004dto.setNuop(nuop);
        slc0004dto.setIspbEmissor(rootContent.getAsString(SPBFieldDirectory.ISPBEmissor));
        slc0004dto.setCodMsg(rootContent.getAsString(SPBFieldDirectory.CodMsg));
        slc0004dto.setNumCtrlIF(rootContent.getAsString(SPBFieldDirectory.NumCtrlIF));
        slc0004dto.setIspbIF(rootContent.getAsString(SPBFieldDirectory.ISPBIF));
        slc0004dto.setIspbIFCredtd(rootContent.getAsString(SPBFieldDirectory.ISPBIFCredtd));
        String cnpjLiqCred = rootContent.getAsString(SPBFieldDirectory.CNPJNLiqdantCredtd);
        // A 14-character CNPJ is kept as is; any other length goes through
        // TextFormat.zerosAEsquerda with width 14.
        slc0004dto.setCNPJNLiqdantCredtd(
                cnpjLiqCred.length() == 14? cnpjLiqCred: TextFormat.zerosAEsquerda(cnpjLiqCred, 14));
        
        // The decimal comma becomes a dot before parsing; for example "1500,75" becomes "1500.75"
        // and then 1500.75, and the replacement "\\." yields a literal dot.
        String strValor = rootContent.getAsString(SPBFieldDirectory.VlrTot).replaceAll(",", "\\.");
        slc0004dto.setVlrPagtoTotal(new BigDecimal(strValor));
        
        slc0004dto.setDtLiquid(rootContent.getAsDate(SPBFieldDirectory.DtLiquid));
        slc0004dto.setDtMovto(rootContent.getAsDate(SPBFieldDirectory.DtMovto));
        
        // Keyed by CodProdt, so a repeated code keeps only the last group's value; groups (A,
        // 10,00) and (A, 5,00) leave A mapped to 5.00.
        HashMap<String, BigDecimal> arranjos = new HashMap<String, BigDecimal>();
        ISPBRepetitionIterator itGrpCodProdt = rootContent.getRepetitionIterator(SPBFieldDirectory.Grupo_SLC0004_Prodt);
        while(itGrpCodProdt.hasMoreContents()){
            ISPBContent contentGroCodProdt = itGrpCodProdt.getNextContent();
            String strVlrLanc = contentGroCodProdt.getAsString(SPBFieldDirectory.VlrLanc).replaceAll(",", "\\.");
            BigDecimal valorLanc = new BigDecimal(strVlrLanc);
            arranjos.put(contentGroCodProdt.getAsString(SPBFieldDirectory.CodProdt), valorLanc); 
        }
        
        slc0004dto.setGrupoArrajPagto(arranjos);
        
        return slc0004dto;
    }
    
    /**
     * Cria mensagem de resposta SLC0005
     * @param brutaDTO
     * @param slc0004DTO
     * @return
     * @throws Exception
     */
    private SPBMessage criaSLC0005(BrutaMestreDTO brutaDTO, SLC0004DTO slc0004DTO) throws Exception {
    	
    	// The debtor and creditor entities are fetched by CNPJ only to fill the short names; the
    	// creditor CNPJ is the normalized one from getValues.
    	PessoaPJDTO pjDeb = pessoaPJRemote.getPJ(brutaDTO.getCnpjNLiqdantDevd());
    	PessoaPJDTO pjCred = pessoaPJRemote.getPJ(slc0004DTO.getCNPJNLiqdantCredtd());
    	
    	SPBDomain domain = SPBDomain.CIPLOC;
    	SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
        // Each builder creates and initializes its own factory for the CIPLOC domain before
        // creating the message.
        spbMsgFactory.init();
    	
        SPBMessage msgSLC0005 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0005);
        // Gets a new NUOP from NUOPGenerator, unlike R1 and R2, which reuse the inbound NUOP.
        msgSLC0005.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
        msgSLC0005.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
        // Addressed to the debtor IF, and TpDeb_Cred is D.
        msgSLC0005.setDestination(new SPBParty(brutaDTO.getIspbDevd()));
        ISPBContent rootContent = msgSLC0005.createContent();
        
        rootContent.set(SPBFieldDirectory.CodMsg, "SLC0005");
        rootContent.set(SPBFieldDirectory.NumCtrlSLC, brutaDTO.getNumCtrlSiloc());
        rootContent.set(SPBFieldDirectory.TpDeb_Cred, "D");
        rootContent.set(SPBFieldDirectory.ISPBIF, brutaDTO.getIspbDevd());
        rootContent.set(SPBFieldDirectory.NumCtrlLTROr, brutaDTO.getNumCtrlLTR());
        rootContent.set(SPBFieldDirectory.ISPBIFDebtd, brutaDTO.getIspbDevd());
        rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, brutaDTO.getCnpjNLiqdantDevd());
        rootContent.set(SPBFieldDirectory.NomCliDebtd, pjDeb.getNomeResumidoPJ());
        rootContent.set(SPBFieldDirectory.ISPBIFCredtd, brutaDTO.getIspbCredr());
        rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, brutaDTO.getCnpjNLiqdantCredr());
        rootContent.set(SPBFieldDirectory.NomCliCredtd, pjCred.getNomeResumidoPJ());
        // Two decimals with ROUND_HALF_DOWN: 10.005 becomes 10.00, 10.006 becomes 10.01 and 10.1
        // becomes 10.10; every amount sent by this class is rounded the same way.
        rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(brutaDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
        rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);
        rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);
        rootContent.set(SPBFieldDirectory.IndrDevLiquid, "N");
        // Links the notice back to the inbound SLC0004 and the issuer's own control number.
        rootContent.set(SPBFieldDirectory.NomArqSLC, "SLC0004");
        rootContent.set(SPBFieldDirectory.NumCtrlEmissorArq, slc0004DTO.getNumCtrlIF());
        // The timestamp uses MessageFormat.FORMATO_DtHrSit at build time.
        rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSit.format(new Date()));
        rootContent.set(SPBFieldDirectory.DtMovto, brutaDTO.getDatMovto());

        msgSLC0005.setContent(rootContent);
        
    	return msgSLC0005;
    }
    
    /**
     * Cria mensagem LTR0001
     * @param brutaMestreDTO
     * @return
     * @throws Exception
     */
    private SPBMessage criaLTR0001(BrutaMestreDTO brutaMestreDTO) throws Exception {
    	
    	SPBDomain domain = SPBDomain.CIPLOC;
    	SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
        spbMsgFactory.init();
    	
        SPBMessage msgLTR0001 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0001);
        msgLTR0001.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
        msgLTR0001.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
        msgLTR0001.setDestination(new SPBParty(brutaMestreDTO.getIspbDevd()));
        ISPBContent rootContent = msgLTR0001.createContent();
        
        rootContent.set(SPBFieldDirectory.CodMsg, "LTR0001");
        // NumCtrlLTR equals the master's NumCtrlSiloc set in getBrutaMestre, and the balance row
        // stores the same value.
        rootContent.set(SPBFieldDirectory.NumCtrlLTR, brutaMestreDTO.getNumCtrlLTR());
        rootContent.set(SPBFieldDirectory.ISPBLTR, clienteDTO.getCodigoIspbCipSiloc());
        rootContent.set(SPBFieldDirectory.ISPBIFDebtd, brutaMestreDTO.getIspbDevd());
        // The credited ISPB here is the processor's own ISPB, the same as ISPBLTR and the source,
        // while the debtor is the issuing IF; the creditor CNPJ travels in Hist.
        rootContent.set(SPBFieldDirectory.ISPBIFCredtd, clienteDTO.getCodigoIspbCipSiloc());
        rootContent.set(SPBFieldDirectory.CNPJNLiqdant, brutaMestreDTO.getCnpjNLiqdantDevd());
        rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(brutaMestreDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
        rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);
        rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);
        rootContent.set(SPBFieldDirectory.Hist, brutaMestreDTO.getCnpjNLiqdantCredr());
        rootContent.set(SPBFieldDirectory.DtMovto, brutaMestreDTO.getDatMovto());

        msgLTR0001.setContent(rootContent);
    	
        return msgLTR0001;
    }

    /**
     * Cria mensagem LTR0007
     * @param brutaMestreDTO
     * @return
     * @throws Exception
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
        
        rootContent.set(SPBFieldDirectory.CodMsg, "LTR0007");
        rootContent.set(SPBFieldDirectory.NumCtrlLTR, brutaMestreDTO.getNumCtrlLTR());
        rootContent.set(SPBFieldDirectory.ISPBLTR, clienteDTO.getCodigoIspbCipSiloc());
        rootContent.set(SPBFieldDirectory.ISPBIF, brutaMestreDTO.getIspbDevd());
        // Used only for intrabank cases, where debtor and credited ISPB coincide, so a single
        // ISPBIF is set and both CNPJs are sent directly, with IndrConfc S.
        rootContent.set(SPBFieldDirectory.CNPJNLiqdantDebtd, brutaMestreDTO.getCnpjNLiqdantDevd());
        rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, brutaMestreDTO.getCnpjNLiqdantCredr());
        rootContent.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(brutaMestreDTO.getValTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
        rootContent.set(SPBFieldDirectory.SubTpAtv, SUB_TP_ATV);
        rootContent.set(SPBFieldDirectory.DescAtv, DESC_ATV);
        rootContent.set(SPBFieldDirectory.IndrConfc, "S");
        rootContent.set(SPBFieldDirectory.DtMovto, brutaMestreDTO.getDatMovto());

        msgLTR0007.setContent(rootContent);
    	
        return msgLTR0007;
    }
    
    /**
     * Cria mensagem de resposta SLC0004R1 para o emissor
     * @param SLC0004
     * @param numCtrlSiloc
     * @return
     * @throws Exception
     */
    private SPBMessage criaSLC0004R1(SPBMessage SLC0004, String numCtrlSiloc) throws Exception {
    	
    	SPBDomain domain = SPBDomain.CIPLOC;
    	SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
        spbMsgFactory.init();
        
        SPBMessage SLC0004R1 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0004R1);
        ISPBContent rootContentSLC0004 = SLC0004.getContent();
        // The destination is IdentdEmissor read from the inbound content rather than ISPBIF.
        String identdEmissor = rootContentSLC0004.getAsString(SPBFieldDirectory.IdentdEmissor);
        // Reuses the inbound NUOP as message ID; SitLancSLC is always 1 in this reply.
        SLC0004R1.setMessageID(new SPBMessageID(SLC0004.getNUOP(), domain.toString(), domain));
        SLC0004R1.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
        SLC0004R1.setDestination(new SPBParty(identdEmissor));
        ISPBContent rootContent = SLC0004R1.createContent();
        
        rootContent.set(SPBFieldDirectory.CodMsg, "SLC0004R1");
        rootContent.set(SPBFieldDirectory.NumCtrlIF, rootContentSLC0004.getAsString(SPBFieldDirectory.NumCtrlIF));
        rootContent.set(SPBFieldDirectory.ISPBIF, rootContentSLC0004.getAsString(SPBFieldDirectory.ISPBIF));
        rootContent.set(SPBFieldDirectory.NumCtrlSLC, numCtrlSiloc);
        rootContent.set(SPBFieldDirectory.SitLancSLC, "1");
        // Dates are re-read from the inbound content rather than taken from the DTO; both come
        // from the same fields.
        rootContent.set(SPBFieldDirectory.DtLiquid, rootContentSLC0004.getAsDate(SPBFieldDirectory.DtLiquid));
        rootContent.set(SPBFieldDirectory.DtHrSit, MessageFormat.FORMATO_DtHrSit.format(new Date()));
        rootContent.set(SPBFieldDirectory.DtMovto, rootContentSLC0004.getAsDate(SPBFieldDirectory.DtMovto));
        
        SLC0004R1.setContent(rootContent);
    	
        return SLC0004R1;
    }
    
    /**
     * Cria mensagem de resposta SLC0004R2 para a IF creditada
     * @param SLC0004
     * @param slc0004DTO
     * @param numCtrlSiloc
     * @return
     * @throws Exception
     */
    private SPBMessage criaSLC0004R2(SPBMessage SLC0004, SLC0004DTO slc0004DTO, String numCtrlSiloc) throws Exception {
    	
    	SPBDomain domain = SPBDomain.CIPLOC;
    	SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
        spbMsgFactory.init();
    	
        SPBMessage SLC0004R2 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0004R2);
        ISPBContent rootContentSLC0004 = SLC0004.getContent();
        SLC0004R2.setMessageID(new SPBMessageID(SLC0004.getNUOP(), domain.toString(), domain));
        SLC0004R2.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
        // Addressed to the credited IF, while ISPBIF carries the processor's own ISPB.
        SLC0004R2.setDestination(new SPBParty(slc0004DTO.getIspbIFCredtd()));
        ISPBContent rootContent = SLC0004R2.createContent();
        
        rootContent.set(SPBFieldDirectory.CodMsg, "SLC0004R2");
        rootContent.set(SPBFieldDirectory.NumCtrlSLC, numCtrlSiloc);
        rootContent.set(SPBFieldDirectory.ISPBIF, clienteDTO.getCodigoIspbCipSiloc());
        rootContent.set(SPBFieldDirectory.CNPJNLiqdantCredtd, slc0004DTO.getCNPJNLiqdantCredtd());
        rootContent.set(SPBFieldDirectory.VlrTot, new SPBCurrency(String.valueOf(slc0004DTO.getVlrPagtoTotal().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
        
        // Adds one Grupo_SLC0004R2_Prodt per distinct CodProdt, in HashMap order, with each amount
        // rounded to two places like the total.
        for(String codProdt: slc0004DTO.getGrupoArrajPagto().keySet()){ //Grupo_SLC0004R2_Prodt
            ISPBContent grupoProdt = rootContent.createContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt);
            grupoProdt.set(SPBFieldDirectory.CodProdt, codProdt);
            grupoProdt.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(slc0004DTO.getGrupoArrajPagto().get(codProdt).setScale(2, BigDecimal.ROUND_HALF_DOWN))));
            rootContent.addContent(SPBFieldDirectory.Grupo_SLC0004R2_Prodt, grupoProdt);
        }
        rootContent.set(SPBFieldDirectory.DtLiquid, rootContentSLC0004.getAsDate(SPBFieldDirectory.DtLiquid));
        rootContent.set(SPBFieldDirectory.DtHrSLC, MessageFormat.FORMATO_DtHrSit.format(new Date()));
        rootContent.set(SPBFieldDirectory.DtMovto, rootContentSLC0004.getAsDate(SPBFieldDirectory.DtMovto));
        
        SLC0004R2.setContent(rootContent);
    	
    	return SLC0004R2;
    }
    
    /**
     * Single client record from the DAO; its ISPB is the source of every outbound message and the
     * credited ISPB in LTR0001.
     */
    private ClienteDTO getCliente() throws SilocException {
    	return ClienteDaoFactory.getClienteDAO().consultar();
    }

    /**
     * System record whose date is the reference for DtMovto and DtLiquid in validate.
     */
    private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
        return SistemaDaoFactory.getSistemaDAO().consultar();
    }
    
    /**
     * Gera a SLC0004E a partir dos erros contidos na mensagem
     * e a envia para o MM
     * @param spb
     * @throws Exception
     */
    private void geraEnviaSLC0004E(SPBMessage spb) throws Exception {
        logger.info(getLogKey(), "Vai enviar SLC0004E");
        // The SLC0004E is derived from the inbound message by createErrorMessage after validate
        // attached its errors; idCiclo is 0 here when the grade was not open.
        SenderUtil.toMM((SPBMessage) spb.createErrorMessage(), this.idCiclo);
        logger.info(getLogKey(), "Enviado SLC0004E");
    }
}
