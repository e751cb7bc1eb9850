/* Stand-in for the application server's base class of statistics read from monitoring sensors:
   only the members this project calls. */
package oracle.oc4j.admin.management.shared.statistic.dms;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;

/**
 * A statistic over one metric, named by the metric's display name.
 */
public abstract class DMSStatistic implements Statistic, Serializable
{
    protected final DMSMetric m_metric;

    protected DMSStatistic(DMSMetric metric)
    {
        m_metric = metric;
    }

    public String getName()
    {
        return m_metric.m_displayName;
    }

    public String getUnit()
    {
        return m_metric.m_unit;
    }

    public String getDescription()
    {
        return m_metric.m_description;
    }

    /**
     * @return when the sensor was created (ms since the epoch), 0 if it was not found
     */
    public long getStartTime()
    {
        return m_metric.m_startTime;
    }

    /**
     * @return when the sensor last changed (ms since the epoch), 0 if it was not found
     */
    public long getLastSampleTime()
    {
        return m_metric.m_lastSampleTime;
    }
}
