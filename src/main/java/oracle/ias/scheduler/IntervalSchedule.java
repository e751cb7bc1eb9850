package oracle.ias.scheduler;

import java.util.Calendar;

/**
 * A schedule that expires at its expiration date and every interval
 * milliseconds after it, up to an optional end date.
 */
public class IntervalSchedule extends Schedule
{
  private long m_interval;
  private Calendar m_endDate;

  /**
   * Constructor.
   *
   * @param interval The interval between expirations, in milliseconds.
   * @param endDate  The date after which the schedule no longer expires, or
   *                 null for no end.
   */
  public IntervalSchedule(long interval, Calendar endDate)
  {
    m_interval = interval;
    m_endDate = endDate;
  }

  public long getInterval()
  {
    return m_interval;
  }

  /**
   * Overrides the Schedule default of null; null here also means the schedule never ends.
   */
  public Calendar getEndDate()
  {
    return m_endDate;
  }

  public String toString()
  {
    // With no end date this prints "until null".
    return super.toString() + " every " + m_interval + " ms until "
        + (m_endDate == null ? null : m_endDate.getTime());
  }
}
