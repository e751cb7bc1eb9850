package oracle.ias.scheduler.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates increasing serial numbers, safely across threads.
 */
public class SerialGenerator
{
  private AtomicLong m_last = new AtomicLong();

  /**
   * @return  The next serial number.
   */
  public long next()
  {
    // The counter starts at 0 and is incremented before it is returned, so the first serial is 1.
    return m_last.incrementAndGet();
  }
}
