/*
 * Checks that CompiledTrigger parses conditions over notification names, with ! binding tighter
 * than & and & tighter than |, and with single and doubled operators both accepted. Notifications
 * add up until reset(), and malformed text is refused with IllegalConditionException. The fires
 * helper feeds each character of its string to one fresh trigger as a separate notification and
 * returns only what the last evaluate reports.
 */
package oracle.ias.scheduler.core;

import static org.junit.jupiter.api.Assertions.*;

import oracle.ias.scheduler.IllegalConditionException;

import org.junit.jupiter.api.Test;

public class CompiledTriggerTest
{
  static boolean fires(String condition, String notifications) throws Exception
  {
    CompiledTrigger t = new CompiledTrigger(condition);
    boolean fired = false;
    for (int i = 0; i < notifications.length(); i++)
    {
      // Only the last result is kept, so "bc" counts as fired only if the condition holds once c
      // arrives after b.
      fired = t.evaluate(notifications.substring(i, i + 1));
    }
    return fired;
  }

  @Test
  void notBindsTighterThanAndThanOr() throws Exception
  {
    assertTrue(fires("a | b & c", "a"));
    // With only b seen, b & c is false and a is false, so the whole is false: & is grouped before
    // |.
    assertFalse(fires("a | b & c", "b"));
    assertTrue(fires("a || b && c", "bc"));
    assertTrue(fires("!a & b", "b"));
    assertFalse(fires("!a & b", "ab"));
    assertFalse(fires("!(a | b)", "b"));
    assertFalse(fires("(a | b) & c", "a"));
    assertTrue(fires("(a | b) && c", "bc"));
    assertTrue(fires("!!a", "a"));
  }

  @Test
  void notificationsAddUpUntilReset() throws Exception
  {
    CompiledTrigger t = new CompiledTrigger("a & b");
    assertFalse(t.evaluate("a"));
    assertTrue(t.evaluate("b"));
    assertTrue(t.isFired());
    t.reset();
    assertFalse(t.isFired());
    assertFalse(t.evaluate("b"));
    // A trigger built from a null condition must fire on its first notification, whatever its
    // name.
    assertTrue(new CompiledTrigger(null).evaluate("anything"));
  }

  @Test
  void malformedConditionsAreRefused()
  {
    String[] bad = {"", "  ", "a &", "& a", "(a", "a)", "a b", "a . b", "a ||| b", "!", "()"};
    for (int i = 0; i < bad.length; i++)
    {
      String condition = bad[i];
      // The condition is passed as the failure message, so a case that is not refused is named in
      // the report.
      assertThrows(IllegalConditionException.class, () -> new CompiledTrigger(condition), condition);
    }
  }
}
