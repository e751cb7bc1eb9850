package oracle.ias.scheduler;

/**
 * Thrown when cancellation is requested for a job whose class is not Cancellable.
 */
public class JobNotCancellableException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public JobNotCancellableException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
