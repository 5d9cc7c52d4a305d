/* Stand-in for the broker maker's base exception of its session API. */
package com.solacesystems.jcsmp;

public class JCSMPException extends Exception {

	public JCSMPException(String message) {
		super(message);
	}
}
