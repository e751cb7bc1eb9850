/* Stand-in for the application server's reader of one monitoring sensor: only the members this
   project calls. */
package oracle.oc4j.admin.management.shared.statistic.dms;

import java.io.Serializable;

import oracle.dms.instrument.Event;
import oracle.dms.instrument.PhaseEvent;
import oracle.dms.instrument.Sensor;
import oracle.dms.instrument.State;

/**
 * The values, read when it is built, of the sensor registered under a full path name.
 */
public class DMSMetric implements Serializable
{
    final String m_displayName;
    final String m_description;
    final String m_unit;
    /** A State's value or an Event's count; for a PhaseEvent, the number of ended phases. */
    long m_count;
    /** A PhaseEvent's minimum, maximum and total time in milliseconds. */
    long m_min;
    long m_max;
    long m_total;
    long m_startTime;
    long m_lastSampleTime;

    /**
     * Reads the sensor named name now. A missing sensor (never recorded, or destroyed), or a
     * State whose value is not a number, reads as zero.
     *
     * @param name full path name of the sensor
     * @param type not needed: the kind of sensor found decides what is read
     */
    public DMSMetric(String name, int type, String displayName, String description, String unit)
    {
        m_displayName = displayName;
        m_description = description;
        m_unit = unit;
        Sensor sensor = Sensor.get(name);
        if (sensor == null) {
            return;
        }
        synchronized (sensor) {
            if (sensor instanceof State) {
                Object value = ((State) sensor).getValue();
                if (value instanceof Number) {
                    m_count = ((Number) value).longValue();
                }
            } else {
                m_count = ((Event) sensor).getCount();
            }
            if (sensor instanceof PhaseEvent) {
                PhaseEvent phase = (PhaseEvent) sensor;
                m_min = phase.getMin();
                m_max = phase.getMax();
                m_total = phase.getTotal();
            }
            m_startTime = sensor.getStartTime();
            m_lastSampleTime = sensor.getLastSampleTime();
        }
    }
}
