package oracle.ias.scheduler.core.jobstore.genericjms;

/**
 * Base store exception. All store-specific exceptions extend this.
 */
public class StoreException
  extends Exception
{
  /**
   * Root of the store exceptions in this package, and it is checked, so store failures have to be
   * declared or handled.
   */
  public StoreException() {}
  public StoreException(Throwable t) { super(t); }
  public StoreException(String s) { super(s); }
  public StoreException(String s, Throwable t) { super(s,t); } 
}
