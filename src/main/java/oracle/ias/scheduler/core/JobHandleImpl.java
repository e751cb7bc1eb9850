package oracle.ias.scheduler.core;

import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.core.jobstore.JobID;

/**
 * The JobHandle given out by the scheduler: it wraps the job store's JobID.
 */
public class JobHandleImpl implements JobHandle
{
  private JobID m_jid;

  public JobHandleImpl(JobID jid)
  {
    m_jid = jid;
  }

  public JobID getJobID()
  {
    return m_jid;
  }

  public boolean equals(Object o)
  {
    // Equality rests only on the JobID, so a deserialized handle equals the original.
    return (o instanceof JobHandleImpl) && m_jid.equals(((JobHandleImpl) o).m_jid);
  }

  public int hashCode()
  {
    // Agrees with equals, since both come from the JobID.
    return m_jid.hashCode();
  }

  public String toString()
  {
    return m_jid.toString();
  }
}
