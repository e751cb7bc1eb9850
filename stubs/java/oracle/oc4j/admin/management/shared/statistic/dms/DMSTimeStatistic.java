/* Stand-in for the application server's time statistic read from a monitoring sensor: only the
   members this project calls. */
package oracle.oc4j.admin.management.shared.statistic.dms;

import javax.management.j2ee.statistics.TimeStatistic;

/**
 * The ended phases of a PhaseEvent: their number and their shortest, longest and total time in
 * milliseconds.
 */
public class DMSTimeStatistic extends DMSStatistic implements TimeStatistic
{
    public DMSTimeStatistic(DMSMetric metric)
    {
        super(metric);
    }

    public long getCount()
    {
        return m_metric.m_count;
    }

    public long getMaxTime()
    {
        return m_metric.m_max;
    }

    public long getMinTime()
    {
        return m_metric.m_min;
    }

    public long getTotalTime()
    {
        return m_metric.m_total;
    }
}
