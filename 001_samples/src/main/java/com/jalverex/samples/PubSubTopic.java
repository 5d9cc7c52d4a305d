/*
 * Runs a subscriber and a publisher on two threads in one JVM against the broker that ConfigUtil
 * describes. The subscriber registers an asynchronous listener on the configured topic. After a
 * three-second head start, the publisher sends one persistent "Hello world!" text message with any
 * configured user properties. A shared latch links the threads: the publisher counts down when it
 * finishes and the listener counts down on receipt, which releases both the subscriber thread and
 * main.
 */
package com.jalverex.samples;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * This class demonstrates sending and receiving topic messages.
 */
public class PubSubTopic {
	private static final Logger logger = Logger.getLogger(PubSubTopic.class.getName());


	public static void main(String[] args) throws InterruptedException {
		// In the normal path it reaches zero once the publisher thread's finally and the first
		// delivered message have each counted down.
		final CountDownLatch latch = new CountDownLatch(2); // 2 = due to two threads

		// Both configs are loaded before any thread starts, so a missing setting ends main with a
		// StartupException and nothing connects.
		final ConfigUtil.TopicPublisherConfig pubConfig = ConfigUtil.loadTopicPublisherConfig();
		final ConfigUtil.TopicSubscriberConfig subConfig = ConfigUtil.loadTopicReceiverConfig();

		Thread pubThread = new Thread(() -> {
			try {
				SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();
				connectionFactory.setHost(pubConfig.getHost());
				connectionFactory.setVPN(pubConfig.getVpnName());
				connectionFactory.setUsername(pubConfig.getUsername());
				connectionFactory.setPassword(pubConfig.getPassword());
				// Try-with-resources closes producer, session and connection in reverse order of
				// creation, even when send throws.
				try (Connection connection = connectionFactory.createConnection()) {

					// Determine your target destination (who to send messages to)
					// In the case of a topic - just need the topic name in the constructor
					try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)) {

						log("Connected to the Solace Message VPN '%s' with client username '%s'.%n",
								pubConfig.getVpnName(), pubConfig.getUsername());

						Topic topic = session.createTopic(pubConfig.getTopic());
						try (MessageProducer messageProducer = session.createProducer(topic)) {
							TextMessage message = session.createTextMessage("Hello world!");

							// Each entry becomes a string property on the message; a JMSException
							// on one entry is printed and the remaining entries are still set.
							pubConfig.getUserProperties().forEach( (k,v) -> {
								log("adding user message properties '%s':'%s'", k,v);
								try {
									message.setStringProperty(k, v);
								} catch (JMSException ex) {
									ex.printStackTrace();
								}
							});
							log("Sending message '%s' to topic '%s'...%n",
									message.getText(), topic.toString());
							messageProducer.send(
									message,
									DeliveryMode.PERSISTENT,
									Message.DEFAULT_PRIORITY, // 4 is default
									Message.DEFAULT_TIME_TO_LIVE); // 0 is default

							log("Sent successfully. Exiting...");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Counting down in finally releases the latch even when connecting or sending
				// fails.
				latch.countDown();
			}
		});

		Thread subThread = new Thread(() -> {
			try {
				SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();
				connectionFactory.setHost(subConfig.getHost());
				connectionFactory.setVPN(subConfig.getVpnName());
				connectionFactory.setUsername(subConfig.getUsername());
				connectionFactory.setPassword(subConfig.getPassword());


				try (Connection con = connectionFactory.createConnection()) {
					try (Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE)) {

						log("Connected to Solace Message VPN '%s' with client username '%s'.%n",
								subConfig.getVpnName(), subConfig.getUsername());
						Topic topic = session.createTopic(subConfig.getTopic());
						MessageConsumer messageConsumer = session.createConsumer(topic);
						// Every received message counts down; once the count is zero, further
						// counts have no effect.
						messageConsumer.setMessageListener(message -> {
							log("New message received:%n%s%n", SolJmsUtility.dumpMessage(message));
							latch.countDown(); // unblock the main thread
						});

						// Start receiving messages
						con.start();

						log("Awaiting message...");
						// The subscriber waits on the same latch as main, so it keeps its
						// connection and session open until the publisher has finished and a
						// message has arrived.
						latch.await(); // block here until message received, and latch will flip

						con.stop();
						messageConsumer.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If setup throws before await, this count lets main still be released once the
				// publisher finishes.
				latch.countDown();
			}
		});

		subThread.start();
		// Gives the subscriber time to connect and subscribe, since a non-durable topic subscriber
		// does not receive messages published before it attaches.
		Thread.sleep(3000);
		pubThread.start();
		latch.await();

		// After the latch opens, main waits ten more seconds before returning, during which the
		// worker threads can finish closing their resources.
		Thread.sleep(10000);

	}


	private static void log(String logMsg) {
		logger.info(logMsg);
	}

	/**
	 * Formats with String.format, so callers pass %s and %n placeholders; the single-argument
	 * overload logs its text unformatted.
	 */
	private static void log(String logMsg, Object... args) {
		logger.info(String.format(logMsg, args));
	}


}
