/*
 * Builds and sends one SLC0003 SPB message for each institution that has schedule entries returned
 * by the settlement schedule bean, after validating the inbound JMS message that triggers it.
 * `prepare` must run before `process`, since it loads the system record, the client record and the
 * remote schedule reference that `process` reads. Inside `process`, entries are grouped by ISPB,
 * then by settlement date, then by product code, and each level becomes a nested content group.
 * Each message is sent to MM and then audited. A send failure stops the loop, so institutions
 * later in the map get no message on that run.
 */
package com.gartadex.siloc.ms.bruta.SLC0003;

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
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class SLC0003MessageProcessor implements MessageProcessor {
	
	static private Tracer tracer = Tracer.getTracer("MS", SLC0003MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", SLC0003MessageProcessor.class);

	/**
	 * Set only by `prepare`; its system date is both the query date and the `DtMovto` of every
	 * message sent.
	 */
	private SistemaDTO sistemaDTO = null;
	/**
	 * Set only by `prepare`; supplies the source ISPB of every outgoing message.
	 */
	private ClienteDTO clienteDTO = null;
	
	/**
	 * Remote schedule bean created in `prepare`; it stays null if `prepare` was never called or
	 * failed.
	 */
	private AgendaLiquidacaoRemote agendaLiquidacaoRemote;
	
	/**
	 * Any failure, whether a DAO query, a JNDI lookup, narrowing or `create()`, becomes a
	 * `MessageProcessorException` that carries only the original message text.
	 */
	public void prepare() throws MessageProcessorException {
		try {
			sistemaDTO = getSistema();
			clienteDTO = getCliente();
			
			InitialContext initialContext = new InitialContext();
			Object ref = initialContext.lookup("AgendaLiquidacaoSLC");
			AgendaLiquidacaoHome homeAgenda = (AgendaLiquidacaoHome) 
					PortableRemoteObject.narrow(ref, AgendaLiquidacaoHome.class);
			agendaLiquidacaoRemote = homeAgenda.create();			
		} 
		catch (Exception e) {
			throw new MessageProcessorException(e.getMessage());
		}
	}
	
	/**
	 * Two checks run in order: the JMS type first, then the payload class. Failing either routes a
	 * note to dead letter and returns false, so `process` ends quietly instead of throwing.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {
		if(!(inMsg instanceof ObjectMessage)){
			SenderUtil.toDeadLetter("Invalid message format");	
			tracer.debug("Invalid message format");	
			logger.warn("00009");
			return false;
		}

		Object obj = ((ObjectMessage)inMsg).getObject();
		
		if(!(obj instanceof SilocMessage)){
			SenderUtil.toDeadLetter("Invalid message content");	
			tracer.debug("Invalid message content");	
			logger.warn("00009");
			return false;
		}
		
		return true;
    }
	
	public void process(Message inMsg) throws MessageProcessorException {
		try {
			tracer.debug("SLC0003MessageProcessor.process");
			logger.info(getLogKey(), "Inicio do processamento");
			
			if(!isValidInstanceMessage(inMsg))
				return;
						
			// The schedule is queried with the system date converted to `java.sql.Date`. Keys are
			// ISPBs and values are that institution's entries.
			Map<String, List<AgendaLiquidacaoDTO>> mapaAgenda = agendaLiquidacaoRemote.getAgendaFutura(0,0,new java.sql.Date(sistemaDTO.getDataSistema().getTime()));
			
			Set<String> ifs = mapaAgenda.keySet();
			Iterator<String> itIfs = ifs.iterator(); 
			while(itIfs.hasNext()){
				String ispb = itIfs.next();
				List<AgendaLiquidacaoDTO> listaAgendaPorIF = mapaAgenda.get(ispb);
				
				// An institution with an empty list produces no message and uses no NUOP or
				// control number.
				if(listaAgendaPorIF.size() > 0){
					// A `LinkedHashMap` keeps dates in first-seen order. For example, entries
					// dated D1, D2, D1 yield keys D1 then D2, with two entries under D1.
					Map<java.util.Date, List<AgendaLiquidacaoDTO>> mapaAgendaPorIFDtLiq = new LinkedHashMap<java.util.Date, List<AgendaLiquidacaoDTO>>();
					
					Iterator<AgendaLiquidacaoDTO> itAgendaPorIF = listaAgendaPorIF.iterator();
					while(itAgendaPorIF.hasNext()){
						AgendaLiquidacaoDTO agendaLiquidacaoDTO = itAgendaPorIF.next();
						// A list is created the first time a date appears, so every list in this
						// map holds at least one entry.
						if(!mapaAgendaPorIFDtLiq.containsKey(agendaLiquidacaoDTO.getDatLiquidacao()))
							mapaAgendaPorIFDtLiq.put(agendaLiquidacaoDTO.getDatLiquidacao(), new ArrayList<AgendaLiquidacaoDTO>());
						mapaAgendaPorIFDtLiq.get(agendaLiquidacaoDTO.getDatLiquidacao()).add(agendaLiquidacaoDTO);
					}
										
					// A fresh factory is created and `init()` is called for each institution
					// before `createMessage`.
					SPBDomain domain = SPBDomain.CIPLOC;
					SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
					spbMsgFactory.init();
					
					SPBMessage msgSLC0003 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0003);
					// Each message gets a new NUOP. The domain supplies both the ID's domain text
					// and its domain value.
					msgSLC0003.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
					msgSLC0003.setSource(new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
					msgSLC0003.setDestination(new SPBParty(ispb));
					
					ISPBContent rootContent = msgSLC0003.createContent();
					rootContent.set(SPBFieldDirectory.CodMsg, "SLC0003");
					// A new control number is drawn per message, that is, once per institution.
					rootContent.set(SPBFieldDirectory.NumCtrlSLC, NumCtrlSLCGenerator.getNewCtrlNumber());
					rootContent.set(SPBFieldDirectory.ISPBIF, ispb);
					
					Set<java.util.Date> datasLiq = mapaAgendaPorIFDtLiq.keySet();
					Iterator<java.util.Date> itDatasLiq = datasLiq.iterator(); 
					while(itDatasLiq.hasNext()){
						java.util.Date dataLiq = itDatasLiq.next();
						
						List<AgendaLiquidacaoDTO> agendaPorDtLiq = mapaAgendaPorIFDtLiq.get(dataLiq);
						
						if(agendaPorDtLiq.size() == 0)
							continue;
						
						// Two groups of the same type are created. `grupoLiquid` holds the date
						// and collects the product groups, and only it is attached to the root.
						// `grupoLiquidAux` is used just to create the product groups.
						SPBContent grupoLiquid = (SPBContent) rootContent.createContent(SPBFieldDirectory.Grupo_SLC0003_Liquid);
						SPBContent grupoLiquidAux = (SPBContent) rootContent.createContent(SPBFieldDirectory.Grupo_SLC0003_Liquid);
						
						grupoLiquid.set(SPBFieldDirectory.DtLiquid, dataLiq);
						
						// Products are grouped the same way as dates, in first-seen order within
						// this date.
						Map<String, List<AgendaLiquidacaoDTO>> mapaAgendaPorIFPrdt = new LinkedHashMap<String, List<AgendaLiquidacaoDTO>>();
						
						Iterator<AgendaLiquidacaoDTO> itAgendaPorDtLiq = agendaPorDtLiq.iterator();
						while(itAgendaPorDtLiq.hasNext()){
							AgendaLiquidacaoDTO agendaLiquidacaoDTO = itAgendaPorDtLiq.next();
							if(!mapaAgendaPorIFPrdt.containsKey(agendaLiquidacaoDTO.getCodigoProduto()))
								mapaAgendaPorIFPrdt.put(agendaLiquidacaoDTO.getCodigoProduto(), new ArrayList<AgendaLiquidacaoDTO>());
							mapaAgendaPorIFPrdt.get(agendaLiquidacaoDTO.getCodigoProduto()).add(agendaLiquidacaoDTO);
						}
						
						Set<String> produtos = mapaAgendaPorIFPrdt.keySet();
						Iterator<String> itPrdts = produtos.iterator(); 
						while(itPrdts.hasNext()){
							String codigoProduto = itPrdts.next();
							List<AgendaLiquidacaoDTO> agendaPorPrdt = mapaAgendaPorIFPrdt.get(codigoProduto);
							
							if(agendaPorPrdt.size() == 0)
								continue;
							
							// The same pattern as the date level: `grupoProdt` is filled and
							// attached, while `grupoProdtAux` only creates the entry groups.
							SPBContent grupoProdt = (SPBContent)grupoLiquidAux.createContent(SPBFieldDirectory.Grupo_SLC0003_Prodt);
							SPBContent grupoProdtAux = (SPBContent)grupoLiquidAux.createContent(SPBFieldDirectory.Grupo_SLC0003_Prodt);
							
							grupoProdt.set(SPBFieldDirectory.CodProdt, codigoProduto);
							
							for (AgendaLiquidacaoDTO agendaLiquidacaoDTO : agendaPorPrdt) {
								SPBContent grupoLiqProdt = (SPBContent) grupoProdtAux.createContent(SPBFieldDirectory.Grupo_SLC0003_LiquidProdt);
								
								grupoLiqProdt.set(SPBFieldDirectory.DtMovtc, agendaLiquidacaoDTO.getDatMovto());
								grupoLiqProdt.set(SPBFieldDirectory.TpDeb_Cred, agendaLiquidacaoDTO.getTpDeb_Cred());
								grupoLiqProdt.set(SPBFieldDirectory.ISPBIFCredtd, agendaLiquidacaoDTO.getIspbCredor());
								grupoLiqProdt.set(SPBFieldDirectory.ISPBIFDebtd, agendaLiquidacaoDTO.getIspbDevedor());
								// The value is scaled to 2 decimals with half-down rounding, then
								// passed as text to `SPBCurrency`. For example, 10.125 becomes
								// 10.12 and 10.126 becomes 10.13.
								grupoLiqProdt.set(SPBFieldDirectory.VlrLanc, new SPBCurrency(String.valueOf(agendaLiquidacaoDTO.getValor().setScale(2, BigDecimal.ROUND_HALF_DOWN))));
								grupoLiqProdt.set(SPBFieldDirectory.CNPJNLiqdantDebtd, agendaLiquidacaoDTO.getCnpjNLiqdantDebtd());
								grupoLiqProdt.set(SPBFieldDirectory.NomCliDebtd, agendaLiquidacaoDTO.getNomCliDebtd());
							
								// The debtor identifier is set only when it is non-null and not
								// blank after trimming. Otherwise the field is left out.
								if(agendaLiquidacaoDTO.getIdentdPessoaCliDebtd() != null && !agendaLiquidacaoDTO.getIdentdPessoaCliDebtd().trim().isEmpty())
									grupoLiqProdt.set(SPBFieldDirectory.IdentdPessoaCliDebtd, agendaLiquidacaoDTO.getIdentdPessoaCliDebtd());
							
								grupoLiqProdt.set(SPBFieldDirectory.CNPJNLiqdantCredtd, agendaLiquidacaoDTO.getCnpjNLiqdantCredtd());
								grupoLiqProdt.set(SPBFieldDirectory.NomCliCredtd, agendaLiquidacaoDTO.getNomCliCredtd());
							
								// The same rule as for the debtor: a blank creditor identifier
								// leaves the field out.
								if(agendaLiquidacaoDTO.getIdentdPessoaCliCredtd() != null && !agendaLiquidacaoDTO.getIdentdPessoaCliCredtd().trim().isEmpty())
									grupoLiqProdt.set(SPBFieldDirectory.IdentdPessoaCliCredtd, agendaLiquidacaoDTO.getIdentdPessoaCliCredtd());
								
								// Each entry group is attached after all its fields are set, in
								// list order.
								grupoProdt.addContent(SPBFieldDirectory.Grupo_SLC0003_LiquidProdt, grupoLiqProdt);
							}
							
							grupoLiquid.addContent(SPBFieldDirectory.Grupo_SLC0003_Prodt, grupoProdt);
						}
						
						rootContent.addContent(SPBFieldDirectory.Grupo_SLC0003_Liquid, grupoLiquid);
					}
										
					// Both timestamps are set after the groups are built. `DtHrSit` is the current
					// clock time, and `DtMovto` is the system date, not the settlement date.
					rootContent.set(SPBFieldDirectory.DtHrSit, MessageFormat.FORMATO_DtHrSit.format(new java.util.Date()));
					rootContent.set(SPBFieldDirectory.DtMovto, MessageFormat.FORMATO_DtMovto.format(sistemaDTO.getDataSistema()));
					
					msgSLC0003.setContent(rootContent);
									
					// A send failure is traced and rethrown. Messages already sent for earlier
					// institutions stay sent, and the remaining institutions are skipped.
					try {
						SenderUtil.toMM(msgSLC0003);
					} catch (SenderException e) {
						tracer.error("Falha ao enviar SLC0003 para o MM", e);
			            throw new MessageProcessorException("Falha ao enviar SLC0003 para o MM");
					}
					
					// Auditing runs only after a successful send.
					MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(msgSLC0003, (byte) 1, (byte) 0);
				}
			}
			
		} 
        catch (Exception e) {
            // An existing `MessageProcessorException` is rethrown unchanged. Any other exception
            // is wrapped with its message only.
            tracer.error(e.getMessage(),e);
            if(e instanceof MessageProcessorException)
            	throw (MessageProcessorException)e;
            throw new MessageProcessorException(e.getMessage());
        } finally {
        	tracer.debug("FIM: SLC0003MessageProcessor.process");
        }
	}
	
	/**
	 * Holds no resources to release.
	 */
	public void release() {
	}

	/**
	 * Log key used for the start-of-processing log entry.
	 */
	public String getLogKey() {
		return "07208";
	}

	/**
	 * Returns the client record whose `getCodigoIspbCipSiloc` becomes the message source.
	 */
	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}
	
	/**
	 * Returns the system record; `process` reads its date.
	 */
	private SistemaDTO getSistema() throws SilocException, ConnectionFinderException {
		return SistemaDaoFactory.getSistemaDAO().consultar();
	} 
}
