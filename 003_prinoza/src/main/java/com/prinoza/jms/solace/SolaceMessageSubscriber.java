/*
 * Listens on one queue and prints each message it receives. init runs once after Spring injects
 * the naming context and the two names. It looks up a queue connection factory and the queue in
 * that context, opens a non-transacted session, and registers this object as the consumer's
 * listener before starting the connection. After that, the provider calls onMessage for each
 * delivered message, which prints the body, logs a size and acknowledges it.
 */
package com.prinoza.jms.solace;

import com.solacesystems.jms.SolJmsUtility;
import com.solacesystems.jms.message.SolBytesMessage;
import com.solacesystems.jms.message.SolTextMessage;

import javax.annotation.PostConstruct;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SolaceMessageSubscriber implements MessageListener {

	private static final Logger logger = LogManager.getLogger(SolaceMessageSubscriber.class.getName());


	@Autowired
	private InitialContext initialContext_subscriber;

	@Value("${SOLACE_CONNECTION_FACTORY}")
	private String solaceConnectionFactoryLookup;

	@Value("${SOLACE_OUTPUT_QUEUE_NAME}")
	private String solaceOutputQueueName;

	/**
	 * Kept in a field, unlike the connection and session, which exist only as local variables in
	 * init.
	 */
	private MessageConsumer consumer;

	@PostConstruct
	public void init() {
		logger.info("Solace outputQueue: {}", solaceOutputQueueName);
		try {
			QueueConnectionFactory cf = (QueueConnectionFactory)initialContext_subscriber.lookup(solaceConnectionFactoryLookup);
			QueueConnection connection = cf.createQueueConnection();
			// With CLIENT_ACKNOWLEDGE, a message stays unacknowledged unless onMessage
			// acknowledges it explicitly.
			Session session = connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
			Queue queue = (Queue) initialContext_subscriber.lookup(solaceOutputQueueName);
			consumer = session.createConsumer(queue);
			consumer.setMessageListener(this);
			// Delivery to the listener begins only after start. A failure at any earlier step
			// leaves nothing delivered, and the failure is only logged.
			connection.start();
			logger.info("Connection made successfully. Waiting for a message...");
		} catch (Exception e) {
			logger.error("Error creating connection to Solace: {}", e);
		}
	}
	
	/*
	 * This method is invoked by the JMS API when a message becomes available on
	 * the Solace message queue that the message consumer is connected to.
	 */
	public void onMessage(Message testMessage) {
		try {
			logger.info("Message received");
			if (testMessage == null) {
				logger.info("An error has occured. Solace Text message was null");
			}
			// These are two independent checks. A null message is an instance of neither type, so
			// after the null log line nothing else happens.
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
