/*
 * Checks that each ConfigUtil loader fails with the expected StartupException message when a
 * setting is missing or empty. Also checks how both publisher configs parse the user-properties
 * setting. Every test starts from cleared solace.* properties.
 */
package com.jalverex.samples;

import static com.jalverex.samples.ConfigUtil.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ConfigUtilTest {

	@BeforeEach
	void clearProperties() throws Exception {
		Samples.reset();
	}

	private static void assertStartupError(String message, Executable load) {
		assertEquals(message, assertThrows(StartupException.class, load).getMessage());
	}

	@Test
	void eachMissingOrEmptySettingIsReportedByName() {
		assertStartupError(ERROR_TOPIC_REQUIRED, ConfigUtil::loadTopicReceiverConfig);
		assertStartupError(ERROR_TOPIC_REQUIRED, ConfigUtil::loadTopicPublisherConfig);
		assertStartupError(ERROR_QUEUE_REQUIRED, ConfigUtil::loadQueueReceiverConfig);
		assertStartupError(ERROR_QUEUE_REQUIRED, ConfigUtil::loadQueuePublisherConfig);
		System.setProperty(PROP_SOLACE_QUEUE, "queue");
		// With the queue now set, the queue receiver gets past its queue check, so the next
		// setting it reports as missing is the topic subscription.
		assertStartupError(ERROR_TOPIC_SUB_REQUIRED, ConfigUtil::loadQueueReceiverConfig);
		System.setProperty(PROP_SOLACE_PWD, "");
		assertStartupError(ERROR_PWD_REQUIRED, ConfigUtil::loadQueuePublisherConfig);
		System.setProperty(PROP_SOLACE_USER, "");
		// The receiver still has no topic, yet it reports the empty user, so the user is checked
		// before the topic subscription.
		assertStartupError(ERROR_USER_REQUIRED, ConfigUtil::loadQueueReceiverConfig);
	}

	@Test
	void userPropertiesKeepTrimmedUnquotedKeyValuePairsOnly() {
		// Per the expected map, keys and values are trimmed and the surrounding quotes are
		// dropped. "c" has no '=' and "d=e=f" has two, so both are left out.
		System.setProperty(PROP_SOLACE_USER_PROPS, " a = 1 ,b=\"x y\",c,d=e=f");
		Map<String, String> expected = Map.of("a", "1", "b", "x y");
		assertEquals(expected, new TopicPublisherConfig().getUserProperties());
		assertEquals(expected, new QueuePublisherConfig().getUserProperties());
	}
}
