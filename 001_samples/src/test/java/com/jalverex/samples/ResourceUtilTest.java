/*
 * Tests ResourceUtil.createSubscription against the test broker. Adding a topic subscription to a
 * queue makes a message published on that topic reach the queue. A repeated call, or a queue that
 * was provisioned earlier with another quota, still succeeds. An empty topic or an empty host
 * raises an exception. Each test sets solace.queue and solace.topic and builds the queue receiver
 * config from them. Delivery is checked by publishing with TopicPublisher and then reading the
 * queue over JMS.
 */
package com.jalverex.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalverex.samples.util.ResourceUtil;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.JMException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResourceUtilTest {

	@BeforeEach
	void resetBroker() throws Exception {
		Samples.reset();
	}

	private static ConfigUtil.QueueSubscriberConfig config(String queue, String topic) {
		System.setProperty(ConfigUtil.PROP_SOLACE_QUEUE, queue);
		System.setProperty(ConfigUtil.PROP_SOLACE_TOPIC, topic);
		return ConfigUtil.loadQueueReceiverConfig();
	}

	/** Publishes to the configured topic with TopicPublisher, then takes what reached the queue. */
	private static Message publishAndReceive(ConfigUtil.QueueSubscriberConfig c) throws Exception {
		// The message is published before any consumer of the queue exists, so it can be read only
		// if the subscription has already forwarded it into the queue.
		new TopicPublisher().run(ConfigUtil.loadTopicPublisherConfig());
		SolConnectionFactory factory = SolJmsUtility.createConnectionFactory();
		factory.setHost(c.getHost());
		try (Connection connection = factory.createConnection()) {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// If nothing arrives within 2000 ms, receive returns null, and the caller's getText
			// then fails with a NullPointerException.
			return session.createConsumer(session.createQueue(c.getQueue())).receive(2000);
		}
	}

	@Test
	void topicMessagesLandInTheProvisionedQueueAndARepeatedCallPasses() throws Exception {
		ConfigUtil.QueueSubscriberConfig c = config("resource.routed", "resource/routed");
		ResourceUtil.createSubscription(c.getQueue(), c.getTopic(), c);
		// This call meets a subscription that already exists, and it must not throw.
		ResourceUtil.createSubscription(c.getQueue(), c.getTopic(), c);
		assertEquals("Hello world!", ((TextMessage) publishAndReceive(c)).getText());
	}

	@Test
	void quotaMismatchCountsAsProvisionedAndStillAddsTheSubscription() throws Exception {
		ConfigUtil.QueueSubscriberConfig c = config("resource.quota", "resource/quota");
		JCSMPProperties properties = new JCSMPProperties();
		properties.setProperty(JCSMPProperties.HOST, c.getHost());
		JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
		session.connect();
		EndpointProperties otherQuota = new EndpointProperties();
		otherQuota.setQuota(50);
		// Provisions the queue ahead of time with quota 50, so ResourceUtil's own provisioning of
		// the same name meets an existing queue.
		session.provision(JCSMPFactory.onlyInstance().createQueue(c.getQueue()), otherQuota, 0L);
		session.closeSession();

		ResourceUtil.createSubscription(c.getQueue(), c.getTopic(), c);
		assertEquals("Hello world!", ((TextMessage) publishAndReceive(c)).getText());
	}

	@Test
	void otherErrorsSurfaceAsExceptions() {
		ConfigUtil.QueueSubscriberConfig c = config("resource.invalid", "resource/invalid");
		// An empty topic is answered as "Invalid Topic", and the test expects that answer as the
		// message of a JMException.
		assertEquals("Invalid Topic",
				assertThrows(JMException.class, () -> ResourceUtil.createSubscription(c.getQueue(), "", c)).getMessage());
		// With an empty host, no session can be created, and the test expects an
		// IllegalArgumentException from createSubscription.
		System.setProperty(ConfigUtil.PROP_SOLACE_HOST, "");
		ConfigUtil.QueueSubscriberConfig noHost = ConfigUtil.loadQueueReceiverConfig();
		assertThrows(IllegalArgumentException.class,
				() -> ResourceUtil.createSubscription(noHost.getQueue(), noHost.getTopic(), noHost));
	}
}
