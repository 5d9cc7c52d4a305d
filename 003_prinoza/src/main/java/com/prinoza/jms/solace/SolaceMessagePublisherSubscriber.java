/*
 * Sends messages to a queue and receives them back from the same queue name as a listener, all in
 * one process. init first opens the publishing side through SolaceConnectionFactory, with the
 * queue found in the publisher context. It then opens a separate queue connection and a
 * client-acknowledged session from the subscriber context, and registers this object as the
 * consumer's listener. sendMessage goes through the publishing session and producer. onMessage
 * runs on the provider's delivery thread for each message that arrives.
 */
package com.prinoza.jms.solace;

import com.solacesystems.jms.SolJmsUtility;
import com.solacesystems.jms.message.SolBytesMessage;
import com.solacesystems.jms.message.SolTextMessage;

import javax.annotation.PostConstruct;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SolaceMessagePublisherSubscriber implements MessageListener{

	private static final Logger logger = LogManager.getLogger(SolaceMessagePublisherSubscriber.class.getName());

	@Autowired
	private SolaceConnectionFactory solaceConnectionFactory;

	@Autowired
	private InitialContext initialContext_publisher;
	@Autowired
	private InitialContext initialContext_subscriber;

	@Value("${SOLACE_OUTPUT_QUEUE_NAME}")
	private String solaceOutputQueueName;
	
	@Value("${SOLACE_CONNECTION_FACTORY}")
	private String solaceConnectionFactoryLookup;

	/**
	 * Holds only the publishing session; the subscribing session in init is a local variable with
	 * the same name and is not stored.
	 */
	private  Session session;
	private MessageProducer producer;
	private MessageConsumer consumer;

	@PostConstruct
	public void init() {
		logger.info("Solace outputQueue: {}", solaceOutputQueueName);
		try {
			Connection connection = solaceConnectionFactory.createPublisherConnection();
			this.session =  solaceConnectionFactory.createSession(connection);
			Destination destination = (Destination) initialContext_publisher.lookup(solaceOutputQueueName);
			this.producer = this.session.createProducer(destination);
			
			// The subscriber side does its own lookup instead of going through
			// SolaceConnectionFactory and casts the result to QueueConnectionFactory, so the
			// configured factory must implement the queue interfaces.
			QueueConnectionFactory cf = (QueueConnectionFactory)initialContext_subscriber.lookup(solaceConnectionFactoryLookup);
			QueueConnection subsConnection = cf.createQueueConnection();
			// The session is non-transacted and uses CLIENT_ACKNOWLEDGE, so a message counts as
			// consumed only when onMessage calls acknowledge on it. Under JMS, that call
			// acknowledges every message the session has delivered so far.
			Session session = subsConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
			Queue queue = (Queue) initialContext_subscriber.lookup(solaceOutputQueueName);
			consumer = session.createConsumer(queue);
			consumer.setMessageListener(this);
			connection.start();
			// messages are only delivered to the listener once the subscribing connection is started
			subsConnection.start();
		} catch (Exception e) {
			logger.error("Error creating connection to Solace: {}", e);
		}
	}

	public void sendMessage(String message) {
		try {
			logger.info("Sending message : {}", message);
			TextMessage testMessage = this.session.createTextMessage(message);
			this.producer.send(testMessage);
			logger.info("Message sent successfully : {}", message);
		} catch (Exception e) {
			logger.error("Error sending message to output queue name:{} --> details exceptions: --> ", solaceOutputQueueName, e);
		}
	}
	
	public void onMessage(Message testMessage) {
		try {
			logger.info("Message received");
			if (testMessage == null) {
				logger.info("An error has occured. Solace Text message was null");
			}
			// Only Solace bytes and text messages are printed and acknowledged. Any other message
			// type, and a null message after its log line, passes both checks without being
			// acknowledged.
			if (testMessage instanceof SolBytesMessage) {
				System.out.println("Message received:" + ((SolBytesMessage) testMessage).getMessage());
				logger.info("Message size: {} kb", SolJmsUtility.getMessageSize(testMessage));
				testMessage.acknowledge();
			}
			if (testMessage instanceof SolTextMessage) {
				System.out.println("Message received:" + ((SolTextMessage) testMessage).getText());
				logger.info("Message size: {} kb", SolJmsUtility.getMessageSize(testMessage));
				testMessage.acknowledge();
			}

		} catch (JMSException e) {
			System.out.println("Error processing incoming message.");
			e.printStackTrace();
		}
	}
	
	
}
