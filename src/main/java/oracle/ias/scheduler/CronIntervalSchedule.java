package oracle.ias.scheduler;

import java.util.Calendar;

/**
 * An interval schedule of the cron kind; blackout windows do not accept it.
 */
public class CronIntervalSchedule extends IntervalSchedule
{
  /**
   * Adds nothing to IntervalSchedule; only its type tells the two apart.
   */
  public CronIntervalSchedule(long interval, Calendar endDate)
  {
    super(interval, endDate);
  }
}
