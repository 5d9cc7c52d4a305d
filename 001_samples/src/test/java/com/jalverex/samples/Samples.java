package com.jalverex.samples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.activemq.broker.BrokerService;

import standin.StandInBroker;

/**
 * Test helper: one stand-in broker on a free local port for the whole test run, the solace.*
 * properties pointed at it, and the log lines of the samples to wait on.
 */
final class Samples {

	private static final Logger SAMPLES_LOGGER = Logger.getLogger("com.jalverex.samples");
	private static final List<String> LOG = new CopyOnWriteArrayList<>();
	private static BrokerService broker;

	private Samples() { }

	/** Clears every solace.* property, then sets solace.host to the test broker. */
	static synchronized void reset() throws Exception {
		if (broker == null) {
			broker = StandInBroker.start("tcp://localhost:0");
			SAMPLES_LOGGER.addHandler(new Handler() {
				@Override
				public void publish(LogRecord record) {
					LOG.add(record.getLoggerName() + ": " + record.getMessage());
				}

				@Override
				public void flush() { }

				@Override
				public void close() { }
			});
		}
		System.getProperties().stringPropertyNames().stream()
				.filter(name -> name.startsWith("solace.")).forEach(System::clearProperty);
		System.setProperty(ConfigUtil.PROP_SOLACE_HOST,
				"localhost:" + broker.getTransportConnectors().get(0).getConnectUri().getPort());
		LOG.clear();
	}

	/** Waits up to 20 s for a log line of the given class in which the pattern is found. */
	static void awaitLog(Class<?> from, String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		long end = System.currentTimeMillis() + 20000;
		while (LOG.stream().noneMatch(line -> line.startsWith(from.getName() + ":") && pattern.matcher(line).find())) {
			assertTrue(System.currentTimeMillis() < end, "no log of " + from.getSimpleName() + " matching " + regex);
			Thread.sleep(100);
		}
	}
}
