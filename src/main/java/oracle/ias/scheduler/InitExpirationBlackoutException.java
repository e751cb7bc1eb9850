package oracle.ias.scheduler;

/**
 * Thrown when a job's first expiration falls inside a blackout window.
 */
public class InitExpirationBlackoutException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public InitExpirationBlackoutException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
