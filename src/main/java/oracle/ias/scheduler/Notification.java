package oracle.ias.scheduler;

/**
 * A named notification sent to jobs; job triggers are conditions over
 * notification names.
 */
public class Notification
{
  private String m_name;

  /**
   * Constructor.
   *
   * @param name The notification name.
   */
  public Notification(String name)
  {
    // Trigger conditions match this name as an identifier.
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }
}
