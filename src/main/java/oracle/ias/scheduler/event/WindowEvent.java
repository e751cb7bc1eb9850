package oracle.ias.scheduler.event;

import oracle.ias.scheduler.Schedule;

/**
 * The WindowEvent is sent to listeners when a blackout window
 * is affected.
 * 
 */
public final class WindowEvent extends Event
{
  public static String BLACKOUT = "Blackout";

  private Schedule m_schedule = null;
  private long     m_duration = 0L;
  /**
   * This field hides the int m_type in Event, so getType still returns the event kind while
   * getWindowType returns this string.
   */
  private String   m_type     = null;

  /**
   * Constructor.
   *
   * @param schedule The window Schedule.
   * @param duration The window duration.
   * @param windowType The window type
   * @param kind The window event kind.
   */
  public WindowEvent (Schedule schedule, long duration, String windowType, int kind)
  {
    // Window events have no scheduler or job handle, so toString never shows a job id for them.
    super(null, null, kind);
    m_schedule = schedule;
    m_duration = duration;
    m_type     = windowType;


  }


  /**
   * Returns the window type.
   * @return The type.
   */
  public String getWindowType ()
  {
    return m_type;
  }

  /**
   * Returns the window duration.
   * @return The duration.
   */
  public long getWindowDuration ()
  {
    return m_duration;
  }

  /**
   * Returns the window schedule.
   * @return The schedule.
   */
  public Schedule getWindowSchedule ()
  {
    return m_schedule;
  }

}
