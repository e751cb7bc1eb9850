package oracle.ias.scheduler.core;

import java.io.Serializable;

import oracle.ias.scheduler.core.jobstore.JobID;

/**
 * A notification on its way to one job. External notifications come from
 * Scheduler.notify; the scheduler's own (timeout, replay, retry) are not
 * external.
 */
public class DirectedNotification implements Serializable
{
  private JobID m_jid;
  private String m_notification;
  private boolean m_external;

  public DirectedNotification(JobID jid, String notification, boolean external)
  {
    m_jid = jid;
    m_notification = notification;
    // False for the scheduler's own timeout, replay and retry notifications, so they are told
    // apart from those sent through Scheduler.notify.
    m_external = external;
  }

  /**
   * An external notification.
   */
  public DirectedNotification(JobID jid, String notification)
  {
    // Defaults to external; internal senders must pass false explicitly.
    this(jid, notification, true);
  }

  public JobID getJobID()
  {
    return m_jid;
  }

  public String getNotification()
  {
    return m_notification;
  }

  public boolean isExternal()
  {
    return m_external;
  }
}
