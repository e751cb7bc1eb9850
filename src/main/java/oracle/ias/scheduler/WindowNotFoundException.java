package oracle.ias.scheduler;

/**
 * Thrown when no blackout window has the given name.
 */
public class WindowNotFoundException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public WindowNotFoundException(String msg)
  {
    super(msg);
  }
}
