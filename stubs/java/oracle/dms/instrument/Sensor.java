/* Stand-in for the application server's monitoring sensor base class: only what this project's
   sensors and the statistic stand-ins use. */
package oracle.dms.instrument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A sensor, registered under its full path name such as "/app/Scheduler/Active_Jobs".
 * Creating a sensor under a name in use replaces the earlier one.
 */
public abstract class Sensor
{
    /** Live sensors by full path name; also the lock for the table. */
    private static final Map s_sensors = new HashMap();

    private final long m_startTime = System.currentTimeMillis();
    private long m_lastSampleTime = m_startTime;

    /**
     * Registers the sensor under name and returns it.
     */
    static Sensor register(String name, Sensor sensor)
    {
        synchronized (s_sensors) {
            s_sensors.put(name, sensor);
        }
        return sensor;
    }

    /**
     * Drops every sensor whose name starts with prefix.
     */
    static void removeUnder(String prefix)
    {
        synchronized (s_sensors) {
            for (Iterator i = s_sensors.keySet().iterator(); i.hasNext();) {
                if (((String) i.next()).startsWith(prefix)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * @return the sensor registered under this full path name, or null
     */
    public static Sensor get(String name)
    {
        synchronized (s_sensors) {
            return (Sensor) s_sensors.get(name);
        }
    }

    /**
     * Notes that the sensor's value changed now; callers hold the sensor's lock.
     */
    void sampled()
    {
        m_lastSampleTime = System.currentTimeMillis();
    }

    /**
     * @return when the sensor was created, in milliseconds since the epoch
     */
    public long getStartTime()
    {
        return m_startTime;
    }

    /**
     * @return when the value last changed (creation if never), in milliseconds since the epoch
     */
    public synchronized long getLastSampleTime()
    {
        return m_lastSampleTime;
    }
}
