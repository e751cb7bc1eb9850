/*
 * Stores the job and logger given at construction and returns those same references from the
 * JobContext getters, with no copying or checks.
 */
package oracle.ias.scheduler.core;

import java.util.logging.Logger;

import oracle.ias.scheduler.Job;
import oracle.ias.scheduler.JobContext;

/**
 * The JobContext a job receives on execution.
 */
public class JobContextImpl implements JobContext
{
  private Job m_job;
  private Logger m_logger;

  public JobContextImpl(Job job, Logger logger)
  {
    m_job = job;
    // A null logger is kept as given, so getLogger then returns null.
    m_logger = logger;
  }

  public Job getJob()
  {
    return m_job;
  }

  public Logger getLogger()
  {
    return m_logger;
  }
}
