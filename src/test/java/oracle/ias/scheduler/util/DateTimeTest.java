/*
 * Checks DateTime.getExpectedExpiration, the latest expiration already reached, and
 * getExpectedNextExpiration, the first one still to come or null when there is none. Both take a
 * roundup in milliseconds that moves "now" ahead, so an expiration within the roundup counts as
 * reached. Plain schedules expire once; interval schedules expire at their start and then every
 * interval up to their end date.
 */
package oracle.ias.scheduler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import oracle.ias.scheduler.IllegalExpirationException;
import oracle.ias.scheduler.IntervalSchedule;
import oracle.ias.scheduler.Schedule;

import org.junit.jupiter.api.Test;

public class DateTimeTest
{
  static Calendar at(long millis)
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    return c;
  }

  static long millis(Calendar c)
  {
    // A null result is mapped to -1, so assertEquals reports it as a mismatch rather than
    // throwing.
    return c == null ? -1 : c.getTimeInMillis();
  }

  @Test
  void aPlainScheduleExpiresOnceThenHasNoNext() throws Exception
  {
    long now = System.currentTimeMillis();
    Schedule future = new Schedule();
    future.setExpiration(at(now + 60000));
    // A plain schedule's expected expiration is its set time whether that time is ahead or past;
    // the next one exists only while that time is ahead.
    assertEquals(now + 60000, millis(DateTime.getExpectedExpiration(future, 0)));
    assertEquals(now + 60000, millis(DateTime.getExpectedNextExpiration(future, 0)));
    Schedule past = new Schedule();
    past.setExpiration(at(now - 60000));
    assertEquals(now - 60000, millis(DateTime.getExpectedExpiration(past, 0)));
    assertNull(DateTime.getExpectedNextExpiration(past, 0));
    // the roundup makes an expiration just ahead count as reached
    assertNull(DateTime.getExpectedNextExpiration(future, 61000));
    assertThrows(IllegalExpirationException.class, () -> new Schedule().setExpiration(null));
  }

  @Test
  void anIntervalScheduleExpiresEveryIntervalUpToItsEndDate() throws Exception
  {
    long start = System.currentTimeMillis() - 25000;
    IntervalSchedule open = new IntervalSchedule(10000, null);
    open.setExpiration(at(start));
    // Expirations fall at start, +10000, +20000 and +30000, with now = start + 25000. The last one
    // reached is +20000 and the next is +30000.
    assertEquals(start + 20000, millis(DateTime.getExpectedExpiration(open, 0)));
    assertEquals(start + 30000, millis(DateTime.getExpectedNextExpiration(open, 0)));
    // A roundup of 6000 moves now to start + 31000, so +30000 counts as reached and +40000 becomes
    // the next.
    assertEquals(start + 30000, millis(DateTime.getExpectedExpiration(open, 6000)));
    assertEquals(start + 40000, millis(DateTime.getExpectedNextExpiration(open, 6000)));

    IntervalSchedule ended = new IntervalSchedule(10000, at(start + 25000));
    ended.setExpiration(at(start));
    // The end date is start + 25000, so +20000 stays the last expiration even with a 60-second
    // roundup, and no next one exists.
    assertEquals(start + 20000, millis(DateTime.getExpectedExpiration(ended, 60000)));
    assertNull(DateTime.getExpectedNextExpiration(ended, 0));

    IntervalSchedule notYet = new IntervalSchedule(10000, null);
    notYet.setExpiration(at(start + 60000));
    // Before its first expiration, an interval schedule reports that first expiration from both
    // methods.
    assertEquals(start + 60000, millis(DateTime.getExpectedExpiration(notYet, 0)));
    assertEquals(start + 60000, millis(DateTime.getExpectedNextExpiration(notYet, 0)));
  }
}
