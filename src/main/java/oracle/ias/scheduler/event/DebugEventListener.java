package oracle.ias.scheduler.event;

/**
 * This class is used for debugging.
 * 
 */
public class DebugEventListener implements EventListener 
{

  /**
   * Writes to standard out synchronously, so a busy event stream can slow whoever raises the
   * events.
   */
  public void notify (Event event) 
  {
    System.out.println("DEBUG: recv'd " + event);
  }
}
