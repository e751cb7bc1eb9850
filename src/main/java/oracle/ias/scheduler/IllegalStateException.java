package oracle.ias.scheduler;

/**
 * Thrown when a job is not in a state that allows the request, or a state is not one of active (0), paused (1) or completed (2).
 */
public class IllegalStateException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalStateException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
