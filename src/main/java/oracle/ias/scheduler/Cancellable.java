package oracle.ias.scheduler;

/**
 * Implemented by a job class whose running executions can be cancelled
 * through Scheduler.cancel. A cancelled execution ends by throwing
 * JobCancellationException.
 */
public interface Cancellable
{
  /**
   * Ask this running execution to end.
   */
  public void cancel();
}
