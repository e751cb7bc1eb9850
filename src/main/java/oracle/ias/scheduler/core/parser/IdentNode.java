package oracle.ias.scheduler.core.parser;

import java.util.HashSet;

/**
 * An identifier node is node in the abstract syntax tree that represents
 * a subexpression contained in a trigger condition.
 * 
 */
public class IdentNode extends Node
{
  /**
   * the identifier value associated with this node
   */
  protected String m_value;

  /**
   * The number of times this node        
   * is evaluated
   */
  protected int m_evaluations;

  /**
   * Constructor for an IdentNode.
   * @param value the value of the identifier
   */
  public IdentNode(String value)
  {
    super(IDENT);
    m_value = value;
    m_evaluations = 0;
  }

  /**
   * Returns the value.
   * @return the value
   */
  public String getValue()
  {
    return m_value;
  }

  /**
   * Evaluates the identifier node.
   * <ul>
   *   <li>The evaluation counter is incremented, and the result is
   *   true if the notifications set contains the value of the
   *   identifier, otherwise false.
   *   </li>
   * </ul>
   * 
   */
  public boolean evaluate(HashSet notifications)
  {
    // Counted before the lookup, so the count rises on every call whatever the result;
    // short-circuiting in parent operators means it can stay below the number of whole-tree
    // evaluations.
    m_evaluations++;

    // Matching is exact and case-sensitive on the identifier string; a null notifications set
    // throws NullPointerException.
    return notifications.contains(m_value);
  }

  /**
   * Returns the number of evaluations performed on this node.
   * @return Returns the integer count.
   */
  public int getEvaluations()
  {
    return m_evaluations;
  }

  /**
   * Resets all values to default.
   */
  public void clear()
  {
    // Only the counter is reset; the identifier value is kept.
    m_evaluations = 0;
  }

}
