package oracle.ias.scheduler.core.parser;

import java.util.HashSet;

/**
 * A NegateNode represents the negate (NOT) operation which results 
 * in an input of true producing an output of false and 
 * an input of false producing an output of true. The single node on
 * which the negate operator is applied is an input parameter.
 * <br>
 *
 */
public class NegateNode extends Node
{

  /**
   * Constructor for the negate node.
   * @param node The input parameter.
   */
  public NegateNode(Node node)
  {
    super(NEGATE);
    // A single-slot array lets childrenAccept visit the operand like any other child.
    m_nodes = new Node[1];
    m_nodes[0] = node;
  }

  /**
   * Returns the operand to the negate operator.
   * 
   * @return The operand.
   */
  public Node getNode()
  {
    return m_nodes[0];
  }

  /**
   * Evaluates the negate node.
   */
  public boolean evaluate(HashSet notifications)
  {
    // The operand must not be null, or this throws NullPointerException.
    return !m_nodes[0].evaluate(notifications);
  }
}
