package com.gartadex.siloc.ms;

import cetip.messaging.utils.SPBMessage;

import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.util.MessageAuditor;
import com.gartadex.siloc.ms.util.SenderException;
import com.gartadex.siloc.ms.util.SenderUtil;
import com.gartadex.siloc.util.logging.Tracer;

import java.io.InputStream;
import java.util.Properties;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Message-driven bean on MQINPUT: routes each message (a SilocMessage by its type, an SPB message by
 * its message type) to a new instance of its processor, found in siloc-routing.properties. Every
 * inbound SPB message is recorded in MSG_IN first. A message that can't be routed or whose
 * processing fails goes to the dead letter queue; nothing is rethrown, so nothing is redelivered.
 */
public class MQInputBean implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = 1L;

	public static final String ROUTING_FILE = "siloc-routing.properties";
	public static final String DEFAULT_R1_PROCESSOR =
			"com.gartadex.siloc.ms.bruta.respostapadrao.RespostaPadraoMessageProcessor";

	private static Tracer tracer = Tracer.getTracer("SilocMS::MQInputBean", MQInputBean.class);
	private static Logger logger = Logger.getLogger("MS", MQInputBean.class);

	/**
	 * Loaded once, on first use, by routing(). A missing or unreadable file is cached as an empty
	 * table for the life of the class.
	 */
	private static Properties routing;

	private MessageDrivenContext context;

	public void setMessageDrivenContext(MessageDrivenContext ctx) {
		context = ctx;
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void onMessage(Message inMsg) {
		SPBMessage spbMsg = null;
		String type = null;
		MessageProcessor processor = null;
		try {
			if (!(inMsg instanceof ObjectMessage)) {
				invalid("Invalid message format");
				return;
			}
			Object obj = ((ObjectMessage) inMsg).getObject();
			if (obj instanceof SPBMessage) {
				spbMsg = (SPBMessage) obj;
				type = spbMsg.getMessageType();
				// If this insert throws, the catch below sends the message to the dead letter
				// queue unprocessed.
				MessageAuditor.insertInputMessage(spbMsg);
			} else if (obj instanceof SilocMessage) {
				// A SilocMessage has no SPB body, so spbMsg stays null and a dead letter carries
				// only the reason.
				type = ((SilocMessage) obj).getType();
			} else {
				invalid("Invalid message content");
				return;
			}
			tracer.debug("Recebida " + type + (spbMsg == null ? "" : " NUOP " + spbMsg.getNUOP()));

			processor = processorFor(type);
			if (processor == null) {
				String reason = "Sem processador para " + type;
				logger.warn("00012", reason);
				deadLetter(spbMsg, reason);
				return;
			}
			// release runs even when prepare or process throws. The exception still reaches the
			// outer catch and the dead letter queue.
			try {
				processor.prepare();
				processor.process(inMsg);
			} finally {
				processor.release();
			}
		} catch (Exception | LinkageError e) {
			String reason = (type == null ? "" : type + ": ")
					+ (e.getMessage() == null ? e.toString() : e.getMessage());
			// processor is still null when routing or instantiation failed, so the generic key
			// 00012 is logged.
			logger.error(processor == null ? "00012" : processor.getLogKey(), reason);
			tracer.error(reason, e);
			deadLetter(spbMsg, reason);
		}
	}

	/**
	 * A new processor for the type: its routing entry, else RespostaPadrao for an R1; null when
	 * there is none. A listed class that can't be instantiated is an IllegalStateException.
	 */
	public static MessageProcessor processorFor(String type) {
		// A null type skips the lookup, since Properties.getProperty(null) throws
		// NullPointerException.
		String className = type == null ? null : routing().getProperty(type);
		// Only a type with no entry falls back; a routing entry for an R1 type wins over the
		// default.
		if (className == null && type != null && type.endsWith("R1")) {
			className = DEFAULT_R1_PROCESSOR;
		}
		if (className == null) {
			return null;
		}
		try {
			// trim drops trailing blanks that Properties keeps in values. A new instance per call
			// means a processor is never shared between messages.
			return (MessageProcessor) Class.forName(className.trim()).newInstance();
		} catch (Exception | LinkageError e) {
			throw new IllegalStateException("Processador " + className + " indisponivel: " + e, e);
		}
	}

	/**
	 * synchronized so concurrent first messages load the table only once.
	 */
	private static synchronized Properties routing() {
		if (routing == null) {
			Properties table = new Properties();
			InputStream in = MQInputBean.class.getClassLoader().getResourceAsStream(ROUTING_FILE);
			try {
				if (in == null) {
					logger.error("00012", ROUTING_FILE + " nao encontrado");
				} else {
					table.load(in);
					in.close();
				}
			} catch (Exception e) {
				tracer.error(ROUTING_FILE, e);
			}
			routing = table;
		}
		return routing;
	}

	/**
	 * No SPB message is known yet, so only the reason goes to the dead letter queue.
	 */
	private void invalid(String reason) {
		tracer.debug(reason);
		logger.warn("00009");
		deadLetter(null, reason);
	}

	/** Sends the SPB message (or, with none, the reason alone) to the dead letter queue. */
	private void deadLetter(SPBMessage spbMsg, String reason) {
		try {
			if (spbMsg == null) {
				SenderUtil.toDeadLetter(reason);
			} else {
				SenderUtil.toDeadLetter(spbMsg, reason);
			}
		} catch (SenderException e) {
			// A failed send is only traced and not rethrown, so onMessage still returns normally.
			tracer.error("Falha ao enviar para o dead letter: " + reason, e);
		}
	}
}
