package oracle.ias.scheduler.core.parser;

import java.util.HashSet;

/**
 * An implementation of the NodeVisitor interface that is used
 * to evaluate the contents of an abstract syntax tree.
 * 
 */
public class EvaluationVisitor implements NodeVisitor 
{

  /**
   * Evaluate the conditions represented by the abstract syntax tree against
   * the set of notifications.
   * @param node The abstract syntax tree representing the condition.
   * @param notifications The set of notifications to test against the condition.
   * @return The result of the evaluation.
   */
  public boolean evaluate(Node node, HashSet notifications)
  {
    // The cast is valid because visit below always returns a Boolean.
    Boolean result = (Boolean)visit(node, notifications);
    return result.booleanValue();
  }
  /**
   * The visit method invoked by a node class.
   * <br>This method evaluates the node against the given notifications.
   *
   * @param node A reference to an object.
   * @param data The set of notifications.
   * @return The result of the evaluation as a Boolean.
   */
  public Object visit(Node node, Object data)
  {
    Boolean result;
    HashSet notifications = (HashSet)data;
    // A binary node is combined here from its children's own evaluate methods rather than by
    // visiting them, so this visitor never recurses through accept.
    if (node instanceof BinaryNode) 
    {
      BinaryNode binary = (BinaryNode)node;
      if (binary.getType() == Node.OR)
      {
        // Short-circuiting applies, so the right operand is not evaluated when the left already
        // decides an OR.
        result = new Boolean(binary.getLeftNode().evaluate(notifications) 
                || (binary.getRightNode().evaluate(notifications)));
      }
      else
      {
        result = new Boolean(binary.getLeftNode().evaluate(notifications) 
      		                 && (binary.getRightNode().evaluate(notifications)));
      }
    }
    else
    {
      // Identifiers and negations defer to the node's own evaluate.
      result = new Boolean(node.evaluate(notifications));    	
    }
    return result;
  }
}
