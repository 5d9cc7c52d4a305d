/*
 * Stand-in for the broker maker's session API. It connects over ActiveMQ to the stand-in broker
 * (standin.StandInBroker) and asks it, by request and reply on a control queue, to provision
 * queues and to add topic subscriptions to them.
 */
package com.solacesystems.jcsmp;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import standin.StandInBroker;

public class JCSMPSession {

	private static final long REPLY_TIMEOUT_MILLIS = 10000L;

	private final JCSMPProperties properties;
	private Connection connection;

	JCSMPSession(JCSMPProperties properties) {
		this.properties = properties;
	}

	public void connect() throws JCSMPException {
		SolConnectionFactory factory = SolJmsUtility.createConnectionFactory();
		factory.setHost(properties.getStringProperty(JCSMPProperties.HOST));
		factory.setUsername(properties.getStringProperty(JCSMPProperties.USERNAME));
		factory.setPassword(properties.getStringProperty(JCSMPProperties.PASSWORD));
		try {
			connection = factory.createConnection();
			connection.start();
		} catch (JMSException e) {
			throw new JCSMPException(e.getMessage());
		}
	}

	/** Creates the queue, or checks that the one there has the same quota. Flags are not used. */
	public void provision(Queue queue, EndpointProperties properties, long flags) throws JCSMPException {
		request(queue, null, properties.getQuota());
	}

	/** Flags are not used. */
	public void addSubscription(Queue queue, Topic topic, int flags) throws JCSMPException {
		request(queue, topic, 0);
	}

	public void closeSession() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (JMSException e) {
			// nothing is left to release
		}
	}

	private void request(Queue queue, Topic topic, int quota) throws JCSMPException {
		try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)) {
			Message request = session.createMessage();
			request.setStringProperty(StandInBroker.QUEUE, queue.getName());
			if (topic != null) {
				request.setStringProperty(StandInBroker.TOPIC, topic.getName());
			} else {
				request.setIntProperty(StandInBroker.QUOTA, quota);
			}
			TemporaryQueue replyTo = session.createTemporaryQueue();
			request.setJMSReplyTo(replyTo);
			session.createProducer(session.createQueue(StandInBroker.CONTROL_QUEUE)).send(request);
			Message reply = session.createConsumer(replyTo).receive(REPLY_TIMEOUT_MILLIS);
			if (reply == null) {
				throw new JCSMPException("No answer from the broker");
			}
			String error = reply.getStringProperty(StandInBroker.ERROR);
			if (error == null) {
				return;
			}
			if (!reply.propertyExists(StandInBroker.SUBCODE)) {
				throw new PropertyMismatchException(error);
			}
			throw new JCSMPErrorResponseException(reply.getIntProperty(StandInBroker.SUBCODE), error);
		} catch (JMSException e) {
			throw new JCSMPException(e.getMessage());
		}
	}
}
