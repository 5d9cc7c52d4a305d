/* Stand-in for the broker maker's exception for an endpoint that exists with other properties. */
package com.solacesystems.jcsmp;

public class PropertyMismatchException extends JCSMPException {

	public PropertyMismatchException(String message) {
		super(message);
	}
}
