package oracle.ias.scheduler.core.jobstore;

/** Exception thrown by <code>JobStoreProvider</code>
 * implementations when errors occur.
 */
public class JobStoreProviderException extends RuntimeException
{
    /** Create instance.
     * @param t underlying throwable
     */
    public JobStoreProviderException(Throwable t) {
	// Unchecked, so the throws clauses in JobStoreProvider document it but do not force callers to
	// catch it.
	super(t);
    }

    /** Create instance.
     */
    public JobStoreProviderException(String msg) {
	super(msg);
    }

    /** Create instance.
     */
    public JobStoreProviderException(String msg, Throwable t) {
	super(msg, t);
    }
}
