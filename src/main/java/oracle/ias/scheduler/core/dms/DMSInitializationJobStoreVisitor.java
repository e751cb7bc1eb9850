package oracle.ias.scheduler.core.dms;

import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;

/**
 * The JobStore Visitor used to initialize the Job Stats.  It initializes
 * the job related counters and also fills all of the states related to the job
 *
 */
public class DMSInitializationJobStoreVisitor 
    implements JobStoreVisitor {

    // Root name of where stats will be collected
	private String m_rootName;
    
    public DMSInitializationJobStoreVisitor(String rootName) 
    {
    	// The existing scheduler stats are removed first, so a new visit pass counts up from zero.
    	// Otherwise the increments in dispatch would add to counts left over from an earlier pass.
    	m_rootName = rootName;
    	
    	// Initialize the state related to the jobs
    	DMSStatsCollector.removeSchedulerStats(m_rootName);
    	StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
        // The three job count columns start at 0. dispatch adds one per visited job. For example,
        // three active jobs and one paused job end at 3, 1 and 0.
        DMSStatsCollector.initStateStats(sh, DMSEventListener.NUM_ACTIVE_JOBS,  "", DMSEventListener.NUM_ACTIVE_JOBS_DESC, 0);
        DMSStatsCollector.initStateStats(sh, DMSEventListener.NUM_PAUSED_JOBS,  "", DMSEventListener.NUM_PAUSED_JOBS_DESC, 0);
        DMSStatsCollector.initStateStats(sh, DMSEventListener.NUM_COMPLETED_JOBS,  "", DMSEventListener.NUM_COMPLETED_JOBS_DESC, 0);
    }

    /**
     * Visit each jobInfo.  If Job info, then dispatch to routine.
     * @param jobInfo
     */
    public void visit(Object jobInfo) 
    {
        // Objects that are not JobInfo are ignored and affect no counters.
        if (jobInfo instanceof JobInfo) {
            dispatch((JobInfo)jobInfo);
        }
    }

    /**
     * Dispatch each jobInfo.  Set the collectors to zero here.
     * @param jInfo
     */
    private void dispatch(JobInfo jInfo) 
    {
    	String jidStr = jInfo.getJobID().toString();
		StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);

    	// Initialize the job level stats
    	StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jidStr);
        // Event counters are reset to zero per job. The listener only increments them later, in
        // heavy mode.
        DMSStatsCollector.initEventStats(jobSh, DMSEventListener.SUCCESS_EXECUTIONS, DMSEventListener.SUCCESS_EXECUTIONS_DESC);
        DMSStatsCollector.initEventStats(jobSh, DMSEventListener.CANCEL_EXECUTIONS, DMSEventListener.CANCEL_EXECUTIONS_DESC);
        DMSStatsCollector.initEventStats(jobSh, DMSEventListener.BLACKOUT_EXECUTIONS,DMSEventListener.BLACKOUT_EXECUTIONS_DESC);
        DMSStatsCollector.initEventStats(jobSh, DMSEventListener.THRESHOLD_EX_EXECUTIONS, DMSEventListener.THRESHOLD_EX_EXECUTIONS_DESC);
        DMSStatsCollector.initEventStats(jobSh, DMSEventListener.FAILED_EXECUTIONS, DMSEventListener.FAILED_EXECUTIONS_DESC);
        
        // Update the Scheduler Column stats
        int state = jInfo.getState();
        // A state other than 0, 1 or 2 still gets its job stats, but it is counted in none of the
        // scheduler columns.
        switch (state) {
            case 0 : {
        		DMSStatsCollector.incrementStateStats(sh, DMSEventListener.NUM_ACTIVE_JOBS);
				break;
            }
            case 1 : {
          	  DMSStatsCollector.incrementStateStats(sh, DMSEventListener.NUM_PAUSED_JOBS);
	  		break;
            }
            case 2 : {
          	  DMSStatsCollector.incrementStateStats(sh, DMSEventListener.NUM_COMPLETED_JOBS);
	  		break;
            }
            default : {
					break;
            }
        }
        
        // Note that there is duplicated code here between this class and the DMSEventListener class
        // Make sure to keep the updateJobState Stats up to date
        DMSEventListener.updateJobStateStats(jobSh, jInfo.getSchedule(), jInfo.getTrigger(), jInfo.getLogLevel(), jInfo.getClassName(), jInfo.getDesc(), jInfo.getExecutionThreshold(), jInfo.getRetryPeriod(), jInfo.getState());
    }
}
