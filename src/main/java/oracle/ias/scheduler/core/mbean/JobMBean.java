/*
 * Exposes one scheduled job as a JMX model MBean. The getModelMBean*Infos methods describe three
 * operations (pause, resume, cancel) and twelve attributes, and the matching methods forward to
 * the Scheduler with the stored JobHandle. Description, class name, retry period and execution
 * threshold are captured at construction, while schedule, trigger, properties, state, audit
 * records and log level are fetched from the scheduler on each call. Checked scheduler exceptions
 * are rethrown as JMXRuntimeException, and generateMBeanName builds an ObjectName from a domain
 * and the job's ID.
 */
package oracle.ias.scheduler.core.mbean;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanNotificationBroadcaster;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.ias.scheduler.IllegalLogLevelException;
import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.JobNotCancellableException;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.Trigger;
import oracle.ias.scheduler.core.JobHandleImpl;
import oracle.ias.scheduler.core.dms.DMSStatsCollector;
import oracle.ias.scheduler.core.dms.StatsHandle;
import oracle.ias.scheduler.util.ExecuteRecordComparator;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanProvider;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameUtil;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSCountStatistic;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSMetric;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSStatistic;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSStatsImpl;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSTimeStatistic;

/** 
 *   An ModelMBean implementation for scheduler job.
 */

public class JobMBean implements ModelMBeanProvider {
	
    public String getDescription() {
        return "iAS Job Scheduler job";
    }
    
    public Descriptor getDescriptor() {
        return null;
    }
    
