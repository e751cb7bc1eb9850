/*
 * Stand-in for the application server's component naming environment
 * (java:comp/env): it answers java:comp/env/<name> with the String settings
 * named oracle.ias.scheduler.* in jndi.properties (a system property of the
 * same name overrides one), and with the JMS connection factory and queues
 * that the broker's own JNDI factory makes from the connectionFactory.* and
 * queue.* entries.
 */
package container;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.artemis.jndi.ReadOnlyContext;

public class ComponentContextFactory extends ActiveMQInitialContextFactory
{
    private static final String ENV = "java:comp/env/";

    protected ReadOnlyContext createContext(Hashtable environment, Map data)
    {
        Map bindings = new HashMap();
        Iterator i = data.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry e = (Map.Entry) i.next();
            bindings.put(ENV + e.getKey(), e.getValue());
        }
        i = environment.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry e = (Map.Entry) i.next();
            String name = (String) e.getKey();
            if (name.startsWith("oracle.ias.scheduler."))
            {
                bindings.put(ENV + name, System.getProperty(name, (String) e.getValue()));
            }
        }
        return super.createContext(environment, bindings);
    }
}
