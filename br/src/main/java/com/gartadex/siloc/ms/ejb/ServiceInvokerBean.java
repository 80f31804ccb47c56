/*
 * Runs a service in-process instead of through MQINPUT. It gets a new processor from
 * MQInputBean.processorFor, copies the given properties into the message as strings, and opens a
 * JMS connection only to create the ObjectMessage the processor expects. It then calls prepare,
 * process and release on the processor in that order, with release always run. Every failure
 * reaches the caller as a SilocException, and the connection is closed in every case.
 */
package com.gartadex.siloc.ms.ejb;

import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.MQInputBean;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.util.logging.Tracer;

import java.util.Iterator;
import java.util.Properties;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Session bean that runs a named service synchronously: the processor routed under that name (the
 * routing table of MQInputBean) processes a SilocMessage of that type whose keys are the given
 * properties, wrapped in an ObjectMessage that is never sent.
 */
public class ServiceInvokerBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Tracer tracer = Tracer.getTracer("SilocMS::ServiceInvokerBean", ServiceInvokerBean.class);
	private static Logger logger = Logger.getLogger("MS", ServiceInvokerBean.class);

	private SessionContext context;

	public ServiceInvokerBean() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		context = ctx;
	}

	public void ejbCreate() {
	}

	/**
	 * An empty Properties gives a SilocMessage that carries the service type and no keys.
	 */
	public void invoke(String service) throws SilocException {
		invoke(service, new Properties());
	}

	/**
	 * @throws SilocException when the service has no processor or its processing fails
	 */
	public void invoke(String service, Properties params) throws SilocException {
		Connection con = null;
		MessageProcessor processor = null;
		try {
			// An unknown service gives null and is reported below. A routed class that cannot be
			// instantiated throws IllegalStateException, which the generic catch turns into
			// "service: reason".
			processor = MQInputBean.processorFor(service);
			if (processor == null) {
				throw new SilocException("Servico sem processador: " + service);
			}
			SilocMessage silocMsg = new SilocMessage(service);
			// A null params is accepted. stringPropertyNames skips non-String keys and values but
			// includes keys from the Properties' defaults.
			if (params != null) {
				for (Iterator<String> it = params.stringPropertyNames().iterator(); it.hasNext();) {
					String key = it.next();
					silocMsg.setString(key, params.getProperty(key));
				}
			}
			// The session is never started and nothing is sent; the connection exists only so the
			// processor receives a real ObjectMessage.
			ConnectionFactory cf = (ConnectionFactory) new InitialContext().lookup("silocJMS");
			con = cf.createConnection();
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			ObjectMessage inMsg = session.createObjectMessage(silocMsg);

			tracer.debug("Invocando " + service + " " + silocMsg);
			try {
				processor.prepare();
				processor.process(inMsg);
			} finally {
				processor.release();
			}
		} catch (SilocException e) {
			// The "no processor" exception is logged under "00012", because processor is still
			// null, and is rethrown unchanged.
			logger.error(processor == null ? "00012" : processor.getLogKey(), e.getMessage());
			throw e;
		} catch (Exception e) {
			String reason = service + ": " + (e.getMessage() == null ? e.toString() : e.getMessage());
			logger.error(processor == null ? "00012" : processor.getLogKey(), reason);
			tracer.error(reason, e);
			// A MessageProcessorException keeps its own message; any other error gets the service
			// name as a prefix. For example, a NullPointerException with no message becomes "svc:
			// java.lang.NullPointerException".
			throw new SilocException(e instanceof MessageProcessorException ? e.getMessage() : reason);
		} finally {
			if (con != null) {
				// A failure to close is only traced, so it never replaces the exception already
				// propagating.
				try {
					con.close();
				} catch (Exception e) {
					tracer.error(e.getMessage(), e);
				}
			}
		}
	}
}
