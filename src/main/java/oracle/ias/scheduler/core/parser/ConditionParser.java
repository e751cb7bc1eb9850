package oracle.ias.scheduler.core.parser;

import java.util.NoSuchElementException;

/**
 * Parses a trigger condition into a tree of NegateNode, BinaryNode and
 * IdentNode, with the tokens of the Tokenizer:
 * <pre>
 *   or     : and ( ("|" | "||") and )*
 *   and    : unary ( ("&amp;" | "&amp;&amp;") unary )*
 *   unary  : "!" unary | "(" or ")" | identifier
 * </pre>
 */
public class ConditionParser
{
  private Tokenizer m_tokenizer;
  private String m_token;

  /**
   * Parse a condition.
   *
   * @param condition The condition.
   * @return The root of the condition's tree.
   * @throws ParseException if the condition is not well formed.
   */
  public Node parse(String condition) throws ParseException
  {
    m_tokenizer = new Tokenizer(condition);
    // Reads the first token; every parse method expects m_token to hold the current, not yet
    // consumed token.
    advance();
    Node result = parseOr();
    // Input left after a complete expression, such as the ")" in "a)", is an error rather than
    // being ignored.
    if (m_token != null)
    {
      throw error("unexpected token");
    }
    return result;
  }

  private Node parseOr() throws ParseException
  {
    // Calling parseAnd for each operand makes & bind tighter than |, so "a|b&c" parses as a|(b&c).
    Node left = parseAnd();
    while ("|".equals(m_token) || "||".equals(m_token))
    {
      advance();
      // Wrapping the tree built so far keeps | left-associative: "a|b|c" becomes (a|b)|c.
      left = new BinaryNode(Node.OR).setLeftNode(left).setRightNode(parseAnd());
    }
    return left;
  }

  private Node parseAnd() throws ParseException
  {
    Node left = parseUnary();
    while ("&".equals(m_token) || "&&".equals(m_token))
    {
      advance();
      left = new BinaryNode(Node.AND).setLeftNode(left).setRightNode(parseUnary());
    }
    return left;
  }

  private Node parseUnary() throws ParseException
  {
    Node result;
    if (m_token == null)
    {
      throw error("missing operand");
    }
    if (m_token.equals("!"))
    {
      advance();
      result = new NegateNode(parseUnary());
    }
    else if (m_token.equals("("))
    {
      advance();
      result = parseOr();
      if (!")".equals(m_token))
      {
        throw error("missing )");
      }
      advance();
    }
    else if (Character.isLetterOrDigit(m_token.charAt(0)))
    {
      result = new IdentNode(m_token);
      advance();
    }
    else
    {
      throw error("unexpected token");
    }
    return result;
  }

  private void advance()
  {
    try
    {
      // A null m_token marks the end of input for every caller.
      m_token = m_tokenizer.hasMoreTokens() ? m_tokenizer.nextToken() : null;
    }
    catch (NoSuchElementException e)
    {
      // only whitespace was left
      m_token = null;
    }
  }

  private ParseException error(String msg)
  {
    return new ParseException(msg + (m_token == null ? " at end" : " \"" + m_token + "\"")
        + " at offset " + m_tokenizer.getTokenOffset());
  }
}
