package oracle.ias.scheduler.core.jobstore.genericjms;

import java.io.Serializable;

/**
 * Generic ID generated when the store item is added to the store.  One can use
 * this ID to retrieve the item from the store.
 */

public class ItemID
  implements Serializable
{
  /**
   * Plain string key produced when an item is added to the store; it is the only state used for
   * equality and hashing.
   */
  private String m_id;
 
  ItemID(String id) { m_id = id; }

  public String getId() { return m_id; }
  
  /**
   * The cast assumes the argument is an ItemID; a null ID on either side throws instead of
   * returning false.
   */
  public boolean equals(Object o) {
    return ((ItemID)o).getId().equals(m_id);
  }
  public int hashCode() { return m_id.hashCode(); }
}
