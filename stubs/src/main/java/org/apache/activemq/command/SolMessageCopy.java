/*
 * Part of the stand-in client API in stubs/: it lies in ActiveMQ's package only to reach the
 * protected copy of a message's headers, properties and body, so that a received message can be
 * handed out as a SolTextMessage or SolBytesMessage.
 */
package org.apache.activemq.command;

public final class SolMessageCopy {

	private SolMessageCopy() { }

	public static <T extends ActiveMQMessage> T copy(ActiveMQMessage from, T to) {
		from.storeContent();
		from.copy(to);
		return to;
	}
}
