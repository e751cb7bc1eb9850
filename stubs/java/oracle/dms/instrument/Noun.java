/* Stand-in for the application server's monitoring noun (a named node of the sensor tree): only
   the members this project calls. */
package oracle.dms.instrument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A node of the monitoring tree, named by its full path such as "/app/Scheduler/job1". The nouns
 * and sensors below it are those whose names start with that path and "/".
 */
public class Noun
{
    /** Live nouns by full path name; also the lock for the table. */
    private static final Map s_nouns = new HashMap();

    private final String m_name;

    private Noun(String name)
    {
        m_name = name;
    }

    /**
     * Returns the noun of this name, creating it if there is none.
     *
     * @param name full path name
     * @param type the kind of noun; a stand-in groups nothing by it, so it is not kept
     */
    public static Noun create(String name, String type)
    {
        synchronized (s_nouns) {
            Noun noun = (Noun) s_nouns.get(name);
            if (noun == null) {
                noun = new Noun(name);
                s_nouns.put(name, noun);
            }
            return noun;
        }
    }

    /**
     * @return the noun of this full path name, or null
     */
    public static Noun get(String name)
    {
        synchronized (s_nouns) {
            return (Noun) s_nouns.get(name);
        }
    }

    /**
     * Removes this noun and every noun and sensor below it. Sensors still held elsewhere keep
     * working but can no longer be found by name.
     */
    public void destroy()
    {
        String below = m_name + "/";
        synchronized (s_nouns) {
            s_nouns.remove(m_name);
            for (Iterator i = s_nouns.keySet().iterator(); i.hasNext();) {
                if (((String) i.next()).startsWith(below)) {
                    i.remove();
                }
            }
        }
        Sensor.removeUnder(below);
    }
}
