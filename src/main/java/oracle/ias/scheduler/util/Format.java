package oracle.ias.scheduler.util;

/**
 * Formatting helpers for log messages.
 */
public class Format
{
  /**
   * Format an elapsed time, e.g. "1h 2m 3s 45ms".
   *
   * @param  millis      The elapsed time in milliseconds.
   * @param  showMillis  True to show the milliseconds part too.
   * @return  The readable elapsed time.
   */
  public static String millisToString(long millis, boolean showMillis)
  {
    StringBuffer buf = new StringBuffer();
    long hours = millis / 3600000L;
    // Minutes and seconds are taken modulo 60: 3723045 ms gives "1h 2m 3s 45ms".
    long minutes = (millis / 60000L) % 60;
    if (hours > 0)
    {
      buf.append(hours).append("h ");
    }
    // Minutes are shown whenever hours are, even at zero: 3600000 ms gives "1h 0m 0s".
    if (hours > 0 || minutes > 0)
    {
      buf.append(minutes).append("m ");
    }
    buf.append((millis / 1000L) % 60).append('s');
    if (showMillis)
    {
      buf.append(' ').append(millis % 1000L).append("ms");
    }
    return buf.toString();
  }
}
