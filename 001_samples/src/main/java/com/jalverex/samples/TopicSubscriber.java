/*
 * Connects to a Solace broker with settings read by ConfigUtil, subscribes to one topic and logs
 * every message delivered to an asynchronous listener until the JVM shuts down. main registers a
 * shutdown hook and then calls run on the main thread, which starts the connection and blocks on
 * the shared latch. When the hook counts the latch down, run stops the connection and closes the
 * consumer and session, and leaving try-with-resources closes the connection. The hook then joins
 * the main thread so the JVM waits for that cleanup to finish.
 */
package com.jalverex.samples;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

public class TopicSubscriber {

    private static final Logger logger = Logger.getLogger(TopicSubscriber.class.getName());
    /**
     * Awaited by run and counted down by the shutdown hook. A count of 1 means a single countDown
     * releases run. It is package-private so the hook, built in static main, can reach it through
     * the instance.
     */
    final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Blocks the calling thread until the latch is released. Connection and session failures are
     * not caught here and propagate to main.
     */
    public void run(ConfigUtil.TopicSubscriberConfig c) throws Exception {
        log("TopicSubscriber is connecting to Solace messaging at %s...%n", c.getHost());
        // Create a Connection Factory instance
        SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();

        // Update configuration of the connection factory
        connectionFactory.setHost(c.getHost());
        connectionFactory.setVPN(c.getVpnName());
        connectionFactory.setUsername(c.getUsername());
        connectionFactory.setPassword(c.getPassword());

        //Create connection to the Solace router
        try(Connection connection = connectionFactory.createConnection()) {

            // Creates a non-transacted, AutoAcknowledge session.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            log("Connected to Solace Message VPN '%s' with client username '%s'.%n",
                    c.getVpnName(), c.getUsername());

            // Create consumer
            Topic topic = session.createTopic(c.getTopic());
            // A consumer on a Topic is non-durable in JMS, so it sees only messages published
            // while it exists.
            MessageConsumer messageConsumer = session.createConsumer(topic);

            //Define a listener
            messageConsumer.setMessageListener(message -> {
                // The listener runs on a provider thread, not on the main thread, and logs the
                // whole dumped message.
                log("New message received:%n%s%n", SolJmsUtility.dumpMessage(message));
            });
            // Start the connection
            connection.start();

            // connection.start() has already run, so the listener may already be logging messages
            // by the time this line prints.
            log("Awaiting message...");
            // Prevent the main thread from exiting
            latch.await();

            // And close consumer and session
            connection.stop();
            // Runs after connection.stop(), so no new listener calls begin while the consumer is
            // being closed.
            messageConsumer.close();
            session.close();
        }
        log("Shutdown complete");
    }

    private static void printHelp() {

        String commandStr = "java -javaagent:<pathTO>/opentelemetry-javaagent-x.x.x.jar> \\\n" +
                " -Dotel.javaagent.extensions=<pathTO>/solace-opentelemetry-jms-integration-x.x-x.jar> \\\n" +
                " -Dotel.propagators=solace_jms_tracecontext -Dotel.traces.exporter=otlp \\\n" +
                " -Dotel.metrics.exporter=none -Dotel.instrumentation.jms.enabled=true \\\n" +
                " -Dotel.javaagent.debug=true -Dotel.resource.attributes=\"service.name=SolaceJMSTopicSubscriber\" \\\n" +
                " -Dsolace.host=localhost:55555 -Dsolace.vpn=default -Dsolace.user=default \\\n" +
                " -Dsolace.password=default -Dsolace.topic=solace/tracing [<classname> | -jar <executableJar.jar>]";

        log("Help for Solace TopicSubscriber demo app");
        log("Example startup command: \n" +
                commandStr + "\n" +
                "To shutdown the receiver use  Ctrl + C");
    }

    public static void main(String ... args) throws Exception {

        // The help text is printed only when the single argument "-?" is given. Any other
        // arguments are ignored and the subscriber runs.
        if (args != null && args.length == 1 && "-?".equals(args[0])) {
            printHelp();
            return;
        }

        // Retrieve configuration from System Properties
        ConfigUtil.TopicSubscriberConfig c = ConfigUtil.loadTopicReceiverConfig();

        TopicSubscriber subscriber = new TopicSubscriber();

        // Captured here so the hook thread can join it later.
        Thread mainThread = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // The latch is released after a 100 ms pause, then the hook waits for main to close
                // the connection. On interrupt, the flag is restored.
                Thread.sleep(100);
                log("Shutting down ...");
                // Releases run from latch.await() so it can carry on with the close steps on the
                // main thread.
                subscriber.latch.countDown();
                // Makes the hook wait until main returns, which happens once run has closed the
                // consumer, session and connection.
                mainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }));

        subscriber.run(c);
    }

    private static void log(String logMsg) {
        logger.info(logMsg);
    }

    private static void log(String logMsg, Object ... args) {
        logger.info(String.format(logMsg, args));
    }
}
