package oracle.ias.scheduler.core.parser;

import java.io.Serializable;

/**
 * Interface used when working with container objects
 * that employ the visitor pattern.
 */
public interface NodeVisitor extends Serializable
{
  /**
  * The visit method on the node visitor.
  * This method is called by the node within
  * which to accept is invoked.
  * <br>
  *
  * @param node A reference to an object.
  * @param data passed in by the user.
  * @return The result of the visit.
  */
  Object visit(Node node, Object data);
}
