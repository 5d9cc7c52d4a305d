/* Stand-in for the broker maker's exception for properties that a session cannot be made from. */
package com.solacesystems.jcsmp;

public class InvalidPropertiesException extends JCSMPException {

	public InvalidPropertiesException(String message) {
		super(message);
	}
}
