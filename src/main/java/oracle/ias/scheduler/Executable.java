package oracle.ias.scheduler;

/**
 * The interface a job class implements. The class needs a public no-arg
 * constructor: each execution runs on a new instance.
 */
public interface Executable
{
  /**
   * Execute the job.
   *
   * @param context The job and its logger.
   * @throws JobExecutionException if the execution failed.
   * @throws JobCancellationException if the execution ended because it was
   *         cancelled.
   */
  public void execute(JobContext context)
      throws JobExecutionException, JobCancellationException;
}
