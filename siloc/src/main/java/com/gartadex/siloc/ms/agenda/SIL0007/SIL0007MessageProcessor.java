/*
 * Handles an incoming JMS message by reading the SilocMessage it carries, copying its GRADE,
 * CICLO, DTMOVTO and TPINF values into a Properties object, and invoking service SLC0001 through a
 * ServiceInvoker EJB looked up in JNDI. CICLO is passed on under the key COD_CICLO, while the
 * other keys keep their names. prepare and release do nothing. Any failure, including a lookup or
 * invoke error, reaches the caller as a MessageProcessorException holding only the original
 * message text.
 */
package com.gartadex.siloc.ms.agenda.SIL0007;

import com.gartadex.siloc.log.Logger;
import com.gartadex.siloc.message.SilocMessage;
import com.gartadex.siloc.ms.MessageProcessor;
import com.gartadex.siloc.ms.MessageProcessorException;
import com.gartadex.siloc.ms.MessageProduto;
import com.gartadex.siloc.ms.ejb.ServiceInvoker;
import com.gartadex.siloc.ms.ejb.ServiceInvokerHome;
import com.gartadex.siloc.util.logging.Tracer;

import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;

public class SIL0007MessageProcessor extends MessageProduto implements MessageProcessor
{
	private static Tracer tracer = Tracer.getTracer("SilocMS::SIL0007MessageProcessor",SIL0007MessageProcessor.class);
	private static Logger logger = Logger.getLogger("MS", SIL0007MessageProcessor.class);
	public void prepare() throws MessageProcessorException
	{
	}
	public void process(Message inMsg) throws MessageProcessorException
	{		
		String silocServiceInvokerName = "siloc/ejb/ServiceInvoker";

		
		try
		{
			tracer.debug("SLC0007MessageProcessor.process");
			logger.info(getLogKey(),"Inicio do processamento");
			
			// The double cast expects an ObjectMessage holding a SilocMessage; anything else
			// raises ClassCastException, which the catch turns into MessageProcessorException. The
			// result goes into the silocMessage field inherited from MessageProduto.
			this.silocMessage = (SilocMessage)((ObjectMessage)inMsg).getObject();
			
			Properties props = new Properties();
			// Properties is a Hashtable, so if getString returns null for any field, put throws
			// NullPointerException and the service is never invoked.
			props.put("GRADE",silocMessage.getString("GRADE"));
			props.put("COD_CICLO",silocMessage.getString("CICLO"));
			props.put("DTMOVTO",silocMessage.getString("DTMOVTO"));
			props.put("TPINF",silocMessage.getString("TPINF"));
			
			ServiceInvoker invoker = null;
			InitialContext initial = new InitialContext();
			ServiceInvokerHome home = (ServiceInvokerHome)initial.lookup(silocServiceInvokerName);
			invoker = home.create();
			tracer.debug("Vou chamar o invoker da SLC0001...");
			invoker.invoke("SLC0001",props);
			tracer.debug("Invoker da SLC0001 finalizou com sucesso.");
			invoker.remove();
		}
		catch(Exception e)
		{
			throw new MessageProcessorException(e.getMessage());
		}
		finally
		{
			tracer.debug("FIM: SLC0007MessageProcessor.process");
		}
		
	}
	
	public void release()
	{
	}
	public String getLogKey() {
		return "07209";
	}
	
}
