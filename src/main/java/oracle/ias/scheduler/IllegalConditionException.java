package oracle.ias.scheduler;

/**
 * Thrown when a trigger condition does not parse.
 */
public class IllegalConditionException extends Exception
{
  /**
   * Constructor.
   *
   * @param msg The detail message.
   */
  public IllegalConditionException(String msg)
  {
    // Only the parser's message survives; its exception is not kept.
    super(msg);
  }
}
