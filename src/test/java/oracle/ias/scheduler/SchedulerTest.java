/*
 * One scheduler serves every test. It is started once before all of them with four event listeners
 * and rootName "jobs". Each test adds jobs under its own description, then uses await to wait for
 * audit statuses, job states, events kept by TestSupport's Recorder, or MBean statistics.
 * System.out is teed into a buffer, so the debug listener's printed lines can be checked while
 * still reaching the real console. Jobs and events pile up across tests, so some checks accept any
 * matching event or use >= instead of exact totals.
 */
package oracle.ias.scheduler;

import static oracle.ias.scheduler.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import oracle.ias.scheduler.core.jobstore.genericjms.JMSJobStoreProviderImpl;
import oracle.ias.scheduler.core.mbean.JobMBean;
import oracle.ias.scheduler.core.mbean.SchedulerMBean;
import oracle.ias.scheduler.event.Event;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One scheduler, started through the launcher, and a test for each of its jobs.
 */
public class SchedulerTest
{
  /**
   * Recorder is written with "$" because it is a nested class and is named here by its binary
   * class name.
   */
  static final String[] SETTINGS = {
    "eventListeners", "oracle.ias.scheduler.core.dms.DMSEventListener,"
        + " oracle.ias.scheduler.core.mbean.MBeanPublisher,"
        + " oracle.ias.scheduler.event.DebugEventListener,"
        + " oracle.ias.scheduler.TestSupport$Recorder",
    "rootName", "jobs"};

  static Scheduler s;
  /**
   * The real System.out, kept both for the tee's echo and for restoring in stop().
   */
  static PrintStream s_out = System.out;
  static ByteArrayOutputStream s_printed = new ByteArrayOutputStream();
  static MBeanServer s_mbs;

  @BeforeAll
  static void start() throws Exception
  {
    // Only println(String) is overridden, so only those calls are echoed to the real console.
    // Other print calls land in the buffer alone.
    System.setOut(new PrintStream(s_printed, true) {
      public void println(String x)
      {
        super.println(x);
        s_out.println(x);
      }
    });
    // Written as TestSupport.start because this class's own start() hides the statically imported
    // method of the same name.
    s = TestSupport.start(tempDir(), SETTINGS);
    s_mbs = ManagementFactory.getPlatformMBeanServer();
  }

  @AfterAll
  static void stop()
  {
    TestSupport.stop(SETTINGS);
    System.setOut(s_out);
  }

  @Test
  void oneShotJobRunsAndCompletes() throws Exception
  {
    // at(300) fires shortly after the add, so getState read right after add sees the state from
    // before any run.
    JobHandle h = s.add("oneShot", Hello.class.getName(), at(300), none());
    assertEquals(0, s.getState(h));
    assertTrue(await(() -> statuses(s, h).size() == 2));
    assertEquals(Arrays.asList(0, 1), statuses(s, h));
    assertEquals(2, s.getState(h));
  }

  @Test
  void intervalJobRunsUntilItsEndDateThenCompletes() throws Exception
  {
    // Interval 1000 ms, first expiration in 1 s, end date in 3.5 s. Runs fall at 1, 2 and 3 s. By
    // DateTime's count, (3500 - 1000) / 1000 + 1 = 3, so the run at 4 s would come after the end
    // date.
    IntervalSchedule schedule = new IntervalSchedule(1000, in(3500));
    schedule.setExpiration(in(1000));
    JobHandle h = s.add("interval", Hello.class.getName(), schedule, none());
    assertTrue(await(() -> s.getState(h) == 2 && count(statuses(s, h), 1) == 3));
    // Waits one more interval to show that no fourth run happens after completion.
    Thread.sleep(1000);
    assertEquals(3, count(statuses(s, h), 1));
  }

