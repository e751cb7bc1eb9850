/*
 * Stand-in for the application server's one MBean server: installed as
 * javax.management.builder.initial, it makes every
 * MBeanServerFactory.createMBeanServer() give the same server, the platform
 * one, so registrations land where a JMX console and later lookups find them.
 */
package container;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerBuilder;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerFactory;

public class SingleMBeanServerBuilder extends MBeanServerBuilder
{
    private static MBeanServer s_server;

    public synchronized MBeanServer newMBeanServer(String defaultDomain,
        MBeanServer outer, MBeanServerDelegate delegate)
    {
        if (s_server == null)
        {
            // the first server made is the platform one, or it already exists
            ArrayList servers = MBeanServerFactory.findMBeanServer(null);
            s_server = servers.isEmpty()
                ? super.newMBeanServer(defaultDomain, outer, delegate)
                : (MBeanServer) servers.get(0);
        }
        return s_server;
    }
}