    /**
     * Builds a new set on every call. Each operation name matches a public method here (pause(),
     * resume(boolean), cancel()), and all three are void with ACTION impact, meaning they change
     * state rather than only read it.
     */
    public Set getModelMBeanOperationInfos() {
        Set operations = new HashSet();
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_PAUSE,
                "pauses a job",
                new MBeanParameterInfo[0], "void",
                MBeanOperationInfo.ACTION));
        // The single boolean parameter, replay, mirrors resume(boolean), whose value goes
        // unchanged to Scheduler.resume.
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_RESUME,
                "resumes a job",
                new MBeanParameterInfo[] { new MBeanParameterInfo("replay",
                        "boolean", "replay on resume") },
                "void", MBeanOperationInfo.ACTION));
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_CANCEL,
                "cancel current job executions",
                new MBeanParameterInfo[0], "void",
                MBeanOperationInfo.ACTION));
        
        return operations;
    }
    
    /**
     * Every attribute is readable and none uses the is-getter form; Loglevel is the only writable
     * one, matching setLoglevel, the sole setter. Each name equals the text after get or set in
     * its accessor, including the lowercase stats and statisticsProvider (getstats,
     * getstatisticsProvider), so keep both sides identical when renaming.
     */
    public Set getModelMBeanAttributeInfos() {
        Set attributes = new HashSet();
        
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_DESC,
                "java.lang.String",
                "job description",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_CLASSNAME,
                "java.lang.String",
                "executable class implementation name",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_SCHEDULE,
                "oracle.ias.scheduler.Schedule",
                "schedule for job",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_TRIGGER,
                "oracle.ias.scheduler.Trigger",
                "trigger for job",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_PROPS,
                "java.util.Properties",
                "execution time properties",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_STATE,
                "java.lang.String",
                "state of job",
                true, false, false));

        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_AUDIT_RECS,
                "java.util.Collection",
                "execution records for job",
                true, false, false));
        
        // The description lists exactly the nine names setLoglevel recognises.
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_LOG_LEVEL,
                "java.lang.String",
                "log level for the job. Possible values are ALL, OFF, " +
                "SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST",
                true, true, false));
        
        // The descriptions give different units, minutes for the retry period and milliseconds for
        // the threshold. Both values are returned exactly as passed to the constructor.
        attributes.add(new ModelMBeanAttributeInfo(
                MBEAN_ATTR_RETRY_PERIOD,
                "long",
                "period time in minutes a jobs execution is retried in " +
                "event of a failed execution",
                true, false, false));
        
        attributes.add(new ModelMBeanAttributeInfo(
                MBEAN_ATTR_EXECUTION_THRESHOLD,
                "long",
                "period time in millis following scheduled execution after " +
                "which a jobs execution is supressed",
                true, false, false));
        
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_STATS,
                "javax.management.j2ee.statistics.Stats",
                "Job statistics",
                true, false, false));
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_STATSPROV,
                "boolean", 
                "statistics provider", true, false, false));
        return attributes;
    }

    public Set getModelMBeanConstructorInfos() {
        return null; //No Constructor Supplied
    }
    
    public Set getModelMBeanNotificationInfos() {
    	return null; //No Notification Supplied
    }

    /**
     * No notification infos are declared, so the broadcaster is ignored and not kept.
     */
    public void registerModelMBeanNotificationBroadcaster(ModelMBeanNotificationBroadcaster broadcaster) {
    	//do nothing
    }

    /**
     * Target of every forwarded call; each use passes m_jobHandle to identify this job.
     */
    private Scheduler m_scheduler;
    private JobHandle m_jobHandle;
    private String m_desc;
    private String m_className;
    /**
     * Root name handed to DMSStatsCollector.recordSchedulerStats in getstats; nothing else reads
     * it.
     */
    private String m_rootName;
    private long m_executionThreshold;
    private long m_retryPeriod;
    
    /**
     * Placed around the quoted job ID by generateMBeanName. The prefix begins with the colon that
     * separates the domain from the key properties.
     */
    private static final String JOB_NAME_PFX =
    		":j2eeType=OracleASSchedulerJob, jobid=";
    private static final String JOB_NAME_SFX =
    		", J2EEServer=standalone, JVM=single";
    
    public static final String MBEAN_ATTR_STATSPROV   = "statisticsProvider";
    public static final String MBEAN_ATTR_STATS       = "stats";
    
    public static final String MBEAN_OPER_PAUSE       = "pause";
    public static final String MBEAN_OPER_RESUME      = "resume";
    public static final String MBEAN_OPER_CANCEL      = "cancel";
    
    public static final String MBEAN_ATTR_DESC       = "JobDescription";
    public static final String MBEAN_ATTR_CLASSNAME  = "ClassName";
    public static final String MBEAN_ATTR_SCHEDULE   = "Schedule";
    public static final String MBEAN_ATTR_TRIGGER    = "Trigger";
    public static final String MBEAN_ATTR_PROPS      = "Properties";
    public static final String MBEAN_ATTR_STATE      = "State";
    public static final String MBEAN_ATTR_AUDIT_RECS = "AuditRecords";
    public static final String MBEAN_ATTR_LOG_LEVEL  = "Loglevel";
    public static final String MBEAN_ATTR_RETRY_PERIOD  = "RetryPeriod";
    public static final String MBEAN_ATTR_EXECUTION_THRESHOLD  = "ExecutionThreshold";
    
    
    /**
     * Stores every argument as given without validation. The four descriptive values stay fixed
     * for the life of this bean even if the job stored in the scheduler changes.
     */
    public JobMBean(String rootName, Scheduler scheduler, JobHandle jobHandle,
    		String desc, String className, long retryPeriod, long executionThreshold) {
    	m_rootName = rootName;
    	m_scheduler = scheduler;
    	m_jobHandle = jobHandle;
    	m_desc = desc;
    	m_className = className;
        m_retryPeriod = retryPeriod;
        m_executionThreshold = executionThreshold;
    }
    
    public long getRetryPeriod(){
        return m_retryPeriod;
    }

    public long getExecutionThreshold(){
        return m_executionThreshold;
    }
    
    public String getJobDescription() {
    	return m_desc;
    }
    
    public String getClassName() {
    	return m_className;
    }
    
    /**
     * Fetches the job from the scheduler on every call rather than caching it, so the result
     * reflects the currently stored schedule. Attribute getters declare no checked exceptions, so
     * a missing job or a remote failure surfaces as JMXRuntimeException.
     */
    public Schedule getSchedule() {
    	Schedule schedule = null;
    	try {
    		schedule = m_scheduler.getJob(m_jobHandle).getSchedule();
    	} catch (RemoteException e) {
    		throw new JMXRuntimeException(e);
    	} catch (JobNotFoundException e) {
    		throw new JMXRuntimeException(e);    		
    	}
    	return schedule;
    }
    
    /**
     * Uses the same per-call lookup and exception wrapping as getSchedule.
     */
    public Trigger getTrigger() {
    	Trigger trigger = null;
    	try {
    		trigger = m_scheduler.getJob(m_jobHandle).getTrigger();
    	} catch (RemoteException e) {
    		throw new JMXRuntimeException(e);
    	} catch (JobNotFoundException e) {
    		throw new JMXRuntimeException(e);    		
    	}
    	return trigger;
    }
    
    /**
     * Uses the same per-call lookup and wrapping as getSchedule, and returns whatever Properties
     * object the job supplies.
     */
    public Properties getProperties() {
    	Properties properties = null;
    	try {
    		properties = m_scheduler.getJob(m_jobHandle).getProperties();
    	} catch (RemoteException e) {
    		throw new JMXRuntimeException(e);
    	} catch (JobNotFoundException e) {
    		throw new JMXRuntimeException(e);    		
    	}
    	return properties;
    }
    
    /**
     * Maps the scheduler's numeric state to a name: 0 gives ACTIVE, 1 gives PAUSED and 2 gives
     * COMPLETED. Any other code leaves state null, so the attribute reads as null rather than
     * failing.
     */
    public String getState() {
    	String state = null;
    	try {
    		int jstate = m_scheduler.getState(m_jobHandle);
    		switch(jstate) {
    			case 0:
    				state = "ACTIVE";
    				break;
    			case 1:
    				state = "PAUSED";
    				break;
    			case 2:
    				state = "COMPLETED";
    				break;
    		}
    	} catch (JobNotFoundException e) {
    		throw new JMXRuntimeException(e);
    	} catch (RemoteException e) {
    		throw new JMXRuntimeException(e);    		
    	}
    	return state;
    }
    
    /**
     * Copies the scheduler's records into a new TreeSet ordered by ExecuteRecordComparator.
     * Records the comparator ranks as equal collapse into one entry, and adding to or removing
     * from the returned set does not touch the collection the scheduler returned.
     */
    public Collection getAuditRecords() {
    	Collection execs = new TreeSet(new ExecuteRecordComparator(true));
    	try {
    		Iterator i = m_scheduler.getAuditRecords(m_jobHandle).iterator();
    		while (i.hasNext())
    			execs.add(i.next());
    	} catch (RemoteException e) {
    		throw new JMXRuntimeException(e);
    	} catch (JobNotFoundException e) {
    		throw new JMXRuntimeException(e);    		
    	}
    	return execs;
    }
    
    public String getLoglevel() {
        Level level = null;
        try{
        	level = m_scheduler.getLogLevel(m_jobHandle);
        } catch (RemoteException e) {
        	throw new JMXRuntimeException(e);
        } catch (JobNotFoundException e) {
        	throw new JMXRuntimeException(e);
        }
        // Level.toString gives the level's name, for example INFO, which is also a string
        // setLoglevel accepts.
        return level.toString();
    }
    
    /**
     * Upper-cases the input so matching ignores case; for example "fine" becomes FINE and maps to
     * Level.FINE. A name outside the nine listed leaves loglevel null, and that null is still
     * passed to Scheduler.setLogLevel. IllegalLogLevelException and the other checked failures are
     * rethrown as JMXRuntimeException.
     */
    public void setLoglevel(String level) {
    	String nlevel = level.toUpperCase();
    	Level loglevel = null;
    	if (nlevel.equals("OFF")){
    		loglevel = Level.OFF;
    	} else if ( nlevel.equals("SEVERE")){
    		loglevel = Level.SEVERE;
    	} else if ( nlevel.equals("ALL")) {
    		loglevel = Level.ALL;
    	} else if ( nlevel.equals("WARNING")) {
    		loglevel = Level.WARNING;
    	} else if ( nlevel.equals("INFO")) {
    		loglevel = Level.INFO;
    	} else if ( nlevel.equals("CONFIG")) {
    		loglevel = Level.CONFIG;
    	} else if ( nlevel.equals("FINE")) {
    		loglevel = Level.FINE;
    	} else if ( nlevel.equals("FINER")) {
    		loglevel = Level.FINER;
    	} else if ( nlevel.equals("FINEST")) {
    		loglevel = Level.FINEST;
    	}
    	
        try{
        	m_scheduler.setLogLevel(m_jobHandle, loglevel);
        } catch (IllegalLogLevelException e) {
        	throw new JMXRuntimeException(e);
        } catch (JobNotFoundException e) {
        	throw new JMXRuntimeException(e);
        } catch (RemoteException e) {
        	throw new JMXRuntimeException(e);
        }
    }
  
    /**
     * The catch names the scheduler's own IllegalStateException, not
     * java.lang.IllegalStateException; like the other checked failures, it is rethrown as
     * JMXRuntimeException.
     */
    public void pause() {
    	try {
    		m_scheduler.pause(m_jobHandle);
        } catch (JobNotFoundException e) {
        	throw new JMXRuntimeException(e);
        } catch (oracle.ias.scheduler.IllegalStateException e) {
        	throw new JMXRuntimeException(e);
        } catch (RemoteException e) {
        	throw new JMXRuntimeException(e);
        }
    }
    
    public void resume(boolean replay) {
    	try {
    		m_scheduler.resume(m_jobHandle, replay);
        } catch (JobNotFoundException e) {
        	throw new JMXRuntimeException(e);
        } catch (oracle.ias.scheduler.IllegalStateException e) {
        	throw new JMXRuntimeException(e);
        } catch (RemoteException e) {
        	throw new JMXRuntimeException(e);
        }
    }

    /**
     * JobNotCancellableException from Scheduler.cancel is wrapped in JMXRuntimeException like the
     * other checked failures.
     */
    public void cancel() {
    	try {
    		m_scheduler.cancel(m_jobHandle);
        } catch (JobNotFoundException e) {
        	throw new JMXRuntimeException(e);
        } catch (JobNotCancellableException e) {
        	throw new JMXRuntimeException(e);
        } catch (RemoteException e) {
        	throw new JMXRuntimeException(e);
        }
    }
    
    /**
     * Fixed at true and published as the statisticsProvider attribute, alongside getstats.
     */
    public boolean getstatisticsProvider() {
        return true;
    }
    
    /**
     * Builds a new Stats object on every call from seven DMS statistics for this job: Execution is
     * a time statistic and the other six are count statistics.
     */
    public Stats getstats() {
    	// Gets the scheduler-level handle for m_rootName first, then the job-level handle beneath
    	// it keyed by the job ID string. Every metric name below is derived from that job-level
    	// handle.
    	StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
    	// Requires m_jobHandle to be a JobHandleImpl; any other JobHandle implementation fails
    	// here with ClassCastException.
    	String jid = ((JobHandleImpl)m_jobHandle).getJobID().toString();
    	StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid);
        DMSStatistic[] dmsStats = {
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh, "Notifications"),
                        2, "Notifications", "Total number of Notifications", "")),
                new DMSTimeStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh, "Execution"),
                        1, "Execution", "Time to execute job", "")),
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh,"Failed_Executions"),
                        1, "Failed_Executions", "Number of failed executions", "")),
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh,"Cancelled_Executions"),
                        1, "Cancelled_Executions", "Number of cancelled executions", "")),
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh, "Succeeded_Executions"),
                        1, "Succeeded_Executions", "Number of successful executions", "")),
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh,"Blackout_Executions"),
                        1, "Blackout_Executions", "Number of executions taht were blacked out", "")),
                new DMSCountStatistic( new DMSMetric(DMSStatsCollector.getMetricName(jobSh,"Threshold_Exceeded_Executions"),
                        1, "Threshold_Exceeded_Executions", "Number of executions that exceeded execution threshold", ""))
        };
        return new DMSStatsImpl(dmsStats);
    }
    
    /**
     * Assembles the domain, the fixed prefix, the quoted job ID and the fixed suffix. For example,
     * domain sched gives sched:j2eeType=OracleASSchedulerJob, jobid=<quoted ID>,
     * J2EEServer=standalone, JVM=single.
     */
    public static ObjectName generateMBeanName(String defaultDomain,
    		JobHandle jhandle)  throws MalformedObjectNameException {
        StringBuffer name = new StringBuffer(defaultDomain);
        name.append(JOB_NAME_PFX);

        // As in getstats, jhandle must be a JobHandleImpl, or the cast throws ClassCastException.
        String jobId = ((JobHandleImpl)jhandle).getJobID().toString();
        
        // Unquoted ObjectName values may not contain characters such as commas, equals signs or
        // colons. The ID passes through ObjectNameUtil.quote before it becomes the jobid value.
        jobId = ObjectNameUtil.quote(jobId);
        name.append(jobId);        
        name.append(JOB_NAME_SFX);        
        // The ObjectName constructor throws MalformedObjectNameException, declared by this method,
        // if the assembled string is not a valid name, for instance when defaultDomain itself
        // contains a colon.
        return new ObjectName(name.toString());
       
    }
}
