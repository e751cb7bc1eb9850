package oracle.ias.scheduler;

/**
 * Thrown when a log handler cannot be created.
 */
public class LogHandlerInitializationException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public LogHandlerInitializationException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
