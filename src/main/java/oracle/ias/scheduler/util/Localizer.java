package oracle.ias.scheduler.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages in resource bundles, in the default locale.
 */
public class Localizer
{
  /**
   * Localize a message.
   *
   * @param  bundle  The resource bundle name.
   * @param  msgid   The message key.
   * @return  The message, or the key itself if it is missing.
   */
  public static String localize(String bundle, String msgid)
  {
    try
    {
      return ResourceBundle.getBundle(bundle).getString(msgid);
    }
    catch (MissingResourceException e)
    {
      // A missing bundle or a missing key both fall back to the key, so callers always get a
      // string.
      return msgid;
    }
  }

  /**
   * Localize a message with replacement parameters.
   *
   * @param  bundle  The resource bundle name.
   * @param  msgid   The message key.
   * @param  params  The {0}, {1}, ... parameters.
   * @return  The formatted message, or the key itself if it is missing.
   */
  public static String localize(String bundle, String msgid, Object[] params)
  {
    // A missing key is itself passed to MessageFormat, so any {n} or quotes in the key are
    // processed too.
    return MessageFormat.format(localize(bundle, msgid), params);
  }
}
