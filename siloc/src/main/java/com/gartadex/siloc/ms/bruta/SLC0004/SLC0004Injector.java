/*
 * Builds a single SLC0004 SPB message in the CIPLOC domain and puts it, inside a JMS
 * ObjectMessage, on queue MQINPUT of queue manager QM_siloc. Control runs straight through main:
 * it connects and opens a transacted session, then builds and fills the message. It then sends the
 * message, commits and closes the connection. Any error stops the run and is printed, together
 * with the linked provider exception when it is a JMSException.
 */
package com.gartadex.siloc.ms.bruta.SLC0004;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBContent;
import cetip.messaging.utils.SPBDomain;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;
import cetip.messaging.utils.SPBMessageDirectory;
import cetip.messaging.utils.SPBMessageFactory;
import cetip.messaging.utils.SPBMessageID;
import cetip.messaging.utils.SPBParty;

import com.gartadex.siloc.ms.bruta.util.MessageFormat;
import com.gartadex.siloc.ms.util.NUOPGenerator;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

public class SLC0004Injector {

	public static void main(String[] args) {
		InitialContext initial = null;
		try {

			// The queue manager name has to be set on the factory before createQueueConnection,
			// since the connection is opened against it.
			QueueConnectionFactory qcf = new MQQueueConnectionFactory();
			((MQQueueConnectionFactory)qcf).setQueueManager("QM_siloc");
			QueueConnection qc = qcf.createQueueConnection();
			qc.start();

			// The session is transacted, so JMS ignores the acknowledge mode, and the sent message
			// is only delivered once session.commit() runs.
			QueueSession session = qc.createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);

			Queue mqInput = session.createQueue("MQINPUT");
			QueueSender queueSender = session.createSender(mqInput);
			session.createReceiver(mqInput);

			ObjectMessage outMessage = session.createObjectMessage();


			SPBDomain domain = SPBDomain.CIPLOC;

		    SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		    spbMsgFactory.init();

			SPBMessage msgSLC0004 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0004);
			// The message ID pairs a fresh NUOP from NUOPGenerator with the domain name, so each
			// run gets its own ID.
			msgSLC0004.setMessageID( new SPBMessageID(NUOPGenerator.getNUOP(), domain.toString(), domain));
			msgSLC0004.setSource( new SPBParty("00000000"));
			msgSLC0004.setDestination( new SPBParty("02992335"));

			ISPBContent rootContent = msgSLC0004.createContent();

			rootContent.set(SPBFieldDirectory.CodMsg, "SLC0004");
			rootContent.set(SPBFieldDirectory.ISPBIF, "00000000");
			rootContent.set(SPBFieldDirectory.NumCtrlIF, "00000000000000000001");

			// The product group is created under the root content and then given CodProdt "MCC".
			SPBContent grupoProdt = (SPBContent)rootContent.createContent(SPBFieldDirectory.Grupo_SLC0004_Prodt);
			SPBContent grupoProdtAux = (SPBContent)rootContent.createContent(SPBFieldDirectory.Grupo_SLC0004_Prodt);
			grupoProdt.set(SPBFieldDirectory.CodProdt, "MCC");

			// DtMovto is the date of the run, formatted by MessageFormat.FORMATO_DtMovto.
			rootContent.set(SPBFieldDirectory.DtMovto, MessageFormat.FORMATO_DtMovto.format(new Date()));

			msgSLC0004.setContent(rootContent);

			// An ObjectMessage holds a snapshot taken at setObject, so all content must be set on
			// the SPB message before this call.
			outMessage.setObject(msgSLC0004);


			queueSender.send(outMessage);
			// Without this commit, closing the connection rolls the transacted send back and
			// nothing reaches MQINPUT.
			session.commit();
			qc.close() ;

		} catch (Exception e) {
			// MQ errors usually arrive as a JMSException that wraps the provider's own exception,
			// so that linked exception is printed first.
			if (e instanceof JMSException) {
				JMSException jmse = (JMSException)e;
				Exception linkedException = jmse.getLinkedException();
				if (linkedException != null) {
					linkedException.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}
}
