/*
 * Sends one fixed SLC0530 SPB message in the CIPLOC domain through a transacted JMS session to
 * queue MQINPUT on queue manager QM_siloc. The message carries root fields and one Grupo_ArrajPgto
 * payment group, wrapped in an ObjectMessage. main connects, builds and fills the message, sends,
 * commits and closes, in that order. Failures are printed, including the linked exception of a
 * JMSException.
 */
package com.gartadex.siloc.ms.bruta.SLC0530;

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

import com.gartadex.siloc.ms.bruta.util.MessageFormat;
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

public class SLC0530Injector {

	public static void main(String[] args) {
		InitialContext initial = null;
		try {

			QueueConnectionFactory qcf = new MQQueueConnectionFactory();
			((MQQueueConnectionFactory)qcf).setQueueManager("QM_siloc");
			QueueConnection qc = qcf.createQueueConnection();
			qc.start();

			// With a transacted session the acknowledge mode is ignored, and the send only takes
			// effect at session.commit().
			QueueSession session = qc.createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);

			Queue mqInput = session.createQueue("MQINPUT");
			QueueSender queueSender = session.createSender(mqInput);
			session.createReceiver(mqInput);

			ObjectMessage outMessage = session.createObjectMessage();


			SPBDomain domain = SPBDomain.CIPLOC;

		    SPBMessageFactory spbMsgFactory = new SPBMessageFactory(domain);
		    spbMsgFactory.init();

			SPBMessage msgSLC0530 = (SPBMessage) spbMsgFactory.createMessage(SPBMessageDirectory.SLC0530);
			// The message ID is a fixed string, not a generated NUOP, so every run sends the same
			// ID.
			msgSLC0530.setMessageID( new SPBMessageID("00000000100000000000001", domain.toString(), domain));
			msgSLC0530.setSource( new SPBParty("29011780"));
			msgSLC0530.setDestination( new SPBParty("02992335"));

			ISPBContent rootContent = msgSLC0530.createContent();

			rootContent.set(SPBFieldDirectory.CodMsg, "SLC0530");
			rootContent.set(SPBFieldDirectory.NumCtrlSLC, "00000000000000000001");
			rootContent.set(SPBFieldDirectory.ISPBSLC, "02992335");
			rootContent.set(SPBFieldDirectory.CNPJCred,"00000000000000");
			rootContent.set(SPBFieldDirectory.ISPBIFCredr,"00000000");
			rootContent.set(SPBFieldDirectory.CNPJDeb,"00000000000001");
			rootContent.set(SPBFieldDirectory.ISPBIFDevdr,"60701190");
			// The total VlrPgtoTot equals the VlrPgto of the only payment group, both 11111,54.
			// Adding a second group means changing this total to match.
			rootContent.set(SPBFieldDirectory.VlrPgtoTot, new SPBCurrency("11111,54"));

			// The payment group is filled first and then attached to the root under
			// Grupo_ArrajPgto by addContent below.
			SPBContent grupoArraj = (SPBContent)rootContent.createContent(SPBFieldDirectory.Grupo_ArrajPgto);
			grupoArraj.set(SPBFieldDirectory.NumCtrlSLCDet, "00000000000000000001");
			grupoArraj.set(SPBFieldDirectory.CodInstitdrArrajPgto, "1");
			grupoArraj.set(SPBFieldDirectory.VlrPgto, new SPBCurrency("11111,54"));

			rootContent.addContent(SPBFieldDirectory.Grupo_ArrajPgto, grupoArraj);
			// DtMovto carries the date of the run, formatted by MessageFormat.FORMATO_DtMovto.
			rootContent.set(SPBFieldDirectory.DtMovto, MessageFormat.FORMATO_DtMovto.format(new Date()));

			msgSLC0530.setContent(rootContent);

			// setObject stores a snapshot of the message, so the content has to be complete before
			// this point.
			outMessage.setObject(msgSLC0530);


			queueSender.send(outMessage);
			// Committing makes the send visible. Closing the connection without it would roll the
			// send back.
			session.commit();
			qc.close() ;

		} catch (Exception e) {
			// The provider's own error is usually the linked exception of a JMSException, so it is
			// printed before the wrapper.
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
