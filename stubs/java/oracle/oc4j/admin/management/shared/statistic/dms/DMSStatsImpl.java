/* Stand-in for the application server's set of statistics read from monitoring sensors: only the
   members this project calls. */
package oracle.oc4j.admin.management.shared.statistic.dms;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

/**
 * A fixed set of statistics, found by name (the metrics' display names).
 */
public class DMSStatsImpl implements Stats, Serializable
{
    private final DMSStatistic[] m_statistics;

    public DMSStatsImpl(DMSStatistic[] statistics)
    {
        m_statistics = (DMSStatistic[]) statistics.clone();
    }

    /**
     * @return the statistic of that name, or null
     */
    public Statistic getStatistic(String statisticName)
    {
        for (int i = 0; i < m_statistics.length; i++) {
            if (m_statistics[i].getName().equals(statisticName)) {
                return m_statistics[i];
            }
        }
        return null;
    }

    public String[] getStatisticNames()
    {
        String[] names = new String[m_statistics.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = m_statistics[i].getName();
        }
        return names;
    }

    public Statistic[] getStatistics()
    {
        Statistic[] statistics = new Statistic[m_statistics.length];
        System.arraycopy(m_statistics, 0, statistics, 0, statistics.length);
        return statistics;
    }
}
