package oracle.ias.scheduler.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.ias.scheduler.LogHandlerInitializer;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.core.dms.DMSEventListener;
import oracle.ias.scheduler.core.dms.DMSInitializationJobStoreVisitor;
import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreProvider;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;
import oracle.ias.scheduler.core.mbean.MBeanInitializationJobStoreVisitor;
import oracle.ias.scheduler.core.mbean.MBeanPublisher;
import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.HeartBeatEvent;
import oracle.ias.scheduler.event.SchedulerEvent;
import oracle.ias.scheduler.util.DateTime;

/**
 * The scheduler as it runs on its own: timers on one JDK timer thread, each
 * due timer dispatched on a pooled thread of its own, and its job store,
 * listeners and logging created from the settings in the component
 * environment (java:comp/env/oracle.ias.scheduler.*).
 * <p>
 * As the server's timers did, a timer created while the calling thread has a
 * job store handle open starts only when that handle is closed, so it never
 * fires before the store has committed the job it refers to.
 */
public class StandaloneSchedulerImpl extends SchedulerImpl
{
  private static final String SETTING_PREFIX = "java:comp/env/oracle.ias.scheduler.";

  /**
   * Volatile: set during init on the starting thread and read on timer and dispatch threads.
   */
  private volatile Configuration m_config;
  /**
   * One thread only waits for due times; job work runs on m_dispatchers, so one slow job never
   * delays another timer.
   */
  private ScheduledThreadPoolExecutor m_timer = new ScheduledThreadPoolExecutor(1);
  private ExecutorService m_dispatchers = Executors.newCachedThreadPool();
  /**
   * Maps each timer key to the list of its pending Futures; one key may have several. Guarded by
   * this.
   */
  private HashMap m_timers = new HashMap();
  /**
   * Set while this thread has a job store handle open; createTimer then defers instead of
   * scheduling.
   */
  private ThreadLocal m_handleOpen = new ThreadLocal();
  /**
   * Per-thread list of {key, object, due time}, with the due time absolute in milliseconds.
   */
  private ThreadLocal m_deferredTimers = new ThreadLocal() {
    protected Object initialValue()
    {
      return new ArrayList();
    }
  };
  private Handler m_logHandler;
  private String m_jobstoreClassName;
  private SchedulerHandle m_handle = new SchedulerHandle() {
    public Scheduler getScheduler()
    {
      return StandaloneSchedulerImpl.this;
    }
  };

  /**
   * Start the scheduler from its settings: create the job store, the event
   * listeners and the log handler, scan the store, re-arm the timers of the
   * stored active jobs, tell the listeners and start the heartbeat.
   */
  public void start() throws Exception
  {
    InitialContext ic = new InitialContext();
    m_jobstoreClassName = setting(ic, "jobstore.provider");
    // Wrapped before first use, so handles opened during init already defer their timers.
    JobStoreProvider jobstore = deferTimers(
        (JobStoreProvider) Class.forName(m_jobstoreClassName).newInstance());
    jobstore.setPartitionID(setting(ic, "jobstore.partition"));
    String rootName = setting(ic, "rootName");

    ArrayList listeners = new ArrayList();
    // Names are split on commas and spaces; an empty setting gives no listeners.
    StringTokenizer names = new StringTokenizer(setting(ic, "eventListeners"), ", ");
    while (names.hasMoreTokens())
    {
      Object listener = Class.forName(names.nextToken()).newInstance();
      if (listener instanceof DMSEventListener)
      {
        ((DMSEventListener) listener).setRootName(rootName);
      }
      else if (listener instanceof MBeanPublisher)
      {
        ((MBeanPublisher) listener).setRootName(rootName);
      }
      listeners.add(listener);
    }
    m_logHandler = ((LogHandlerInitializer) Class.forName(
        setting(ic, "logging.handlerInitializer")).newInstance()).initialize();

    RearmJobStoreVisitor rearm = new RearmJobStoreVisitor();
    init(Long.parseLong(setting(ic, "heartbeatMinutes")),
         Long.parseLong(setting(ic, "thresholdRoundupMillis")),
         jobstore,
         listeners,
         m_logHandler,
         Level.parse(setting(ic, "logging.level")),
         new JobStoreVisitor[] {
           new DMSInitializationJobStoreVisitor(rootName),
           new MBeanInitializationJobStoreVisitor(getHandle(), rootName),
           rearm});
    // Must follow init: the visitor only collected jobs, and re-arming reads the roundup from the
    // configuration init sets.
    rearm.rearm();

    // Listeners hear of the start only after the stored jobs' timers are re-armed.
    publishEvent(new SchedulerEvent(getHandle(), m_jobstoreClassName, Event.SCHEDULER_START));
    dispatchHeartBeatEvent();
    m_config.getLogger().log(Level.INFO, "scheduler_started", m_jobstoreClassName);
  }

