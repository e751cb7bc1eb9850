/* Stand-in for the application server's monitoring state sensor (a current value): only the
   members this project calls. */
package oracle.dms.instrument;

/**
 * A sensor holding a current value: any object, or an int that can be incremented.
 */
public class State extends Sensor
{
    private Object m_value;

    private State(Object value)
    {
        m_value = value;
    }

    /**
     * Creates a state holding an object and registers it under its full path name.
     * The units and description are not kept.
     */
    public static State create(String name, String units, String desc, Object value)
    {
        return (State) register(name, new State(value));
    }

    /**
     * Creates a state holding an int and registers it under its full path name.
     */
    public static State create(String name, String units, String desc, int value)
    {
        return (State) register(name, new State(Integer.valueOf(value)));
    }

    public synchronized void update(Object value)
    {
        m_value = value;
        sampled();
    }

    public synchronized void update(int value)
    {
        update(Integer.valueOf(value));
    }

    /**
     * Adds delta (which may be negative) to the value.
     *
     * @throws IllegalStateException if the state does not hold an int
     */
    public synchronized void increment(int delta)
    {
        if (!(m_value instanceof Integer)) {
            throw new IllegalStateException("State does not hold an int: " + m_value);
        }
        update(((Integer) m_value).intValue() + delta);
    }

    /**
     * @return the current value; an int comes as an Integer
     */
    public synchronized Object getValue()
    {
        return m_value;
    }
}
