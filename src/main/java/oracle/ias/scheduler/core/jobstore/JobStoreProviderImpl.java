package oracle.ias.scheduler.core.jobstore;

/**
 * Base JobStore provider implementation for particular job store providers
 */
public abstract class JobStoreProviderImpl implements JobStoreProvider
{
    
    /**
     * Package-private and null until setPartitionID is called; classes in this package can read it
     * directly.
     */
    String p_partitionID = null;
    
    public void setPartitionID(String partitionID)
    {
        this.p_partitionID = partitionID;
        
    }
    
    public String getPartitionID()
    {
        return p_partitionID;
    }
}
