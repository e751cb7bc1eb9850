package oracle.ias.scheduler;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The job scheduler. Jobs run on a schedule, when their trigger condition
 * holds over the notifications sent to them, or both.
 * <p>
 * Job states: 0 active, 1 paused, 2 completed.
 */
public interface Scheduler
{
  /**
   * The log level of a job added without one.
   */
  public static final Level DEFAULT_JOB_LOG_LEVEL = Level.INFO;

  /**
   * Add a job that runs on a schedule.
   *
   * @return The new job's handle.
   */
  public JobHandle add(String desc, String className, Schedule schedule,
      Properties properties) throws ClassNotFoundException,
      ThresholdNotAllowedException, InitExpirationBlackoutException,
      IllegalJobException, IllegalPropertiesException, RemoteException;

  /**
   * Add a job that runs when its trigger fires.
   *
   * @return The new job's handle.
   */
  public JobHandle add(String desc, String className, Trigger trigger,
      Properties properties) throws ClassNotFoundException,
      ThresholdNotAllowedException, InitExpirationBlackoutException,
      IllegalJobException, IllegalConditionException,
      IllegalPropertiesException, RemoteException;

  /**
   * Add a job with a schedule, a trigger or both.
   *
   * @param retryPeriod        Milliseconds before a failed execution is
   *                           retried once, 0 for no retry.
   * @param executionThreshold Milliseconds a scheduled execution may be late
   *                           before it is skipped, 0 for no limit; not
   *                           allowed with a trigger.
   * @return The new job's handle.
   */
  public JobHandle add(String desc, String className, Schedule schedule,
      Trigger trigger, Properties properties, Level logLevel,
      long retryPeriod, long executionThreshold)
      throws ClassNotFoundException, InitExpirationBlackoutException,
      ThresholdNotAllowedException, IllegalJobException,
      IllegalLogLevelException, IllegalConditionException,
      IllegalPropertiesException, RemoteException;

  /**
   * Throws JobNotFoundException when the handle names no job in the store.
   */
  public Job getJob(JobHandle job) throws JobNotFoundException, RemoteException;

  public void remove(JobHandle job) throws JobNotFoundException, RemoteException;

  /**
   * IllegalStateException here is this package's checked exception, which shadows java.lang's; it
   * is thrown when the job's current state does not allow a pause.
   */
  public void pause(JobHandle job)
      throws JobNotFoundException, IllegalStateException, RemoteException;

  /**
   * Resume a paused job.
   *
   * @param replay True to run the job once now if its trigger fired while
   *               it was paused.
   */
  public void resume(JobHandle job, boolean replay)
      throws JobNotFoundException, IllegalStateException, RemoteException;

  /**
   * Cancel the running executions of a job whose class is Cancellable.
   */
  public void cancel(JobHandle job)
      throws JobNotFoundException, JobNotCancellableException, RemoteException;

  /**
   * Returns 0 for active, 1 for paused or 2 for completed.
   */
  public int getState(JobHandle job) throws JobNotFoundException, RemoteException;

  /**
   * A level the scheduler does not accept is rejected with IllegalLogLevelException.
   */
  public void setLogLevel(JobHandle job, Level level)
      throws JobNotFoundException, IllegalLogLevelException, RemoteException;

  public Level getLogLevel(JobHandle job)
      throws JobNotFoundException, RemoteException;

  /**
   * @return The JobHandles of all jobs.
   */
  public Collection getJobs() throws RemoteException;

  /**
   * Returns JobHandles, like getJobs().
   */
  public Collection getJobs(String desc) throws RemoteException;

  /**
   * A state other than 0, 1 or 2 throws IllegalStateException.
   */
  public Collection getJobs(int state)
      throws IllegalStateException, RemoteException;

  public Collection getJobs(String desc, int state)
      throws IllegalStateException, RemoteException;

  /**
   * Send a notification to all jobs.
   */
  public void notify(Notification notification) throws RemoteException;

  /**
   * Send a notification to the given jobs.
   *
   * @param jobs A Collection of JobHandles.
   */
  public void notify(Collection jobs, Notification notification)
      throws JobNotFoundException, RemoteException;

  /**
   * @return The job's AuditRecords.
   */
  public Collection getAuditRecords(JobHandle job)
      throws JobNotFoundException, RemoteException;

  /**
   * Throws JobNotFoundException when the handle names no job.
   */
  public void removeAuditRecords(JobHandle job)
      throws JobNotFoundException, RemoteException;

  /**
   * Add a blackout window: no job runs inside it.
   *
   * @param duration The window duration in minutes.
   */
  public void addBlackoutWindow(String windowName, Schedule schedule,
      long duration) throws DuplicateWindowException, InvalidWindowException,
      RemoteException;

  /**
   * Throws WindowNotFoundException when no window has this name.
   */
  public void removeBlackoutWindow(String windowName)
      throws WindowNotFoundException, RemoteException;

  public void updateBlackoutWindowSchedule(String windowName, Schedule schedule)
      throws WindowNotFoundException, InvalidWindowException, RemoteException;

  /**
   * The duration is in minutes, as in addBlackoutWindow; one that makes no valid window throws
   * InvalidWindowException.
   */
  public void updateBlackoutWindowDuration(String windowName, long duration)
      throws WindowNotFoundException, InvalidWindowException, RemoteException;

  /**
   * Returns the names under which windows were added.
   */
  public Collection getBlackoutWindowNames() throws RemoteException;
}
