package oracle.ias.scheduler.core.jobstore;

/***
 * Interface providing a "handle" on a resource manager for the purpose of
 * generically controlling and managing resources.
 * 
 */
public interface JobStoreHandle {
}
