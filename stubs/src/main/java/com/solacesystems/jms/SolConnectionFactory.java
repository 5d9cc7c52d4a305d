/*
 * Stand-in for the broker maker's JMS connection factory, written over Apache ActiveMQ Classic.
 * It connects to the stand-in broker (standin.StandInBroker) and hands received text and bytes
 * messages out as SolTextMessage and SolBytesMessage.
 */
package com.solacesystems.jms;

import com.solacesystems.jms.message.SolBytesMessage;
import com.solacesystems.jms.message.SolTextMessage;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.MessageTransformer;
import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.SolMessageCopy;

public class SolConnectionFactory extends ActiveMQConnectionFactory implements MessageTransformer {

	public SolConnectionFactory() {
		setTransformer(this);
	}

	/** The host is given as host:port. */
	public void setHost(String host) {
		setBrokerURL("tcp://" + host);
	}

	/** The stand-in broker has a single message VPN, so the name is not used. */
	public void setVPN(String vpn) {
	}

	public void setUsername(String username) {
		setUserName(username);
	}

	@Override
	public Message producerTransform(Session session, MessageProducer producer, Message message) {
		return message;
	}

	@Override
	public Message consumerTransform(Session session, MessageConsumer consumer, Message message) {
		if (message instanceof ActiveMQTextMessage) {
			return SolMessageCopy.copy((ActiveMQTextMessage) message, new SolTextMessage());
		}
		if (message instanceof ActiveMQBytesMessage) {
			return SolMessageCopy.copy((ActiveMQBytesMessage) message, new SolBytesMessage());
		}
		return message;
	}
}
