package oracle.ias.scheduler.core.jobstore.genericjms;

/** 
 * Exception thrown by the StoreManager when an item is not found in the
 * persistent store.
 */
public class ItemNotFoundStoreException
  extends StoreException
{
  /**
   * Subclass of StoreException, so callers that catch StoreException also receive not-found
   * failures unless they catch this type first.
   */
  public ItemNotFoundStoreException() {}
  public ItemNotFoundStoreException(Throwable t) { super(t); }
  public ItemNotFoundStoreException(String s) { super(s); }
  public ItemNotFoundStoreException(String s, Throwable t) { super(s,t); } 
}
