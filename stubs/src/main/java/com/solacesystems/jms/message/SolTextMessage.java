/* Stand-in for the broker maker's text message type: an ActiveMQ text message. */
package com.solacesystems.jms.message;

import org.apache.activemq.command.ActiveMQTextMessage;

public class SolTextMessage extends ActiveMQTextMessage {
}
