package oracle.ias.scheduler.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import oracle.ias.scheduler.Cancellable;
import oracle.ias.scheduler.core.jobstore.AuditRecordID;
import oracle.ias.scheduler.core.jobstore.JobID;

/**
 * The executions running now, so that they can be cancelled.
 */
public class JobExecutionTable
{
  /**
   * Static, so shared by every scheduler in the class loader; all access is synchronized on the
   * class.
   */
  private static ArrayList s_executions = new ArrayList();

  public static synchronized void addJobExecutionInstance(ExecutionInstance instance)
  {
    s_executions.add(instance);
  }

  /**
   * Remove the execution of the given job that started with the given
   * audit record.
   */
  public static synchronized void removeExecutionInstance(JobID jid, AuditRecordID eid)
  {
    Iterator i = s_executions.iterator();
    while (i.hasNext())
    {
      ExecutionInstance instance = (ExecutionInstance) i.next();
      // Objects.equals lets a null audit record ID match a null one; only the first match is
      // removed.
      if (instance.getJobID().equals(jid)
          && Objects.equals(eid, instance.getAuditRecordID()))
      {
        i.remove();
        break;
      }
    }
  }

  /**
   * Cancel every running execution of the given job.
   */
  public static synchronized void cancelJob(JobID jid)
  {
    Iterator i = s_executions.iterator();
    while (i.hasNext())
    {
      ExecutionInstance instance = (ExecutionInstance) i.next();
      // Executions whose class is not Cancellable are skipped without notice; cancel runs while
      // the class lock is held.
      if (instance.getJobID().equals(jid)
          && instance.getExecutable() instanceof Cancellable)
      {
        ((Cancellable) instance.getExecutable()).cancel();
      }
    }
  }
}