  /**
   * Stop the scheduler: cancel every timer, let the running dispatches end, and
   * tell the listeners.
   */
  public void stop() throws InterruptedException
  {
    synchronized (this)
    {
      // Keys are copied first because removeTimers removes from m_timers.
      Iterator i = new ArrayList(m_timers.keySet()).iterator();
      while (i.hasNext())
      {
        removeTimers(i.next());
      }
    }
    // The timer pool is shut down before the dispatch pool, so a timer already firing can still
    // hand its dispatch over instead of being rejected.
    m_timer.shutdown();
    // Waits up to 10 seconds, then interrupts what is left.
    if (!m_timer.awaitTermination(10, TimeUnit.SECONDS))
    {
      m_timer.shutdownNow();
    }
    m_dispatchers.shutdown();
    if (!m_dispatchers.awaitTermination(10, TimeUnit.SECONDS))
    {
      m_dispatchers.shutdownNow();
    }
    dispatchEvent(new SchedulerEvent(getHandle(), m_jobstoreClassName, Event.SCHEDULER_STOP));
    m_config.getLogger().log(Level.INFO, "scheduler_stopped");
    // Removed before closing, so nothing logs through a closed handler.
    m_config.getLogger().removeHandler(m_logHandler);
    m_logHandler.close();
  }

  private static String setting(InitialContext ic, String name) throws NamingException
  {
    // A missing setting throws NamingException (NameNotFoundException); every setting must be
    // bound as a String.
    return (String) ic.lookup(SETTING_PREFIX + name);
  }

  protected SchedulerHandle getHandle()
  {
    return m_handle;
  }

  protected void createTimer(Object timerKey, Object timerObject, Date expiration)
  {
    // A past date gives a negative delay, which createTimer runs at once.
    createTimer(timerKey, timerObject, expiration.getTime() - System.currentTimeMillis());
  }

  /**
   * The timer fires once, after the given delay, and its dispatch runs on a
   * pooled thread, so that a running job holds up no other timer.
   */
  protected synchronized void createTimer(final Object timerKey, final Object timerObject,
      long period)
  {
    // Inside an open handle the timer is only recorded and is created when the handle closes, so
    // it cannot fire before the store commits its job.
    if (m_handleOpen.get() != null)
    {
      ((ArrayList) m_deferredTimers.get()).add(new Object[] {
        timerKey, timerObject, new Long(System.currentTimeMillis() + period)});
      return;
    }
    final Runnable dispatch = new Runnable() {
      public void run()
      {
        try
        {
          dispatchTimer(timerObject);
        }
        catch (Throwable t)
        {
          // Printed, since nothing else observes a failure passed to execute.
          t.printStackTrace();
        }
      }
    };
    // forgetTimer synchronizes on this as createTimer does, so even a zero-delay task waits until
    // future[0] is set and recorded in m_timers.
    final Future[] future = new Future[1];
    // Negative delays are raised to 0, so an overdue timer fires at once.
    future[0] = m_timer.schedule(new Runnable() {
      public void run()
      {
        // Forgotten before dispatch, so removeTimers during the job skips this fired timer but
        // still cancels timers the dispatch adds under the same key.
        forgetTimer(timerKey, future[0]);
        m_dispatchers.execute(dispatch);
      }
    }, Math.max(period, 0L), TimeUnit.MILLISECONDS);
    ArrayList timers = (ArrayList) m_timers.get(timerKey);
    if (timers == null)
    {
      m_timers.put(timerKey, timers = new ArrayList());
    }
    timers.add(future[0]);
  }