  @Test
  void notifyFiresTriggersOfAllJobsOrOfTheChosenOnes() throws Exception
  {
    // The condition parses as AND(a, OR(b, c)). The broadcast of "a" alone does not satisfy it.
    JobHandle both = s.add("trigBoth", Hello.class.getName(), new Trigger("a && (b | c)"), none());
    JobHandle a = s.add("trigA", Hello.class.getName(), new Trigger("a"), none());
    s.notify(new Notification("a"));
    assertTrue(await(() -> count(statuses(s, a), 1) == 1));
    // Only "c" is sent, and only to trigBoth. It still runs, because the earlier "a" still counts
    // for its trigger.
    s.notify(s.getJobs("trigBoth"), new Notification("c"));
    assertTrue(await(() -> count(statuses(s, both), 1) == 1));
    // Gives time to show that a notification sent to chosen jobs does not reach trigA.
    Thread.sleep(300);
    assertEquals(1, count(statuses(s, a), 1));
  }

  @Test
  void addRefusesBadJobs() throws Exception
  {
    String hello = Hello.class.getName();
    // The eight-argument add takes description, class, schedule, trigger, then level and two ints.
    // This call gives neither a schedule nor a trigger.
    assertThrows(IllegalJobException.class,
        () -> s.add("none", hello, null, null, none(), Level.INFO, 0, 0));
    // A nonzero last int (the threshold) is refused for a job that has only a trigger.
    assertThrows(ThresholdNotAllowedException.class,
        () -> s.add("thr", hello, null, new Trigger("x"), none(), Level.INFO, 0, 10));
    assertThrows(IllegalLogLevelException.class,
        () -> s.add("lvl", hello, null, new Trigger("x"), none(), new Level("ODD", 850) {}, 0, 0));
    assertThrows(IllegalJobException.class, () -> s.add("nul", null, new Trigger("x"), none()));
    // The ActiveMQ Artemis broker's connection count is read before an add that fails on an
    // unknown class. This shows the failed add gives its connections back. The check uses <=
    // because other connections may close meanwhile.
    ObjectName broker = new ObjectName("org.apache.activemq.artemis:broker=\"localhost\"");
    int connections = ((Integer) s_mbs.getAttribute(broker, "ConnectionCount")).intValue();
    assertThrows(ClassNotFoundException.class, () -> s.add("cls", "no.Such", new Trigger("x"), none()));
    assertTrue(await(() -> ((Integer) s_mbs.getAttribute(broker, "ConnectionCount")).intValue() <= connections));
    assertThrows(IllegalConditionException.class, () -> s.add("cond", hello, new Trigger("x &"), none()));
    // Refused adds leave no job behind.
    assertTrue(s.getJobs("none").isEmpty() && s.getJobs("cond").isEmpty());
  }

  @Test
  void getJobAndGetJobsFindJobsByDescriptionAndState() throws Exception
  {
    JobHandle h = s.add("listed", Hello.class.getName(), new Trigger("x"), none());
    Job job = s.getJob(h);
    assertEquals("listed", job.getDescription());
    assertEquals(Hello.class.getName(), job.getClassName());
    assertEquals("x", job.getTrigger().getCondition());
    assertEquals(Scheduler.DEFAULT_JOB_LOG_LEVEL, job.getLogLevel());
    assertTrue(s.getJobs().contains(h));
    assertEquals(Collections.singletonList(h), s.getJobs("listed"));
    assertTrue(s.getJobs(0).contains(h));
    assertFalse(s.getJobs(1).contains(h));
    assertEquals(Collections.singletonList(h), s.getJobs("listed", 0));
    assertTrue(s.getJobs("listed", 2).isEmpty());
    // The out-of-range states 3 and -1 throw the scheduler's own IllegalStateException, fully
    // qualified to keep it apart from java.lang's.
    assertThrows(oracle.ias.scheduler.IllegalStateException.class, () -> s.getJobs(3));
    assertThrows(oracle.ias.scheduler.IllegalStateException.class, () -> s.getJobs("listed", -1));
  }

