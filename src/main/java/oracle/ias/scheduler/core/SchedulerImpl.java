package oracle.ias.scheduler.core;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ias.scheduler.AuditRecord;
import oracle.ias.scheduler.DuplicateWindowException;
import oracle.ias.scheduler.Executable;
import oracle.ias.scheduler.IllegalConditionException;
import oracle.ias.scheduler.IllegalJobException;
import oracle.ias.scheduler.IllegalLogLevelException;
import oracle.ias.scheduler.IllegalPropertiesException;
import oracle.ias.scheduler.InitExpirationBlackoutException;
import oracle.ias.scheduler.InvalidWindowException;
import oracle.ias.scheduler.Job;
import oracle.ias.scheduler.JobCancellationException;
import oracle.ias.scheduler.JobContext;
import oracle.ias.scheduler.JobExecutionException;
import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.JobNotCancellableException;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.Notification;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.ThresholdNotAllowedException;
import oracle.ias.scheduler.Trigger;
import oracle.ias.scheduler.WindowNotFoundException;
import oracle.ias.scheduler.core.jobstore.AuditRecordID;
import oracle.ias.scheduler.core.jobstore.AuditRecordInfo;
import oracle.ias.scheduler.core.jobstore.JobID;
import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreHandle;
import oracle.ias.scheduler.core.jobstore.JobStoreProvider;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;
import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.EventListener;
import oracle.ias.scheduler.event.HeartBeatEvent;
import oracle.ias.scheduler.event.JobEvent;
import oracle.ias.scheduler.event.NotificationEvent;
import oracle.ias.scheduler.event.WindowEvent;
import oracle.ias.scheduler.util.DateTime;
import oracle.ias.scheduler.util.Format;
import oracle.ias.scheduler.util.Localizer;
import oracle.ias.scheduler.util.SerialGenerator;

/**
 * Partial implementation of the Scheduler interface.
 *
 */

public abstract class SchedulerImpl implements Scheduler {
  /**
   * The resource name of this package's resources
   */
  protected static final String RESOURCE_NAME =
      "oracle.ias.scheduler.core.resources";

  protected static final String LOGGER_NAME_PREFIX = "oracle.ias.scheduler.logger";

  private static final String RETRY_TIMER_KEY_PREFIX = "retry_timer_key";
  private static final String REPLAY_TIMER_KEY_PREFIX = "replay_timer_key";

  /**
   * The key used to schedule the HeartBeatEvent
   */
  protected static final String HEARTBEAT_TIMER_KEY = "heart_beat_timer_key";

  private static SerialGenerator s_serialGenerator = new SerialGenerator();

  /**
   * The Cancellable class, for use in checking if a Job is an instance of it.
   */
  static Class cancellableClass;

  /**
   * Initialize the scheduler implementation.
   *
   * @param  heartbeatMinutes      The period, in minutes, of the heartbeat
   *                               event.
   * @param  thresholdRoundupMillis The upper bound for rounding off execution
   *                               expirations, for the purpose of computing
   *                               execution thresholds. See Configuration
   *                               doc.
   * @param  jobstore              A JobStoreProvider handle.
   * @param  listeners             A Collection of EventListeners.
   * @param  logHandler            A java.util.logging.Handler.
   * @param  logLevel              A java.util.logging.Level.
   * @param  jobVisitors           A JobStoreVisitor array
   */
  protected void init(
      long                heartbeatMinutes,
      long                thresholdRoundupMillis,
      JobStoreProvider    jobstore,
      Collection          listeners,
      Handler             logHandler,
      Level               logLevel,
      JobStoreVisitor[]   jobVisitors)
  {
    Logger               logger = getLogger(logHandler, logLevel);
    JobStoreVisitor[]    auditRecordVisitors = new JobStoreVisitor[1];

    // prime job store
    jobstore.jobsAccept(jobVisitors);

    // scan audit records and repair the uncorrelated ones
    auditRecordVisitors[0] = new AuditRecordInitScanJobStoreVisitor();
    // Records are scanned and repaired before the configuration is set, so stale unpaired starts
    // are closed before any new dispatch can happen.
    jobstore.auditRecordInfosAccept(auditRecordVisitors);
    makeAuditRecordsConsistent((AuditRecordInitScanJobStoreVisitor) auditRecordVisitors[0],
                                jobstore, logger);

    EventListenerDispatch dispatch = new EventListenerDispatch();

    // dispatch events to supplied listeners
    Iterator i = listeners.iterator();
    while (i.hasNext())
    {
      EventListener listener = (EventListener) i.next();

      // TBD: uniqueness
      dispatch.add(listener.getClass().getName(), listener);
    }

    Configuration config = new Configuration(dispatch,
                                             jobstore,
                                             logger,
                                             thresholdRoundupMillis,
                                             heartbeatMinutes);

    setConfiguration(config);
  }

  /**
   * Get a handle to this scheduler.
   *
   * @return  A handle to this scheduler.
   */
  protected abstract SchedulerHandle getHandle();

  /**
   * Create a timer.
   *
   * @param  timerKey   The Object to use to reference this timer.
   * @param  timerObject The Object to dispatch on timer expiration.
   * @param  expiration The timer expiration.
   */
  protected abstract void createTimer(
      Object  timerKey,
      Object  timerObject,
      Date    expiration);

  /**
   * Create a timer.
   *
   * @param  timerKey   The Object to use to reference this timer.
   * @param  timerObject The Object to dispatch on timer expiration.
   * @param  period     The timer period, in milliseconds.
   */
  protected abstract void createTimer(
      Object  timerKey,
      Object  timerObject,
      long    period);

  /**
   * Remove all timers associated with the given key.
   *
   * @param  timerKey  The key to use to locate the timer for removal.
   * @return  True if timers were available to be removed, otherwise
   *         False.
   */
  protected abstract boolean removeTimers(
      Object  timerKey);

  /**
   * Set the configuration for this scheduler.
   *
   * @param  config  The scheduler configuration.
   */
  protected abstract void setConfiguration(Configuration config);

  /**
   * Dispatch the heart beat event.
   */
  protected abstract void dispatchHeartBeatEvent();

  /**
   * Get the configuration for this scheduler.
   *
   * @return  The scheduler configuration.
   */
  protected abstract Configuration getConfiguration();

  /**
   * Get the logger for this scheduler.
   *
   * @param  loggingHandler  The handler to use in the logger configuration.
   * @param  loggingLevel    The level to use in the logger configuration.
   * @return  The generated logger for given Handler and Level objects.
   */
  protected abstract Logger getLogger(Handler loggingHandler, Level loggingLevel);

