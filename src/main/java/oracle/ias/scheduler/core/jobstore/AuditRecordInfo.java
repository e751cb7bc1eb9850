package oracle.ias.scheduler.core.jobstore;

import oracle.ias.scheduler.AuditRecord;

/**
 * Class representing an <code>AuditRecord</code> stored
 * in the JobStore with the <code>JobID</code> of the jobs
 * to which it pertains.
 * 
 */
public class AuditRecordInfo
{
    
    // the job to which it pertains
    private JobID m_jobID;
    
    // the audit record
    private AuditRecord m_auditRecord;
    
    /**
     * Create an AuditRecordInfo instance.
     * 
     * @param ar the associated audit record
     * @param jid the job id
     */
    public AuditRecordInfo(AuditRecord ar, JobID jid)
    {
        // Both values are kept as given, without checks, and there are no setters, so the pairing
        // stays fixed for the object's life.
        m_auditRecord = ar;
        m_jobID = jid;
    }
    
    /**
     * Get the JobID of the job to which the audit record
     * pertains.
     * 
     * @return job id
     */
    public JobID getJobID()
    {
        return m_jobID;
    }
    
    /**
     * Get the AuditRecord instance.
     * 
     * @return audit record
     */
    public AuditRecord getAuditRecord()
    {
        return m_auditRecord;
    }
    
}
