/*
 * Builds validated connection settings for four sample roles (topic publisher, topic subscriber,
 * queue publisher, queue subscriber) from JVM system properties. Each load method creates one
 * nested config class and then calls that class's validate. The constructor starts from the shared
 * defaults and overrides each field whose property is set. validate throws StartupException on the
 * first missing required value. The two publisher configs also parse a comma-separated key=value
 * list into a map of user properties.
 */
package com.jalverex.samples;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration utility which defines complete list of required configuration parameters for each of supported samples.
 * Configuration has all necessary default values, but it gives a possibility to override every configuration parameter
 * of sample via certain property in form <pre>-Dsolace.&lt;name&gt;=&lt;property-value&gt;</pre>.
 * For example configuration parameter {@link TopicSubscriberConfig#host} can be customized via system property
 * <pre>-Dsolace.host=&lt;your-host&gt;</pre>.
 */
public class ConfigUtil {
	/**
	 * Fallbacks used when the matching system property is absent; validate never checks host or
	 * VPN, so these two values are used as they stand.
	 */
	public static final String DEFAULT_HOST = "localhost:55555";
	public static final String DEFAULT_VPN = "default";
	public static final String DEFAULT_USER = "default";
	public static final String DEFAULT_PWD = "default";

	/**
	 * System property keys read by the config constructors; the topic and queue keys have no
	 * default, so an unset key leaves that field null and validate rejects it.
	 */
	public static final String PROP_SOLACE_HOST = "solace.host";
	public static final String PROP_SOLACE_VPN = "solace.vpn";
	public static final String PROP_SOLACE_USER = "solace.user";
	public static final String PROP_SOLACE_PWD = "solace.password";
	public static final String PROP_SOLACE_TOPIC = "solace.topic";
	public static final String PROP_SOLACE_QUEUE = "solace.queue";
	public static final String PROP_SOLACE_USER_PROPS = "solace.user-properties";

	/**
	 * Messages thrown by validate; each names the -D property that supplies the missing value.
	 * ERROR_TOPIC_SUB_REQUIRED points to the same solace.topic key as ERROR_TOPIC_REQUIRED and is
	 * used only by the queue subscriber.
	 */
	public static final String ERROR_USER_REQUIRED =
			"user name is required, use -D" + PROP_SOLACE_USER + "=<your user> to configure it";
	public static final String ERROR_PWD_REQUIRED =
			"password is required, use -D" + PROP_SOLACE_PWD + "=<your password> to configure it";
	public static final String ERROR_TOPIC_REQUIRED =
			"topic is required, use -D" + PROP_SOLACE_TOPIC + "=<your topic name> to configure it";
	public static final String ERROR_QUEUE_REQUIRED =
			"queue is required, use -D" + PROP_SOLACE_QUEUE + "=<your queue name> to configure it";
	public static final String ERROR_TOPIC_SUB_REQUIRED =
			"topic subscription is required, use -D" + PROP_SOLACE_TOPIC + "=<your topic subscription name> to configure it";

	/**
	 * Holds only constants, static loaders and nested types, so it is never instantiated.
	 */
	private ConfigUtil() { }

	/**
	 * Each loader reads the system properties as they are at call time and validates the result
	 * before returning. Callers therefore only receive a config with nonempty username, password
	 * and destination, and a StartupException goes straight to the caller. Properties changed
	 * later are not seen by a config that is already loaded.
	 */
	public static TopicSubscriberConfig loadTopicReceiverConfig() {
		TopicSubscriberConfig c = new TopicSubscriberConfig();
		c.validate();
		return c;
	}

	public static TopicPublisherConfig loadTopicPublisherConfig() {
		TopicPublisherConfig c = new TopicPublisherConfig();
		c.validate();
		return c;
	}

	public static QueueSubscriberConfig loadQueueReceiverConfig() {
		QueueSubscriberConfig c = new QueueSubscriberConfig();
		c.validate();
		return c;
	}

	public static QueuePublisherConfig loadQueuePublisherConfig() {
		QueuePublisherConfig c = new QueuePublisherConfig();
		c.validate();
		return c;
	}

	/**
	 * Settings for a topic receiver: connection credentials plus the topic to subscribe to.
	 */
	public static class TopicSubscriberConfig {
		private String host = DEFAULT_HOST;
		private String vpnName = DEFAULT_VPN;
		private String username = DEFAULT_USER;
		private String password = DEFAULT_PWD;
		private String topic;

		/**
		 * Default constructor which loads configuration from system properties.
		 */
		TopicSubscriberConfig() {
			// A property set to an empty string still overrides the default, e.g. -Dsolace.user=
			// gives username "" and validate then throws ERROR_USER_REQUIRED; the null checks only
			// skip properties that are not set at all.
			String h = System.getProperty(PROP_SOLACE_HOST);
			if (h != null) {
				this.host = h;
			}
			String v = System.getProperty(PROP_SOLACE_VPN);
			if (v != null) {
				this.vpnName = v;
			}
			String u = System.getProperty(PROP_SOLACE_USER);
			if (u != null) {
				this.username = u;
			}
			String p = System.getProperty(PROP_SOLACE_PWD);
			if (p != null) {
				this.password = p;
			}
			// No default here: when solace.topic is unset the field stays null and validate
			// rejects it.
			this.topic = System.getProperty(PROP_SOLACE_TOPIC);
		}

		/**
		 * Validates if set of configuration parameters is correct and complete.
		 */
		private void validate() throws StartupException {
			// Checks run in a fixed order and the first failure wins; username and password start
			// from nonempty defaults, so their errors appear only when a property blanks them out.
			if (username == null || username.isEmpty()) {
				throw new StartupException(ERROR_USER_REQUIRED);
			}
			if (password == null || password.isEmpty()) {
				throw new StartupException(ERROR_PWD_REQUIRED);
			}
			if (topic == null || topic.isEmpty()) {
				throw new StartupException(ERROR_TOPIC_REQUIRED);
			}
		}

		public String getHost() {
			return host;
		}

		public String getVpnName() {
			return vpnName;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getTopic() {
			return topic;
		}
	}

	/**
	 * A queue receiver needs both a queue name and a topic; validate requires both, reporting a
	 * missing queue before a missing topic.
	 */
	public static class QueueSubscriberConfig {
		private String host = DEFAULT_HOST;
		private String vpnName = DEFAULT_VPN;
		private String username = DEFAULT_USER;
		private String password = DEFAULT_PWD;
		private String queue;
		private String topic;

		/**
		 * Default constructor which loads configuration from system properties.
		 */
		QueueSubscriberConfig() {
			String h = System.getProperty(PROP_SOLACE_HOST);
			if (h != null) {
				this.host = h;
			}
			String v = System.getProperty(PROP_SOLACE_VPN);
			if (v != null) {
				this.vpnName = v;
			}
			String u = System.getProperty(PROP_SOLACE_USER);
			if (u != null) {
				this.username = u;
			}
			String p = System.getProperty(PROP_SOLACE_PWD);
			if (p != null) {
				this.password = p;
			}
			this.queue = System.getProperty(PROP_SOLACE_QUEUE);
			this.topic = System.getProperty(PROP_SOLACE_TOPIC);
		}

		/**
		 * Validates if set of configuration parameters is correct and complete.
		 */
		private void validate() throws StartupException {
			if (username == null || username.isEmpty()) {
				throw new StartupException(ERROR_USER_REQUIRED);
			}
			if (password == null || password.isEmpty()) {
				throw new StartupException(ERROR_PWD_REQUIRED);
			}
			if (queue == null || queue.isEmpty()) {
				throw new StartupException(ERROR_QUEUE_REQUIRED);
			}
			// The error text speaks of a subscription, but the value comes from the same
			// solace.topic property that the publishers use.
			if (topic == null || topic.isEmpty()) {
				throw new StartupException(ERROR_TOPIC_SUB_REQUIRED);
			}
		}

		public String getHost() {
			return host;
		}

		public String getVpnName() {
			return vpnName;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getQueue() {
			return queue;
		}

		public String getTopic() {
			return topic;
		}
	}

	/**
	 * Topic sender settings; unlike the subscriber configs it also carries user properties parsed
	 * from solace.user-properties.
	 */
	public static class TopicPublisherConfig {
		private String host = DEFAULT_HOST;
		private String vpnName = DEFAULT_VPN;
		private String username = DEFAULT_USER;
		private String password = DEFAULT_PWD;
		private String topic;
		/**
		 * Filled only in the constructor; stays empty when solace.user-properties is unset or has
		 * no well-formed entries.
		 */
		private final Map<String, String> userProperties = new HashMap<>();

		/**
		 * Default constructor which loads configuration from system properties.
		 */
		TopicPublisherConfig() {
			String h = System.getProperty(PROP_SOLACE_HOST);
			if (h != null) {
				this.host = h;
			}
			String v = System.getProperty(PROP_SOLACE_VPN);
			if (v != null) {
				this.vpnName = v;
			}
			String u = System.getProperty(PROP_SOLACE_USER);
			if (u != null) {
				this.username = u;
			}
			String p = System.getProperty(PROP_SOLACE_PWD);
			if (p != null) {
				this.password = p;
			}
			this.topic = System.getProperty(PROP_SOLACE_TOPIC);
			String rawUserProperties = System.getProperty(PROP_SOLACE_USER_PROPS);
			if (rawUserProperties != null) {
				// The -1 limit keeps empty pieces, and each piece is split on "=" again; only
				// pieces with exactly one "=" are kept. Example: a=1, b="x y",c,k=v=w gives a→1
				// and b→x y, because key and value are trimmed and one leading and one trailing
				// quote are removed from the value. The pieces c (no "=") and k=v=w (two "=") are
				// skipped silently. A repeated key keeps its last value, and k= stores an empty
				// string.
				String[] rawAttributes = rawUserProperties.split(",", -1);
				for (String rawAttribute: rawAttributes) {
					String[] keyValuePair = rawAttribute.split("=", -1);
					if (keyValuePair.length == 2) {
						userProperties.put(keyValuePair[0].trim(), keyValuePair[1].trim().replaceAll("^\"|\"$", ""));
					}
				}
			}
		}

		/**
		 * Validates if set of configuration parameters is correct and complete.
		 */
		private void validate() throws StartupException {
			if (username == null || username.isEmpty()) {
				throw new StartupException(ERROR_USER_REQUIRED);
			}
			if (password == null || password.isEmpty()) {
				throw new StartupException(ERROR_PWD_REQUIRED);
			}
			if (topic == null || topic.isEmpty()) {
				throw new StartupException(ERROR_TOPIC_REQUIRED);
			}
		}

		public String getHost() {
			return host;
		}

		public String getVpnName() {
			return vpnName;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getTopic() {
			return topic;
		}

		/**
		 * Returns the map held by this config itself, so changes made by a caller are visible to
		 * later callers.
		 */
		public Map<String, String> getUserProperties() {
			return userProperties;
		}
	}

	/**
	 * Queue sender settings: credentials, the target queue and the same user-property parsing as
	 * TopicPublisherConfig.
	 */
	public static class QueuePublisherConfig {
		private String host = DEFAULT_HOST;
		private String vpnName = DEFAULT_VPN;
		private String username = DEFAULT_USER;
		private String password = DEFAULT_PWD;
		private String queue;
		private final Map<String, String> userProperties = new HashMap<>();

		/**
		 * Default constructor which loads configuration from system properties.
		 */
		QueuePublisherConfig() {
			String h = System.getProperty(PROP_SOLACE_HOST);
			if (h != null) {
				this.host = h;
			}
			String v = System.getProperty(PROP_SOLACE_VPN);
			if (v != null) {
				this.vpnName = v;
			}
			String u = System.getProperty(PROP_SOLACE_USER);
			if (u != null) {
				this.username = u;
			}
			String p = System.getProperty(PROP_SOLACE_PWD);
			if (p != null) {
				this.password = p;
			}
			this.queue = System.getProperty(PROP_SOLACE_QUEUE);
			// Same parsing rules as TopicPublisherConfig: comma-separated entries, exactly one "="
			// each, trimmed, with one surrounding quote stripped from each end of the value.
			String rawUserProperties = System.getProperty(PROP_SOLACE_USER_PROPS);
			if (rawUserProperties != null) {
				String[] rawAttributes = rawUserProperties.split(",", -1);
				for (String rawAttribute: rawAttributes) {
					String[] keyValuePair = rawAttribute.split("=", -1);
					if (keyValuePair.length == 2) {
						userProperties.put(keyValuePair[0].trim(), keyValuePair[1].trim().replaceAll("^\"|\"$", ""));
					}
				}
			}
		}

		/**
		 * Validates if set of configuration parameters is correct and complete.
		 */
		private void validate() throws StartupException {
			if (username == null || username.isEmpty()) {
				throw new StartupException(ERROR_USER_REQUIRED);
			}
			if (password == null || password.isEmpty()) {
				throw new StartupException(ERROR_PWD_REQUIRED);
			}
			// Only the queue is required here; no topic is read or checked.
			if (queue == null || queue.isEmpty()) {
				throw new StartupException(ERROR_QUEUE_REQUIRED);
			}
		}

		public String getHost() {
			return host;
		}

		public String getVpnName() {
			return vpnName;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getQueue() {
			return queue;
		}

		public Map<String, String> getUserProperties() {
			return userProperties;
		}
	}


	/**
	 * Emitted in a case of incorrect configuration or setup
	 */
	static class StartupException extends RuntimeException {
		/**
		 * Unchecked, so the loaders and their callers need no throws clause and an invalid
		 * configuration propagates up to main.
		 */
		public StartupException(final String message) {
			super(message);
		}
	}

}
