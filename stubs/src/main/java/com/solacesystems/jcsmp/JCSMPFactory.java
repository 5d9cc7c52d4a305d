/* Stand-in for the broker maker's factory of sessions and endpoint names. */
package com.solacesystems.jcsmp;

public class JCSMPFactory {

	private static final JCSMPFactory INSTANCE = new JCSMPFactory();

	public static JCSMPFactory onlyInstance() {
		return INSTANCE;
	}

	/** The context and the event handler are not used by the stand-in. */
	public JCSMPSession createSession(JCSMPProperties properties, Object context, Object eventHandler)
			throws InvalidPropertiesException {
		String host = properties.getStringProperty(JCSMPProperties.HOST);
		if (host == null || host.isEmpty()) {
			throw new InvalidPropertiesException("host is required");
		}
		return new JCSMPSession(properties);
	}

	public Queue createQueue(String name) {
		return new Queue(name);
	}

	public Topic createTopic(String name) {
		return new Topic(name);
	}
}
