package oracle.ias.scheduler.core.parser;

/**
* Class used by the parser to represent a value.
* 
*/
public class ConditionParserVal {

  /**
  * The int value of the the data type representing by this object.
  */
  public int ival;

  /**
  * The double value of the the data type representing by this object.
  */
  public double dval;

  /**
  * The String value of the the data type representing by this object.
  */
  public String sval;

  /**
  * The Object value of the the data type representing by this object.
  */
  public Object obj;


  /**
  * Initialize ParserVal as an int
  */
  public ConditionParserVal(int val) { ival=val; }


  /**
  * Initialize ParserVal as a double
  */
  public ConditionParserVal(double val) { dval=val; }


  /**
  * Initialize ParserVal as a String
  */
  public ConditionParserVal(String val) { sval=val; }


  /**
  * Initialize ParserVal as an Object
  */
  public ConditionParserVal(Object val) { obj=val; }

  protected Object clone()
  {
    // Every field is copied over whichever constructor built the original, so all four values
    // carry across; obj and sval are shared references, not copies.
    ConditionParserVal v = new ConditionParserVal(ival);
    v.dval  = dval;
    v.sval  = sval;
    v.obj  = obj;
    return v;
  }
}
