package oracle.ias.scheduler.core;

import java.io.Serializable;
import java.util.HashSet;

import oracle.ias.scheduler.IllegalConditionException;
import oracle.ias.scheduler.core.parser.ConditionParser;
import oracle.ias.scheduler.core.parser.EvaluationVisitor;
import oracle.ias.scheduler.core.parser.Node;
import oracle.ias.scheduler.core.parser.ParseException;

/**
 * A job's trigger condition in parsed form, with the notifications received
 * since it last fired. A null condition fires on every notification.
 */
public class CompiledTrigger implements Serializable
{
  private String m_condition;
  private Node m_root;
  /**
   * Holds every notification since the last reset, so "a && b" can fire on b even when a arrived
   * earlier.
   */
  private HashSet m_notifications = new HashSet();
  private boolean m_fired;

  /**
   * Constructor.
   *
   * @param  condition  The trigger condition, or null.
   * @throws IllegalConditionException if the condition does not parse.
   */
  public CompiledTrigger(String condition) throws IllegalConditionException
  {
    m_condition = condition;
    // A null condition leaves m_root null, which evaluate treats as always fired.
    if (condition != null)
    {
      try
      {
        m_root = new ConditionParser().parse(condition);
      }
      catch (ParseException e)
      {
        throw new IllegalConditionException(e.getMessage());
      }
    }
  }

  public String getCondition()
  {
    return m_condition;
  }

  /**
   * Evaluate the condition with one more notification received.
   *
   * @param  notification  The notification name.
   * @return  Whether the trigger has fired.
   */
  public boolean evaluate(String notification)
  {
    m_notifications.add(notification);
    // A repeated name adds nothing, since the set holds each name once.
    m_fired = (m_root == null) || new EvaluationVisitor().evaluate(m_root, m_notifications);
    return m_fired;
  }

  public boolean isFired()
  {
    return m_fired;
  }

  /**
   * Forget the notifications received and the fired state.
   */
  public void reset()
  {
    // Must follow a firing, or old notifications still count toward the next evaluation.
    m_notifications.clear();
    m_fired = false;
  }

  public String toString()
  {
    return "trigger \"" + m_condition + "\" fired=" + m_fired + " received=" + m_notifications;
  }
}
