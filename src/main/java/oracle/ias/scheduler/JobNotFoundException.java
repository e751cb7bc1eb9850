package oracle.ias.scheduler;

/**
 * Thrown when a job is not known to the job store.
 */
public class JobNotFoundException extends Exception
{
  /**
   * Constructor.
   *
   * @param cause The job store failure that found no such job.
   */
  public JobNotFoundException(Throwable cause)
  {
    // Per Exception(Throwable), the detail message becomes the cause's toString.
    super(cause);
  }

  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public JobNotFoundException(String msg)
  {
    super(msg);
  }
}
