/*
 * Exercises JMSJobStoreProviderImpl against the broker that TestSupport.start brings up once for
 * the class, on a fresh temporary folder, and stops after all tests. Each test gives its store its
 * own partition ID, so jobs from one test do not appear in another. Writes go through handles from
 * open(1) and reads through handles from open(). The tests show that only writes made through
 * open(1) are kept.
 */
package oracle.ias.scheduler.core.jobstore.genericjms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import oracle.ias.scheduler.AuditRecord;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.TestSupport;
import oracle.ias.scheduler.Trigger;
import oracle.ias.scheduler.core.CompiledTrigger;
import oracle.ias.scheduler.core.jobstore.AuditRecordInfo;
import oracle.ias.scheduler.core.jobstore.JobID;
import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreHandle;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JMS job store on the launcher's broker, in partitions of its own.
 */
public class JMSStoreTest
{
  /**
   * Empty, so no scheduler system properties are set before the start or cleared after the stop.
   */
  static final String[] SETTINGS = {};

  @BeforeAll
  static void start() throws Exception
  {
    TestSupport.start(TestSupport.tempDir(), SETTINGS);
  }

  @AfterAll
  static void stop()
  {
    TestSupport.stop(SETTINGS);
  }

  static JMSJobStoreProviderImpl store(String partition)
  {
    JMSJobStoreProviderImpl store = new JMSJobStoreProviderImpl();
    store.setPartitionID(partition);
    return store;
  }

  static JobID put(JMSJobStoreProviderImpl store, String desc) throws Exception
  {
    JobInfo info = new JobInfo(desc, TestSupport.Hello.class.getName(), TestSupport.Hello.class,
        null, new Trigger("x"), new Properties(), Level.INFO, 0, 0, 0);
    // The handle is closed in the finally, even when putJob throws.
    JobStoreHandle jsh = store.open(1);
    try
    {
      return store.putJob(jsh, info, new CompiledTrigger("x"));
    }
    finally
    {
      store.close(jsh);
    }
  }

  @Test
  void anUpdateIsKeptOnlyWhenTheHandleCommits() throws Exception
  {
    JMSJobStoreProviderImpl store = store("update");
    JobID jid = put(store, "job");
    JobStoreHandle jsh = store.open(1);
    // A newly stored job reads as state 0. It is then moved to 1 through a handle from open(1).
    assertEquals(0, store.getJobStateForUpdate(jsh, jid));
    store.updateJobState(jsh, jid, 1);
    store.close(jsh);
    // This change to 2 goes through a handle from open(). The asserts below require it to be lost:
    // the job still reads 1, one job is in state 1, and none named "job" is in state 2.
    jsh = store.open();
    store.getJobStateForUpdate(jsh, jid);
    store.updateJobState(jsh, jid, 2);
    store.close(jsh);
    jsh = store.open();
    assertEquals(1, store.getJob(jsh, jid).getState());
    assertEquals(1, store.getJobs(jsh, 1).size());
    assertEquals(0, store.getJobs(jsh, "job", 2).size());
    store.close(jsh);
  }

  @Test
  void removingAJobPurgesItAndItsAuditRecords() throws Exception
  {
    JMSJobStoreProviderImpl store = store("purge");
    JobID jid = put(store, "job");
    JobStoreHandle jsh = store.open(1);
    // An audit record is stored first, so the check below can show that removing the job removes
    // the record as well.
    store.putAuditRecord(jsh, jid, new AuditRecord("c", 0, 0, null));
    store.close(jsh);
    jsh = store.open(1);
    store.removeJob(jsh, jid);
    store.close(jsh);
    JobStoreHandle check = store.open();
    assertThrows(JobNotFoundException.class, () -> store.getJob(check, jid));
    assertTrue(store.getJobs(check).isEmpty());
    store.close(check);
    final ArrayList records = new ArrayList();
    // Every audit record the store visits has its job ID collected; the removed job's ID must not
    // be among them.
    store.auditRecordInfosAccept(new JobStoreVisitor[] {new JobStoreVisitor() {
      public void visit(Object o)
      {
        records.add(((AuditRecordInfo) o).getJobID());
      }
    }});
    assertFalse(records.contains(jid));
  }

  @Test
  void aPartitionSeesOnlyItsOwnJobs() throws Exception
  {
    JMSJobStoreProviderImpl one = store("one");
    JMSJobStoreProviderImpl two = store("two");
    JobID jid = put(one, "job");
    // The handle from partition two is also passed to one.getJobs below. The job stays invisible
    // to two, whether looked up as a whole or by its description, yet one still finds it.
    JobStoreHandle jsh = two.open();
    assertTrue(two.getJobs(jsh).isEmpty());
    assertTrue(two.getJobs(jsh, "job").isEmpty());
    assertTrue(one.getJobs(jsh).contains(jid));
    two.close(jsh);
  }
}