  @Test
  void removeDropsTheJobItsTimerAndItsMBean() throws Exception
  {
    // Counts MBean servers before the job is removed, to show remove creates none.
    int servers = MBeanServerFactory.findMBeanServer(null).size();
    JobHandle h = s.add("removed", Hello.class.getName(), at(700), none());
    ObjectName name = JobMBean.generateMBeanName(s_mbs.getDefaultDomain(), h);
    assertTrue(await(() -> s_mbs.isRegistered(name)));
    s.remove(h);
    assertThrows(JobNotFoundException.class, () -> s.getJob(h));
    assertThrows(JobNotFoundException.class, () -> s.remove(h));
    assertTrue(await(() -> !s_mbs.isRegistered(name)));
    // Waits past the job's at(700) expiration. No NOTIFICATION_BEGIN event then shows that remove
    // cancelled its timer.
    Thread.sleep(1000);
    assertFalse(seen(h, Event.NOTIFICATION_BEGIN));
    assertEquals(servers, MBeanServerFactory.findMBeanServer(null).size());
  }

  @Test
  void pauseAndResumeKeepTheStateAndOneRunPerExpiration() throws Exception
  {
    // Interval 1000 ms, first run in 0.5 s, end in 3.2 s. (3200 - 500) / 1000 + 1 = 3 runs.
    // Pausing after the first run and resuming at once must neither skip nor repeat the other two.
    IntervalSchedule schedule = new IntervalSchedule(1000, in(3200));
    schedule.setExpiration(in(500));
    JobHandle h = s.add("paused", Hello.class.getName(), schedule, none());
    assertTrue(await(() -> count(statuses(s, h), 1) == 1));
    s.pause(h);
    assertEquals(1, s.getState(h));
    assertThrows(oracle.ias.scheduler.IllegalStateException.class, () -> s.pause(h));
    s.resume(h, false);
    assertEquals(0, s.getState(h));
    assertThrows(oracle.ias.scheduler.IllegalStateException.class, () -> s.resume(h, false));
    assertTrue(await(() -> s.getState(h) == 2 && count(statuses(s, h), 1) == 3));
    Thread.sleep(500);
    assertEquals(3, count(statuses(s, h), 1));
  }

  @Test
  void resumeReplaysATriggerThatFiredWhilePaused() throws Exception
  {
    JobHandle h = s.add("replayed", Hello.class.getName(), new Trigger("ping"), none());
    s.pause(h);
    s.notify(Collections.singletonList(h), new Notification("ping"));
    // Long enough for a run to have started had the paused job not held the notification back.
    Thread.sleep(500);
    assertTrue(statuses(s, h).isEmpty());
    // Passing true makes resume replay the trigger that fired during the pause.
    s.resume(h, true);
    assertTrue(await(() -> count(statuses(s, h), 1) == 1));
    AuditRecord record = (AuditRecord) s.getAuditRecords(h).iterator().next();
    assertEquals(1, record.getExecutionType());
  }

  @Test
  void cancelEndsTheRunningExecutionsOfACancellableJob() throws Exception
  {
    JobHandle h = s.add("blocking", Blocking.class.getName(), new Trigger("go"), none());
    s.notify(Collections.singletonList(h), new Notification("go"));
    // Waits until the blocking execution is underway, so cancel has a running execution to end.
    assertTrue(await(() -> Blocking.s_running));
    s.cancel(h);
    assertTrue(await(() -> statuses(s, h).equals(Arrays.asList(0, 3))));
    JobHandle plain = s.add("notCancellable", Hello.class.getName(), new Trigger("go"), none());
    assertThrows(JobNotCancellableException.class, () -> s.cancel(plain));
  }

  @Test
  void aRunningJobHoldsUpNoOtherJob() throws Exception
  {
    JobHandle busy = s.add("busy", Blocking.class.getName(), new Trigger("go"), none());
    s.notify(Collections.singletonList(busy), new Notification("go"));
    assertTrue(await(() -> Blocking.s_running));
    try
    {
      IntervalSchedule schedule = new IntervalSchedule(500, in(1500));
      schedule.setExpiration(in(300));
      JobHandle interval = s.add("besideBusy", Hello.class.getName(), schedule, none());
      JobHandle triggered = s.add("triggeredBesideBusy", Hello.class.getName(), new Trigger("y"), none());
      s.notify(Collections.singletonList(triggered), new Notification("y"));
      // The interval job runs three times: (1500 - 300) / 500 + 1 = 3. Both jobs must finish while
      // Blocking is still running.
      assertTrue(await(() -> count(statuses(s, interval), 1) == 3 && count(statuses(s, triggered), 1) == 1));
      assertTrue(Blocking.s_running);
    }
    finally
    {
      // Cancelled in a finally block so the blocking job never keeps running into later tests.
      s.cancel(busy);
      assertTrue(await(() -> !Blocking.s_running));
    }
  }

