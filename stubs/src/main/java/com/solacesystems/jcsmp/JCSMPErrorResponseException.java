/* Stand-in for the broker maker's exception for an error that the broker answered. */
package com.solacesystems.jcsmp;

public class JCSMPErrorResponseException extends JCSMPException {

	private final int subcode;

	public JCSMPErrorResponseException(int subcode, String message) {
		super(message);
		this.subcode = subcode;
	}

	public int getSubcodeEx() {
		return subcode;
	}
}
