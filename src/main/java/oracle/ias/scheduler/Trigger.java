package oracle.ias.scheduler;

import java.io.Serializable;

/**
 * A job trigger: a boolean condition over notification names, made of
 * identifiers (letters and digits), ! (not), &amp; or &amp;&amp; (and), | or || (or)
 * and parentheses. ! binds tightest, then and, then or.
 */
public class Trigger implements Serializable
{
  private String m_condition;

  /**
   * Constructor.
   *
   * @param condition The trigger condition.
   */
  public Trigger(String condition)
  {
    // Stored as given; a condition that does not parse is reported by CompiledTrigger as
    // IllegalConditionException, not here.
    m_condition = condition;
  }

  public String getCondition()
  {
    return m_condition;
  }

  public String toString()
  {
    return m_condition;
  }
}
