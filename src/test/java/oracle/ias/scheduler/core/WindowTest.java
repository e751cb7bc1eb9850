/*
 * Checks WindowInfo, where a window opens at a schedule's expiration and lasts the given number of
 * minutes, with both ends included. For an IntervalSchedule the window repeats every interval
 * until the schedule's end date. Windows that are already over, have no length, are as long as
 * their interval, have ended or use a cron schedule are refused with InvalidWindowException, and a
 * refused change leaves the existing window as it was.
 */
package oracle.ias.scheduler.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import oracle.ias.scheduler.CronIntervalSchedule;
import oracle.ias.scheduler.IntervalSchedule;
import oracle.ias.scheduler.InvalidWindowException;
import oracle.ias.scheduler.Schedule;

import org.junit.jupiter.api.Test;

public class WindowTest
{
  static final long MINUTE = 60000;

  static Calendar at(long millis)
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    return c;
  }

  @Test
  void aOneShotWindowSpansItsDurationInclusive() throws Exception
  {
    long start = System.currentTimeMillis() - MINUTE;
    Schedule s = new Schedule();
    s.setExpiration(at(start));
    WindowInfo windows = new WindowInfo();
    // The duration is in minutes: 10 gives the span from start to start + 600000 ms, so one
    // millisecond later falls outside.
    windows.addWindow("w", s, 10);
    assertTrue(windows.contains(at(start)));
    assertTrue(windows.contains(at(start + 10 * MINUTE)));
    assertFalse(windows.contains(at(start + 10 * MINUTE + 1)));
    assertFalse(windows.contains(at(start - 1)));
    // a window already over, or of no length, is refused
    assertThrows(InvalidWindowException.class, () -> windows.addWindow("over", s, 0));
    Schedule old = new Schedule();
    old.setExpiration(at(start - 60 * MINUTE));
    assertThrows(InvalidWindowException.class, () -> windows.addWindow("over", old, 10));
    assertThrows(InvalidWindowException.class, () -> windows.updateWindowDuration("w", -1));
    // The refused update to -1 has left the 10-minute duration in place.
    assertTrue(windows.contains(at(start + 10 * MINUTE)));
  }

  @Test
  void anIntervalWindowRepeatsUntilItsEndDate() throws Exception
  {
    long start = System.currentTimeMillis() - 10 * MINUTE;
    // With a 60-minute interval ending at start + 150 min, windows open at start, start + 60 and
    // start + 120, and each lasts 15 minutes.
    IntervalSchedule s = new IntervalSchedule(60 * MINUTE, at(start + 150 * MINUTE));
    s.setExpiration(at(start));
    WindowInfo windows = new WindowInfo();
    windows.addWindow("w", s, 15);
    // Here start + 70 lies in the second window (60 to 75); start + 80 lies in the gap before the
    // third.
    assertTrue(windows.contains(at(start + 70 * MINUTE)));
    assertFalse(windows.contains(at(start + 80 * MINUTE)));
    assertTrue(windows.contains(at(start)));
    // A window at start + 180 would include this instant, but it opens after the end date, so
    // there is none.
    assertFalse(windows.contains(at(start + 180 * MINUTE + 1)));
    // as long as its interval, ended, or of the cron kind, a window is refused
    assertThrows(InvalidWindowException.class, () -> windows.addWindow("long", s, 60));
    IntervalSchedule ended = new IntervalSchedule(60 * MINUTE, at(start));
    // Its first expiration and its end date are both in the past, so no window is left to open.
    ended.setExpiration(at(start - MINUTE));
    assertThrows(InvalidWindowException.class, () -> windows.addWindow("ended", ended, 15));
    CronIntervalSchedule cron = new CronIntervalSchedule(60 * MINUTE, null);
    cron.setExpiration(at(start));
    assertThrows(InvalidWindowException.class, () -> windows.addWindow("cron", cron, 15));
  }
}
