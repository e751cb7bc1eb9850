/*
 * Each test starts a scheduler with TestSupport.start on a temp folder and its own settings array,
 * then stops it with the same array. The tests check four things. Jobs, pause state, audit records
 * and blackout windows survive a stop and a start on the same folder. A partition setting keeps
 * stored jobs apart. HEAVY statistics count a failed run. The console and a file log handler both
 * receive the scheduler's start and stop messages.
 */
package oracle.ias.scheduler;

import static oracle.ias.scheduler.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import oracle.ias.scheduler.core.JobHandleImpl;
import oracle.ias.scheduler.core.jobstore.JobStoreHandle;
import oracle.ias.scheduler.core.jobstore.JobStoreProvider;
import oracle.ias.scheduler.core.jobstore.genericjms.JMSJobStoreProviderImpl;
import oracle.ias.scheduler.core.mbean.JobMBean;
import oracle.ias.scheduler.core.mbean.SchedulerMBean;

import org.junit.jupiter.api.Test;

/**
 * Starts that each need settings or a data folder of their own.
 */
public class RestartTest
{
  @Test
  void aRestartKeepsJobsRecordsAndWindowsClosesUnfinishedRunsAndRearmsTimers() throws Exception
  {
    File dir = tempDir();
    String[] settings = {};
    // The same settings array goes to start and later to stop, so each stop matches the scheduler
    // it ends.
    Scheduler s = start(dir, settings);
    JobHandle ran = s.add("ran", Hello.class.getName(), new Trigger("x"), none());
    s.notify(s.getJobs("ran"), new Notification("x"));
    assertTrue(await(() -> statuses(s, ran).size() == 2));
    JobHandle paused = s.add("paused", Hello.class.getName(), new Trigger("x"), none());
    s.pause(paused);
    s.addBlackoutWindow("kept", at(3600000), 5);
    JobStoreProvider store = new JMSJobStoreProviderImpl();
    store.setPartitionID("default");
    JobStoreHandle jsh = store.open(1);
    // Writes a begin record with no matching end straight into the job store, outside the
    // scheduler. The store is opened on partition "default", which the restart must read with
    // empty settings, or the check for a closed record below could not pass.
    store.putAuditRecord(jsh, ((JobHandleImpl) ran).getJobID(), new AuditRecord("unfinished", 0, 0, null));
    store.close(jsh);
    // Due 2.5 s after being added, which falls after the stop. It can only run once the second
    // scheduler rearms its timer.
    JobHandle later = s.add("later", Hello.class.getName(), at(2500), none());
    stop(settings);
    // After the stop, calls through a handle from the stopped scheduler fail with RemoteException.
    assertThrows(RemoteException.class, () -> s.remove(paused));

    Scheduler s2 = start(dir, settings);
    try
    {
      // Three jobs remain after the restart: ran, paused and later.
      assertEquals(3, s2.getJobs().size());
      assertEquals(1, s2.getState(paused));
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      assertTrue(mbs.isRegistered(JobMBean.generateMBeanName(mbs.getDefaultDomain(), paused)));
      // The restarted scheduler republishes the paused count. await is used because the statistic
      // may lag behind the start.
      assertTrue(await(() -> ((CountStatistic) ((Stats) mbs.getAttribute(SchedulerMBean.generateMBeanName(
          mbs.getDefaultDomain()), "stats")).getStatistic("Paused_Jobs")).getCount() == 1));
      assertTrue(s2.getBlackoutWindowNames().contains("kept"));
      int closed = 0;
      for (Iterator i = s2.getAuditRecords(ran).iterator(); i.hasNext();)
      {
        AuditRecord r = (AuditRecord) i.next();
        // The restart gives the injected unfinished record an execution status of 6. Exactly one
        // such record is expected.
        closed += r.getCorrelationID().equals("unfinished") && r.getExecutionStatus() == 6 ? 1 : 0;
      }
      assertEquals(1, closed);
      assertTrue(await(() -> statuses(s2, later).size() == 2));
      // The rearmed job writes a begin and an end record, in that order.
      assertEquals(Arrays.asList(0, 1), statuses(s2, later));
    }
    finally
    {
      stop(settings);
    }
  }

  @Test
  void partitionsKeepTheirJobsApart() throws Exception
  {
    File dir = tempDir();
    // Both partitions use the same folder, so only the partition setting can separate their jobs.
    String[] a = {"jobstore.partition", "A"};
    start(dir, a).add("inA", Hello.class.getName(), new Trigger("x"), none());
    stop(a);
    String[] b = {"jobstore.partition", "B"};
    Collection inB = start(dir, b).getJobs();
    stop(b);
    assertTrue(inB.isEmpty());
    // Reopening partition A still finds its job, so starting partition B on the folder did not
    // drop it.
    assertEquals(1, start(dir, a).getJobs("inA").size());
    stop(a);
  }

  @Test
  void heavyStatisticsCountEachExecutionStatus() throws Exception
  {
    // The eventListeners value is a comma-separated list of class names. HEAVY severity is what
    // lets per-status counts such as Failed_Executions appear.
    String[] settings = {"dms.severity", "HEAVY", "rootName", "heavy",
        "eventListeners", "oracle.ias.scheduler.core.dms.DMSEventListener, oracle.ias.scheduler.core.mbean.MBeanPublisher"};
    Scheduler s = start(tempDir(), settings);
    try
    {
      JobHandle h = s.add("heavy", Failing.class.getName(), new Trigger("x"), none());
      s.notify(s.getJobs("heavy"), new Notification("x"));
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      assertTrue(await(() -> {
        Stats stats = (Stats) mbs.getAttribute(JobMBean.generateMBeanName(mbs.getDefaultDomain(), h), "stats");
        // The job MBean's stats must count the single failed run exactly once.
        return ((CountStatistic) stats.getStatistic("Failed_Executions")).getCount() == 1;
      }));
    }
    finally
    {
      stop(settings);
    }
  }

  @Test
  void consoleAndFileHandlersWriteTheSchedulerLog() throws Exception
  {
    // Keeps the real System.err so the finally block can restore it even if start or stop throws.
    PrintStream err = System.err;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setErr(new PrintStream(console, true));
    String[] settings = {};
    try
    {
      start(tempDir(), settings);
      stop(settings);
    }
    finally
    {
      System.setErr(err);
    }
    // With empty settings, the start message reaches System.err.
    assertTrue(console.toString().contains("Scheduler started with job store"));

    // The log file sits in its own temp folder, apart from the scheduler's data folder.
    File log = new File(tempDir(), "scheduler.log");
    String[] file = {"logging.handlerInitializer", "oracle.ias.scheduler.core.logging.FileHandlerInitializer",
        "logging.FileHandlerInitializer.filename", log.getPath()};
    start(tempDir(), file);
    stop(file);
    // The file handler receives the stop message. This assumes it has flushed by the time stop
    // returns.
    assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Scheduler stopped"));
  }
}
