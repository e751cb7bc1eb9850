package oracle.ias.scheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.EventListener;

import container.Launcher;

/**
 * Starts the scheduler through the launcher on a data folder of its own, with
 * settings given as system properties, and the job classes and listener the
 * tests use.
 */
public class TestSupport
{
  public static final String PREFIX = "oracle.ias.scheduler.";

  public static Launcher s_launcher;

  /**
   * Start the scheduler with the given settings (name, value, ...), names
   * without the oracle.ias.scheduler. prefix.
   */
  public static Scheduler start(File dataDir, String[] settings) throws Exception
  {
    // Launcher.start reads this to place the broker's journal, bindings, paging and large-message
    // folders, so it must be set before the launcher is made.
    System.setProperty("container.dataDir", dataDir.getPath());
    // Settings are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
    // last name, after the earlier pairs are already set.
    for (int i = 0; i < settings.length; i += 2)
    {
      // A system property of this name overrides the jndi.properties entry that the scheduler
      // reads through java:comp/env.
      System.setProperty(PREFIX + settings[i], settings[i + 1]);
    }
    // Only the last launcher is kept, so stop reaches just the most recent start.
    s_launcher = new Launcher();
    return s_launcher.start();
  }

  /**
   * Give the same settings as start. Only those names are cleared, and container.dataDir stays
   * set. Throws NullPointerException if start was never called.
   */
  public static void stop(String[] settings)
  {
    s_launcher.stop();
    for (int i = 0; i < settings.length; i += 2)
    {
      System.clearProperty(PREFIX + settings[i]);
    }
  }

  public static File tempDir() throws Exception
  {
    return Files.createTempDirectory("scheduler").toFile();
  }

  /**
   * The expiration is fixed from the clock now, so a small offset may already be past when the
   * schedule is used.
   */
  public static Schedule at(long millisFromNow) throws IllegalExpirationException
  {
    Schedule s = new Schedule();
    s.setExpiration(in(millisFromNow));
    return s;
  }

  public static Calendar in(long millisFromNow)
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis() + millisFromNow);
    return c;
  }

  /**
   * The execution statuses of a job's audit records, oldest first.
   */
  public static List statuses(Scheduler s, JobHandle h) throws Exception
  {
    // Copied so the sort leaves the scheduler's collection as it was.
    ArrayList records = new ArrayList(s.getAuditRecords(h));
    Collections.sort(records, new oracle.ias.scheduler.util.ExecuteRecordComparator(true));
    ArrayList result = new ArrayList();
    Iterator i = records.iterator();
    while (i.hasNext())
    {
      // Boxed so count can match statuses with Collections.frequency, which compares by equals.
      result.add(Integer.valueOf(((AuditRecord) i.next()).getExecutionStatus()));
    }
    return result;
  }

  public static int count(List statuses, int status)
  {
    return Collections.frequency(statuses, Integer.valueOf(status));
  }

  /**
   * Wait up to ten seconds for the condition; one that throws is not met yet.
   */
  public static boolean await(Callable condition) throws Exception
  {
    // Polls every 50 ms for up to 10 s and gives false rather than throwing on timeout. Any result
    // but Boolean.TRUE, null included, counts as not met.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end)
    {
      try
      {
        if (Boolean.TRUE.equals(condition.call()))
        {
          return true;
        }
      }
      catch (Exception e)
      {
        // not yet
      }
      Thread.sleep(50);
    }
    return false;
  }

  /** A job that succeeds. */
  public static class Hello implements Executable
  {
    public void execute(JobContext context)
    {
    }
  }

  /** A job that fails. */
  public static class Failing implements Executable
  {
    public void execute(JobContext context) throws JobExecutionException
    {
      throw new JobExecutionException("failed on purpose");
    }
  }

  /** A job that ends in an Error. */
  public static class Crashing implements Executable
  {
    public void execute(JobContext context)
    {
      throw new AssertionError("crashed on purpose");
    }
  }

  /** A job that runs until it is cancelled. */
  public static class Blocking implements Executable, Cancellable
  {
    /**
     * Static, so it shows whether any Blocking job is inside execute. Volatile so the test thread
     * sees the change.
     */
    public static volatile boolean s_running;
    private volatile boolean m_cancelled;

    /**
     * Ends only by cancel or interrupt, and either way throws JobCancellationException.
     */
    public void execute(JobContext context) throws JobCancellationException
    {
      s_running = true;
      try
      {
        while (!m_cancelled)
        {
          Thread.sleep(20);
        }
      }
      catch (InterruptedException e)
      {
      }
      finally
      {
        // Cleared before the exception leaves, so a false s_running means the loop is over.
        s_running = false;
      }
      throw new JobCancellationException("cancelled");
    }

    public void cancel()
    {
      m_cancelled = true;
    }
  }

  /** A listener that keeps the events it is told of. */
  public static class Recorder implements EventListener
  {
    /**
     * Static and never cleared here, so events from earlier tests stay. Synchronized because the
     * adds and the test's reads may come from different threads.
     */
    public static List s_events = Collections.synchronizedList(new ArrayList());

    public void notify(Event event)
    {
      s_events.add(event);
    }
  }

  public static Properties none()
  {
    return new Properties();
  }
}
