package oracle.ias.scheduler.event;

/**
 * The HeartBeatEvent is a general purpose event that may be emitted
 * at a certain frequency.
 * 
 */

public final class HeartBeatEvent extends Event
{
  /**
   * Constructor.
   */
  public HeartBeatEvent ()
  {
    // A heartbeat carries no scheduler or job handle, so listeners must allow for both being null.
    super(null, null, HEART_BEAT);
  }
}
