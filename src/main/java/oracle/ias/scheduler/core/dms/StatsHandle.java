/*
 * Carries the DMS noun path that DMSStatsCollector extends into sensor paths.
 */
package oracle.ias.scheduler.core.dms;

public class StatsHandle
{
  private String m_id;

  StatsHandle(String id)
  {
    m_id = id;
  }

  String getId()
  {
    return m_id;
  }
}
