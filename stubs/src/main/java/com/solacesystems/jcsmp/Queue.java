/* Stand-in for the broker maker's durable queue endpoint, named by the broker. */
package com.solacesystems.jcsmp;

public class Queue {

	private final String name;

	Queue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
