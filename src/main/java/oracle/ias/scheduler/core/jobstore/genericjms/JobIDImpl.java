package oracle.ias.scheduler.core.jobstore.genericjms;

import oracle.ias.scheduler.core.jobstore.JobID;

/**
 * ID generated when job is added to persistent store.  One can use this ID 
 * to retrieve the job from the store.
 */

class JobIDImpl 
  implements JobID
{
  private ItemID m_jobItemId = null;
 
  /**
   * The job ID is only a view of the store's ItemID, so job identity matches item identity.
   */
  JobIDImpl(ItemID jobItemId) { m_jobItemId = jobItemId; }

  public boolean equals(Object o) 
  {
    return m_jobItemId.equals( ((JobIDImpl)o).getItemID() );
  }

  public int hashCode() { return m_jobItemId.hashCode(); }


  ItemID getItemID() 
  { 
    return m_jobItemId; 
  }

  /**
   * Returns the raw item ID string; JobMBean uses this text as the job id in ObjectNames and
   * statistics names.
   */
  public String toString()
  {
    return m_jobItemId.getId();
  }
}
