/*
 * Handles a JMS message carrying an SPBMessage. process first checks the message shape, reporting
 * bad ones through SenderUtil.toDeadLetter, then records two updates through MessageAuditor.
 * prepare and release do nothing, and the class keeps only static tracer and logger.
 */
package com.gartadex.siloc.ms.bruta.respostapadrao;

import cetip.messaging.utils.SPBMessage;

import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.logging.Tracer;

import javax.jms.Message;
import javax.jms.ObjectMessage;

public class RespostaPadraoMessageProcessor implements MessageProcessor {

	private static Tracer tracer = Tracer.getTracer("SilocMS::RespostaPadraoMessageProcessor",
			RespostaPadraoMessageProcessor.class);

	private static Logger logger = Logger.getLogger("MS",	RespostaPadraoMessageProcessor.class);
	
	@Override
	public void prepare() throws MessageProcessorException {
	}

	@Override
	public void process(Message inMsg) throws MessageProcessorException {
		try {
			tracer.debug("RespostaPadraoMessageProcessor.process");

			// An invalid message returns normally after the dead-letter call, so the caller sees
			// success and no exception is raised.
			if (!this.isValidInstanceMessage(inMsg)) {
				return;
			}

			SPBMessage spbMsg = (SPBMessage) ((ObjectMessage) inMsg).getObject();

			// The output-message update runs first; if it throws, the input status update is
			// skipped and the error is rethrown.
			MessageAuditor.updateOutputMessageCodMotivoPendenciaECodProcLib(
					spbMsg, 
					(byte) 2, 
					(byte) 1 );
			MessageAuditor.updateInputMessageStatus(spbMsg, 0);

		} catch (Exception e) {
			tracer.error(e.getMessage(), e);
			if (e instanceof MessageProcessorException) {
				throw (MessageProcessorException) e;
			}
			// Only the message text is passed on; the stack trace goes only to the tracer call
			// above.
			throw new MessageProcessorException(e.getMessage());
		} finally {
			tracer.debug("FIM: RespostaPadraoMessageProcessor.process");
		}
	}

	@Override
	public void release() {

	}

	/**
	 * Returns true only for an ObjectMessage whose payload is an SPBMessage; otherwise calls the
	 * dead-letter sender, logs warning 00009 and returns false.
	 */
	private boolean isValidInstanceMessage(Message inMsg) throws Exception {

		if (!(inMsg instanceof ObjectMessage)) {
			SenderUtil.toDeadLetter("Invalid message format");
			tracer.debug("Invalid message format");
			logger.warn("00009");
			return false;
		}

		Object obj = ((ObjectMessage) inMsg).getObject();

		if (!(obj instanceof SPBMessage)) {
			SenderUtil.toDeadLetter("Invalid message content");
			tracer.debug("Invalid message content");
			logger.warn("00009");
			return false;
		}
		return true;
	}

	
}
