/* Stand-in for the application server's unchecked JMX exception: wraps a cause. */
package oracle.oc4j.admin.jmx.shared.exceptions;

/**
 * An unchecked exception carrying the failure that caused it.
 */
public class JMXRuntimeException extends RuntimeException {

    public JMXRuntimeException(Throwable cause) {
        super(cause);
    }
}
