package oracle.ias.scheduler;

/**
 * Thrown when an execution threshold is given for a job with a trigger.
 */
public class ThresholdNotAllowedException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public ThresholdNotAllowedException(String msg)
  {
    super(msg);
  }
}
