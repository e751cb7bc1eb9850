package oracle.ias.scheduler;

/**
 * Thrown when a schedule is given no expiration.
 */
public class IllegalExpirationException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalExpirationException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
