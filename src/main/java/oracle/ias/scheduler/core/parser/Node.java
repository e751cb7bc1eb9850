package oracle.ias.scheduler.core.parser;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The Node class represents a form of abstract syntax tree  used
 * as a representation of a trigger condition containing notifications 
 * and logical operators.
 * <p>
 * To support the visitor pattern from GoF the following interface is 
 * defined:
 * <pre>
 *    public Object accept(NodeVisitor visitor, Object data);
 * </pre>
 * To support the <i>visitation</i> of the children of a node, the child
 * access method was added
 * <pre>
 *    public Object childrenAccept(NodeVisitor visitor, Object data); 
 * </pre>
 * A call of the children access methods invokes the <i>accept</i> method
 * of each of the children nodes.
 * 
 */
public abstract class Node implements Serializable
{

    /**
     * Used to identify a node that is the result of mapping the
     * <i>NOT</i> operation.
     */
  public static final int NEGATE = 1;

  /**
   * Used to identify a node that is the result of mapping the
   * <i>OR</i> logical operator.
   */
  public static final int OR = 2;

  /**
   * Used to identify a node that is the result of mapping the
   * <i>AND</i> logical operator.
   */
  public static final int AND = 3;
  
  /**
   * Used to identify a node that contains an identifier.
   */
  public static final int IDENT = 4;

  /*
   * For building the notifications the qualified identifier HashSet
   * must be set.
   */
  protected static HashSet m_idents;

  /**
   * The child nodes of this node, null if it has none.
   */
  protected Node[] m_nodes;

  /**
   * The type of this node.
   */
  protected int m_type;

  /**
   * Base constructor for a Node.
   */
  protected Node()
  {
    // No type is set here, so m_type keeps Java's default of zero, which typeToString reports as
    // unknown.
    m_nodes = null;
  }

  /**
   * Constructor for a Node with a given type.
   * @param type The type of this node.
   */
  public Node(int type)
  {
    m_nodes = null;
    m_type  = type;
  }

  /**
   * Returns the type of this node.
   * @return The type.
   */
  public int getType () { return m_type;}

  /**
   * Evaluates the node against a set of notifications. 
   * @param notifications The set of notifications.
   * @return The result of the evaluation of the node.
   */
  abstract public boolean evaluate(HashSet notifications);

  /**
   * Apply the visitor to the given data object.
   * @param visitor The visitor to apply.
   * @param data The data to which the visitor is to be applied.
   * @return The result of the visitation.
   */
  public Object accept(NodeVisitor visitor, Object data)
  {
    // Double dispatch: the visitor alone decides how to treat this node and whether to recurse.
    return visitor.visit(this, data);
  }

  /**
   * Apply the visitor to the children of this node.
   * @param visitor The visitor to apply.
   * @param data The data to which the visitor is to be applied.
   * @return The data parameter.
   */
  public Object childrenAccept(NodeVisitor visitor, Object data) 
  {
    if (m_nodes != null)
    {
      for (int i=0; i<m_nodes.length; i++) 
      {
        // Null children are skipped, so a partly built BinaryNode can still be visited.
        if (m_nodes[i] != null)
          m_nodes[i].accept(visitor, data);
      }
    }
    // Children's results are dropped and the caller's own data is returned, so a visitor cannot
    // collect values through this return.
    return data;
  }

  /**
   * Sets the identifiers HashSet. The set is static and therefore shared
   * amongst all nodes.
   * 
   * @param idents The HashSet to use to add identifiers to.
   */
  public void setIdentifiers(HashSet idents)
  {
    // Although an instance method, this replaces a static field, so the change affects every Node
    // in the JVM and one tree's identifiers can leak into another's.
    m_idents = idents;
  }

  /**
   * Returns the set of identifiers extracted from the tree being built.
   * @return The set of idenifiers.
   */
  public HashSet getIdentifiers()
  {
    return m_idents;
  }

  /**
   * Returns a String representation of the given type
   */
  static protected String typeToString(int type) 
  {
    // Values outside 1 to 4 fall through and are reported as unknown rather than causing an error.
    String result = "*unknown*";
    switch (type) 
    {
      case NEGATE:
        result = "unary: NOT";
        break;
      case OR:
        result = "binary: OR";
        break;
      case AND:
        result = "binary: AND";
        break;
      case IDENT:
        result = "value";
        break;
    }
    return result;
  }
}