  @Test
  void logLevelIsKeptAndChecked() throws Exception
  {
    JobHandle h = s.add("levels", Hello.class.getName(), new Trigger("x"), none());
    assertEquals(Level.INFO, s.getLogLevel(h));
    s.setLogLevel(h, Level.FINE);
    assertEquals(Level.FINE, s.getLogLevel(h));
    // A null level is refused, and the previous level is kept.
    assertThrows(IllegalLogLevelException.class, () -> s.setLogLevel(h, null));
    assertEquals(Level.FINE, s.getLogLevel(h));
  }

  @Test
  void auditRecordsPairAndCanBeRemoved() throws Exception
  {
    JobHandle h = s.add("audited", Hello.class.getName(), new Trigger("x"), none());
    s.notify(Collections.singletonList(h), new Notification("x"));
    assertTrue(await(() -> statuses(s, h).size() == 2));
    Iterator i = s.getAuditRecords(h).iterator();
    // A run's begin and end records share one correlation ID.
    assertEquals(((AuditRecord) i.next()).getCorrelationID(), ((AuditRecord) i.next()).getCorrelationID());
    s.removeAuditRecords(h);
    assertTrue(s.getAuditRecords(h).isEmpty());
  }

  @Test
  void aFailedExecutionIsRetriedOnce() throws Exception
  {
    StringBuffer logged = new StringBuffer();
    // Collects log messages with their parameters filled in. It does not capture the attached
    // throwable.
    Handler capture = new Handler() {
      public void publish(LogRecord record)
      {
        logged.append(new SimpleFormatter().formatMessage(record));
      }
      public void flush() {}
      public void close() {}
    };
    Logger.getLogger("oracle.ias.scheduler.logger").addHandler(capture);
    // With 200 as the seventh argument the job gets one retry. The first try and the retry each
    // add a begin and an end record, four in all.
    JobHandle h = s.add("failing", Failing.class.getName(), null, new Trigger("x"), none(), Level.INFO, 200, 0);
    s.notify(Collections.singletonList(h), new Notification("x"));
    assertTrue(await(() -> statuses(s, h).size() == 4));
    Logger.getLogger("oracle.ias.scheduler.logger").removeHandler(capture);
    // The logged message text includes a stack frame from Failing's execute method.
    assertTrue(logged.toString().contains(Failing.class.getName() + ".execute("), logged.toString());
    // Waits past another possible retry to show there is no third attempt.
    Thread.sleep(600);
    assertEquals(Arrays.asList(0, 2, 0, 2), statuses(s, h));
    int retries = 0;
    for (Iterator i = s.getAuditRecords(h).iterator(); i.hasNext();)
    {
      retries += ((AuditRecord) i.next()).getExecutionType() == 2 ? 1 : 0;
    }
    // Both records of the retried run carry execution type 2.
    assertEquals(2, retries);

    JobHandle crashed = s.add("crashing", Crashing.class.getName(), new Trigger("x"), none());
    s.notify(Collections.singletonList(crashed), new Notification("x"));
    // This job is added with the four-argument add and so gets no retry: only one begin and one
    // end record.
    assertTrue(await(() -> statuses(s, crashed).equals(Arrays.asList(0, 2))));
  }

