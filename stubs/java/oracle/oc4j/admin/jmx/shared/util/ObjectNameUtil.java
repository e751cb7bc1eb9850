/* Stand-in for the application server's ObjectName helper: quotes key property values. */
package oracle.oc4j.admin.jmx.shared.util;

import javax.management.ObjectName;

/**
 * ObjectName helpers.
 */
public class ObjectNameUtil {

    /**
     * @return the value quoted as ObjectName.quote does, so special characters are allowed
     */
    public static String quote(String value) {
        return ObjectName.quote(value);
    }
}
