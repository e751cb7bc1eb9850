/* Stand-in for the application server's monitoring event sensor (an occurrence counter): only the
   members this project calls. */
package oracle.dms.instrument;

/**
 * A sensor counting occurrences.
 */
public class Event extends Sensor
{
    private long m_count;

    Event()
    {
    }

    /**
     * Creates an event with a count of zero and registers it under its full path name.
     * The description is not kept.
     */
    public static Event create(String name, String desc)
    {
        return (Event) register(name, new Event());
    }

    /**
     * Takes the mask of derived metrics to keep. This stand-in always keeps all of them (the
     * count, and for a phase event the times), so the mask changes nothing.
     */
    public void deriveMetric(int metrics)
    {
    }

    /**
     * Counts one occurrence.
     */
    public synchronized void occurred()
    {
        m_count++;
        sampled();
    }

    /**
     * @return the number of occurrences (for a phase event, of completed phases)
     */
    public synchronized long getCount()
    {
        return m_count;
    }
}
