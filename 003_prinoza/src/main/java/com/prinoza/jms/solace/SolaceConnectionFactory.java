/*
 * Looks up a JMS connection factory by its configured JNDI name and opens a connection from it,
 * using either the publisher or the subscriber naming context. It also opens sessions on such
 * connections. Every method logs and returns null when anything fails, so callers get either a
 * ready object or null and never an exception.
 */
package com.prinoza.jms.solace;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SolaceConnectionFactory {
	
	private static final Logger logger = LogManager.getLogger(SolaceConnectionFactory.class.getName());
	
	@Autowired
    private InitialContext initialContext_publisher;
	
	@Autowired
    private InitialContext initialContext_subscriber;
	
	/**
	 * Both lookups resolve this one JNDI name, so only the chosen context decides which factory
	 * comes back.
	 */
	@Value("${SOLACE_CONNECTION_FACTORY}")
	private String solaceConnectionFactory;
	
	public  Connection createPublisherConnection() {
		Connection connection = null;
		try {
			ConnectionFactory connectionFactory = (ConnectionFactory) initialContext_publisher.lookup(solaceConnectionFactory);
			connection = connectionFactory.createConnection();
		}catch(Exception e) {
			logger.error("Failed to create solace connection", e);
		}
		return connection;
	}
	
	public  Connection createSubscriberConnection() {
		Connection connection = null;
		try {
			ConnectionFactory connectionFactory = (ConnectionFactory) initialContext_subscriber.lookup(solaceConnectionFactory);
			connection = connectionFactory.createConnection();
		}catch(Exception e) {
			logger.error("Failed to create solace connection", e);
		}
		return connection;
	}
	
	public  Session createSession(Connection connection) {
		Session session = null;
		// A null connection, as the create methods above return on failure, throws inside this
		// try, so the method returns a null session.
		try {
			//session is non transacted
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		}catch(Exception e) {
			logger.error("Failed to create solace session", e);
		}
		return session;
	}

}
