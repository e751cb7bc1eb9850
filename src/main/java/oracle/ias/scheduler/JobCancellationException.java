package oracle.ias.scheduler;

/**
 * Thrown by a job's execution when it ends because it was cancelled.
 */
public class JobCancellationException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public JobCancellationException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
