/* Stand-in for the broker maker's JMS utilities, computed from ActiveMQ messages. */
package com.solacesystems.jms;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQMessage;

public final class SolJmsUtility {

	private SolJmsUtility() { }

	public static SolConnectionFactory createConnectionFactory() {
		return new SolConnectionFactory();
	}

	/** One line a header that is set, then the user properties, then the body. */
	public static String dumpMessage(Message message) {
		StringBuilder dump = new StringBuilder();
		try {
			line(dump, "JMSMessageID", message.getJMSMessageID());
			line(dump, "JMSDestination", message.getJMSDestination());
			line(dump, "JMSDeliveryMode",
					message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT ? "PERSISTENT" : "NON_PERSISTENT");
			line(dump, "JMSPriority", message.getJMSPriority());
			line(dump, "JMSTimestamp", message.getJMSTimestamp());
			line(dump, "JMSExpiration", message.getJMSExpiration());
			line(dump, "JMSCorrelationID", message.getJMSCorrelationID());
			line(dump, "JMSReplyTo", message.getJMSReplyTo());
			line(dump, "JMSType", message.getJMSType());
			line(dump, "JMSRedelivered", message.getJMSRedelivered());
			for (Enumeration<?> names = message.getPropertyNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				line(dump, "User Property " + name, message.getObjectProperty(name));
			}
			if (message instanceof TextMessage) {
				line(dump, "Text", ((TextMessage) message).getText());
			} else if (message instanceof BytesMessage) {
				line(dump, "Binary Attachment", ((BytesMessage) message).getBodyLength() + " bytes");
			}
		} catch (JMSException e) {
			dump.append("Unreadable message: ").append(e.getMessage());
		}
		return dump.toString();
	}

	/** The message's size in kilobytes. */
	public static double getMessageSize(Message message) {
		return ((ActiveMQMessage) message).getSize() / 1024.0;
	}

	private static void line(StringBuilder dump, String name, Object value) {
		if (value != null) {
			dump.append(String.format("%-30s%s%n", name + ":", value));
		}
	}
}
