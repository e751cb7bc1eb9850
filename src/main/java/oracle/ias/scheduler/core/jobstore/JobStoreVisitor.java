package oracle.ias.scheduler.core.jobstore;

/** Interface for visitors that walk over the
    items (jobs or audit records) managed by a JobStore.
*/
public interface JobStoreVisitor
{
    /** Interface met by visitors.  
     *
     * @param object the current item
     */
    public void	visit(Object object)
	throws Exception;
}
