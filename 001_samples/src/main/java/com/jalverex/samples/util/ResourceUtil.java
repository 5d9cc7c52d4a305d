/*
 * Opens a short-lived broker session from the subscriber config, makes sure a durable queue with
 * the given name exists, and adds a topic subscription to it before closing the session. Errors
 * meaning the queue or subscription already exists are swallowed, so repeated calls on the same
 * queue and topic succeed. Other broker errors surface as JMException, and rejected session
 * properties as IllegalArgumentException.
 */
package com.jalverex.samples.util;

import com.jalverex.samples.ConfigUtil;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.InvalidPropertiesException;
import com.solacesystems.jcsmp.JCSMPErrorResponseException;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.PropertyMismatchException;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.Topic;

import javax.management.JMException;

public class ResourceUtil {
	public static void createSubscription(String queueName,
			String subscription, ConfigUtil.QueueSubscriberConfig config) throws JMException {
		// setup session for provisioning
        JCSMPProperties properties = new JCSMPProperties();
        properties.setProperty(JCSMPProperties.HOST, config.getHost());
        properties.setProperty(JCSMPProperties.PASSWORD, config.getPassword());
        properties.setProperty(JCSMPProperties.USERNAME, config.getUsername());
        properties.setProperty(JCSMPProperties.VPN_NAME, config.getVpnName());
        // validate the broker's certificate
        properties.setBooleanProperty(JCSMPProperties.SSL_VALIDATE_CERTIFICATE, true);
        // messages are acknowledged automatically
        properties.setProperty(JCSMPProperties.MESSAGE_ACK_MODE, JCSMPProperties.SUPPORTED_MESSAGE_ACK_AUTO);
        // basic username/password authentication
        properties.setProperty(JCSMPProperties.AUTHENTICATION_SCHEME, JCSMPProperties.AUTHENTICATION_SCHEME_BASIC);
        // Starts as null so the finally block only closes a session that was actually created.
        JCSMPSession session = null;
		try {
			session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
	        session.connect();         
	        /** Provision an Endpoint */
	        EndpointProperties ep_provision = new EndpointProperties();
	        ep_provision.setPermission(4);
	        ep_provision.setAccessType(1);
	        ep_provision.setQuota(100);
	        // Create a durable queue with the given parameters
	        Queue ep_queue = JCSMPFactory.onlyInstance().createQueue(queueName);       
	        try {
	        	// Any provisioning failure other than the quota case below propagates to the outer
	        	// handlers, and the subscription is then not added.
	        	session.provision(ep_queue,ep_provision,1L);
	        } catch (PropertyMismatchException e) {
	        	// A queue that already exists with a different quota counts as provisioned, and the
	        	// subscription is still added below.
	        	if (!e.getMessage().startsWith("Quota mismatch")) {
	        		// Mismatches on properties other than the quota are still treated as failures.
	        		throw e;
	        	}
	        	// ignore; already provisioned it
	        }
			/** Add subscription */
		    Topic addedTopic = JCSMPFactory.onlyInstance().createTopic(subscription);
		    
		    try {
		        // Runs against the queue whether it was just created or already existed.
		        session.addSubscription(ep_queue, addedTopic, 4);
		    } catch (JCSMPErrorResponseException respEx) {
		        // subcode 13: subscription is already present
		        if (respEx.getSubcodeEx() != 13) {
		                throw respEx;
		        }
		    }
		} catch (InvalidPropertiesException e) {
			// This handler sits before the general JCSMPException one, so invalid properties map
			// to IllegalArgumentException rather than JMException.
			throw new IllegalArgumentException(e);
		} catch (JCSMPException e) {
			// Only the broker's message text is carried into the JMException.
			throw new JMException(e.getMessage());
		} finally {
			if (session != null) {
				// Runs on success and on every failure path, so the session never outlives the
				// call.
				session.closeSession();
			}
		}
        
	}
}
