/*
 * Runs each sample program against the test broker, with solace.* properties set per test and its
 * own topic or queue. Receivers run on a separate thread through start. The test waits for their
 * log lines with Samples.awaitLog, then counts down the subscriber's latch and joins the thread so
 * it can end. An exception inside such a thread is rethrown unchecked on that thread and does not
 * fail the test itself. A log line that never comes does fail the test, once the wait times out.
 */
package com.jalverex.samples;

import static com.jalverex.samples.ConfigUtil.PROP_SOLACE_QUEUE;
import static com.jalverex.samples.ConfigUtil.PROP_SOLACE_TOPIC;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** One test a program, each through its own run or main, configured by solace.* properties. */
@Timeout(60)
class SamplesTest {

	/**
	 * awaitLog matches this with DOTALL, so the message text may follow "received" on a later
	 * line.
	 */
	private static final String RECEIVED = "received.*Hello world!";

	interface Job {
		void run() throws Exception;
	}

	@BeforeEach
	void resetBroker() throws Exception {
		Samples.reset();
	}

	private static Thread start(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		return thread;
	}

	@Test
	void topicPublisherReachesTopicSubscriber() throws Exception {
		System.setProperty(PROP_SOLACE_TOPIC, "samples/topic/async");
		TopicSubscriber subscriber = new TopicSubscriber();
		Thread thread = start(() -> subscriber.run(ConfigUtil.loadTopicReceiverConfig()));
		// Publishing before the subscriber logs that it is waiting could lose the message, because
		// a topic keeps nothing for subscribers that are not yet connected.
		Samples.awaitLog(TopicSubscriber.class, "Awaiting message");
		new TopicPublisher().run(ConfigUtil.loadTopicPublisherConfig());
		Samples.awaitLog(TopicSubscriber.class, RECEIVED);
		subscriber.latch.countDown();
		thread.join(5000);
	}

	@Test
	void topicSyncReceiverReceivesOnePublishedMessage() throws Exception {
		System.setProperty(PROP_SOLACE_TOPIC, "samples/topic/sync");
		Thread thread = start(() -> new TopicSyncReceiver().run(ConfigUtil.loadTopicReceiverConfig()));
		// It logs nothing once subscribed, so publish until it has taken a message and returned.
		for (int i = 0; i < 50 && thread.isAlive(); i++) {
			new TopicPublisher().run(ConfigUtil.loadTopicPublisherConfig());
			// Each round joins for 200 ms, so the at most 50 rounds wait about 10 s in all, plus
			// publish time, before the log check.
			thread.join(200);
		}
		Samples.awaitLog(TopicSyncReceiver.class, RECEIVED);
	}

	@Test
	void queuePublisherReachesQueueSubscriber() throws Exception {
		System.setProperty(PROP_SOLACE_QUEUE, "samples.queue");
		System.setProperty(PROP_SOLACE_TOPIC, "samples/queue/topic");
		// Published before the subscriber starts; the queue holds the message until it is read.
		new QueuePublisher().run(ConfigUtil.loadQueuePublisherConfig());
		QueueSubscriber subscriber = new QueueSubscriber();
		Thread thread = start(() -> subscriber.run(ConfigUtil.loadQueueReceiverConfig()));
		Samples.awaitLog(QueueSubscriber.class, RECEIVED);
		subscriber.latch.countDown();
		thread.join(5000);
	}

	@Test
	void pubSubTopicReceivesItsOwnMessage() throws Exception {
		System.setProperty(PROP_SOLACE_TOPIC, "samples/pubsub/async");
		PubSubTopic.main(new String[0]);
		Samples.awaitLog(PubSubTopic.class, RECEIVED);
	}

	@Test
	void pubSyncSubTopicReceivesItsOwnMessage() throws Exception {
		System.setProperty(PROP_SOLACE_TOPIC, "samples/pubsub/sync");
		PubSyncSubTopic.main(new String[0]);
		Samples.awaitLog(PubSyncSubTopic.class, RECEIVED);
	}
}
