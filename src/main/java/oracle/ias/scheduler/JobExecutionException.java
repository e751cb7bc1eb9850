package oracle.ias.scheduler;

/**
 * Thrown by a job's execution when it fails.
 */
public class JobExecutionException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public JobExecutionException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
