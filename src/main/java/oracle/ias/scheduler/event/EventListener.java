package oracle.ias.scheduler.event;

/**
 * The EventListener interface is for notification of Scheduler events of interest by
 * registered listeners.
 */

public interface EventListener
{
  /**
   * Notification of scheduler event.
   *
   * @param event Encapulates information related to the change.
   */
  public void notify (Event event);
}
