/*
 * Starts a Spring context from spring-context.xml and fetches the combined publisher-subscriber
 * bean. It sends a fixed text once a second, fifteen times, so that the same bean's listener can
 * receive the messages. It then starts a spinning non-daemon thread that keeps the JVM running
 * after main returns. Finally it registers a hook that closes the context when the JVM shuts down.
 */
package com.prinoza.solace;

import com.prinoza.jms.solace.SolaceMessagePublisherSubscriber;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PrinozaSolacePublisherTest {

	private static final Logger logger = LogManager.getLogger(PrinozaSolacePublisherTest.class.getName());

	public static void main(String[] args) throws NamingException, JMSException, InterruptedException {
		logger.info("Java Honk Solace Adapter Starting...");
		setUncaughtExceptionHandler();
		ApplicationContext context = new ClassPathXmlApplicationContext("spring-context.xml");
		SolaceMessagePublisherSubscriber solaceMessagePublisher = context.getBean(SolaceMessagePublisherSubscriber.class);
		for (int i = 0; i < 15; i++) {
			Thread.sleep(1000L);
			solaceMessagePublisher.sendMessage("Solace test");
		}
		// keepThreadAlive returns as soon as its thread starts, so the shutdown hook below is
		// still registered.
		keepThreadAlive();
		registerShutdownHook(context);
	}

	private static void setUncaughtExceptionHandler() {
		// The handler applies only to the thread that installs it, which here is main.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.error("Thread " + t + " threw uncaughtexception ", e);
			}
		});
	}

	private static void keepThreadAlive() {
		Thread keepAliveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops until this thread is interrupted; because it is non-daemon, it holds the
				// JVM open so the listener keeps receiving after main ends.
				while (!Thread.interrupted()) {
				}
			}
		});
		keepAliveThread.start();
	}

	private static void registerShutdownHook(ApplicationContext context) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {
				logger.info("Java Honk Solace Adapter Exiting.");
				((AbstractApplicationContext) context).close();
			}
		}));
	}

}
