package oracle.ias.scheduler;

/**
 * Thrown when a blackout window's schedule and duration do not make a valid window.
 */
public class InvalidWindowException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public InvalidWindowException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