  /**
   * Wrap the job store so that the timers created while a handle is open
   * start when the thread closes it.
   */
  private JobStoreProvider deferTimers(final JobStoreProvider jobstore)
  {
    return (JobStoreProvider) Proxy.newProxyInstance(
        JobStoreProvider.class.getClassLoader(),
        new Class[] {JobStoreProvider.class},
        new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
          {
            try
            {
              // The handle counts as open only if open returned normally.
              Object result = method.invoke(jobstore, args);
              if (method.getName().equals("open"))
              {
                m_handleOpen.set(Boolean.TRUE);
              }
              return result;
            }
            catch (InvocationTargetException e)
            {
              // Unwrapped so callers see the store's own exception, not InvocationTargetException.
              throw e.getCause();
            }
            finally
            {
              // In finally, so even a close that throws ends the deferral and releases the
              // recorded timers.
              if (method.getName().equals("close"))
              {
                // Cleared before the loop, or createTimer would defer these timers again.
                m_handleOpen.set(null);
                ArrayList deferred = (ArrayList) m_deferredTimers.get();
                for (int i = 0; i < deferred.size(); i++)
                {
                  Object[] timer = (Object[]) deferred.get(i);
                  // The delay left is due time minus now: a 5000 ms timer deferred at t and
                  // released at t+2000 waits 3000 ms; if overdue it fires at once.
                  createTimer(timer[0], timer[1],
                      ((Long) timer[2]).longValue() - System.currentTimeMillis());
                }
                deferred.clear();
              }
            }
          }
        });
  }

  private synchronized void forgetTimer(Object timerKey, Future timer)
  {
    ArrayList timers = (ArrayList) m_timers.get(timerKey);
    if (timers != null && timers.remove(timer) && timers.isEmpty())
    {
      // Drops the key with its last pending timer, so removeTimers then returns false for it.
      m_timers.remove(timerKey);
    }
  }

  protected synchronized boolean removeTimers(Object timerKey)
  {
    // Returns false when the key has no pending timer.
    ArrayList timers = (ArrayList) m_timers.remove(timerKey);
    if (timers == null)
    {
      return false;
    }
    Iterator i = timers.iterator();
    while (i.hasNext())
    {
      ((Future) i.next()).cancel(false);
    }
    return true;
  }

  protected void setConfiguration(Configuration config)
  {
    m_config = config;
  }

  protected Configuration getConfiguration()
  {
    return m_config;
  }

  protected void dispatchHeartBeatEvent()
  {
    // the first beat now; dispatchTimer re-arms the next one
    createTimer(HEARTBEAT_TIMER_KEY, new HeartBeatEvent(), 0L);
  }

  protected Logger getLogger(Handler loggingHandler, Level loggingLevel)
  {
    // Messages such as "scheduler_started" are keys looked up in this logger's resource bundle.
    Logger logger = Logger.getLogger(LOGGER_NAME_PREFIX, RESOURCE_NAME);
    // Parent handlers are off so records go only to the configured handler, not the root logger's
    // too.
    logger.setUseParentHandlers(false);
    logger.addHandler(loggingHandler);
    logger.setLevel(loggingLevel);
    return logger;
  }

  /**
   * Collects the stored active jobs with a schedule; once the configuration
   * is set, each gets its timeout timer again: at its next expiration, or at
   * its last one if the schedule has no further expiration.
   */
  private class RearmJobStoreVisitor implements JobStoreVisitor
  {
    private ArrayList m_jobs = new ArrayList();

    public void visit(Object object)
    {
      JobInfo jinfo = (JobInfo) object;
      // State 0 is active; paused, completed and trigger-only jobs get no timer.
      if (jinfo.getState() == 0 && jinfo.getSchedule() != null)
      {
        m_jobs.add(jinfo);
      }
    }

    void rearm()
    {
      long roundup = getConfiguration().getThresholdRoundup();
      Iterator i = m_jobs.iterator();
      while (i.hasNext())
      {
        JobInfo jinfo = (JobInfo) i.next();
        Schedule schedule = jinfo.getSchedule();
        // The next expiration comes first; a schedule with none left falls back to its last one,
        // which fires at once if already past.
        Calendar expiration = DateTime.getExpectedNextExpiration(schedule, roundup);
        if (expiration == null)
        {
          expiration = DateTime.getExpectedExpiration(schedule, roundup);
        }
        // Keyed by JobID so that removeTimers for the job cancels it; the timeout notification is
        // not external.
        createTimer(jinfo.getJobID(),
                    new DirectedNotification(jinfo.getJobID(), "timeout", false),
                    expiration.getTime());
      }
    }
  }
}
