package oracle.ias.scheduler.core.parser;

import java.util.HashSet;

/**
 * A BinaryNode represents a binary operator, such as 
 * AND or OR.
 * 
 */
public class BinaryNode extends Node
{

  /**
   * Constructor for a binary operator. 
   * @param type The type of the operator.
   * @see Node#OR
   * @see Node#AND
   */
  public BinaryNode(int type)
  {
    // The two-slot array is what childrenAccept walks, so a visitor sees the left child before the
    // right one.
    super(type);
    m_nodes = new Node[2];
  }

  /**
   * Sets the left node in the binary operation. 
   * Returns <i>this</i> to support the <i>fluent</i> style.
   * 
   * @param node The node to set.
   * @return this
   */
  public BinaryNode setLeftNode(Node node)
  {
    // Slot 0 is the left operand; getLeftNode and childrenAccept both rely on this position.
    m_nodes[0] = node;
    return this;
  }

  /**
   * Sets the right node in the binary operation. 
   * Returns <i>this</i> to support the <i>fluent</i> style.
   * 
   * @param node The node to set.
   * @return this
   */
  public BinaryNode setRightNode(Node node)
  {
    m_nodes[1] = node;
    return this;
  }

  /**
   * Returns the left node value.
   * @return The left node.
   */
  public Node getLeftNode()
  {
    return m_nodes[0];
  }

  /**
   * Returns the right node value.
   * @return The right node.
   */
  public Node getRightNode()
  {
    return m_nodes[1];
  }

  /**
   * Returns <b>true</b> if both node values are set.
   * @return <b>true</b> if both node values are set otherwise <b>false</b>
   */
  public boolean isSet()
  {
    // Until both operands are set, evaluate would throw a NullPointerException, so this is the
    // check to make before evaluating.
    return (m_nodes[0] != null && m_nodes[1] != null);
  }

  /**
   * Evaluates the binary node.
   * <br>
   * If the node type is <b>OR</b> then the left <b>OR</b>d with the right node, and
   * the result is returned. Otherwise the left is 
   * <b>AND</b>ed with the right node, and the result is returned.
   * <br>
   * @param notifications The set of notifications to evaluate against.
   * @return The result of the evaluation.
   * @see Node#evaluate(HashSet)
   */
  public boolean evaluate(HashSet notifications)
  {
    boolean result;
    // Any type other than OR is evaluated as AND, including a type that is not a binary operator
    // at all.
    if (m_type == OR)
    {
      // Java's short-circuit operators mean the right side is skipped once the left decides the
      // result, so IdentNode counters on the right may not advance.
      result = (getLeftNode().evaluate(notifications) 
              || (getRightNode().evaluate(notifications)));
    }
    else
    {
      result = (getLeftNode().evaluate(notifications) 
                  && (getRightNode().evaluate(notifications)));
    }

    return result;
  }

}