  /**
   * Send the given event to all registered event listeners.
   * 
   * @param  event  Event to be published
   */
  protected void publishEvent(Event event)
  {
  	// Events are not delivered inline: a zero-delay timer keyed by the event itself hands them to
  	// dispatchTimer, which calls dispatchEvent later.
  	createTimer(event, // Key
  			event, // Event being sent
  			0L); // 0 mSec interval
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#add(String, String, Schedule, Properties)
   */
  public JobHandle add(String desc, String className, Schedule schedule,
      Properties properties) throws ClassNotFoundException,
      ThresholdNotAllowedException, InitExpirationBlackoutException,
      IllegalJobException, IllegalPropertiesException, RemoteException {
    JobHandle jhandle = null;

    try {
      // DEFAULT_JOB_LOG_LEVEL, 0 mSec retry period and 0 mSec execution
      // threshold
      jhandle = add(desc, className, schedule, null, properties,
          Scheduler.DEFAULT_JOB_LOG_LEVEL, 0L, 0L);
    } catch (IllegalLogLevelException e) {
      // no op
    } catch (IllegalConditionException e) {
      // no op
    }
    return jhandle;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#add(String, String, Trigger, Properties)
   */
  public JobHandle add(String desc, String className, Trigger trigger,
      Properties properties) throws ClassNotFoundException,
      ThresholdNotAllowedException, InitExpirationBlackoutException,
      IllegalJobException, IllegalConditionException,
      IllegalPropertiesException, RemoteException {
    JobHandle jhandle = null;

    try {
      // no schedule, DEFAULT_JOB_LOG_LEVEL, 0 mSec retry period and 0 mSec
      // execution threshold
      jhandle = add(desc, className, null, trigger, properties,
          Scheduler.DEFAULT_JOB_LOG_LEVEL, 0L, 0L);
    } catch (IllegalLogLevelException e) {
      // no op
    }
    return jhandle;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#add(String, String, Schedule, Trigger,
   *      Properties, Level, long, long)
   */
  public JobHandle add(String desc, String className, Schedule schedule,
      Trigger trigger, Properties properties, Level logLevel,
      long retryPeriod, long executionThreshold)
      throws ClassNotFoundException, InitExpirationBlackoutException,
      ThresholdNotAllowedException, IllegalJobException,
      IllegalLogLevelException, IllegalConditionException,
      IllegalPropertiesException, RemoteException {
    Configuration config = getConfiguration();
    WindowInfo wInfo = null;
    
    // check schedule and/or trigger
    if (schedule == null && trigger == null) {
      throw new IllegalJobException(localize("null_schedule_and_trigger"));
    }

    // trigger logic determines when it is eligible to execute,
    // implying that executionThreshold is not applicable
    
    if (executionThreshold > 0L && trigger != null) {
      throw new ThresholdNotAllowedException(localize("trigger_and_threshold"));
    }
    validateJobLogLevel(logLevel);
    if (className == null) {
      throw new IllegalJobException(localize("class_name_null"));
    }
    String condition = null;
    if (trigger != null) {
      condition = trigger.getCondition();
    }
    CompiledTrigger ctrigger = new CompiledTrigger(condition);
   
    JobID jid = null;
    // Class.forName with initialize=false resolves the job class through the context loader
    // without running its static initializers; a missing class fails here with
    // ClassNotFoundException before a store handle is opened.
    JobInfo jinfo = new JobInfo(desc, className, Class.forName(className,
        false, Thread.currentThread().getContextClassLoader()), schedule,
        trigger, properties, logLevel, 0, retryPeriod, executionThreshold);
    // obtain a store handle and perform whatever operations
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
      if (schedule != null) {
        Calendar initExpiration = schedule.getExpirationDate();
        wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
        // A job whose first expiration falls inside a blackout window is rejected before it is
        // stored, so no timer is ever created for it.
        if (wInfo.contains(initExpiration)) { // if expiration date falls within blackout window
          throw new InitExpirationBlackoutException(
              localize("initExpiration_blackout"));
        }
      }
      
      // The job is stored before its timer is created because the timer is keyed by the JobID that
      // putJob assigns.
      jid = config.getJobstore().putJob(jsh, jinfo, ctrigger);

      if (schedule != null) {
        // the job schedule is expected to expire at initExpiration.
        // create a timer using this date.
        // Name: timeout to be consistent in naming
        DirectedNotification dnot =
            new DirectedNotification(jid, "timeout", false);
        // The timer is keyed by the JobID, the same key updateState and remove() use, so each job
        // has one timeout timer under that key.
        createTimer(jid, dnot, schedule.getExpirationDate().getTime());
      }
    } finally { // TBD: operation rollback needed?
      // Window info read for update is written back even when the blackout check throws,
      // presumably to release the update hold it was read under.
      if (wInfo != null && schedule != null) {
        config.getJobstore().updateWindowInfo(jsh, wInfo);
      }
      config.getJobstore().close(jsh);
    }

    JobHandle handle = new JobHandleImpl(jid);

    // Dispatch to registered listeners
    publishEvent(new JobEvent(getHandle(),
                              handle,
                              new Job(jinfo.getClassName(),
                                      jinfo.getDesc(),
                                      jinfo.getSchedule(),
                                      jinfo.getTrigger(),
                                      jinfo.getProperties(),
                                      jinfo.getLogLevel(),
                                      jinfo.getRetryPeriod(),
                                      jinfo.getExecutionThreshold(),
                                      handle),
                              Event.JOB_CREATE));

    return handle;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getJob(JobHandle)
   */
  public Job getJob(JobHandle job) throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open();
    JobInfo jinfo = null;

    try {
      jinfo = config.getJobstore().getJob(jsh, jid);
    } finally {
      config.getJobstore().close(jsh);
    }

    return new Job(jinfo.getClassName(), jinfo.getDesc(), jinfo.getSchedule(),
        jinfo.getTrigger(), jinfo.getProperties(), jinfo.getLogLevel(),
        jinfo.getRetryPeriod(), jinfo.getExecutionThreshold(), job);
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#remove(JobHandle)
   */
  public void remove(JobHandle job) 
      throws JobNotFoundException, RemoteException
  {
    try {
	    Configuration config = getConfiguration();
	    JobHandleImpl jhandle = (JobHandleImpl) job;
	    JobID jid = jhandle.getJobID();
	    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
	    JobInfo jinfo = null;
	
	    // gather job information
	    try {
	      jinfo = config.getJobstore().getJob(jsh, jid);
	      config.getJobstore().removeJob(jsh, jid);
	    } finally {
	      config.getJobstore().close(jsh);
	    }
	
	    // remove timers
	    removeTimers(jid);
	    removeTimers(REPLAY_TIMER_KEY_PREFIX + jid.toString());
	    removeTimers(RETRY_TIMER_KEY_PREFIX + jid.toString());
	    
      // Dispatch to registered listeners
      publishEvent(new JobEvent(getHandle(),
                                jhandle,
                                new Job(jinfo.getClassName(),
                                        jinfo.getDesc(),
                                        jinfo.getSchedule(),
                                        jinfo.getTrigger(),
                                        jinfo.getProperties(),
                                        jinfo.getLogLevel(),
                                        jinfo.getRetryPeriod(),
                                        jinfo.getExecutionThreshold(),
                                        jhandle),
                                Event.JOB_REMOVE));
    }
    catch( Throwable t ) {
    	if ( t instanceof JobNotFoundException ) {
    		throw (JobNotFoundException) t;
    	}
    	throw new RemoteException(t.getMessage(), t);
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#pause(JobHandle)
   */
  public void pause(JobHandle job) throws JobNotFoundException,
      oracle.ias.scheduler.IllegalStateException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    int state = -1; // state not yet acquired

    // manage state adjustments
    try {
      state = config.getJobstore().getJobStateForUpdate(jsh, jid);
      // Only an active job (0) can be paused; a completed job (2) is also rejected with the
      // "already_paused" message.
      if (state != 0) { // not active
        throw new oracle.ias.scheduler.IllegalStateException(localize("already_paused"));
      }
      state = 1; // paused
    } finally {
      try {
        // State is -1 only if reading it failed, so nothing is written then; on the rejection path
        // the unchanged state 0 is written back.
        if (state != -1) {
          // store updated state
          config.getJobstore().updateJobState(jsh, jid, state);
        }
      } catch (JobNotFoundException e) {
        // no op
      }

      config.getJobstore().close(jsh);
    }

    // Dispatch to registered listeners
    publishEvent(new JobEvent(getHandle(),
                              job,
                              Event.JOB_PAUSE));
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#resume(JobHandle, boolean)
   */
  public void resume(JobHandle job, boolean replay)
      throws JobNotFoundException, oracle.ias.scheduler.IllegalStateException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
    JobInfo jinfo = null;

    try {
      jinfo = config.getJobstore().getJob(jsh, jid);

      int state = -1; // state not yet acquired
      CompiledTrigger trigger = null;

      // manage state adjustments
      try {
        state = config.getJobstore().getJobStateForUpdate(jsh, jid);
        if (state != 1) { // not paused
          throw new oracle.ias.scheduler.IllegalStateException(localize("already_active"));
        }
        trigger = config.getJobstore().getJobTriggerForUpdate(jsh, jid);
        state = 0; // active
        
        // fired stays true only while paused (dispatchNotification resets it otherwise), so this
        // detects a trigger firing during the pause.
        if (trigger.isFired() && replay) {
          // the job has a trigger, and while the job was paused, it was
          // expected to fire at least once, and the caller wants re-evaluation

          // reset fired condition for re-evaluation
          trigger.reset();

          // Name: replay to be consistent in naming
          DirectedNotification dnot =
              new DirectedNotification(jid, "*REPLAY*", false);
          // The replay uses a key of its own so it does not disturb the job's timeout timer that
          // updateState may create right after.
          createTimer(REPLAY_TIMER_KEY_PREFIX + jid.toString(), dnot, 0L); // no
                                                                           // delay
        }
        // regardless of re-evaluation request, we still need to consider the schedule:
        // create the next timer, or mark the job complete if the schedule has expired.
        Schedule s = jinfo.getSchedule();
        // Without this step a job paused across its expiration would get no new timeout timer and
        // would never complete. A timeout timer still pending is dropped first, so the job keeps
        // one timer per expiration.
        removeTimers(jid);
        state = updateState(s, jhandle, state, jid);
        
      } finally {
        try {
          if (state != -1) {
            // store updated state
            config.getJobstore().updateJobState(jsh, jid, state);
          }
        } catch (JobNotFoundException e) {
          // no op
        }

        try {
          if (trigger != null) {
            // store updated trigger, if necc.
            config.getJobstore().updateJobTrigger(jsh, jid, trigger);
          }
        } catch (JobNotFoundException e) {
          // no op
        }
      }
    } finally {
      config.getJobstore().close(jsh);
    }

    // Dispatch to registered listeners
    publishEvent(new JobEvent(getHandle(),
                              job,
                              Event.JOB_RESUME));
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#cancel(JobHandle)
   */
  public void cancel(JobHandle job) throws JobNotFoundException,
      JobNotCancellableException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open();
    JobInfo jinfo = null;
    Exception cancelExecException = null;
    
    try {
      jinfo = config.getJobstore().getJob(jsh, jid);
    } finally {
      config.getJobstore().close(jsh);
      
      // Cancellation is checked after the store handle has been closed; jinfo is null only when
      // getJob threw, and that exception then propagates.
      if ( jinfo != null ) {
        Class jobClass = jinfo.getClassInstance();
        // The Cancellable class is resolved lazily by name and cached in a static field; a
        // concurrent first call simply resolves it twice.
        Class cancellable = 
            ( cancellableClass == null
            ? (cancellableClass = classForName("oracle.ias.scheduler.Cancellable"))
                : cancellableClass );
        
          // if Job is not a Cancellable, all Job executions must run to completion.
          
          if ( !cancellable.isAssignableFrom(jobClass) ) {
            throw new JobNotCancellableException(localize("job_not_cancellable"));
          }
          else {
            // cancel all jobs for given job id
            JobExecutionTable.cancelJob( jid );
          }
      }
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getState(JobHandle)
   */
  public int getState(JobHandle job) throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open();
    JobInfo jinfo = null;
    
    try {
      jinfo = config.getJobstore().getJob(jsh, jid);
    } finally {
      config.getJobstore().close(jsh);
    }
    
    int state; // uninitialized state
    
    // -1 is the store's unset state, which a job has until a dispatch or pause writes one; it is
    // reported as active.
    if ( (state = jinfo.getState()) == -1) {
      state = 0; // newly added jobs are active
    }
    
    return state;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#setLogLevel(JobHandle, Level)
   */
  public void setLogLevel(JobHandle job, Level level)
      throws JobNotFoundException, IllegalLogLevelException {
    Configuration config = getConfiguration();
    
    validateJobLogLevel(level);

    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
    
    try {
       // The read-for-update fails with JobNotFoundException for an unknown job, so the update
       // below cannot miss the job.
       config.getJobstore().getJobLogLevelForUpdate(jsh, jid);
       
       try {
          config.getJobstore().updateJobLogLevel(jsh, jid, level);
       }
       catch (JobNotFoundException e) {
         // no op, already validated earlier, use the granular
         // operations to declare transactional nature of activity.
       }
    }
    finally {
      config.getJobstore().close(jsh);
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getLogLevel(JobHandle)
   */
  public Level getLogLevel(JobHandle job) throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobID jid = jhandle.getJobID();
    JobStoreHandle jsh = config.getJobstore().open();
    JobInfo jinfo = null;

    try {
      jinfo = config.getJobstore().getJob(jsh, jid);
    } finally {
      config.getJobstore().close(jsh);
    }
    return jinfo.getLogLevel();
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getJobs()
   */
  public Collection getJobs() {
    Configuration config = getConfiguration();
    JobStoreHandle jsh = config.getJobstore().open();
    Collection jobs = null;

    try {
      jobs = jobIDsToJobHandles(config.getJobstore().getJobs(jsh));
    } finally {
      config.getJobstore().close(jsh);
    }
    return jobs;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getJobs(String)
   */
  public Collection getJobs(String desc) {
    Configuration config = getConfiguration();
    JobStoreHandle jsh = config.getJobstore().open();
    Collection jobs = null;

    try {
      jobs = jobIDsToJobHandles(config.getJobstore().getJobs(jsh, desc));
    } finally {
      config.getJobstore().close(jsh);
    }
    return jobs;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getJobs(int)
   */
  public Collection getJobs(int state) throws oracle.ias.scheduler.IllegalStateException {
    Configuration config = getConfiguration();
    
    validateJobState(state);
    
    JobStoreHandle jsh = config.getJobstore().open();
    Collection jobs = null;

    try {
      jobs = jobIDsToJobHandles(config.getJobstore().getJobs(jsh, state));
    } finally {
      config.getJobstore().close(jsh);
    }
    return jobs;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getJobs(String, int)
   */
  public Collection getJobs(String desc, int state)
      throws oracle.ias.scheduler.IllegalStateException {
    Configuration config = getConfiguration();
    
    validateJobState(state);
    
    JobStoreHandle jsh = config.getJobstore().open();
    Collection jobs = null;

    try {
      jobs = jobIDsToJobHandles(config.getJobstore().getJobs(jsh, desc, state));
    } finally {
      config.getJobstore().close(jsh);
    }
    return jobs;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#notify(Notification)
   */
  public void notify(Notification notification) {
    Configuration config = getConfiguration();
    JobStoreHandle jsh = config.getJobstore().open();

    try {
      notify(jobIDsToJobHandles(config.getJobstore().getJobs(jsh)), notification);
    } catch (JobNotFoundException e) {
      // no op
    } finally {
      config.getJobstore().close(jsh);
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#notify(Collection, Notification)
   */
  public void notify(Collection jobs, Notification notification)
      throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobStoreHandle jsh = config.getJobstore().open();

    try {
      Iterator i = jobs.iterator();
      while (i.hasNext()) {
        JobID jid = ((JobHandleImpl) i.next()).getJobID();
        // Only checks that the job exists; an unknown JobID throws, and notifications already
        // queued for earlier jobs in the collection are not withdrawn.
        config.getJobstore().getJob(jsh, jid);
        DirectedNotification dnot =
            new DirectedNotification(jid, notification.getName());
        // The timer is keyed by the JobID, the same key the job's timeout timer uses.
        createTimer(jid, dnot, 0L);
      }
    } 
    finally {
      config.getJobstore().close(jsh);
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#getAuditRecords(JobHandle)
   */
  public Collection getAuditRecords(JobHandle job) throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobStoreHandle jsh = config.getJobstore().open();
    Collection execs;

    try {
      execs = config.getJobstore().getAuditRecords(jsh, jhandle.getJobID());
    } finally {
      config.getJobstore().close(jsh);
    }
    return execs;
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#removeAuditRecords(JobHandle)
   */
  public void removeAuditRecords(JobHandle job) throws JobNotFoundException {
    Configuration config = getConfiguration();
    JobHandleImpl jhandle = (JobHandleImpl) job;
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
      config.getJobstore().removeAuditRecords(jsh, jhandle.getJobID());
    } finally {
      config.getJobstore().close(jsh);
    }
  }

  /**
   * @see oracle.ias.scheduler.Scheduler#addBlackoutWindow(String, Schedule, long)
   */
  public void addBlackoutWindow(String windowName, Schedule schedule, long duration) 
  	  throws DuplicateWindowException, InvalidWindowException {
    Configuration config = getConfiguration();
    WindowInfo wInfo = null;
    Window w = null;
    
    // obtain a store handle and perform whatever operations
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
       wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
       // If addWindow throws, w stays null; the exception propagates after the finally, so the
       // event below is never published with a null window.
       w = wInfo.addWindow(windowName, schedule, duration); // TBD: Should an update occur even if an exception happens?
    } finally {
       if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
       }
       config.getJobstore().close(jsh);
    }
    
    // Dispatch to registered listeners
    publishEvent(new WindowEvent(w.getSchedule(), // SCHEDULE
                                 w.getDuration(), // DURATION
                                 WindowEvent.BLACKOUT, // WINDOW_TYPE = BLACKOUT
                                 Event.WINDOW_CREATE));
  }
 
  /**
   * @see oracle.ias.scheduler.Scheduler#removeBlackoutWindow(String)
   */
  public void removeBlackoutWindow(String windowName)
      throws WindowNotFoundException {
    Configuration config = getConfiguration();
    WindowInfo wInfo = null;
    Window w = null;

    // obtain a store handle and perform whatever operations
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
       wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
       w = wInfo.removeWindow(windowName); // TBD: Should an update occur even if an exception happens?
    } finally {
       if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
       }
       config.getJobstore().close(jsh);
    }
    
    // Dispatch to registered listeners
    publishEvent(new WindowEvent(w.getSchedule(), // SCHEDULE
                                 w.getDuration(), // DURATION
                                 WindowEvent.BLACKOUT, // WINDOW_TYPE = BLACKOUT
                                 Event.WINDOW_REMOVE));
   }
  
  /**
   * @see oracle.ias.scheduler.Scheduler#updateBlackoutWindowSchedule(String, Schedule)
   */
  public void updateBlackoutWindowSchedule(String windowName, Schedule schedule)
      throws WindowNotFoundException, InvalidWindowException {
    Configuration config = getConfiguration();
    WindowInfo wInfo = null;
    Window w = null;
    
    // obtain a store handle and perform whatever operations 
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
       wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
       w = wInfo.updateWindowSchedule(windowName, schedule); // TBD: Should an update occur even if an exception happens?
    } finally {
       if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
       }
       config.getJobstore().close(jsh);
    }
    
    // Dispatch to registered listeners
    publishEvent(new WindowEvent(w.getSchedule(), // SCHEDULE
                                 w.getDuration(), // DURATION
                                 WindowEvent.BLACKOUT, // WINDOW_TYPE = BLACKOUT
                                 Event.WINDOW_SCHEDULE_UPDATE));
    
  }
   
  /**
   * @see oracle.ias.scheduler.Scheduler#updateBlackoutWindowDuration(String, long)
   */
  public void updateBlackoutWindowDuration(String windowName, long duration)
      throws WindowNotFoundException, InvalidWindowException {
    Configuration config = getConfiguration();
    WindowInfo wInfo = null;
    Window w = null;
    
    // obtain a store handle and perform whatever operations 
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);

    try {
       wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
       w = wInfo.updateWindowDuration(windowName, duration); // TBD: Should an update occur even if an exception happens?
    } finally {
       if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
       }
       config.getJobstore().close(jsh);
    }
    
    // Dispatch to registered listeners
    publishEvent(new WindowEvent(w.getSchedule(), // SCHEDULE
                                 w.getDuration(), // DURATION
                                 WindowEvent.BLACKOUT, // WINDOW_TYPE = BLACKOUT
                                 Event.WINDOW_DURATION_UPDATE));
  }
  
  /**
   * @see oracle.ias.scheduler.Scheduler#getBlackoutWindowNames()
   */
  public Collection getBlackoutWindowNames() {
    Configuration config = getConfiguration();
    Collection windowNamesCol = new HashSet();
    WindowInfo wInfo = null;
    
    // obtain a store handle and perform whatever operations 
    // as a single transaction.
    JobStoreHandle jsh = config.getJobstore().open();

    try {
       // The windows are only read, yet taken for update and written back, matching the other
       // window operations.
       wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
       Collection windowCol = wInfo.getWindows();
       
       Iterator windowsItr = windowCol.iterator();
       while ( windowsItr.hasNext() ) {
         Window w = (Window) windowsItr.next();
         windowNamesCol.add(w.getName());
       }
    } finally {
       if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
       }
       config.getJobstore().close(jsh);
    }
    
    return windowNamesCol;
  }

  /**
   * Process the dispatched timer.
   *
   * Dispatch means handling that timer has fired. A timer fire can result in
   * a job being executed, following evaluation by trigger, and because the
   * schedule has caused the timeout; or a timer fires to reflect the scheduling
   * of an incoming notification being delivered at a delayed interval; or
   * an event being dispatched to registered listeners.
   *
   * @param  dispatchObject  The object representing the dispatch to be
   *                         performed, typically a triggered timer.
   */
  public void dispatchTimer(Object  dispatchObject)
  {
    if (dispatchObject instanceof DirectedNotification)
    {
      // notification delivery
      dispatchNotification((DirectedNotification) dispatchObject);
    }
    else if (dispatchObject instanceof Event)
    {
      if (dispatchObject instanceof HeartBeatEvent)
      {
        // reschedule heart beat
        long durationMinutes = getConfiguration().getHeartBeatMinutes();

        // The heartbeat re-arms itself on every firing; for example, heartbeatMinutes 5 gives 5 *
        // 60 * 1000 = 300000 ms.
        createTimer(HEARTBEAT_TIMER_KEY,
                    new HeartBeatEvent(),
                    durationMinutes * 60L * 1000L);
      }

      // generic notification dispatch
      dispatchEvent((Event) dispatchObject);
    }
    else
    {
      // Dispatch failure
      dispatchFailed();
    }
  }

  /**
   * Process dispatch failure.
   */
  protected void dispatchFailed()
  {
    Configuration config = getConfiguration();

    // the dispatch object is neither a notification nor an event.
    // Typically, this should never occur ...
    config.getLogger().log(Level.WARNING, "dispatch_failure");
  }

  /**
   * Process dispatch for notification delivery.
   *
   * @param  dnot  The DirectedNotification associated with the timer.
   */
  protected void dispatchNotification(DirectedNotification dnot)
  {
    Configuration config = getConfiguration();
    String nid = getNextNotificationId();
    boolean replay = false;
    boolean retry = false;
    boolean executionBlackout = false;
    boolean executionThresholdExceeded = false;
    WindowInfo wInfo = null;
    Schedule schedule = null;
    JobID jid = dnot.getJobID();
    String notification = dnot.getNotification();
    Logger jobLogger = getJobLogger(config, jid);

    config.getLogger().log(Level.INFO, "dispatch_timer", jid);

    // This handle stays open through the whole decision phase and is closed in the finally below;
    // execution itself runs with no store handle held, and the start and end audit records are
    // each written through a separate short-lived handle.
    JobStoreHandle jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
    JobInfo jinfo = null;
    int state = -1; // state not populated
    CompiledTrigger trigger = null;
    JobHandle handle = new JobHandleImpl(jid);
    int executionType = 0; // default: regular
    int executionStatus = 0;
    boolean isInternalTimerNotification = false;

    // Dispatch event to registered listeners
    SchedulerHandle shandle = getHandle();
    JobHandle jhandle = new JobHandleImpl(jid);
    AuditRecord einfo = null;
    AuditRecordID eid = null;
    
    // Generate Unique Correlation id for this dispatch
    String corrID = generateCorrelationID();

    // Dispatch Notification received
    dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
        Event.NOTIFICATION_BEGIN, (String) null, (Integer) null));

    try {
      try {
        jinfo = config.getJobstore().getJob(jsh, jid);
        jobLogger.setLevel(jinfo.getLogLevel());
        schedule = jinfo.getSchedule();
        state = config.getJobstore().getJobStateForUpdate(jsh, jid);
        trigger = config.getJobstore().getJobTriggerForUpdate(jsh, jid);
        wInfo = config.getJobstore().getWindowInfoForUpdate(jsh);
        isInternalTimerNotification =
            !dnot.isExternal() && notification.equals("timeout");
      } catch (JobNotFoundException e) {
        // no longer exists .. someone else removed it ;-)
        config.getLogger().log(Level.WARNING, "dispatch_failed_not_found", jid);

        // Dispatch receipt processing complete
        dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
            Event.NOTIFICATION_END, (String) null, (Integer) null));

        return;
      }

      // determine whether or not to honor the notification ...

      if (notification == "*REPLAY*") {
        executionType = 1; // replay
        replay = true;
        jobLogger.log(Level.FINEST, "dispatch_skip_replay", jinfo);
      } else if (notification == "*RETRY*") {
        executionType = 2; // retry
        retry = true;
        jobLogger.log(Level.FINEST, "dispatch_retry", jinfo);
      } else {
        if (state == 2) { // completed
          jobLogger.log(Level.FINE, "dispatch_timer_completed", new Object[]{
              jinfo.getDesc(), jid});
          // Dispatch receipt processing complete
          dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
              Event.NOTIFICATION_END, (String) null, (Integer) null));
          return;
        }

        // evaluate trigger as part of determining whether or
        // not to honor the notification

        jobLogger.log(Level.FINER, "dispatch_trigger_prior", new Object[]{
            jinfo, trigger});
        jobLogger.log(Level.FINER, "dispatch_notification", new Object[]{
            jinfo, notification});
        jobLogger.log(Level.FINEST, "dispatch_evaluating_condition",
            new Object[]{jinfo, trigger.getCondition()});

        boolean fired = trigger.evaluate(notification);
        
        // Dispatch evaluation complete processing
        dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
            Event.TRIGGER_EVALUATED, "" + fired, null));

        jobLogger.log(Level.FINER, "dispatch_trigger_post", new Object[]{
            jinfo, trigger});

        // A paused job keeps its fired flag set so that resume(job, true) can see it and schedule
        // a replay; resetting it here would lose the fired condition.
        if (fired && state != 1) {
          // this job can be re-evaluated, so reset fired state of trigger
          // to allow another evaluation to happen
          
          // Note: if the job is paused, the condition fired state must remain true
          // until it is resumed, so that a replay can be requested on resume.

          jobLogger.log(Level.FINEST, "dispatch_trigger_reset", jinfo);
          trigger.reset();
        }

        if (!fired) { // not fired, i.e. Condition is false

          // A paused job is left frozen: no next timer is created and it is not marked complete,
          // so its schedule stops advancing until resume calls updateState.
          if (state != 1) {
            // Only if the state is not paused do the following operations,
            // otherwise, the paused job must be "frozen"

            if (isInternalTimerNotification) {

              // create the next timer, or mark the job complete if the
              // schedule has expired
              state = updateState(schedule, handle, state, jid);
            }
          }

          jobLogger.log(Level.FINEST, "dispatch_skip_execute", jinfo);

          // Dispatch receipt processing complete
          dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
              Event.NOTIFICATION_END, (String) null, (Integer) null));
          return;
        }

        if (state == 1) {
          // condition fired true, but job is paused

          jobLogger.log(Level.FINEST, "dispatch_skip_paused", jinfo);

          // Dispatch receipt processing complete
          dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
              Event.NOTIFICATION_END, (String) null, (Integer) null));
          return;
        }

        // ok ... will execute, but ...
      }

      // Only the scheduler's own "timeout" timer advances the schedule; external notifications,
      // replays and retries must not create another timeout timer, or the job would gain extra
      // expirations.
      if (isInternalTimerNotification) { // the notification is an internal one
        // created by the Scheduler Impl, not by Trigger evaluations:
        // create the next timer, or mark the job complete if the schedule has expired
        state = updateState(schedule, handle, state, jid);
      }

      // The blackout check uses the current time, not the scheduled expiration, so a timer delayed
      // into a window is still skipped.
      if (wInfo.contains(Calendar.getInstance())) { // Current time falls within blackout window:
        executionBlackout = true;
        executionStatus = 4; // blackout
        jobLogger.log(Level.FINE, "execution_blackout", jinfo);
        einfo = new AuditRecord(corrID, executionStatus, executionType, null);
      }

      if (isInternalTimerNotification) {
        Calendar expectedExpiration =
            DateTime.getExpectedExpiration(schedule, config
                .getThresholdRoundup());
        Calendar currTime = Calendar.getInstance();

        // Notification Expiration
        dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
            Event.INTERNAL_TIMER, expectedExpiration.getTime(),
            currTime.getTime()));

        long executionThreshold = jinfo.getExecutionThreshold();
        // Replays and retries are late by design, and a blackout already produced a skip record,
        // so lateness is judged only for a regular timeout.
        if (!executionBlackout && !replay && !retry && executionThreshold > 0l) {
          // check for lateness
          long expectedMillis = expectedExpiration.getTimeInMillis();
          long currMillis = currTime.getTimeInMillis();

          // Lateness is measured against the rounded expected expiration; for example, expected at
          // 10:00:00.000 with a 5000 ms threshold, a dispatch at 10:00:06.000 is 6000 ms late and
          // is skipped as status 5.
          if (currMillis - expectedMillis > executionThreshold) {
            executionStatus = 5; // threshold exceeded
            einfo = new AuditRecord(corrID, executionStatus, executionType, null);
            jobLogger.log(Level.FINE, "execution_threshold_exceeded", jinfo);
            executionThresholdExceeded = true;
          }
        }
      }
    } finally {
      // The finally block writes a skip record (blackout or threshold) if one was built, then
      // persists window info, state and trigger even when a check above returned early, so trigger
      // resets and timer-driven state changes survive every exit path after the job was found.
      try {
        if (einfo != null) {
          config.getJobstore().putAuditRecord(jsh, jid, einfo);
          
        }
      } catch (JobNotFoundException e) {
        config.getLogger().log(Level.WARNING, "dispatch_execute_record_create",
            jinfo);
      }

      try {
        if (wInfo != null) {
          config.getJobstore().updateWindowInfo(jsh, wInfo);
        }
        // State is -1 only when the job lookup failed before reading it, in which case nothing is
        // written back.
        if (state != -1) {
          config.getJobstore().updateJobState(jsh, jid, state);
        }
        if (trigger != null) {
          config.getJobstore().updateJobTrigger(jsh, jid, trigger);
        }
      } catch (JobNotFoundException e) {
        config.getLogger().log(Level.WARNING, "dispatch_update_job_failed_state",
            jinfo);
      }
      config.getJobstore().close(jsh);
      
      // Dispatch status update for the skipped execution
      if ( einfo != null )
        dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
                      Event.EXECUTION_STATUS_UPDATE, 
                      (String) null, 
                      new Integer(executionStatus)));
    }

    if (executionBlackout || executionThresholdExceeded) {
      // do not process execution .. status must be already set

      // Dispatch receipt processing complete
      dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
                                          Event.NOTIFICATION_END,
                                          (String) null, (Integer)null));
      return;
    }

    // its now OK to attempt creating an instance and execute it

    jobLogger.log(Level.FINEST, "dispatch_execute", jinfo);

    // create instance that will be used to execute
    Executable executable = null;

    try {
      executable = (Executable) jinfo.getClassInstance().newInstance();
    } catch (InstantiationException e) {
      jobLogger.log(Level.WARNING, "dispatch_execute_failed_instantiation",
          new Object[]{jinfo, e.getMessage()});

      // Dispatch receipt processing complete
      dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
          Event.NOTIFICATION_END, (String) null, (Integer)null));

      return;
    } catch (IllegalAccessException e) {
      jobLogger.log(Level.WARNING, "dispatch_execute_failed_illegal_access",
          new Object[]{jinfo, e.getMessage()});

      // Dispatch receipt processing complete
      dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
          Event.NOTIFICATION_END, (String) null, (Integer)null));

      return;
    }

    Job job =
        new Job(jinfo.getClassName(),
                jinfo.getDesc(),
                jinfo.getSchedule(),
                jinfo.getTrigger(),
                jinfo.getProperties(),
                jinfo.getLogLevel(),
                jinfo.getRetryPeriod(),
                jinfo.getExecutionThreshold(),
                new JobHandleImpl(jid));
    JobContext jc = new JobContextImpl(job, config.getLogger());

    // The pre-execution record carries status 0; the post-execution record with the same
    // correlation ID pairs with it, and an unpaired status-0 record is what startup repair treats
    // as an execution that never finished.
    einfo = new AuditRecord(corrID, executionStatus, executionType, null);

    // create an audit record for this execution
    jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
    try {
      eid = config.getJobstore().putAuditRecord(jsh, jid, einfo);
      
    } catch (JobNotFoundException e) {
      config.getLogger().log(Level.WARNING, "dispatch_execute_record_create",
          jinfo);
    } finally {
      config.getJobstore().close(jsh);
    }

    // Dispatch Notification Execution processing
    dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
                                        Event.EXECUTION_STATUS_UPDATE,
                                        (String) null,
                                        new Integer(executionStatus)));

    // register the job as beginning execution and execute. Registering this
    // job execution facilitates dispatch of cancellation requests ..

    ExecutionInstance execInst = new ExecutionInstance(jid, eid, executable);
    // The execution is registered before execute() so that cancel() can reach it, and it is
    // removed in the finally so that a failed execution does not stay cancellable.
    JobExecutionTable.addJobExecutionInstance(execInst);

    // Dispatch execution started processing
    dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
        Event.JOB_EXECUTE_BEGIN, (String) null, (Integer) null));

    // now execute and trap exceptions ...
    Exception executeException = null;
    long endExecMillis = 0;
    long beginExecMillis = System.currentTimeMillis();

    try {
      jobLogger.log(Level.FINE, "dispatch_begin_execute", jinfo);

      executable.execute(jc);

      endExecMillis = System.currentTimeMillis();

      jobLogger.log(Level.FINE, "dispatch_end_execute", jinfo);
    } catch (JobExecutionException e) {
      executeException = e;
    } catch (oracle.ias.scheduler.JobCancellationException e) {
      executeException = e;
    } catch (RuntimeException e) {
      executeException = e;
    } catch (Error e) {
      // an Error fails the execution too, recorded with its message and the job's frames
      executeException = new JobExecutionException(e.toString());
      executeException.setStackTrace(e.getStackTrace());
    } finally {
      // Dispatch execution complete processing
      dispatchEvent(new NotificationEvent(shandle, 
                                          jhandle, 
                                          dnot, 
                                          nid,
                                          Event.JOB_EXECUTE_END, 
                                          (String) null, 
                                          (Integer) null));
      // execution completed, remove job from job execution table
      JobExecutionTable.removeExecutionInstance(jid, eid);

      // based on the exception that occurred, if any, update the audit record
      // and requisite state ..

      if (executeException != null) {
        executionStatus = 2; // failure, by default

        if (executeException instanceof JobCancellationException) {
          // the execution was cancelled; let the audit record reflect this.
          executionStatus = 3; // cancelled
          jobLogger.log(Level.WARNING, "dispatch_execute_cancelled", new Object[]{
              jinfo, executeException.getMessage()});
        } else {
          long retryPeriod = jinfo.getRetryPeriod();
          // A retry execution that fails again does not schedule another retry, so each failed
          // regular or replay execution is retried at most once.
          if (retryPeriod > 0l && !retry) {
            // notification dispatch shall pick this up
            DirectedNotification d =
                new DirectedNotification(jid, "*RETRY*", false);

            // use a different key here so that the job execution
            // does not clobber this timer.
            createTimer(RETRY_TIMER_KEY_PREFIX + jid.toString(), d, retryPeriod);
          }

          jobLogger.log(Level.WARNING, "dispatch_execute_failed", new Object[]{
              jinfo, executeException.getMessage()});
        }

        jobLogger.log(Level.WARNING, "log_stack_trace", new Object[]{jinfo,
            Arrays.asList(executeException.getStackTrace())});

        // create the audit record for the failed execution
        einfo =
            new AuditRecord(corrID, executionStatus, executionType, executeException);
      } else {
        jobLogger.log(Level.FINEST, "dispatch_execute_elapsed", new Object[]{
            jinfo, Format.millisToString(endExecMillis - beginExecMillis, true)});

        einfo = new AuditRecord(corrID, 1, executionType, null); // success
        executionStatus = 1; // success
        jobLogger.log(Level.FINEST, "dispatch_job_complete", jinfo);
      }

      // stash the audit record
      jsh = config.getJobstore().open(JobStoreProvider.COMMIT_CHANGES);
      try {
        config.getJobstore().putAuditRecord(jsh, jid, einfo);
        
      } catch (JobNotFoundException ex) {
        config.getLogger().log(Level.WARNING, "dispatch_execute_record_update1",
            jinfo);
      } finally {
        config.getJobstore().close(jsh);
      }
      
      // Dispatch Notification Audit Record Update
      dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
                                          Event.EXECUTION_STATUS_UPDATE,
                                          (String) null,
                                          new Integer(executionStatus)));
    }

    // Dispatch event to listeners
    dispatchEvent(new NotificationEvent(shandle, jhandle, dnot, nid,
                                        Event.NOTIFICATION_END,
                                        (String) null, (Integer) null));
  }
  
  /**
   * Dispatch event to listeners
   * @param event event being sent
   */
  protected void dispatchEvent(Event event)
  {
  	// Dispatch the event to registered listeners
  	getConfiguration().getEventDispatch().dispatch(event);
  }

  /**
   * Validate that the given state is one of the states defined as
   * part of the public API.
   *
   * @param  state    The state to be tested for validity.
   * @throws oracle.ias.scheduler.IllegalStateException  if the state is invalid.
   */
  private void validateJobState(int state) throws oracle.ias.scheduler.IllegalStateException
  {
    // active, paused or completed
    boolean okay =
        (state == 0
         || state == 1
         || state == 2);

    if (!okay)
    {
      throw new oracle.ias.scheduler.IllegalStateException(localize("illegal_state"));
    }
  }

  /**
   * Validate that the given log level is one of the levels defined
   * as part of the public API.
   *
   * @param  level    The log level to be tested for validity.
   * @throws IllegalLogLevelException  if the log level is invalid.
   */
  private void validateJobLogLevel(Level level)
      throws IllegalLogLevelException
  {
    boolean okay =
        (level == Level.FINEST
         || level == Level.FINER
         || level == Level.FINE
         || level == Level.CONFIG
         || level == Level.INFO
         || level == Level.WARNING
         || level == Level.SEVERE
         || level == Level.OFF
         || level == Level.ALL);

    if (!okay)
    {
      throw new IllegalLogLevelException(localize("illegal_log_level"));
    }
  }

  /**
   * Map the given Collection of JobIDs to JobHandles.
   *
   * @param  jids  A Collection of JobID objects.
   * @return  A Collection of JobHandle objects.
   */
  private Collection jobIDsToJobHandles(Collection jids)
  {
    ArrayList result = null;

    // An empty list is returned for null or empty input, so callers never receive null.
    if (jids == null || jids.size() <= 0)
    {
      // return an empty collection, for ease of processing on the caller's
      // part.
      result = new ArrayList(0);
    }
    else
    {
      // map jids to jhandles

      result = new ArrayList(jids.size());

      Iterator i = jids.iterator();
      while (i.hasNext())
      {
        JobID jid = (JobID) i.next();

        result.add(new JobHandleImpl(jid));
      }
    }

    return result;
  }

  /**
   * Localize the given message.
   *
   * Localize using the system locale.
   *
   * @param  msgid  Lookup string for the message.
   * @return  Localized message.
   */
  private String localize(String msgid)
  {
    return Localizer.localize(RESOURCE_NAME, msgid);
  }

  /**
   * Localize the given message.
   *
   * Localize using the system locale.
   *
   * @param  msgid  Lookup string for the message.
   * @param  params Replacement parameters, if not null.
   * @return  Localized message.
   */
  private String localize(String msgid, Object[] params)
  {
    return Localizer.localize(RESOURCE_NAME, msgid, params);
  }
  
  /**
   * Create the timer for the next expected expiration of the schedule, or
   * mark the job completed if the schedule has no further expiration.
   */
  private int updateState(Schedule schedule, JobHandle handle, int iState, JobID jid)
  {
    int state = iState;
    
    if (schedule != null) {
      // approximate when the next timeout will occur
      Calendar nextExpectedExpiration =
        DateTime.getExpectedNextExpiration(schedule,
          getConfiguration().getThresholdRoundup());
      // A null next expiration means the schedule has no further expiration, so the job becomes
      // completed (2).
      if (nextExpectedExpiration == null) {
        // this job is expired now .. dispatch timeout and mark it complete
        state = 2; // completed
        
        // Dispatch to registered listeners
        publishEvent(new JobEvent(getHandle(), 
                                  handle, 
                                  Event.JOB_COMPLETE));
      } else {
        DirectedNotification dnot =
          new DirectedNotification(jid, "timeout", false);
        createTimer(jid, dnot, nextExpectedExpiration.getTime());
      }
    }
    return state;
  }
  
  /**
   * Generate the next ID to be associated with a notification.
   *
   * @return  A generated notification ID.
   */
  private String getNextNotificationId()
  {
        StringBuffer result = new StringBuffer("JOBNOTIFICATION_");
	// The same generator also feeds correlation IDs, so notification numbers are increasing but
	// not consecutive.
	result.append(s_serialGenerator.next());
	
	return result.toString();
  }

  /**
   * Get a job-specific logger.
   *
   * The name of the logger is derived from the name of the base scheduler
   * logger and the job ID assigned to this job.
   *
   * @param  config  The configuration for this scheduler instance.
   * @param  jid     The ID of this job.
   * @return  The job-specific logger.
   */
  protected Logger getJobLogger(Configuration config, JobID jid)
  {
    // Each job gets its own logger below the scheduler logger, so its level can be set per job in
    // dispatchNotification.
    String name = config.getLogger().getName() + ".job." + jid.toString();

    // for the resource bundle, use the standard one.  There is no point
    // in recreating the same items for each logger instance ...
    return Logger.getLogger(name, RESOURCE_NAME);
  }

  /**
   * Correct the inconsistent audit records in the job store.
   *
   * An inconsistent audit record in the store will show up as one whose
   * execution status says it started (i.e. status = 0), but lacks a
   * corresponding record that shows how it ended. This method makes
   * such inconsistent audit record consistent, by appending to it one that
   * says it did not complete with success.
   *
   * @param  visitor The visitor holding the uncorrelated records.
   * @param  jobstore  The provider of the job store.
   * @param  logger    The logger for this scheduler instance.
   */
  private void makeAuditRecordsConsistent( AuditRecordInitScanJobStoreVisitor visitor,
		                                   JobStoreProvider jobstore,
		                                   Logger logger )
  {
	JobStoreHandle jsh = jobstore.open(JobStoreProvider.COMMIT_CHANGES);
	try
	{
		Collection uncorrCol = visitor.getUncorrelatedRecords();
		Iterator uncorrIterator = uncorrCol.iterator();
		while ( uncorrIterator.hasNext() )
		{
		  AuditRecordInfo uarInfo = (AuditRecordInfo) uncorrIterator.next();
		  AuditRecord uar = uarInfo.getAuditRecord();
		  JobID jid = uarInfo.getJobID();
		  int exStatus = uar.getExecutionStatus();
			
		  // Only status-0 starts left unpaired get a status-6 closing record; an unpaired end
		  // status is only logged, since it has no start to close.
		  if (exStatus != 0)
		  {
			logger.log(Level.WARNING, "inconsistent_audit_record_found", 
		               new Object[]{jid.toString(), uar.toString()});
			continue;
		  }
			
		  // this audit record is a non-compliant one. Generate one that
		  // is consistent.
		  AuditRecord newAr =
		      new AuditRecord( uar.getCorrelationID(),
		    		           6,
		    		           uar.getExecutionType(),
		    		           uar.getException() );
		  try
		  {
			jobstore.putAuditRecord(jsh, jid, newAr);
		  }
		  catch (JobNotFoundException ex)
		  {
		    logger.log(Level.WARNING, "dispatch_failed_not_found", jid);
		  }
		}
	}
	finally
	{
	  jobstore.close(jsh);
	}
  }
  
  /**
   * Create a Correlation ID from a hex representation of 
   * a serial number and timestamp
   */

  private String generateCorrelationID()
  {
    long num = s_serialGenerator.next();
    long msec = Calendar.getInstance().getTimeInMillis();
    
    String hexNum = Long.toHexString(num);
    String hexMsec = Long.toHexString(msec);
    // Milliseconds come first, then the serial, both in hex; for example msec 0x18f and serial
    // 0x2a give "18f-2a"; the serial keeps IDs distinct within one millisecond.
    return hexMsec + "-" + hexNum;
  }
  
  /**
   * Return the Class object for the given class.
   * 
   * @param  className  The class to be resolved to a Class object.
   * @return  The Class object for the given class.
   * @exception  NoClassDefFoundError  wraps a ClassNotFoundException.
   */
  static Class classForName(String className)
  {
	try
	{
      return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
	  throw new NoClassDefFoundError(e.getMessage());
	}
  }
  
  /**
   * A JobStoreVisitor that collects the audit records whose correlation ID
   * has not been matched by a second record, to detect inconsistencies.
   */
  class AuditRecordInitScanJobStoreVisitor implements JobStoreVisitor {
    private HashMap m_uncorrelatedRecords = new HashMap();

    public Collection getUncorrelatedRecords() {
      return m_uncorrelatedRecords.values();
    }

    public void visit(Object auditRecordInfo) {
      if (auditRecordInfo instanceof AuditRecordInfo) {
        dispatch((AuditRecordInfo) auditRecordInfo);
      }
    }
    
    private void dispatch(AuditRecordInfo auditRecordInfo) {
      AuditRecord auditRecord = auditRecordInfo.getAuditRecord();
      int executionStatus = auditRecord.getExecutionStatus();
      
      // Skip records (4 and 5) are excluded because they are written once, with no paired start
      // record.
      if (executionStatus == 0 
           || executionStatus == 3
           || executionStatus == 2
           || executionStatus == 1
           || executionStatus == 6 ) {
        // We have Audit Records we are interested in 
        
        String cid = auditRecord.getCorrelationID();
        
        // Correlation IDs pair by toggling: the first record adds an entry and the second removes
        // it, so after the scan the map holds exactly the IDs seen an odd number of times.
        if ( m_uncorrelatedRecords.get(cid) == null ) {
          // New Correlation ID to be added to the Map  
        
          m_uncorrelatedRecords.put(cid, auditRecordInfo);
        }
        else {
          // Correlation ID exists in the Map, remove Map entry
          
          m_uncorrelatedRecords.remove(cid);
        }
      }
    }
  }

}
