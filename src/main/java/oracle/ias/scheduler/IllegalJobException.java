package oracle.ias.scheduler;

/**
 * Thrown when a job has neither schedule nor trigger, or no class name.
 */
public class IllegalJobException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalJobException(String msg)
  {
    // Carries only a message; no cause is chained to it.
    super(msg);
  }
}
