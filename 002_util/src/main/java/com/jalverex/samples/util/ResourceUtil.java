/*
 * Opens a JCSMP session to a Solace broker using the host, credentials and VPN from a subscriber
 * config. It then provisions a durable queue, attaches a topic subscription to it, and closes any
 * session it opened. Errors come back as IllegalArgumentException or JMException.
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
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.Topic;

import javax.management.JMException;

public class ResourceUtil {
    /**
     * Creates a persistent queue and adds a subscription topic as subscription 
     * to that queue
     */
    public static void createSubscription(String queueName, String subscription, ConfigUtil.QueueSubscriberConfig config) throws JMException {
        // Properties are built fresh on every call, so each call opens and closes its own
        // connection instead of reusing one.
        JCSMPProperties properties = new JCSMPProperties();
        properties.setProperty(JCSMPProperties.HOST, config.getHost());
        properties.setProperty(JCSMPProperties.PASSWORD, config.getPassword());
        properties.setProperty(JCSMPProperties.USERNAME, config.getUsername());
        properties.setProperty(JCSMPProperties.VPN_NAME, config.getVpnName());
        properties.setBooleanProperty(JCSMPProperties.SSL_VALIDATE_CERTIFICATE, true);
        properties.setProperty(JCSMPProperties.MESSAGE_ACK_MODE, JCSMPProperties.SUPPORTED_MESSAGE_ACK_AUTO);
        properties.setProperty(JCSMPProperties.AUTHENTICATION_SCHEME, JCSMPProperties.AUTHENTICATION_SCHEME_BASIC);
        
        // Starts as null so the finally block can tell whether createSession succeeded.
        JCSMPSession session = null;
        try {
            // Create session
            session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
            session.connect();

            // create queue (just a definition. Not yet on appliance)
            final EndpointProperties ep_provision = new EndpointProperties();
            ep_provision.setPermission(4);
            ep_provision.setAccessType(1);
            ep_provision.setQuota(100);

            Queue ep_queue = JCSMPFactory.onlyInstance().createQueue(queueName);
            // Sends the local queue definition to the broker. From here on, broker failures
            // surface as JMException.
            session.provision(ep_queue,ep_provision,/*flags*/1L);

            Topic addedTopic = JCSMPFactory.onlyInstance().createTopic(subscription);
            try {
                // Topic messages published to this topic are attracted into the queue.
                session.addSubscription(ep_queue,addedTopic,/*flags*/4);
            } catch (JCSMPErrorResponseException respEx) {
                // subcode 13: the subscription is already present on the queue
                if ( respEx.getSubcodeEx() != 13 ) {
                    // Any other error response goes to the outer catch and becomes a JMException.
                    throw respEx;
                }
            }

        } catch (InvalidPropertiesException e) {
            // Caught before JCSMPException, so bad settings reach the caller as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } catch (JCSMPException e) {
            // Only the message text is passed on to the JMException.
            throw new JMException(e.getMessage());
        } finally {
            if (session != null) {
                // Runs on success and on failure, so a connected session is closed either way.
                session.closeSession();
            }
        }
    }

}
