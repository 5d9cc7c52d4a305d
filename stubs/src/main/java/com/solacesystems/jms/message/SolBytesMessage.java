/*
 * Stand-in for the broker maker's bytes message type: an ActiveMQ bytes message. Its getMessage(),
 * inherited from ActiveMQ, returns the message itself, which prints its headers and body.
 */
package com.solacesystems.jms.message;

import org.apache.activemq.command.ActiveMQBytesMessage;

public class SolBytesMessage extends ActiveMQBytesMessage {
}
