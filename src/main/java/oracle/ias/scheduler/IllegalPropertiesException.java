package oracle.ias.scheduler;

/**
 * Thrown when a job's properties are not acceptable.
 */
public class IllegalPropertiesException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalPropertiesException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
