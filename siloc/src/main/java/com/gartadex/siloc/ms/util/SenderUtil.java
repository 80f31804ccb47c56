package com.gartadex.siloc.ms.util;

import cetip.messaging.utils.ISPBContent;
import cetip.messaging.utils.SPBFieldDirectory;
import cetip.messaging.utils.SPBMessage;

import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.util.logging.Tracer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Puts messages on the outbound queues (as ObjectMessages carrying the SPBMessage) and records each
 * SPB message sent in MSG_OUT. The row is written before the send, so a reply can always find it.
 * Dead letters carry the string property reason.
 */
public class SenderUtil {

	/** Outbound queue to the network (RSFN). */
	public static final String QUEUE_MM = "MQOUTPUT";
	/** Outbound queue to TIVIT. */
	public static final String QUEUE_TIVIT = "MQTIVIT";
	/**
	 * Messages that could not be handled go to this queue, each tagged with a reason.
	 */
	public static final String QUEUE_DEAD_LETTER = "MQDEADLETTER";

	public static final String PROP_REASON = "reason";

	private static final String INSERT_MSG_OUT = "INSERT INTO MSG_OUT (NUM_SEQ_MSG_OUT, COD_NUOP, COD_MSG, DAT_MVTO, "
			+ "NUM_SEQ_CICLO, COD_ISPB_DESTINO, NUM_CTRL_STR, DAT_HOR_ENVIO) VALUES (S_MSG_OUT.NEXTVAL, ?, ?, ?, ?, ?, ?, ?)";

	private static Tracer tracer = Tracer.getTracer("MS", SenderUtil.class);

	public static void toMM(SPBMessage msg) throws SenderException {
		// A null idCiclo is stored as NULL in NUM_SEQ_CICLO.
		send(QUEUE_MM, msg, null);
	}

	public static void toMM(SPBMessage msg, int idCiclo) throws SenderException {
		send(QUEUE_MM, msg, Integer.valueOf(idCiclo));
	}

	public static void toMMTIVIT(SPBMessage msg) throws SenderException {
		send(QUEUE_TIVIT, msg, null);
	}

	public static void toMMTIVIT(SPBMessage msg, int idCiclo) throws SenderException {
		send(QUEUE_TIVIT, msg, Integer.valueOf(idCiclo));
	}

	/**
	 * Sends a TextMessage whose text is the reason.
	 */
	public static void toDeadLetter(String reason) throws SenderException {
		put(QUEUE_DEAD_LETTER, null, reason);
	}

	/**
	 * Sends the message itself (ObjectMessage) with the reason as a property; not recorded in MSG_OUT.
	 */
	public static void toDeadLetter(SPBMessage msg, String reason) throws SenderException {
		put(QUEUE_DEAD_LETTER, msg, reason);
	}

	private static void send(String queue, SPBMessage msg, Integer idCiclo) throws SenderException {
		// The record comes first. If the insert fails nothing is sent; if the put then fails, the
		// MSG_OUT row stays without a sent message.
		record(msg, idCiclo);
		put(queue, msg, null);
		tracer.debug("Enviada " + msg.getMessageType() + " NUOP " + msg.getNUOP() + " para " + queue);
	}

	private static void put(String queue, Serializable payload, String reason) throws SenderException {
		Connection con = null;
		try {
			// Every put looks up the factory and opens a new connection, which finally closes
			// whether or not the send worked.
			ConnectionFactory cf = (ConnectionFactory) new InitialContext().lookup("silocJMS");
			con = cf.createConnection();
			// The session is non-transacted, so the send takes effect at once and is not tied to
			// any commit.
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A null payload sends the reason as text; the reason property is still set, because
			// the reason is non-null on that path.
			Message out = payload == null ? session.createTextMessage(reason) : session.createObjectMessage(payload);
			if (reason != null) {
				out.setStringProperty(PROP_REASON, reason);
			}
			session.createProducer(session.createQueue(queue)).send(out);
		} catch (Exception e) {
			tracer.error("Falha ao enviar para " + queue, e);
			throw new SenderException(e.getMessage());
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					tracer.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Inserts the MSG_OUT row of an outbound SPB message.
	 */
	private static void record(SPBMessage msg, Integer idCiclo) throws SenderException {
		ISPBContent content = msg.getContent();
		try {
			// The array order must match the placeholders of INSERT_MSG_OUT.
			MessageAuditor.update(INSERT_MSG_OUT, new Object[] { msg.getNUOP(), msg.getMessageType(),
					new java.sql.Date(dataMovimento(content).getTime()), idCiclo,
					msg.getDestination() == null ? null : msg.getDestination().getISPB(), numCtrl(content),
					new Timestamp(System.currentTimeMillis()) });
		} catch (SilocException e) {
			throw new SenderException(e.getMessage());
		}
	}

	/** The content's DtMovto, or today at midnight when it is absent or unreadable. */
	private static Date dataMovimento(ISPBContent content) {
		try {
			Date d = content == null ? null : content.getAsDate(SPBFieldDirectory.DtMovto);
			if (d != null) {
				return d;
			}
		} catch (RuntimeException e) {
			tracer.debug("DtMovto ilegivel: " + e.getMessage());
		}
		// Midnight is taken in the default time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The first control number present: NumCtrlSILOC, NumCtrlLTR, NumCtrlSLC, NumCtrlIF. */
	private static String numCtrl(ISPBContent content) {
		if (content == null) {
			return null;
		}
		// The order matters because the first non-null wins. A message that has both NumCtrlSILOC
		// and NumCtrlSLC, as SLC0540 has, records NumCtrlSILOC.
		SPBFieldDirectory[] fields = { SPBFieldDirectory.NumCtrlSILOC, SPBFieldDirectory.NumCtrlLTR,
				SPBFieldDirectory.NumCtrlSLC, SPBFieldDirectory.NumCtrlIF };
		for (int i = 0; i < fields.length; i++) {
			String value = content.getAsString(fields[i]);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