  @Test
  void aRunLaterThanItsThresholdIsSkipped() throws Exception
  {
    // Expiration 5 s in the past against a 1000 ms threshold makes the run too late. It leaves a
    // single record with status 5. The on-time job, due in 200 ms, runs normally.
    JobHandle late = s.add("late", Hello.class.getName(), at(-5000), null, none(), Level.INFO, 0, 1000);
    JobHandle onTime = s.add("onTime", Hello.class.getName(), at(200), null, none(), Level.INFO, 0, 1000);
    // The supplier builds the failure message from both status lists. statuses throws checked
    // exceptions, which a Supplier cannot, hence the try/catch.
    assertTrue(await(() -> statuses(s, late).size() == 1 && statuses(s, onTime).size() == 2),
        () -> {try {return statuses(s, late) + " " + statuses(s, onTime);} catch (Exception e) {return e.toString();}});
    assertEquals(Collections.singletonList(5), statuses(s, late));
    assertEquals(Arrays.asList(0, 1), statuses(s, onTime));
  }

  @Test
  void blackoutWindowsSkipRunsInsideThem() throws Exception
  {
    // The window starts a minute ago and, as the checks below show, still covers now.
    s.addBlackoutWindow("w", at(-60000), 5);
    try
    {
      assertTrue(s.getBlackoutWindowNames().contains("w"));
      // A job whose first expiration falls inside the window is refused when added.
      assertThrows(InitExpirationBlackoutException.class,
          () -> s.add("blacked", Hello.class.getName(), at(1000), none()));
      assertThrows(DuplicateWindowException.class, () -> s.addBlackoutWindow("w", at(0), 5));
      assertThrows(InvalidWindowException.class, () -> s.updateBlackoutWindowDuration("w", 0));
      assertThrows(WindowNotFoundException.class, () -> s.updateBlackoutWindowSchedule("x", at(0)));
      JobHandle h = s.add("inWindow", Hello.class.getName(), new Trigger("x"), none());
      s.notify(Collections.singletonList(h), new Notification("x"));
      // A run triggered inside the window leaves only a status-4 record.
      assertTrue(await(() -> statuses(s, h).equals(Collections.singletonList(4))));
      // Moves the window an hour ahead so the next notification runs normally.
      s.updateBlackoutWindowSchedule("w", at(3600000));
      s.updateBlackoutWindowDuration("w", 10);
      s.notify(Collections.singletonList(h), new Notification("x"));
      assertTrue(await(() -> count(statuses(s, h), 1) == 1));
    }
    finally
    {
      // Removed in a finally block so no later test runs inside the window.
      s.removeBlackoutWindow("w");
    }
    assertTrue(s.getBlackoutWindowNames().isEmpty());
    assertThrows(WindowNotFoundException.class, () -> s.removeBlackoutWindow("w"));
    // A null handle makes seen match events of that type for any job or for the scheduler as a
    // whole.
    assertTrue(await(() -> seen(null, 15) && seen(null, 16) && seen(null, 17) && seen(null, 18)));
  }

  @Test
  void listenersHearTheStartTheHeartbeatAndJobEvents() throws Exception
  {
    JobHandle h = s.add("heard", Hello.class.getName(), new Trigger("x"), none());
    s.notify(Collections.singletonList(h), new Notification("x"));
    assertTrue(await(() -> seen(h, Event.JOB_EXECUTE_END)
        && seen(null, Event.SCHEDULER_START) && seen(null, Event.HEART_BEAT)
        && seen(h, Event.JOB_CREATE) && seen(h, Event.NOTIFICATION_BEGIN)
        && seen(h, Event.TRIGGER_EVALUATED) && seen(h, Event.JOB_EXECUTE_BEGIN)));
    // DebugEventListener's output reaches the buffer through the System.out tee set up in start().
    String printed = s_printed.toString();
    assertTrue(printed.contains("DEBUG: recv'd event, type=heart beat"));
    assertTrue(printed.contains("DEBUG: recv'd event, type=job create, jobid=" + h));
  }

