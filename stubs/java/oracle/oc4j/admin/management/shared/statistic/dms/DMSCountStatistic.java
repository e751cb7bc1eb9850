/* Stand-in for the application server's count statistic read from a monitoring sensor: only the
   members this project calls. */
package oracle.oc4j.admin.management.shared.statistic.dms;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * A count: a State's numeric value or an Event's number of occurrences.
 */
public class DMSCountStatistic extends DMSStatistic implements CountStatistic
{
    public DMSCountStatistic(DMSMetric metric)
    {
        super(metric);
    }

    public long getCount()
    {
        return m_metric.m_count;
    }
}
