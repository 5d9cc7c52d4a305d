/* Stand-in for the broker maker's topic, to subscribe an endpoint to. */
package com.solacesystems.jcsmp;

public class Topic {

	private final String name;

	Topic(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
