/*
 * Stand-in for the application server that hosted the scheduler: it starts an
 * embedded, persistent JMS broker (the server's JMS queues), then starts the
 * scheduler; stop() or JVM shutdown stops both.
 * The broker keeps its data in the folder named by the system property
 * container.dataDir (default: data).
 */
package container;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.activemq.artemis.core.config.Configuration;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.remoting.impl.invm.InVMConnector;
import org.apache.activemq.artemis.core.server.JournalType;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.core.settings.impl.AddressSettings;

import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.core.StandaloneSchedulerImpl;

public class Launcher
{
    private EmbeddedActiveMQ m_broker;
    private StandaloneSchedulerImpl m_scheduler;

    public static void main(String[] args) throws Exception
    {
        final Launcher launcher = new Launcher();
        launcher.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
                launcher.stop();
            }
        });
        System.out.println("Scheduler running; MBeans in the platform MBean server. Ctrl-C stops it.");
    }

    /**
     * Start the broker, then the scheduler.
     *
     * @return The scheduler.
     */
    public Scheduler start() throws Exception
    {
        File dir = new File(System.getProperty("container.dataDir", "data"));
        Configuration config = new ConfigurationImpl()
            .setPersistenceEnabled(true)
            .setSecurityEnabled(false)
            .setJournalType(JournalType.NIO)
            .setJournalDirectory(new File(dir, "journal").getPath())
            .setBindingsDirectory(new File(dir, "bindings").getPath())
            .setPagingDirectory(new File(dir, "paging").getPath())
            .setLargeMessagesDirectory(new File(dir, "large-messages").getPath())
            .addAcceptorConfiguration("in-vm", "vm://0")
            .addAddressSetting("#", new AddressSettings().setMaxDeliveryAttempts(-1));
        m_broker = new EmbeddedActiveMQ();
        m_broker.setConfiguration(config);
        m_broker.start();

        m_scheduler = new StandaloneSchedulerImpl();
        m_scheduler.start();
        return m_scheduler;
    }

    /**
     * Stop the scheduler, unregister its MBeans, then stop the broker and its
     * in-VM connector threads.
     */
    public synchronized void stop()
    {
        try
        {
            if (m_scheduler != null)
            {
                m_scheduler.stop();
                m_scheduler = null;
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                Iterator i = mbs.queryNames(null, null).iterator();
                while (i.hasNext())
                {
                    ObjectName name = (ObjectName) i.next();
                    if (String.valueOf(name.getKeyProperty("j2eeType")).startsWith("OracleASScheduler"))
                    {
                        mbs.unregisterMBean(name);
                    }
                }
            }
            if (m_broker != null)
            {
                m_broker.stop();
                m_broker = null;
                InVMConnector.resetThreadPool(); // its idle threads would keep the JVM up
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
