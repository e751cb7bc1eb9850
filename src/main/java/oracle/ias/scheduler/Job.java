package oracle.ias.scheduler;

import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The definition of a job, as the Scheduler holds it.
 */
public class Job implements Serializable
{
  private String m_className;
  private String m_desc;
  /**
   * Schedule and trigger may each be null; the Scheduler rejects a job with neither through
   * IllegalJobException.
   */
  private Schedule m_schedule;
  private Trigger m_trigger;
  private Properties m_properties;
  private Level m_logLevel;
  private long m_retryPeriod;
  private long m_executionThreshold;
  private JobHandle m_handle;

  /**
   * Constructor.
   *
   * @param className          The job class, an Executable.
   * @param desc               The job description.
   * @param schedule           The schedule, or null.
   * @param trigger            The trigger, or null.
   * @param properties         The job properties.
   * @param logLevel           The job log level.
   * @param retryPeriod        Milliseconds before a failed execution is
   *                           retried, 0 for no retry.
   * @param executionThreshold Milliseconds an execution may be late, 0 for
   *                           no limit.
   * @param handle             The job's handle.
   */
  public Job(String className, String desc, Schedule schedule, Trigger trigger,
      Properties properties, Level logLevel, long retryPeriod,
      long executionThreshold, JobHandle handle)
  {
    m_className = className;
    m_desc = desc;
    m_schedule = schedule;
    m_trigger = trigger;
    // The caller's Properties is kept, not copied.
    m_properties = properties;
    m_logLevel = logLevel;
    m_retryPeriod = retryPeriod;
    m_executionThreshold = executionThreshold;
    m_handle = handle;
  }

  public String getClassName()
  {
    return m_className;
  }

  public String getDescription()
  {
    return m_desc;
  }

  public Schedule getSchedule()
  {
    return m_schedule;
  }

  public Trigger getTrigger()
  {
    return m_trigger;
  }

  /**
   * Returns the stored object itself, so changes made through it reach this Job.
   */
  public Properties getProperties()
  {
    return m_properties;
  }

  public Level getLogLevel()
  {
    return m_logLevel;
  }

  public long getRetryPeriod()
  {
    return m_retryPeriod;
  }

  public long getExecutionThreshold()
  {
    return m_executionThreshold;
  }
}
