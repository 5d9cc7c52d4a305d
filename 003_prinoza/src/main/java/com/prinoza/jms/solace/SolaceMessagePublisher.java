/*
 * Publishes text messages to one queue that it finds in the publisher naming context. Spring
 * injects the contexts and names, and then init runs once. It opens a connection and session
 * through SolaceConnectionFactory and binds a producer to the queue. sendMessage reuses that
 * single session and producer for every call. If init fails, the fields stay null, and each later
 * send fails inside its own try and is only logged.
 */
package com.prinoza.jms.solace;

import javax.annotation.PostConstruct;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SolaceMessagePublisher {

	private static final Logger logger = LogManager.getLogger(SolaceMessagePublisher.class.getName());

	@Autowired
	private SolaceConnectionFactory solaceConnectionFactory;

	@Autowired
	private InitialContext initialContext_publisher;

	@Value("${SOLACE_OUTPUT_QUEUE_NAME}")
	private String solaceOutputQueueName;
	
	/**
	 * Set only by init; every send builds its message through this one session.
	 */
	private  Session session;
	private MessageProducer producer;

	@PostConstruct
	public void init() {
		logger.info("Solace outputQueue: {}", solaceOutputQueueName);
		try {
			Connection connection = solaceConnectionFactory.createPublisherConnection();
			this.session =  solaceConnectionFactory.createSession(connection);
			Destination destination = (Destination) initialContext_publisher.lookup(solaceOutputQueueName);
			this.producer = this.session.createProducer(destination);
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

}
