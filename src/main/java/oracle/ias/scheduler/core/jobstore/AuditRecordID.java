package oracle.ias.scheduler.core.jobstore;

import java.io.Serializable;

/***
 * Interface representing the internal ID of an audit
 * record instance stored in the <code>JobStore</code>.
 *
 */
public interface AuditRecordID extends Serializable {

}
