package oracle.ias.scheduler;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A schedule that expires once, at its expiration date.
 */
public class Schedule implements Serializable
{
  private Calendar m_expiration;

  public Schedule()
  {
  }

  /**
   * Set the expiration date. A date in the past is allowed.
   *
   * @param expiration The expiration date.
   * @throws IllegalExpirationException if the expiration is null.
   */
  public void setExpiration(Calendar expiration)
      throws IllegalExpirationException
  {
    if (expiration == null)
    {
      throw new IllegalExpirationException("null expiration");
    }
    // Cloned so that later changes to the caller's Calendar do not move this expiration.
    m_expiration = (Calendar) expiration.clone();
  }

  /**
   * Get the first expiration date of this schedule.
   *
   * @return The first expiration date.
   */
  public Calendar getExpirationDate()
  {
    // Null until setExpiration is called; the stored Calendar itself is returned, so changing it
    // changes the schedule.
    return m_expiration;
  }

  /**
   * Get the date after which the schedule no longer expires.
   *
   * @return The end date, or null if there is none.
   */
  public Calendar getEndDate()
  {
    // A one-shot schedule has no end; IntervalSchedule overrides this.
    return null;
  }

  public String toString()
  {
    return "expires " + (m_expiration == null ? null : m_expiration.getTime());
  }
}
