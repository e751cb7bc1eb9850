package oracle.ias.scheduler.core.parser;

import java.util.HashSet;
import java.util.NoSuchElementException;

/**
  * The <code>Tokenizer</code> class breaks a string into separate tokens.
  *
  */
public final class Tokenizer
{
  /*
   * Super simple tokenizer. We only need to anticipate:
   *    repeating keywords  whitespace
   *    alphanumeric values  digits
   *    operator
   *    paren
   */
  static int UNINIT = 0;
  /**
   * These codes are the tokenizer's own and do not match the Node type constants of the same
   * names, so the two must not be mixed.
   */
  static int IDENT = 1;
  static int OR_OPERATOR = 2;
  static int AND_OPERATOR = 3;
  static int NEGATE_OPERATOR = 4;
  static int PAREN = 5;
  static int WHITESPACE = 6;
  static int UNDEF = 7;

  String m_expression;
  int m_offset;
  int m_last;
  HashSet m_idents;

  /**
    * Default Constructor
    */
  protected Tokenizer()
  {
  }

  /**
    * Constructor.
    * @param    expression  The expression to be tokenized..
    */
  public Tokenizer(String expression)
  {
    m_expression = expression;
    m_offset = 0;
    m_last = 0;
    m_idents = new HashSet();
  }

  /**
    * Tests if there are more tokens available from this tokenizer's string.
    **/
  public boolean hasMoreTokens()
  {
    boolean result = false;
    if (m_expression != null && m_offset < m_expression.length())
    {
      result = true;
    }
    return result;
  }

  /**
   * Returns the next token from this string tokenizer.
   *
   * @exception  NoSuchElementException  if there are no more tokens in this
   *               tokenizer's string.
   */
  public String nextToken()
    throws NoSuchElementException
  {
    String result = null;

    if (hasMoreTokens())
    {
      int type = UNINIT;
      StringBuffer buf = new StringBuffer();
      for (; m_offset < m_expression.length(); m_offset++)
      {
        char c = m_expression.charAt(m_offset);
        // Leading whitespace is skipped; trailing whitespace ends the token and is consumed.
        if (classify(c) == WHITESPACE)
        {
          if (type == UNINIT)
          {
            continue;
          }
          result = buf.toString();
          m_offset++;
          break;
        }
        if (type == UNINIT)
        {
          type = classify(c);
          // offset just past the first character of the token
          m_last = m_offset + 1;
        }
        // A change of character class ends the token without consuming the character, so "ab|c"
        // yields "ab" and then "|".
        if (type != classify(c))
        {
          result = buf.toString();
          break;
        }

        buf.append(c);
        result = buf.toString();
        // Identifiers and the | and & operators take a run of the same class, so "||" and "&&"
        // come out as one token; parens, negation and undefined characters are always single
        // characters.
        if (isRepeating(type))
        {
          continue;
        }
        result = buf.toString();
        m_offset++;
        break;
      }
      // Collected when an identifier is returned, so getIdentifiers is complete only after the
      // whole expression has been tokenized.
      if (type == IDENT)
      {
        m_idents.add(result);
      }
    }

    // Input that is only whitespace leaves result null and also ends here with an exception, even
    // though hasMoreTokens returned true.
    if (result == null) 
    {
      throw new NoSuchElementException("end of input");
    }
    return result;
  }

  /**
   * Returns the current offset (absolute) in the string
   */
  public int getOffset()
  { 
    return m_offset; 
  }

  /**
   * Returns the last offset (absolute) in the string
   */
  public int getTokenOffset()
  { 
    return m_last; 
  }

  public HashSet getIdentifiers()
  {
    return m_idents;
  }
  
  private int classify(char c)
  {
    int type = UNDEF;
    if (c == '(' || c == ')')
    {
      type = PAREN;
    }
    else if (c == '|')
    {
      type = OR_OPERATOR;
    }
    else if (c == '&')
    {
      type = AND_OPERATOR;
    }
    else if (c == '!')
    {
      type = NEGATE_OPERATOR;
    }
    else if (Character.isWhitespace(c))
    {
      type = WHITESPACE;
    }
    else if (Character.isLetterOrDigit(c))
    {
      // Letters and digits from any script count, but underscores and punctuation such as '.' are
      // UNDEF and become single-character tokens.
      type = IDENT;
    }
    return type;
  }

  private boolean isRepeating(int type)
  {
    boolean result = false;
    if (type == OR_OPERATOR ||
        type == AND_OPERATOR ||
        type == IDENT)
    {
      result = true;
    }
    return result;
  }
}