  @Test
  void schedulerAndJobMBeansManageTheScheduler() throws Exception
  {
    ObjectName scheduler = SchedulerMBean.generateMBeanName(s_mbs.getDefaultDomain());
    JobHandle h = s.add("managed", Hello.class.getName(), new Trigger("x"), none());
    ObjectName job = JobMBean.generateMBeanName(s_mbs.getDefaultDomain(), h);
    assertTrue(await(() -> s_mbs.isRegistered(scheduler) && s_mbs.isRegistered(job)));
    assertEquals(JMSJobStoreProviderImpl.class.getName(), s_mbs.getAttribute(scheduler, "JobstoreProvider"));
    assertTrue(((Collection) s_mbs.getAttribute(scheduler, "Jobs")).contains(h));

    // The JMX addBlackoutWindow takes the start as a String, formatted here in the default
    // locale's FULL date and time style.
    String when = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(in(3600000).getTime());
    // Parameter types for invoke, in the same order as the arguments.
    String[] sig = {"java.lang.String", "java.lang.String", "long"};
    s_mbs.invoke(scheduler, "addBlackoutWindow", new Object[] {"jmx", when, 5L}, sig);
    assertTrue(((Collection) s_mbs.invoke(scheduler, "listBlackoutWindows", null, null)).contains("jmx"));
    s_mbs.invoke(scheduler, "removeBlackoutWindow", new Object[] {"jmx"}, new String[] {"java.lang.String"});
    assertTrue(s.getBlackoutWindowNames().isEmpty());

    assertEquals("managed", s_mbs.getAttribute(job, "JobDescription"));
    assertEquals("ACTIVE", s_mbs.getAttribute(job, "State"));
    // The level is set by a lower-case name, and "finer" is read back as Level.FINER.
    s_mbs.setAttribute(job, new Attribute("Loglevel", "finer"));
    assertEquals(Level.FINER, s.getLogLevel(h));
    s_mbs.invoke(job, "pause", null, null);
    assertEquals(1, s.getState(h));
    s_mbs.invoke(job, "resume", new Object[] {Boolean.FALSE}, new String[] {"boolean"});
    assertEquals(0, s.getState(h));
    // Hello cannot be cancelled, and the JMX call surfaces that as an exception.
    assertThrows(Exception.class, () -> s_mbs.invoke(job, "cancel", null, null));
    assertNotNull(s_mbs.getAttribute(job, "stats"));
  }

  @Test
  void dmsStatisticsCountNotificationsAndJobStates() throws Exception
  {
    ObjectName scheduler = SchedulerMBean.generateMBeanName(s_mbs.getDefaultDomain());
    JobHandle ran = s.add("counted", Hello.class.getName(), at(100), none());
    JobHandle paused = s.add("countedPaused", Hello.class.getName(), new Trigger("x"), none());
    s.pause(paused);
    s.add("countedActive", Hello.class.getName(), new Trigger("x"), none());
    assertTrue(await(() -> count(statuses(s, ran), 1) == 1));
    // Uses >= because jobs from other tests on the shared scheduler are counted too.
    assertTrue(await(() -> stat(scheduler, "Completed_Jobs") >= 1 && stat(scheduler, "Paused_Jobs") >= 1
        && stat(scheduler, "Notifications") >= 1 && stat(scheduler, "Active_Jobs") >= 1));
    ObjectName job = JobMBean.generateMBeanName(s_mbs.getDefaultDomain(), ran);
    // Per-job statistics are kept apart from the shared scheduler totals, so this one can be
    // exact.
    assertTrue(await(() -> stat(job, "Notifications") == 1));
  }

  static long stat(ObjectName name, String statistic) throws Exception
  {
    Stats stats = (Stats) s_mbs.getAttribute(name, "stats");
    return ((CountStatistic) stats.getStatistic(statistic)).getCount();
  }

  /**
   * Locks the recorded list while scanning it, since iterating a list that another thread changes
   * can throw.
   */
  static boolean seen(JobHandle h, int type)
  {
    synchronized (Recorder.s_events)
    {
      for (Iterator i = Recorder.s_events.iterator(); i.hasNext();)
      {
        Event e = (Event) i.next();
        if (e.getType() == type && (h == null || h.equals(e.getJobHandle())))
        {
          return true;
        }
      }
    }
    return false;
  }
}
