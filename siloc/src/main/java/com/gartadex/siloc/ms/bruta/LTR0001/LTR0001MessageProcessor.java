/*
 * Turns a SilocMessage received over JMS into an outgoing SPB LTR0001 message. process checks the
 * JMS message type, copies the fields into instance fields, checks CodMsg, builds the SPBMessage,
 * sends it with SenderUtil.toMM and then updates MessageAuditor. Invalid input is reported through
 * SenderUtil.toDeadLetter and dropped without an error. getValues and criaMsg share the instance
 * fields, so they must run in that order, and one instance must not handle two messages at once.
 * Failures reach the caller as MessageProcessorException.
 */
package com.gartadex.siloc.ms.bruta.LTR0001;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.gartadex.siloc.ms.util.NumCtrlLDLGenerator;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.logging.Tracer;

import javax.jms.Message;
import javax.jms.ObjectMessage;

public class LTR0001MessageProcessor implements MessageProcessor {
	private static Tracer tracer = Tracer.getTracer(
			"SilocMS::LTR0001MessageProcessor", LTR0001MessageProcessor.class);

	private static Logger logger = Logger
			.getLogger("MS", LTR0001MessageProcessor.class);

	/**
	 * Per-message values: getValues overwrites every one of them, and criaMsg reads them.
	 */
	private String CodMsg = "";
	private String NumCtrlLTR = "";
	private String ISPBLTR = "";
	private String ISPBIFDebtd = "";
	private String ISPBIFCredtd = "";
	private String CNPJNLiqdant = "";
	private String IdentdPartCamr = "";
	private String VlrLanc = "";
	private String NumOpLTR = "";
	private String SubTpAtv = "";
	private String DtMovto = "";

	public void prepare() throws MessageProcessorException {
	}

	public void process(Message inMsg) throws MessageProcessorException {
		try {
			tracer.debug("LTR0001MessageProcessor.process");

			// A false result means the message was already reported through
			// SenderUtil.toDeadLetter, so process returns normally and the caller sees success.
			if (!isValidInstanceMessage(inMsg)) {
				return;
			}

			getValues(inMsg);  

			if (!isValidValues()) {
				return;
			}
 
			SPBMessage spbLTR0001 = criaMsg();  
  
			// A SenderException is logged here with its cause and replaced by a fixed-text
			// MessageProcessorException, which the outer catch rethrows unchanged.
			try { 
				SenderUtil.toMM(spbLTR0001); 
				} catch (SenderException e) { 
					tracer.error("Falha ao enviar resposta de LTR001 para o MM",e); 
					throw new MessageProcessorException("Falha ao enviar resposta de LTR001 para o MM"); 
					} 
			// Reached only when toMM returned without a SenderException, so unsent messages are
			// never passed to the auditor.
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(spbLTR0001, (byte) 1,
					 (byte) 0);

			
		} catch (Exception e) {
			tracer.error(e.getMessage(), e);

			// A MessageProcessorException passes through as is; any other exception is rewrapped
			// with only its message text.
			if (e instanceof MessageProcessorException)
				throw (MessageProcessorException) e;
			else
				throw new MessageProcessorException(e.getMessage());
		} finally {
			tracer.debug("FIM: LTR0001MessageProcessor.process");
		}
	}

	public void release() {
	}

	
    private boolean isValidInstanceMessage(Message inMsg) throws Exception
    {
        Object obj = null;

        // Two separate checks log a non-object JMS message and an ObjectMessage holding another
        // type with different texts, both under warning code 00009.
        if (!(inMsg instanceof ObjectMessage))
        {
            SenderUtil.toDeadLetter("Invalid message format");
            tracer.debug("Invalid message format");
            logger.warn("00009");
            return false;
        }

        obj = ((ObjectMessage)inMsg).getObject();

        if (!(obj instanceof SilocMessage))
        {
            SenderUtil.toDeadLetter("Invalid message content");
            tracer.debug("Invalid message content");
            logger.warn("00009");
            return false;
        }

        return true;
    }

    
    private boolean isValidValues() throws Exception
    {
        // Only null is rejected: an empty CodMsg passes, and no other field is checked.
        if (CodMsg == null)
        {
            SenderUtil.toDeadLetter("LTR0001MessageProducer received a message with invalid content");
            tracer.debug("CodMessage e null");
            logger.warn("00008");
            return false;
        }

        return true;
    }
	

	private void getValues(Message inMsg) throws Exception {
		// These casts cannot fail here because isValidInstanceMessage already checked both types.
		SilocMessage silocMessage = (SilocMessage) ((ObjectMessage)inMsg).getObject();

		CodMsg		= silocMessage.getString("CodMsg");
		// NumCtrlLTR is not read from the input; a new number comes from NumCtrlLDLGenerator for
		// each message.
		NumCtrlLTR	= NumCtrlLDLGenerator.getNewCtrlNumber();
		ISPBLTR		= silocMessage.getString("ISPBLTR");
		ISPBIFDebtd = silocMessage.getString("ISPBIFDebtd");
		ISPBIFCredtd = silocMessage.getString("ISPBIFCredtd");
		CNPJNLiqdant= silocMessage.getString("CNPJNLiqdant");
		IdentdPartCamr = silocMessage.getString("IdentdPartCamr");
		VlrLanc		= silocMessage.getString("VlrLanc");
		NumOpLTR	= silocMessage.getString("NumOpLTR");
		SubTpAtv	= silocMessage.getString("SubTpAtv");
		DtMovto		= silocMessage.getString("DtMovto");
		
	}

	private SPBMessage criaMsg() throws Exception{
	
		SPBDomain domain = SPBDomain.CIPLOC;
		// A new factory for domain CIPLOC is created and initialised on every call.
		SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		spbMsgFactory.init();
	   
        SPBMessage msgLTR0001 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.LTR0001);
		// The message ID is built from a new NUOPGenerator value, the domain's string form and the
		// domain itself.
		msgLTR0001.setMessageID(new SPBMessageID(NUOPGenerator.getNUOP(),domain.toString(), domain));
		msgLTR0001.setSource(new SPBParty(ISPBLTR));
		// The source party is the input's ISPBLTR and the destination is ISPBIFDebtd.
		msgLTR0001.setDestination(new SPBParty(ISPBIFDebtd));

		// Every value copied by getValues, plus the generated NumCtrlLTR, is set on this content,
		// which setContent then attaches to the message.
		ISPBContent rootContent = msgLTR0001.createContent();
		rootContent.set(SPBFieldDirectory.CodMsg	,CodMsg);
		rootContent.set(SPBFieldDirectory.NumCtrlLTR	,NumCtrlLTR);
		rootContent.set(SPBFieldDirectory.ISPBLTR	,ISPBLTR);
		rootContent.set(SPBFieldDirectory.ISPBIFDebtd 	,ISPBIFDebtd);
		rootContent.set(SPBFieldDirectory.ISPBIFCredtd	,ISPBIFCredtd);
		rootContent.set(SPBFieldDirectory.CNPJNLiqdant	,CNPJNLiqdant);
		rootContent.set(SPBFieldDirectory.IdentdPartCamr,IdentdPartCamr);
		rootContent.set(SPBFieldDirectory.VlrLanc	,VlrLanc);
		rootContent.set(SPBFieldDirectory.NumOpLTR	,NumOpLTR);
		rootContent.set(SPBFieldDirectory.SubTpAtv	,SubTpAtv);
		rootContent.set(SPBFieldDirectory.DtMovto	,DtMovto);

		msgLTR0001.setContent(rootContent);

        return msgLTR0001;
    }

}
