package oracle.ias.scheduler.core.parser;

/**
 * An implementation of the NodeVisitor interface that can be used
 * to dump the contents of an abstract syntax tree.
 * 
 * @see oracle.ias.scheduler.core.parser.Node
 */
public class DumpVisitor implements NodeVisitor 
{
  /**
   * Dumps the tree rooted at the given node to standard out,
   * starting at depth zero.
   *
   * @param node The root node of the tree to dump.
   */
  public void visit(Node node)
  {
    System.out.println();
    // Starts the depth at zero; each level down adds one, giving two spaces of indent per level.
    visit(node, new Integer(0));
  }

  /**
   * The visit method invoked by a node class.
   * <br>This method will dump information about a node to standard out.
   *
   * @param node A reference to an object.
   * @param data The current depth as an Integer.
   * @return The data passed to the children.
   */
  public Object visit(Node node, Object data)
  {
    Integer depth = (Integer)data;
    if (node instanceof IdentNode) 
    {
      IdentNode ident = (IdentNode) node;
      System.out.println(indent(depth.intValue()) +  "ident: " +  ident.getValue());
    } 
    else if (node instanceof BinaryNode) 
    {
      // A BinaryNode prints only its operator name; its operands follow on deeper lines through
      // childrenAccept.
      System.out.println(indent(depth.intValue()) + Node.typeToString(node.getType()));
    } 
    else 
    {
      System.out.println(indent(depth.intValue()) + Node.typeToString(node.getType()));
    }
    // A child depth object is built for each call, so siblings share the same depth and the
    // caller's depth stays unchanged.
    return node.childrenAccept(this, new Integer(depth.intValue() + 1));
  }

  /**
   * The buffer is static and shared by all instances, so concurrent dumps on different threads can
   * corrupt each other's indentation.
   */
  static StringBuffer s_indent = new StringBuffer();
  String indent(int count)
  {
    s_indent.delete(0, s_indent.length());
    for (int x=0; x<count; x++) 
    {
      s_indent.append("  ");
    }
    return s_indent.toString();
  }
}
