package oracle.ias.scheduler.event;

import java.io.Serializable;

import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.SchedulerHandle;

/**
 * The base class for events recognized by the Scheduler.
 */

public abstract class Event implements Serializable
{
  SchedulerHandle m_schedulerHandle = null;
  JobHandle m_jobHandle = null;
  int m_type = TYPE_UNDEF;

  
  /**
   * The event undefined constant.
   */
  public static final int TYPE_UNDEF               	    = 0;

  /**
   * A job has been created.
   */
  public static final int JOB_CREATE                    = 1;

  /**
   * A job has been removed.
   */
  public static final int JOB_REMOVE                    = 2;

  /**
   * A job has been paused.
   */
  public static final int JOB_PAUSE                     = 3;

  /**
   * A job has been resumed after having been paused.
   */
  public static final int JOB_RESUME                    = 4;

  /**
   * A job has started its execution
   */
  public static final int JOB_EXECUTE_BEGIN             = 5;

  /**
   * A job has ended its execution
   */
  public static final int JOB_EXECUTE_END               = 6;

  /**
   * A job has completed
   */
  public static final int JOB_COMPLETE                  = 7;

  /**
   * A job's notification processing has started
   */
  public static final int NOTIFICATION_BEGIN            = 8;

  /**
   * A job's notification processing has ended
   */
  public static final int NOTIFICATION_END              = 9;

  /**
   * A job's trigger condition has been evaluated.
   */
  public static final int TRIGGER_EVALUATED             = 10;

  /**
   * A job's <i>execution status</i> has been updated.
   */
  public static final int EXECUTION_STATUS_UPDATE       = 11;

  /**
   * An internal Scheduler timer is expiring
   */
  public static final int INTERNAL_TIMER                = 12;

  /**
   * The Scheduler Instance has started.
   */
  public static final int SCHEDULER_START               = 13;

  /**
   * The Scheduler Instance has stopped.
   */
  public static final int SCHEDULER_STOP                = 14;

  /**  
   * A blackout window has been created.  
   */
  public static final int WINDOW_CREATE                 = 15;

  /**  
   * A blackout window has been removed. 
   */
  public static final int WINDOW_REMOVE                 = 16;
  
  /**  
   * A blackout window's schedule has updated.
   */
  public static final int WINDOW_SCHEDULE_UPDATE        = 17;

  /**  
   * A blackout window's duration has updated. 
   */
  public static final int WINDOW_DURATION_UPDATE        = 18;
  
  /**  
   * The scheduler's heart beat event.
   */
  public static final int HEART_BEAT                    = 19;


  /**
   * The base class constructor.
   *
   * @param scheduler The Scheduler instance affected.
   * @param job The Job affected.
   * @param type The event type constant.
   */
  protected Event (SchedulerHandle scheduler, JobHandle job, int type)
  {
    m_schedulerHandle = scheduler;
    m_jobHandle = job;
    m_type = type;
  }

  /**
   * Returns the Scheduler instance.
   * @return The instance of the Scheduler.
   */
  public SchedulerHandle getSchedulerHandle()
  {
    return m_schedulerHandle;
  }
  
  /**
   * Returns the Job involved in this event.
   * 
   * @return The Job.
   */
  public JobHandle getJobHandle ()
  {
    return m_jobHandle;
  }
  
  /**
   * Returns the event type id.
   * 
   * @return The event type id.
   */
  public int getType () { return m_type; }

  /**
   * The array is indexed by the type constants above, so a new constant needs a matching entry at
   * the same index.
   */
  private final static String s_types[] =
  {
    /*  0 */  "undefined",
    /*  1 */  "job create",
    /*  2 */  "job remove",
    /*  3 */  "job pause",
    /*  4 */  "job resume",
    /*  5 */  "job begin execution",
    /*  6 */  "job end execution",
    /*  7 */  "job complete",
    /*  8 */  "job notification processing started",
    /*  9 */  "job notification processing ended",
    /* 10 */  "job trigger evaluated",
    /* 11 */  "job execution status update",
    /* 12 */  "job internal timer expiration",
    /* 13 */  "scheduler instance created",
    /* 14 */  "scheduler instance destroyed",
    /* 15 */  "blackout window created",
    /* 16 */  "blackout window removed",
    /* 17 */  "blackout window schedule updated",
    /* 18 */  "blackout window duration updated",
    /* 19 */  "heart beat"
  };


  /**
   * Returns a string representation of this object.
   *
   * @return A string representation of this object.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer("event, type=");

    // Type zero and out-of-range values are both reported as undefined, which also keeps the array
    // lookup in bounds.
    if (m_type >= JOB_CREATE && m_type < s_types.length)
    {
      /* we're good */
      buf.append(s_types[m_type]);
    }
    else
    {
      buf.append("undefined");
    }

    // Events without a job, such as heartbeats, leave out the job id entirely.
    if (m_jobHandle != null)
    {
        buf.append(", jobid=");
        buf.append(m_jobHandle);
    }
    return buf.toString();
  }
}
