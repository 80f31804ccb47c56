/*
 * Standalone program that builds one LTR0001 SilocMessage with fixed field values, wraps it in a
 * JMS ObjectMessage and sends it to queue MQINPUT on IBM MQ queue manager QM_siloc. It uses a
 * transacted session and commits after the send, then closes the connection. Any exception is only
 * printed, together with the linked provider exception when a JMSException has one.
 */
package com.gartadex.siloc.ms.bruta.LTR0001;

import com.gartadex.siloc.message.SilocMessage;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

public class LTR0001Injector {
    
    public LTR0001Injector() {
    }
    
    
    public static void main(java.lang.String[] args) {
        InitialContext initial = null;
        try {
            QueueConnectionFactory qcf = new MQQueueConnectionFactory();
            ((MQQueueConnectionFactory) qcf).setQueueManager("QM_siloc");
            QueueConnection qc = qcf.createQueueConnection();
            qc.start();
            // With the first argument true the session is transacted, so the send becomes visible
            // only after session.commit(), and JMS ignores the acknowledge mode argument.
            QueueSession session = qc.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
            Queue mqInput = session.createQueue("MQINPUT");
            QueueSender queueSender = session.createSender(mqInput);
            QueueReceiver queueReceiver = session.createReceiver(mqInput);
            
            ObjectMessage outMessage = session.createObjectMessage();
            // The field keys match those LTR0001MessageProcessor.getValues reads, except
            // NumCtrlLTR, which that processor generates itself.
            SilocMessage msg = new SilocMessage("LTR0001");
            msg.setString("CodMsg"		,"LTR0001");
			msg.setString("ISPBLTR"		,"02992335");
			msg.setString("ISPBIFDebtd"	,"00000000");
			msg.setString("ISPBIFCredtd","02992335");
			msg.setString("CNPJNLiqdant","09317120000191");
			msg.setString("IdentdPartCamr","00000001");
			msg.setString("VlrLanc"	,"");
			msg.setString("NumOpLTR","00000000000000000001");
			msg.setString("SubTpAtv","CCC");
			msg.setString("DtMovto","");
			
            
            outMessage.setObject(msg);
            queueSender.send(outMessage);
            session.commit();
            qc.close();
        }
        catch (Exception e) {
            // A JMSException can wrap the provider's own error as its linked exception; that trace
            // is printed before the wrapper's.
            if(e instanceof JMSException && ((JMSException)e).getLinkedException() != null) {
                ((JMSException)e).getLinkedException().printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
