package oracle.ias.scheduler;

/**
 * Thrown when a log level is not one of the java.util.logging levels the scheduler accepts.
 */
public class IllegalLogLevelException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalLogLevelException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
