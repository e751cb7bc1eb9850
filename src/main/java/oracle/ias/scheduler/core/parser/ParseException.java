package oracle.ias.scheduler.core.parser;

/**
 * This exception is thrown whenever a problem parsing boolean expression(s) has occurred.
 */
public class ParseException extends Exception
{

  /**
   * Constructs an ParseException with the specified detail message.
   * @param      msg   the detail message.
   */
  public ParseException(String msg)
  {
    // This is a checked exception, so callers of the parser must declare or handle it.
    super(msg);
  }
}
