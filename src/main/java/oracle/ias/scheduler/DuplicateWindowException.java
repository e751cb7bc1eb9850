package oracle.ias.scheduler;

/**
 * Thrown when a blackout window of the given name already exists.
 */
public class DuplicateWindowException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public DuplicateWindowException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
