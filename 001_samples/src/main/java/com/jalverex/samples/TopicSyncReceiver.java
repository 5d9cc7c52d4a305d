/*
 * Connects to a Solace broker, subscribes to one topic and takes a single message with a blocking
 * receive on the main thread. It logs the message and closes the consumer, session and connection.
 * run catches every exception itself and counts the latch down in finally, so main's await returns
 * whether the receive succeeded or failed. main then sleeps 10 seconds before returning. A
 * shutdown hook also counts the latch down after a 500 ms pause.
 */
package com.jalverex.samples;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * This sample demonstrates basic Receiving capabilities of the Solace PubSub+ Broker
 *
 */
public class TopicSyncReceiver {

    private static final Logger logger = Logger.getLogger(TopicSyncReceiver.class.getName());
    /**
     * Count of 1. It is released either by run's finally block or by the shutdown hook. A second
     * countDown on a latch already at zero has no effect.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Declares no checked exceptions. Every failure is printed inside the method and never reaches
     * main.
     */
    public void run(ConfigUtil.TopicSubscriberConfig c) {
        try {
            log("TopicSyncReceiver is connecting to Solace messaging at %s...%n", c.getHost());

            // Create a Connection Factory instance
            SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();
            connectionFactory.setHost(c.getHost());
            connectionFactory.setVPN(c.getVpnName());
            connectionFactory.setUsername(c.getUsername());
            connectionFactory.setPassword(c.getPassword());
            //Create connection to the Solace router
            try (Connection connection = connectionFactory.createConnection()) {

                // Creates a non-transacted, AutoAcknowledge session.
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                log("Connected to Solace Message VPN '%s' with client username '%s'.%n",
                        c.getVpnName(), c.getUsername());

                // Create consumer
                Topic topic = session.createTopic(c.getTopic());
                // Start the connection
                connection.start();
                // The consumer is created after connection.start(), and a non-durable topic
                // consumer misses anything published before this line.
                MessageConsumer messageConsumer = session.createConsumer(topic);
                Message message;
                TextMessage textMessage;

                // Sets how many times the loop calls receive. A value of 3, for example, would
                // make three blocking receives before the close steps run.
                int numberOfMessages = 1;
                // Loop for numberOfMessages
                for (int i=0; i < numberOfMessages; i++) {
                    // receive() with no timeout blocks the main thread until a message arrives.
                    message = messageConsumer.receive();
                    try {
                        // Messages that are not TextMessage skip getText, but their full dump is
                        // still logged below.
                        if (message instanceof TextMessage){
                            textMessage = (TextMessage) message;
                            log("TextMessage received: '%s'%n",
                                    textMessage.getText());
                        } else {
                            log("Message received.");
                        }
                        log("Message Content:%n%s%n", SolJmsUtility.dumpMessage(message));
                    } catch (JMSException e) {
                        // A failure while reading one message is logged, and the loop goes on to
                        // the next iteration.
                        log("Error processing incoming message.");
                        e.printStackTrace();
                    }
                }

                // And close consumer and session
                connection.stop();
                messageConsumer.close();
                session.close();
            }
        } catch (Exception e) {
            // Connection, session and receive errors are printed and swallowed, so main still
            // reaches its await.
            e.printStackTrace();
        } finally {
            // Counted down on both success and failure, so main's latch.await() returns right
            // after run.
            latch.countDown();
        }
    }

    private static void printHelp() {

        String commandStr = "java -javaagent:<pathTO>/opentelemetry-javaagent-x.x.x.jar> \\\n" +
                " -Dotel.javaagent.extensions=<pathTO>/solace-opentelemetry-jms-integration-x.x-x.jar> \\\n" +
                " -Dotel.propagators=solace_jms_tracecontext -Dotel.traces.exporter=otlp \\\n" +
                " -Dotel.metrics.exporter=none -Dotel.instrumentation.jms.enabled=true \\\n" +
                " -Dotel.javaagent.debug=true -Dotel.resource.attributes=\"service.name=SolaceJMSTopicSyncSubscriber\" \\\n" +
                " -Dsolace.host=localhost:55555 -Dsolace.vpn=default -Dsolace.user=default -Dsolace.password=default \\\n" +
                " -Dsolace.topic=solace/tracing -Dotel.instrumentation.messaging.experimental.receive-telemetry.enabled=true \\\n" +
                " [<classname> | -jar <executableJar.jar>]";

        log("Help for Solace TopicSyncReceiver demo app");
        log("Example startup command: \n" +
                commandStr);
    }

    /**
     * The work happens synchronously in run. The latch await and the 10-second sleep only delay
     * the return from main.
     */
    public static void main(String ... args) throws Exception {

        if (args != null && args.length == 1 && "-?".equals(args[0])) {
            printHelp();
            return;
        }

        // Retrieve configuration from System Properties
        ConfigUtil.TopicSubscriberConfig c = ConfigUtil.loadTopicReceiverConfig();

        TopicSyncReceiver subscriber = new TopicSyncReceiver();

        //
        // Attach a shutdown handler if the user needs to quit the application
        //
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // Pauses 500 ms before logging and releasing the latch.
                Thread.sleep(500);
                log("Shutting down ...");
                subscriber.latch.countDown();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }));

        // Returns after one message has been handled or after an error. By then the finally block
        // has released the latch, so the following await does not block.
        subscriber.run(c);

        // Prevent the main thread from exiting
        subscriber.latch.await();

        // Wait a while before exiting
        Thread.sleep(10000);
    }

    private static void log(String logMsg) {
        logger.info(logMsg);
    }

    private static void log(String logMsg, Object ... args) {
        logger.info(String.format(logMsg, args));
    }
}
