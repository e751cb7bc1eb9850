package oracle.ias.scheduler.event;

import java.util.Date;

import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.core.DirectedNotification;

/**
 * The NotificationEvent is sent to listeners when a notification affecting a 
 * job is sent to the Scheduler.
 */
public final class NotificationEvent extends Event
{
  String m_nid;
  String m_triggerValue;
  Integer m_executionStatus;
  DirectedNotification m_dnot;
  Date m_expectedExecutionStartTime;
  Date m_actualExecutionStartTime;

  /**
   * Constructor.
   *
   * @param shandle The affected Scheduler instance.
   * @param jhandle The affected job handle.
   * @param dnot The directed notification.
   * @param nid The associated notification identifier.
   * @param kind The kind of notification.
   * @param triggerValue The value associated with the job trigger.
   * @param executionStatus The execution status associated with
   * a job completion notification.
   */
  public NotificationEvent (SchedulerHandle shandle, JobHandle jhandle, 
                            DirectedNotification dnot, String nid, int kind, 
                            String triggerValue, Integer executionStatus)
  {
    // The kind is passed straight in as the event type, so it should be one of the Event constants
    // for toString to name it.
    super(shandle, jhandle, kind);
    m_dnot = dnot;
    m_nid = nid;
    m_triggerValue = triggerValue;
    // The start times stay null under this constructor, and the trigger value and status stay null
    // under the other one.
    m_executionStatus = executionStatus;
  }

  /**
   * Constructor.
   *
   * @param shandle The affected Scheduler instance.
   * @param jhandle The affected job handle.
   * @param dnot The directed notification.
   * @param nid The associated notification identifier.
   * @param kind The kind of notification.
   * @param expectedExecutionStartTime The expected execution start time of the job.
   * @param actualExecutionStartTime The actual execution start time of the job.
   */
  public NotificationEvent (SchedulerHandle shandle, JobHandle jhandle,
                            DirectedNotification dnot, String nid, int kind,
                            Date expectedExecutionStartTime, Date actualExecutionStartTime)
  {
    super(shandle, jhandle, kind);
    m_dnot = dnot;
    m_nid = nid;
    m_expectedExecutionStartTime = expectedExecutionStartTime;
    m_actualExecutionStartTime = actualExecutionStartTime;
  }

  /**
   * Get expected start time, if applicable
   * 
   * @return The expected start time, or null
   */
  public Date getExpectedExecutionStartTime ()
  {
    return m_expectedExecutionStartTime;
  }
  
  /**
   * Get actual start time, if applicable
   * 
   * @return The actual start time, or null
   */
  public Date getActualExecutionStartTime ()
  {
    return m_actualExecutionStartTime;
  }
  
  /**
   * The notification value of this job.
   *
   * @return The notification value.
   */
  public String getNotificationName ()
  {
    // The notification name, the job id and isExternal all read through the directed notification,
    // so a null one makes each of them throw NullPointerException.
    return m_dnot.getNotification();
  }

  /**
   * Obtain the execution status of the job that generated this notification,
   * if it applies.
   * 
   * @return The execution status associated with this notification, or null 
   * if none was given. 
   */
  public Integer getExecutionStatus ()
  {
    return m_executionStatus;
  }

  /**
   * The trigger value of this notifiation.
   *
   * @return The trigger value.
   */
  public String getTriggerValue ()
  {
    return m_triggerValue;
  }
  /**
   * Returns the jobid associated with this notification.
   * @return The <code>jobId</code>.
   */
  public String getJobId ()
  {
    // The job id comes from the directed notification, not from the job handle held by the base
    // class.
    return m_dnot.getJobID().toString();
  }

  /**
   * Get the notification id assigned when the notification was taken;
   * this is for informational use only.
   * 
   * @return the notification id 
   * */
  public String getNotificationId()
  {
    return m_nid;
  }

  /** 
   * Returns true if this is an external notification, false otherwise.
   */
  public boolean isExternal()
  {
    return m_dnot.isExternal();
  }

}
