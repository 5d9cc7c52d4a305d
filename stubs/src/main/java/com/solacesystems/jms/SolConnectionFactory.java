/*
 * Stand-in for the broker maker's JMS connection factory, written over Apache ActiveMQ Classic.
 * It connects to the stand-in broker (standin.StandInBroker) and hands received text and bytes
 * messages out as SolTextMessage and SolBytesMessage. Like the maker's client, it keeps the JMS
 * rule that a producer created for a destination refuses a send that names a destination.
 */
package com.solacesystems.jms;

import com.solacesystems.jms.message.SolBytesMessage;
import com.solacesystems.jms.message.SolTextMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueConnection;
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
	public Connection createConnection() throws JMSException {
		return (Connection) keepProducerRule(super.createConnection());
	}

	@Override
	public QueueConnection createQueueConnection() throws JMSException {
		return (QueueConnection) keepProducerRule(super.createQueueConnection());
	}

	/**
	 * Hands out the target, and the sessions and producers made from it, through a proxy of its
	 * javax.jms interfaces that refuses a send naming a destination on a producer that has one.
	 */
	private static Object keepProducerRule(Object target) {
		Set<Class<?>> types = new LinkedHashSet<>();
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Class<?> api : type.getInterfaces()) {
				if (api.getName().startsWith("javax.jms.")) {
					types.add(api);
				}
			}
		}
		return Proxy.newProxyInstance(target.getClass().getClassLoader(), types.toArray(new Class<?>[0]),
				(proxy, method, args) -> {
					if (target instanceof MessageProducer && args != null && args[0] instanceof Destination
							&& ((MessageProducer) target).getDestination() != null) {
						throw new UnsupportedOperationException("This producer was created for a destination");
					}
					try {
						Object result = method.invoke(target, args);
						return result instanceof Session || result instanceof MessageProducer
								? keepProducerRule(result) : result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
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
