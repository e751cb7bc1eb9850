package oracle.ias.scheduler.event;

import oracle.ias.scheduler.SchedulerHandle;

/**
 * The SchedulerEvent is sent when the Scheduler instance is being started
 * or shut down.
 * 
 */
public final class SchedulerEvent extends Event
{
  private String m_timerClassName;
  private String m_jobstoreClassName;
  private String m_loggerClassName;

  /**
   * Constructor.
   *
   * @param handle The Scheduler instance.
   * @param jobstoreClassName The fully qualified class name of the JobStore implementation used.
   * @param kind The event type.
   */
  public SchedulerEvent (SchedulerHandle handle, String jobstoreClassName, int kind)
  {
    // Only the job store class name is recorded; the timer and logger names are never assigned
    // here and stay null.
    super(handle, null, kind);
    m_jobstoreClassName = jobstoreClassName;
  }

  /**
   * Returns the name of the JobStore implementation.
   * 
   * @return The JobStore implementation's class name. 
   */
  public String getJobstoreClassName ()
  {
    return m_jobstoreClassName;
  }
  
}
