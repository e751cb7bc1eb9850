/* Stand-in for the application server's monitoring phase event sensor (a timed phase): only the
   members this project calls. */
package oracle.dms.instrument;

/**
 * An event with a duration: each start/stop pair counts once and records its elapsed time, in
 * milliseconds, into the minimum, maximum and total.
 */
public class PhaseEvent extends Event
{
    private long m_min;
    private long m_max;
    private long m_total;

    private PhaseEvent()
    {
    }

    /**
     * Creates a phase event with no phases and registers it under its full path name.
     *
     * @param metrics mask of derived metrics, see {@link Event#deriveMetric(int)}
     */
    public static PhaseEvent create(String name, String desc, int metrics)
    {
        return (PhaseEvent) register(name, new PhaseEvent());
    }

    /**
     * Starts a phase; several may run at once.
     *
     * @return the token for {@link #stop(long)}: the start instant in nanoseconds
     */
    public long start()
    {
        return System.nanoTime();
    }

    /**
     * Ends the phase started with token, and records its elapsed time.
     */
    public void stop(long token)
    {
        long elapsed = (System.nanoTime() - token) / 1000000L;
        synchronized (this) {
            m_min = getCount() == 0 ? elapsed : Math.min(m_min, elapsed);
            m_max = Math.max(m_max, elapsed);
            m_total += elapsed;
            occurred();
        }
    }

    /**
     * @return the shortest phase in milliseconds, 0 when none has ended
     */
    public synchronized long getMin()
    {
        return m_min;
    }

    /**
     * @return the longest phase in milliseconds
     */
    public synchronized long getMax()
    {
        return m_max;
    }

    /**
     * @return the total of all phases in milliseconds
     */
    public synchronized long getTotal()
    {
        return m_total;
    }
}
