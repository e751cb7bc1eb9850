package oracle.ias.scheduler;

import java.util.logging.Logger;

/**
 * What a job receives when it is executed.
 */
public interface JobContext
{
  /**
   * Get the job being executed.
   *
   * @return The job.
   */
  public Job getJob();

  /**
   * Get the logger the job may use.
   *
   * @return The logger.
   */
  public Logger getLogger();
}
