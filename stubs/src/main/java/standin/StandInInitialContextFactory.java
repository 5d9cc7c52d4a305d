/*
 * Stand-in JNDI initial-context factory: ActiveMQ's own, handing out the stand-in's
 * SolConnectionFactory under each name in "connectionFactoryNames", connected to the broker at
 * java.naming.provider.url, and a queue under each "queue.<jndi name>" entry.
 */
package standin;

import com.solacesystems.jms.SolConnectionFactory;

import java.util.Hashtable;
import java.util.Properties;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class StandInInitialContextFactory extends ActiveMQInitialContextFactory {

	@Override
	protected ActiveMQConnectionFactory createConnectionFactory(Hashtable environment) {
		SolConnectionFactory factory = new SolConnectionFactory();
		Properties properties = new Properties();
		properties.putAll(environment);
		factory.setProperties(properties);
		return factory;
	}
}
