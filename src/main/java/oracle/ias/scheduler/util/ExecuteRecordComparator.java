package oracle.ias.scheduler.util;

import java.util.Comparator;

import oracle.ias.scheduler.AuditRecord;

/**
 * Orders AuditRecords by the time they were made. Two distinct records
 * never compare equal.
 */
public class ExecuteRecordComparator implements Comparator
{
  private boolean m_ascending;

  /**
   * @param  ascending  True for oldest first, false for newest first.
   */
  public ExecuteRecordComparator(boolean ascending)
  {
    m_ascending = ascending;
  }

  public int compare(Object o1, Object o2)
  {
    AuditRecord r1 = (AuditRecord) o1;
    AuditRecord r2 = (AuditRecord) o2;
    int result = Long.compare(r1.getTime(), r2.getTime());
    if (result == 0)
    {
      // String.valueOf turns a null ID into "null", so records without an ID still compare.
      result = String.valueOf(r1.getCorrelationID()).compareTo(
          String.valueOf(r2.getCorrelationID()));
    }
    if (result == 0)
    {
      result = Integer.compare(r1.getExecutionStatus(), r2.getExecutionStatus());
    }
    if (result == 0 && r1 != r2)
    {
      // Last resort, so two distinct records never compare equal and a sorted set keeps both.
      result = System.identityHashCode(r1) < System.identityHashCode(r2) ? -1 : 1;
    }
    // Negating the result reverses the tie-breakers as well as the time order.
    return m_ascending ? result : -result;
  }
}
