/*
 * Loads spring-context.xml against a broker started on a free port and sends one message through
 * each of the two publisher beans. It then waits up to 10 s until the text has been printed twice
 * and the prinoza.output queue is empty. System.out is captured during the run and restored
 * afterwards. SOLACE_HOST is cleared and the broker stopped whether or not the test passes.
 */
package com.prinoza.solace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prinoza.jms.solace.SolaceMessagePublisher;
import com.prinoza.jms.solace.SolaceMessagePublisherSubscriber;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.StandInBroker;

/** The context PrinozaSolacePublisherTest loads, against a stand-in broker on a free port. */
class SpringContextTest {

	@Test
	void sentMessagesAreReceivedAndAcknowledged() throws Exception {
		BrokerService broker = StandInBroker.start("tcp://localhost:0");
		// Address port 0 binds a free port, and the port actually bound is read back from the
		// first connector.
		System.setProperty("SOLACE_HOST", "localhost:" + broker.getTransportConnectors().get(0).getConnectUri().getPort());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring-context.xml")) {
			context.getBean(SolaceMessagePublisherSubscriber.class).sendMessage("Solace test");
			context.getBean(SolaceMessagePublisher.class).sendMessage("Solace test");
			// Splitting with limit -1 keeps the trailing empty part, so two occurrences give 3
			// parts: "xAyA" split on A gives x, y and an empty string.
			long end = System.currentTimeMillis() + 10000;
			// Both sends printed by a listener, and none left unacknowledged on the queue.
			while (printed.toString().split("Message received:Solace test", -1).length < 3
					|| broker.getDestination(new ActiveMQQueue("prinoza.output"))
							.getDestinationStatistics().getMessages().getCount() > 0) {
				assertTrue(System.currentTimeMillis() < end, printed.toString());
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
			System.clearProperty("SOLACE_HOST");
			broker.stop();
		}
	}
}
