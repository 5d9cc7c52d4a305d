package com.jalverex.samples;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Publishes one message to a Solace Queue
 *
 */
public class QueuePublisher {

    private static final Logger logger = Logger.getLogger(QueuePublisher.class.getName());

    /**
     * Sends exactly one message per call. The connection is closed by try-with-resources even if a
     * step inside throws.
     */
    public void run(ConfigUtil.QueuePublisherConfig config) throws Exception {

        // Create a Connection Factory instance
        log("Connecting to Solace messaging at %s...%n", config.getHost());
        SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();

        // Update configuration of the connection factory
        connectionFactory.setHost(config.getHost());
        connectionFactory.setVPN(config.getVpnName());
        connectionFactory.setUsername(config.getUsername());
        connectionFactory.setPassword(config.getPassword());

        //Create connection to the Solace router
        try(Connection connection = connectionFactory.createConnection()) {

            // Creates a non-transacted, AutoAcknowledge session.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            log("Connected to the Solace Message VPN '%s' with client username '%s'.%n",
                    config.getVpnName(), config.getUsername());

            // Create the Queue programmatically
            Queue queue = session.createQueue(config.getQueue());
            // Create the message producer for the Queue
            MessageProducer messageProducer = session.createProducer(queue);
            // Create the message
            TextMessage message = session.createTextMessage("Hello world!");

            // Publishing parameters
            int deliveryMode = DeliveryMode.PERSISTENT;
            // The JMS default priority, on the 0-9 scale. The default time-to-live of 0 means the
            // message never expires.
            int priority = Message.DEFAULT_PRIORITY;
            long timeToLiveInMillis = Message.DEFAULT_TIME_TO_LIVE;

            // Add the configured user properties to the message
            // Properties are applied in the map's iteration order. An empty map sends the message
            // with no user properties.
            config.getUserProperties().forEach((k,v) -> {
                log("adding user message properties '%s':'%s'", k, v);
                // The catch sits inside the lambda because forEach cannot propagate the checked
                // JMSException. A property the provider rejects is printed and skipped, and the
                // message is still sent.
                try {
                    message.setStringProperty(k,v);
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            });

            log("Sending message '%s' to queue '%s'...%n",
                    message.getText(), queue.toString());
            // Send the message to previously specified Queue
            messageProducer.send(message,
                    deliveryMode, priority, timeToLiveInMillis);

            log("Sent successfully. Exiting...");
            // Closing a JMS connection also closes its sessions and producers. If send throws,
            // these explicit closes are skipped, but closing the connection still covers them.
            messageProducer.close();
            session.close();
        }

    }

    private static void printHelp() {

        String commandStr = "java -javaagent:<pathTO>/opentelemetry-javaagent-x.x.x.jar> \\\n" +
                " -Dotel.javaagent.extensions=<pathTO>/solace-opentelemetry-jms-integration-x.x-x.jar> \\\n" +
                " -Dotel.propagators=solace_jms_tracecontext -Dotel.traces.exporter=otlp \\\n" +
                " -Dotel.metrics.exporter=none -Dotel.instrumentation.jms.enabled=true \\\n" +
                " -Dotel.javaagent.debug=true -Dotel.resource.attributes=\"service.name=SolaceJMSQueuePublisher\" \\\n" +
                " -Dsolace.host=localhost:55555 -Dsolace.vpn=default -Dsolace.user=default \\\n" +
                " -Dsolace.password=default -Dsolace.queue=solace_tracing_queue \\\n" +
                " [<classname> | -jar <executableJar.jar>]";

        log("Help for Solace TopicPublisher demo app");
        log("Example startup command: \n" +
                commandStr + "\n" +
                "The publisher publishes one message at time and exits");
    }

    public static void main(String ... args) throws Exception {

        // Help is shown only for a single "-?" argument. Any other arguments are ignored, and
        // configuration comes from system properties.
        if (args != null && args.length == 1 && "-?".equals(args[0])) {
            printHelp();
            return;
        }

        // Retrieve configuration from System Properties
        ConfigUtil.QueuePublisherConfig c = ConfigUtil.loadQueuePublisherConfig();

        QueuePublisher publisher = new QueuePublisher();
        publisher.run(c);
    }

    /**
     * This overload logs the text as-is, so a '%' in it is never read as a format specifier.
     */
    private static void log(String log) {
        logger.info(log);
    }

    private static void log(String logMsg, Object ... args) {
        logger.info(String.format(logMsg, args));
    }
}
