/*
 * Handles an incoming JMS message whose payload is a SilocMessage. It dead-letters anything else,
 * and from a valid payload it builds an SLC0540 SPB message in the CIPLOC domain. The message is
 * sent through SenderUtil.toMMTIVIT and its audit record is updated. After that, the settlement
 * status of the master record numbered by "Sequencial" is updated through the BrutaMestre remote
 * bean. prepare must run before process, because it loads the client record and the remote
 * reference that process uses. Errors surface as MessageProcessorException.
 */
package com.gartadex.siloc.ms.bruta.SLC0540;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.br.cliente.ClienteDTO;
import com.gartadex.siloc.br.cliente.ClienteDaoFactory;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreHome;
import com.gartadex.siloc.br.liquidacao.bruta.mestre.BrutaMestreRemote;
import com.gartadex.siloc.br.liquidacao.bruta.movimento.TipoStatusLiquidacaoBruta;
import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.logging.Tracer;

import java.util.Date;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class SLC0540MessageProcessor implements MessageProcessor {

    private static Tracer tracer = Tracer.getTracer("MS", SLC0540MessageProcessor.class);
    private static Logger logger = Logger.getLogger("MS", SLC0540MessageProcessor.class);
	
	/**
	 * Remote bean created in prepare and used by process to write the settlement status. It is
	 * null until prepare succeeds.
	 */
	private BrutaMestreRemote brutaMestreRemote;
	/**
	 * Client record loaded in prepare. Its getCodigoIspbCipSiloc value becomes the source party of
	 * every SLC0540 built by process.
	 */
	private ClienteDTO clienteDTO = null;
	
    public SLC0540MessageProcessor() {
        super();
    }

    /**
     * Loads the client, looks up "BrutaMestreSLC" in JNDI and creates the remote bean. Any failure
     * is rethrown as a MessageProcessorException that carries only the original message text.
     */
    public void prepare() throws MessageProcessorException {
    	try{

			clienteDTO = getCliente();
	        InitialContext initialContext = new InitialContext();

			Object ref = initialContext.lookup("BrutaMestreSLC");
			// A remote home from a JNDI lookup must be narrowed with PortableRemoteObject before
			// the cast, because a plain cast can fail on an IIOP stub.
			BrutaMestreHome homeMestre = (BrutaMestreHome) PortableRemoteObject.narrow(ref, BrutaMestreHome.class);
			brutaMestreRemote = homeMestre.create();    		
    		
    	} 
    	catch (Exception e) {
    		throw new MessageProcessorException(e.getMessage());
    	}
    }


    /**
     * Returns false after dead-lettering when the message is not an ObjectMessage or its payload
     * is not a SilocMessage. Errors thrown by getObject propagate to the caller.
     */
    private boolean isValidInstanceMessage(Message inMsg)
    throws Exception {
		// validate the object message
		if (!(inMsg instanceof ObjectMessage)) {
            SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
            
            logger.warn("00009");
            
			return false;
		}
		else {
			Object obj = ((ObjectMessage)inMsg).getObject();
			if (!(obj instanceof SilocMessage)) {
                SenderUtil.toDeadLetter("Invalid message content");
				tracer.debug("Invalid message content");
                
                logger.warn("00009");
                
				return false;
			}
		}
		return true;
	}
    
    public void process(Message inMsg)
    throws MessageProcessorException {
        try {
        	tracer.debug("SLC0540MessageProcessor.process");
            logger.info(getLogKey(), "Inicio do processamento");
            
			// An invalid message ends processing quietly with no exception, since it has already
			// been sent to the dead letter queue.
			if (!isValidInstanceMessage(inMsg)) {
				return;
			}

			SilocMessage silocMsg = (SilocMessage)((ObjectMessage)inMsg).getObject();
            
            // "Sequencial" must hold a decimal long, for example "123" gives 123. A missing or
            // non-numeric value makes parseLong throw, and the outer catch wraps that.
            long sequencial = Long.parseLong(silocMsg.getString("Sequencial"));
            String numCtrlSLC = silocMsg.getString("NumCtrlSLC");
            String numCtrlSILOC = silocMsg.getString("NumCtrlSILOC");
            String sitSolictcLiquid = silocMsg.getString("SitSolictcLiquid");
            String mtvSitLiquid = silocMsg.getString("MtvSitLiquid");
            
            SPBDomain domain = SPBDomain.CIPLOC;

            SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
            spbMsgFactory.init();

            SPBMessage msgSLC0540 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0540);
            msgSLC0540.setMessageID( new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
            // clienteDTO is set only by prepare, so process called without prepare fails here.
            msgSLC0540.setSource( new SPBParty(clienteDTO.getCodigoIspbCipSiloc()));
            msgSLC0540.setDestination( new SPBParty("29011780"));

            ISPBContent rootContent = msgSLC0540.createContent();

            rootContent.set(SPBFieldDirectory.CodMsg, "SLC0540");
            rootContent.set(SPBFieldDirectory.NumCtrlSLC, numCtrlSLC);
            rootContent.set(SPBFieldDirectory.NumCtrlSILOC, numCtrlSILOC);
            rootContent.set(SPBFieldDirectory.SitSolictcLiquid, sitSolictcLiquid);
            rootContent.set(SPBFieldDirectory.MtvSitLiquid, mtvSitLiquid);
            // DtHrLanc is the current date and time, formatted by MessageFormat.FORMATO_DtHrSit.
            rootContent.set(SPBFieldDirectory.DtHrLanc,  MessageFormat.FORMATO_DtHrSit.format(new Date()));

            msgSLC0540.setContent(rootContent);

            try {
                // A send failure becomes a MessageProcessorException and stops processing before
                // the audit and status updates.
                SenderUtil.toMMTIVIT(msgSLC0540);
                logger.info(getLogKey(), "Mensagem SLC0540 enviada com sucesso - NUOP: " + msgSLC0540.getNUOP() + " NumCtrlSLC: " + numCtrlSLC + " NumCtrlSILOC: " + numCtrlSILOC);
            }
            catch(SenderException e) {
                tracer.error("Falha ao enviar SLC0540 para o MM", e);
                throw new MessageProcessorException("Falha ao enviar SLC0540 para o MM");      
            }

            // Atualiza a auditoria da mensagem de saida
            MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(msgSLC0540, (byte) 1, (byte) 0);
            
            // Situacao "6" grava status 6; qualquer outra grava status 7
            if (sitSolictcLiquid.equals("6")) {
            	// The status is written only after the SLC0540 has been sent and audited. A
            	// failure here is wrapped like any other, although the message has already left.
            	brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.LIQUIDADA, sequencial);
            }
            else {
            	brutaMestreRemote.updateStatusLiquidacao(TipoStatusLiquidacaoBruta.NAO_LIQUIDADA, sequencial);
            }
        }
        catch (Exception e) {
            tracer.error(e.getMessage(), e);
			// A MessageProcessorException, such as the send failure above, is rethrown as is so
			// its text is not wrapped a second time.
			if (e instanceof MessageProcessorException) {
				throw (MessageProcessorException) e;
			}
			else {
				throw new MessageProcessorException(e.getMessage());
			}
        }
		finally {
			// Runs on every path, including the early return for an invalid message.
			tracer.debug("FIM: SLC0540MessageProcessor.process");
		}
    }

    public void release() {
    }

    public String getLogKey() {
        return "07210";
    }
    
	/**
	 * Reads the client through the DAO from ClienteDaoFactory. consultar takes no key, and this
	 * method is called only from prepare.
	 */
	private ClienteDTO getCliente() throws SilocException {
		return ClienteDaoFactory.getClienteDAO().consultar();
	}
}
