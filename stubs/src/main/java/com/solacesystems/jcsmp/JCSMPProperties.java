/* Stand-in for the broker maker's session properties: the settings a JCSMPSession connects with. */
package com.solacesystems.jcsmp;

import java.util.HashMap;
import java.util.Map;

public class JCSMPProperties {

	public static final String HOST = "host";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String VPN_NAME = "vpn_name";
	public static final String SSL_VALIDATE_CERTIFICATE = "ssl_validate_certificate";
	public static final String MESSAGE_ACK_MODE = "message_ack_mode";
	public static final String SUPPORTED_MESSAGE_ACK_AUTO = "auto_ack";
	public static final String AUTHENTICATION_SCHEME = "authentication_scheme";
	public static final String AUTHENTICATION_SCHEME_BASIC = "basic";

	private final Map<String, Object> properties = new HashMap<>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.put(name, value);
	}

	/**
	 * Package-private in this stub, unlike the library's public getter, so only this package reads
	 * settings back.
	 */
	String getStringProperty(String name) {
		return (String) properties.get(name);
	}
}
