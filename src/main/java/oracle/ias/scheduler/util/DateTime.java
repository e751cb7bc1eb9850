package oracle.ias.scheduler.util;

import java.util.Calendar;

import oracle.ias.scheduler.IntervalSchedule;
import oracle.ias.scheduler.Schedule;

/**
 * Computes a schedule's expirations. A plain Schedule expires once, at its
 * expiration date; an IntervalSchedule at start + k * interval (k &gt;= 0)
 * up to its end date, if any. Both methods judge against now plus a
 * roundup, so a timer that fires a little early or late counts for its own
 * expiration and not the next.
 */
public class DateTime
{
  /**
   * Get the latest expiration not after now + roundup, or the first
   * expiration if none is yet.
   *
   * @param  schedule       The schedule.
   * @param  roundupMillis  The roundup, in milliseconds.
   * @return  The expected expiration.
   */
  public static Calendar getExpectedExpiration(Schedule schedule, long roundupMillis)
  {
    // count gives how many expirations have passed, so minus one is the index of the latest.
    // Before the first expiration, k is -1 and index 0, the first expiration, is returned.
    long k = count(schedule, System.currentTimeMillis() + roundupMillis) - 1;
    return expiration(schedule, k < 0 ? 0 : k);
  }

  /**
   * Get the first expiration after now + roundup.
   *
   * @param  schedule       The schedule.
   * @param  roundupMillis  The roundup, in milliseconds.
   * @return  The expected next expiration, or null if there is none.
   */
  public static Calendar getExpectedNextExpiration(Schedule schedule, long roundupMillis)
  {
    long k = count(schedule, System.currentTimeMillis() + roundupMillis);
    Calendar next = expiration(schedule, k);
    Calendar end = schedule.getEndDate();
    // A plain Schedule has only index 0, so any k above 0 means its single expiration is past.
    if ((k > 0 && !(schedule instanceof IntervalSchedule))
        || (end != null && next.after(end)))
    {
      next = null;
    }
    return next;
  }

  /**
   * The number of expirations at or before the given time, and not after
   * the end date.
   */
  private static long count(Schedule schedule, long time)
  {
    long start = schedule.getExpirationDate().getTimeInMillis();
    if (time < start)
    {
      return 0;
    }
    if (!(schedule instanceof IntervalSchedule))
    {
      return 1;
    }
    // Example with the interval in milliseconds: start at 0, interval 15000, time 40000 gives
    // 40000 / 15000 = 2, plus 1, so 3 expirations (0, 15000, 30000).
    long k = (time - start) / ((IntervalSchedule) schedule).getInterval() + 1;
    Calendar end = schedule.getEndDate();
    if (end != null && start <= end.getTimeInMillis())
    {
      // The same formula applied to the end date caps k at the expirations up to and including the
      // end.
      k = Math.min(k, (end.getTimeInMillis() - start)
          / ((IntervalSchedule) schedule).getInterval() + 1);
    }
    return k;
  }

  /**
   * The expiration of index k (k &gt;= 0).
   */
  private static Calendar expiration(Schedule schedule, long k)
  {
    // The clone lets the offset be added without changing the schedule's own expiration date.
    Calendar result = (Calendar) schedule.getExpirationDate().clone();
    if (schedule instanceof IntervalSchedule)
    {
      result.setTimeInMillis(result.getTimeInMillis()
          + k * ((IntervalSchedule) schedule).getInterval());
    }
    return result;
  }
}
