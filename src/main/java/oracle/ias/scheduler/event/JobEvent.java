package oracle.ias.scheduler.event;

import oracle.ias.scheduler.Job;
import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.SchedulerHandle;

/**
 * The JobEvent is used, through the use of various type fields, to report
 * changes affecting a job.
 */
public final class JobEvent extends Event
{
  private Job m_info;

  /**
   * Constructor.
   *
   * @param scheduler The affected Scheduler instance.
   * @param job The job.
   * @param type The job event type.
   */
  public JobEvent (SchedulerHandle scheduler, JobHandle job, int type)
  {
    super(scheduler, job, type);
    // With this constructor getInfo returns null, so listeners must check before using it.
    m_info = null;
  }


  /**
   * Constructor.
   *
   * @param scheduler The Scheduler instance related to this event.
   * @param jobHandle The handle of the job involved for the event.
   * @param value The job instance.
   * @param type The event type.
   */
  public JobEvent (SchedulerHandle scheduler, JobHandle jobHandle, Job value, int type)
  {
    super(scheduler, jobHandle, type);
    m_info = value;
  }
  
  /**
   * A job's information.
   *
   * @return The job's information.
   */
  public Job getInfo ()
  {
    return m_info;
  }
}
