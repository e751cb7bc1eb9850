package oracle.ias.scheduler.core;

import oracle.ias.scheduler.Executable;
import oracle.ias.scheduler.core.jobstore.AuditRecordID;
import oracle.ias.scheduler.core.jobstore.JobID;

/**
 * One running execution of a job: the instance executing and the audit
 * record its start was written to.
 */
public class ExecutionInstance
{
  private JobID m_jid;
  /**
   * Tells apart several running executions of one job; removal matches on it together with the
   * JobID.
   */
  private AuditRecordID m_eid;
  /**
   * The instance that a cancel request is sent to.
   */
  private Executable m_executable;

  public ExecutionInstance(JobID jid, AuditRecordID eid, Executable executable)
  {
    m_jid = jid;
    m_eid = eid;
    m_executable = executable;
  }

  public JobID getJobID()
  {
    return m_jid;
  }

  public AuditRecordID getAuditRecordID()
  {
    return m_eid;
  }

  public Executable getExecutable()
  {
    return m_executable;
  }
}
