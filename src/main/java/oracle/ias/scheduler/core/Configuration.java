package oracle.ias.scheduler.core;

import java.util.logging.Logger;

import oracle.ias.scheduler.core.jobstore.JobStoreProvider;

/**
 * The configuration of a scheduler instance.
 */
public class Configuration
{
  private EventListenerDispatch m_dispatch;
  private JobStoreProvider m_jobstore;
  private Logger m_logger;
  /**
   * Milliseconds, unlike the heartbeat period.
   */
  private long m_thresholdRoundup;
  /**
   * Minutes, the period of the heartbeat event.
   */
  private long m_heartbeatMinutes;

  /**
   * Constructor.
   *
   * @param  dispatch               The event listener dispatch.
   * @param  jobstore               The job store.
   * @param  logger                 The scheduler logger.
   * @param  thresholdRoundupMillis The roundup, in milliseconds, within which
   *                                a timer counts for the expiration it is
   *                                nearest to when execution lateness and the
   *                                next expiration are computed.
   * @param  heartbeatMinutes       The period of the heartbeat event.
   */
  public Configuration(EventListenerDispatch dispatch, JobStoreProvider jobstore,
      Logger logger, long thresholdRoundupMillis, long heartbeatMinutes)
  {
    m_dispatch = dispatch;
    m_jobstore = jobstore;
    m_logger = logger;
    // For example, with 1000 a timer firing 400 ms before or after an expiration counts as that
    // expiration.
    m_thresholdRoundup = thresholdRoundupMillis;
    m_heartbeatMinutes = heartbeatMinutes;
  }

  public EventListenerDispatch getEventDispatch()
  {
    return m_dispatch;
  }

  public JobStoreProvider getJobstore()
  {
    return m_jobstore;
  }

  public Logger getLogger()
  {
    return m_logger;
  }

  public long getThresholdRoundup()
  {
    return m_thresholdRoundup;
  }

  public long getHeartBeatMinutes()
  {
    return m_heartbeatMinutes;
  }
}
