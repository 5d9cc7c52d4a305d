/*
 * Stand-in message broker: an Apache ActiveMQ Classic broker on localhost:55555, the samples'
 * default host, that runs until it is stopped. Topic levels are separated by '/', as on the
 * broker it stands in for, so '*' and '>' match levels in subscriptions.
 *
 * It also keeps what provisioning (com.solacesystems.jcsmp.JCSMPSession) asks for on its control
 * queue: the quota of each provisioned queue, and the topic subscriptions added to it. Each
 * subscription forwards what is published to its topic into the queue for as long as the broker
 * runs, whether a consumer of the queue is connected or not.
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.util.DestinationPathSeparatorBroker;

public class StandInBroker implements MessageListener {

	public static final String CONTROL_QUEUE = "standin.control";
	public static final String QUEUE = "queue";
	public static final String TOPIC = "topic";
	public static final String QUOTA = "quota";
	public static final String ERROR = "error";
	public static final String SUBCODE = "subcode";
	public static final int SUBCODE_INVALID_TOPIC = 1;
	public static final int SUBCODE_SUBSCRIPTION_ALREADY_PRESENT = 13;

	private final Session session;
	private final MessageProducer producer;
	private final Map<String, Integer> quotas = new HashMap<>();
	private final Map<String, Set<String>> subscriptions = new HashMap<>();

	private StandInBroker(Session session) throws JMSException {
		this.session = session;
		this.producer = session.createProducer(null);
	}

	/** Starts a broker that listens on the given address, such as tcp://localhost:55555. */
	public static BrokerService start(String address) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setPlugins(new BrokerPlugin[] {new DestinationPathSeparatorBroker()});
		broker.addConnector(address);
		broker.start();
		Connection connection = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(session.createQueue(CONTROL_QUEUE)).setMessageListener(new StandInBroker(session));
		connection.start();
		return broker;
	}

	public static void main(String[] args) throws Exception {
		start("tcp://localhost:55555").waitUntilStopped();
	}

	/** Answers one provisioning request: a queue with a quota, or a queue with a topic. */
	@Override
	public void onMessage(Message request) {
		try {
			Message reply = session.createMessage();
			String queue = request.getStringProperty(QUEUE);
			String topic = request.getStringProperty(TOPIC);
			if (topic == null) {
				int quota = request.getIntProperty(QUOTA);
				Integer existing = quotas.putIfAbsent(queue, quota);
				if (existing != null && existing != quota) {
					reply.setStringProperty(ERROR, "Quota mismatch: queue '" + queue + "' has quota " + existing);
				}
			} else if (topic.isEmpty()) {
				fail(reply, SUBCODE_INVALID_TOPIC, "Invalid Topic");
			} else if (!subscriptions.computeIfAbsent(queue, q -> new HashSet<>()).add(topic)) {
				fail(reply, SUBCODE_SUBSCRIPTION_ALREADY_PRESENT, "Subscription Already Exists");
			} else {
				javax.jms.Queue target = session.createQueue(queue);
				session.createConsumer(session.createTopic(topic)).setMessageListener(message -> {
					try {
						producer.send(target, message, message.getJMSDeliveryMode(), message.getJMSPriority(), 0L);
					} catch (JMSException e) {
						e.printStackTrace();
					}
				});
			}
			producer.send(request.getJMSReplyTo(), reply);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	private static void fail(Message reply, int subcode, String error) throws JMSException {
		reply.setIntProperty(SUBCODE, subcode);
		reply.setStringProperty(ERROR, error);
	}
}
