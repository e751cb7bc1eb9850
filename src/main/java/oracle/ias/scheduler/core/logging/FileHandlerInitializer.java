/*
 * Creates a FileHandler whose file name pattern comes from a JNDI environment entry. The naming
 * context is closed before the handler is opened. Any failure in the lookup, the String cast or
 * the file opening becomes a LogHandlerInitializationException with a localized message.
 */
package oracle.ias.scheduler.core.logging;

import java.util.logging.FileHandler;
import java.util.logging.Handler;

import javax.naming.InitialContext;

import oracle.ias.scheduler.LogHandlerInitializationException;
import oracle.ias.scheduler.LogHandlerInitializer;
import oracle.ias.scheduler.util.Localizer;

/**
 * Implementation of the LogHandlerInitializer that creates a
 * java.util.logging.FileHandler
 */
public class FileHandlerInitializer
  implements LogHandlerInitializer
{

  public FileHandlerInitializer()
  {
  }

  public Handler initialize() throws LogHandlerInitializationException
  {
    Handler h = null;
    try
    {
    InitialContext ic = new InitialContext();
    String filename;
    try
    {
    filename = (String)ic.lookup("java:comp/env/oracle.ias.scheduler.logging.FileHandlerInitializer.filename");    
    }
    finally
    {
      // Closing in finally releases the context even when the lookup throws. The name has already
      // been copied into a local, so closing does not affect it.
      ic.close();
    }
      // FileHandler treats the string as a pattern, so tokens such as %h or %t in the configured
      // value are expanded rather than used literally.
      h = new FileHandler(filename);
    }
    catch(Exception e)
    {
      throw new LogHandlerInitializationException(
                  Localizer.localize("oracle.ias.scheduler.core.resources", "filehandler_init_fail")
                );
    }
    return h;

  }
}
