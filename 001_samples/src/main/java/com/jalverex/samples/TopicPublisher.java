package com.jalverex.samples;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * This sample demonstrates the most basic Publishing to a Solace PubSub+ Broker
 */
public class TopicPublisher {

    private static final Logger logger = Logger.getLogger(TopicPublisher.class.getName());

    /**
     * Publishes a single message to the configured topic, then closes. The connection is closed by
     * try-with-resources even if a step throws.
     */
    public void run(ConfigUtil.TopicPublisherConfig config) throws Exception {

        // Create a Connection Factory instance
        log("TopicPublisher is connecting to Solace messaging at %s...%n", config.getHost());
        SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();

        // Set the configuration
        connectionFactory.setHost(config.getHost());
        connectionFactory.setVPN(config.getVpnName());
        connectionFactory.setUsername(config.getUsername());
        connectionFactory.setPassword(config.getPassword());

        //Create connection to the Solace router
        try (Connection connection = connectionFactory.createConnection()) {

            // Creates a non-transacted, AutoAcknowledge session.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            log("Connected to the Solace Message VPN '%s' with client username '%s'.%n",
                    config.getVpnName(), config.getUsername());

            // Create topic
            Topic topic = session.createTopic(config.getTopic());
            // Create the message producer for the Topic
            MessageProducer messageProducer = session.createProducer(topic);
            // Create the message
            TextMessage message = session.createTextMessage("Hello world!");

            // Publishing parameters
            int deliveryMode = DeliveryMode.PERSISTENT;
            // The JMS default priority, on the 0-9 scale. The default time-to-live of 0 means the
            // message never expires.
            int priority = Message.DEFAULT_PRIORITY;
            long timeToLiveInMillis = Message.DEFAULT_TIME_TO_LIVE;

            // Add the configured user properties to the message
            // Properties are applied in map iteration order. An empty map adds none.
            config.getUserProperties().forEach((k,v) -> {
                log("adding user message properties '%s':'%s'", k, v);
                // forEach cannot propagate the checked JMSException, so it is caught here. A
                // rejected property is printed and skipped, and the message is still sent.
                try {
                    message.setStringProperty(k,v);
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            });

            // dumpMessage renders the whole message, including the properties just added, and is
            // logged before the send is attempted.
            log("Sending message '%s' to topic '%s'...%n",
                    SolJmsUtility.dumpMessage(message), topic.toString());
            // Send the message to previously specified Topic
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
                " -Dotel.javaagent.debug=true -Dotel.resource.attributes=\"service.name=SolaceJMSTopicPublisher\" \\\n" +
                " -Dsolace.host=localhost:55555 -Dsolace.vpn=default -Dsolace.user=default \\\n" +
                " -Dsolace.password=default -Dsolace.topic=solace/tracing \\\n" +
                " [<classname> | -jar <executableJar.jar>]";


        log("Help for Solace TopicPublisher demo app");
        log("Example startup command: \n" +
                commandStr + "\n" +
                "The publisher publishes one message at time and exits");
    }

    public static void main(String ... args) throws Exception {

        // Only a single "-?" argument shows help. Any other arguments are ignored.
        if (args != null && args.length == 1 && "-?".equals(args[0])) {
            printHelp();
            return;
        }

        // Retrieve configuration from System Properties
        ConfigUtil.TopicPublisherConfig c = ConfigUtil.loadTopicPublisherConfig();
        // Run the application
        TopicPublisher publisher = new TopicPublisher();
        publisher.run(c);
    }

    /**
     * This overload logs verbatim, so a '%' in the text is not treated as a format specifier.
     */
    private static void log(String logMsg) {
        logger.info(logMsg);
    }

    private static void log(String logMsg, Object ... args) {
        logger.info(String.format(logMsg, args));
    }
}
