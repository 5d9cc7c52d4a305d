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
 * This class demonstrates two applications that send and
 * receive synchronously on topic.
 */
public class PubSyncSubTopic {
	private static final Logger logger = Logger.getLogger(PubSyncSubTopic.class.getName());

	public static void main(String[] args) throws InterruptedException {
		// Counted down by the publisher's finally, by the subscriber on receipt and by the
		// subscriber's finally. A received message alone accounts for two counts, so main does not
		// depend on the publisher's count.
		final CountDownLatch latch = new CountDownLatch(2); // 2 = due to two threads

		final ConfigUtil.TopicPublisherConfig pubConfig = ConfigUtil.loadTopicPublisherConfig();
		final ConfigUtil.TopicSubscriberConfig subConfig = ConfigUtil.loadTopicReceiverConfig();

		Thread pubThread = new Thread(() -> {
			try {
				// Configure connection factory

				final SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();
				connectionFactory.setHost(pubConfig.getHost());
				connectionFactory.setVPN(pubConfig.getVpnName());
				connectionFactory.setUsername(pubConfig.getUsername());
				connectionFactory.setPassword(pubConfig.getPassword());
				try (Connection connection = connectionFactory.createConnection()) {

					// Determine your target destination (who to send messages to)
					// In the case of a topic - just need the topic name in the constructor
					try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)) {
						log("Publisher connected to the Solace Message VPN '%s' with client username '%s'.%n",
								pubConfig.getVpnName(), pubConfig.getUsername());
						Topic topic = session.createTopic(pubConfig.getTopic());
						try (MessageProducer messageProducer = session.createProducer(topic)) {
							TextMessage message = session.createTextMessage("Hello world!");
							// A property the driver rejects is only printed, and the message is
							// still sent without it.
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
				latch.countDown();
			}
		});

		Thread subThread = new Thread(() -> {
			try {
				// Configure connection factory

				final SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();
				connectionFactory.setHost(subConfig.getHost());
				connectionFactory.setVPN(subConfig.getVpnName());
				connectionFactory.setUsername(subConfig.getUsername());
				connectionFactory.setPassword(subConfig.getPassword());

				// Establish connection
				try (Connection con = connectionFactory.createConnection()) {
					// Create first session object
					try (Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE)) {
						log("Subscriber connected to Solace Message VPN '%s' with client username '%s'.%n",
								subConfig.getVpnName(), subConfig.getUsername());
						// Provide topic name to consume from
						Topic topic = session.createTopic(subConfig.getTopic());
						// Create a message consumer from the session for the specified topic
						MessageConsumer messageConsumer = session.createConsumer(topic);

						// Start the connection!
						con.start();
						log("Awaiting message...");

						// This is a synchronous call
						// The next line of code will NOT execute
						// until a message is received
						Message receivedMsg = messageConsumer.receive(); // blocks here
						log("Received message...");
						// receive() without a timeout only returns null if the consumer is closed
						// while it waits. In that case nothing is counted here, and only the
						// finally block counts down.
						if (receivedMsg != null) {
							log("New message received:%n%s%n", SolJmsUtility.dumpMessage(receivedMsg));
							latch.countDown(); // unblock the main thread
						}
						messageConsumer.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				latch.countDown();
			}
		});

		// The subscriber gets 3 s to connect and create its consumer before the one message is
		// published. A subscription made later would not see it.
		subThread.start();
		Thread.sleep(3000);
		pubThread.start();
		// Unlike PubSubTopic, main sleeps 10 s before awaiting. It therefore always runs at least
		// 13 s, even when the message arrives quickly.
		Thread.sleep(10000);
		latch.await();

	}


	private static void log(String logMsg) {
		logger.info(logMsg);
	}

	/**
	 * String.format expands %n and %s here. The single-argument overload logs the text unchanged.
	 */
	private static void log(String logMsg, Object... args) {
		logger.info(String.format(logMsg, args));
	}

}
