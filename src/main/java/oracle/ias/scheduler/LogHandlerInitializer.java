package oracle.ias.scheduler;

import java.util.logging.Handler;

/**
 * Creates the java.util.logging.Handler that the scheduler logs through.
 */
public interface LogHandlerInitializer
{
  /**
   * Create the handler.
   *
   * @return The handler.
   * @throws LogHandlerInitializationException if the handler cannot be made.
   */
  public Handler initialize() throws LogHandlerInitializationException;
}
