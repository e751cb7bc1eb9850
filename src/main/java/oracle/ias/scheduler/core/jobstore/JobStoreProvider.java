/*
 * Declares the storage contract for jobs, their triggers, states, log levels and audit records,
 * plus window information. A caller opens a JobStoreHandle, passes it to each read or write, and
 * closes it. The ForUpdate reads pair with the matching update calls. Failures surface as
 * JobStoreProviderException, which is unchecked, so the throws clauses do not force callers to
 * catch it.
 */
package oracle.ias.scheduler.core.jobstore;

import java.util.Collection;
import java.util.logging.Level;

import oracle.ias.scheduler.AuditRecord;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.core.CompiledTrigger;
import oracle.ias.scheduler.core.WindowInfo;

public interface JobStoreProvider {
    /**
     * Values for open(int); the two flags occupy separate bits.
     */
    public static final int COMMIT_CHANGES = 0x01;

    public static final int ROLLBACK_CHANGES = 0x02;

    /**
     * A visitor's visit may throw any Exception, yet this method declares none, so implementations
     * must handle visitor failures themselves.
     */
    public void jobsAccept(JobStoreVisitor[] v);

    public void auditRecordInfosAccept(JobStoreVisitor[] v);

    public JobStoreHandle open(int flags) throws JobStoreProviderException;

    public JobStoreHandle open() throws JobStoreProviderException;

    public void close(JobStoreHandle handle) throws JobStoreProviderException;
    
    /**
     * Set the partition identifier for this job store
     * @param partitionID
     */
    public void setPartitionID(String partitionID);
    
    /**
     * Get the partition identifier for this job store
     * @return the partition id
     */
    public String getPartitionID();

    /**
     * The overloads differ only in optional name and state arguments; the element type of the
     * returned Collection is not fixed here.
     */
    public Collection getJobs(JobStoreHandle handle) throws JobStoreProviderException;

    public Collection getJobs(JobStoreHandle handle, String name) throws JobStoreProviderException;

    public Collection getJobs(JobStoreHandle handle, int state) throws JobStoreProviderException;

    public Collection getJobs(JobStoreHandle handle, String name, int state) throws JobStoreProviderException;

    /**
     * Returns the JobID the store assigns; a JobInfo carries one only after setJobID is called on
     * it.
     */
    public JobID putJob(JobStoreHandle handle, JobInfo info, CompiledTrigger trigger) throws JobStoreProviderException;

    /**
     * JobNotFoundException is declared on every call that takes a JobID.
     */
    public JobInfo getJob(JobStoreHandle handle, JobID jid) throws JobNotFoundException, JobStoreProviderException;

    public void removeJob(JobStoreHandle handle, JobID jid) throws JobNotFoundException, JobStoreProviderException;

    public CompiledTrigger getJobTriggerForUpdate(JobStoreHandle handle, JobID jid)
            throws JobNotFoundException, JobStoreProviderException;

    public void updateJobTrigger(JobStoreHandle handle, JobID jid, CompiledTrigger trigger)
            throws JobNotFoundException, JobStoreProviderException;

    public int getJobStateForUpdate(JobStoreHandle handle, JobID jid)
            throws JobNotFoundException, JobStoreProviderException;

    public void updateJobState(JobStoreHandle handle, JobID jid, int state)
            throws JobNotFoundException, JobStoreProviderException;

    public Level getJobLogLevelForUpdate(JobStoreHandle handle, JobID jid)
            throws JobNotFoundException, JobStoreProviderException;

    public void updateJobLogLevel(JobStoreHandle handle, JobID jid, Level logLevel)
            throws JobNotFoundException, JobStoreProviderException;

    /**
     * Audit records are filed under a JobID and addressed later by the returned AuditRecordID;
     * updateAuditRecord needs both.
     */
    public AuditRecordID putAuditRecord(JobStoreHandle handle, JobID jid, AuditRecord record)
            throws JobNotFoundException, JobStoreProviderException;

    public Collection getAuditRecords(JobStoreHandle handle, JobID jid)
            throws JobNotFoundException, JobStoreProviderException;

    public void removeAuditRecords(JobStoreHandle handle, JobID jid)
            throws JobNotFoundException, JobStoreProviderException;

    public void updateAuditRecord(JobStoreHandle handle, JobID jid, AuditRecordID auditRecordId,
            AuditRecord updated) throws JobNotFoundException, JobStoreProviderException;

    /**
     * Window information is store-wide: unlike the job calls, these take only the handle.
     */
    public WindowInfo getWindowInfoForUpdate(JobStoreHandle handle) throws JobStoreProviderException;

    public void updateWindowInfo(JobStoreHandle handle, WindowInfo windowInfo) throws JobStoreProviderException;
}
