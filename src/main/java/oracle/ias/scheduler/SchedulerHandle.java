package oracle.ias.scheduler;

import java.io.Serializable;

/**
 * A handle on a Scheduler instance; events carry it to their listeners.
 */
public interface SchedulerHandle extends Serializable
{
  /**
   * Get the scheduler this handle refers to.
   *
   * @return The scheduler.
   */
  public Scheduler getScheduler();
}
