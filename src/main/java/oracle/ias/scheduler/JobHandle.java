package oracle.ias.scheduler;

import java.io.Serializable;

/**
 * A handle on a job known to the Scheduler; the Scheduler gives one out
 * when a job is added.
 */
public interface JobHandle extends Serializable
{
}
