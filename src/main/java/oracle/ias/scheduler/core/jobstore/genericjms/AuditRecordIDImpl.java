/*
 * Identifies an audit record by wrapping an ItemID. Equality and hashing both delegate to that
 * ItemID, so two instances that wrap equal IDs match in hash-based collections.
 */
package oracle.ias.scheduler.core.jobstore.genericjms;

import oracle.ias.scheduler.core.jobstore.AuditRecordID;

/**
 * Implementation of the AuditRecordID interface
 */
public class AuditRecordIDImpl 
    implements AuditRecordID
{
  private ItemID m_itemid = null; 

  AuditRecordIDImpl(ItemID itemid) {
    m_itemid = itemid;
  }

  public boolean equals(Object o) {
    return m_itemid.equals( ((AuditRecordIDImpl)o).getItemID() );
  }

  public int hashCode() { return m_itemid.hashCode(); }

  public ItemID getItemID() { return m_itemid; }
}
