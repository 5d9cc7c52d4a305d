package com.jalverex.samples;

import com.jalverex.samples.util.ResourceUtil;
import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * This sample demonstrates basic Receiving capabilities of the Solace PubSub+ Broker
 *
 */
public class QueueSubscriber {

    private static final Logger logger = Logger.getLogger(QueueSubscriber.class.getName());
    /**
     * Count of 1: run() blocks on this latch until the shutdown hook in main counts it down. It is
     * package-private so that hook can reach it.
     */
    final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Keeps consuming from the configured queue until the latch is released, then stops delivery
     * and closes everything.
     */
    public void run(ConfigUtil.QueueSubscriberConfig c) throws Exception {
        log("QueueSubscriber is connecting to Solace messaging at %s...%n", c.getHost());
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
            // The queue and its topic subscription are set up through ResourceUtil before any
            // consumer is bound to the queue.
            log("Setting up queue '%s' with subscription ''%s'", c.getQueue(), c.getTopic());
            // This sample will create the necessary queue and it's subscription
            ResourceUtil.createSubscription(c.getQueue(), c.getTopic(), c);
            log("Connected to Solace Message VPN '%s' with client username '%s'.%n",
                    c.getVpnName(), c.getUsername());

            // Create consumer
            Queue queue = session.createQueue(c.getQueue());
            // The listener is attached before connection.start(), so no message can be delivered
            // before a listener exists.
            MessageConsumer messageConsumer = session.createConsumer(queue);

            // Set the message listener
            messageConsumer.setMessageListener(message -> {
                // Runs on the provider's delivery thread, not on main. With AUTO_ACKNOWLEDGE, each
                // message is acknowledged once this callback returns.
                log("New message received:%n%s%n", SolJmsUtility.dumpMessage(message));
            });
            // Start the connection
            connection.start();

            // Only the shutdown hook releases this wait. Nothing in the listener counts the latch
            // down.
            log("Awaiting message...");
            // Prevent the main thread from exiting
            latch.await();

            // And close consumer and session
            connection.stop();
            // stop() has already halted delivery, so the listener cannot fire while the consumer
            // and session close.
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
                " -Dotel.javaagent.debug=true -Dotel.resource.attributes=\"service.name=SolaceJMSQueueSubscriber\" \\\n" +
                " -Dsolace.host=localhost:55555 -Dsolace.vpn=default -Dsolace.user=default \\\n" +
                "-Dsolace.password=default -Dsolace.queue=solace_tracing_queue \\\n"+
                "-Dsolace.topic=<subscription string> \\\n" +
                " [<classname> | -jar <executableJar.jar>]";

        log("Help for Solace QueueSubscriber demo app");
        log("Example startup command: \n" +
                commandStr + "\n" +
                "To shutdown the receiver use  Ctrl + C");
    }

    public static void main(String ... args) throws Exception {

        // A single "-?" prints help and exits without loading configuration or connecting.
        if (args != null && args.length == 1 && "-?".equals(args[0])) {
            printHelp();
            return;
        }

        // Retrieve configuration from System Properties
        ConfigUtil.QueueSubscriberConfig c = ConfigUtil.loadQueueReceiverConfig();

        QueueSubscriber subscriber = new QueueSubscriber();

        //
        // Attach a shutdown handler if the user needs to quit the application
        //
        Thread mainThread = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // The latch is released only after this 100 ms pause, then the hook waits for main
                // to close the connection. If interrupted, the flag is restored.
                Thread.sleep(100);
                log("Shutting down ...");
                subscriber.latch.countDown();
                mainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }));

        // Blocks on the main thread until the shutdown hook releases the latch.
        subscriber.run(c);
    }

    /**
     * No formatting here, so '%' in the text is logged literally.
     */
    private static void log(String logMsg) {
        logger.info(logMsg);
    }

    private static void log(String logMsg, Object ... args) {
        logger.info(String.format(logMsg, args));
    }
}
