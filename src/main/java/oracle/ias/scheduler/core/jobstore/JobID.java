package oracle.ias.scheduler.core.jobstore;

import java.io.Serializable;

/**
 * Base interface for identifiers for jobs.
 *
 */
public interface JobID extends Serializable {
    /**
     * Redeclared so that implementations define value equality with a matching hash code.
     */
    public boolean equals(Object o);

    public int hashCode();
}
