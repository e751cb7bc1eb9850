/*
 * Builds a console logging handler whose level is Level.ALL. Any exception during creation is
 * replaced by a LogHandlerInitializationException with a localized message, and the original
 * exception is not attached as its cause.
 */
package oracle.ias.scheduler.core.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

import oracle.ias.scheduler.LogHandlerInitializationException;
import oracle.ias.scheduler.LogHandlerInitializer;
import oracle.ias.scheduler.util.Localizer;

/**
 * Implementation of the LogHandlerInitializer that creates a
 * java.util.logging.ConsoleHandler whose level is configured to be Level.ALL.
 */
public class ConsoleHandlerInitializer
  implements LogHandlerInitializer
{

  public ConsoleHandlerInitializer()
  {
  }

  public Handler initialize() throws LogHandlerInitializationException
  {
    Handler h = null;
    try
    {
      h = new ConsoleHandler();
      // With Level.ALL the handler itself filters nothing, so which records appear is decided by
      // the logger levels upstream.
      h.setLevel(Level.ALL);
    }
    catch(Exception e)
    {
      throw new LogHandlerInitializationException(
                  Localizer.localize("oracle.ias.scheduler.core.resources", "consolehandler_init_fail")
                );
    }
    return h;

  }
}
