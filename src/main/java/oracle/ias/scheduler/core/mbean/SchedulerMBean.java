/*
 * Exposes one Scheduler to JMX as a model MBean: the info methods describe four read-only
 * attributes and three blackout-window operations, and the getters and operations below serve them
 * by forwarding to the wrapped Scheduler. MBeanPublisher builds one of these on a scheduler start
 * event, wraps it with ModelMBeanFactory and registers it under the name from generateMBeanName.
 * Scheduler failures, remote or not, are rethrown as the unchecked JMXRuntimeException, so none of
 * the public methods declares a checked exception to a JMX client.
 */
package oracle.ias.scheduler.core.mbean;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.management.Descriptor;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanNotificationBroadcaster;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.ias.scheduler.DuplicateWindowException;
import oracle.ias.scheduler.IllegalExpirationException;
import oracle.ias.scheduler.InvalidWindowException;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.WindowNotFoundException;
import oracle.ias.scheduler.core.dms.DMSStatsCollector;
import oracle.ias.scheduler.core.dms.StatsHandle;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanProvider;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSCountStatistic;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSMetric;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSStatistic;
import oracle.oc4j.admin.management.shared.statistic.dms.DMSStatsImpl;

/**
 * The Scheduler Model MBean represents a Scheduler instance.
 */
public class SchedulerMBean implements ModelMBeanProvider {

	// the Scheduler MBean represents
	private Scheduler m_scheduler;
	
	// class name of the persistent Jobs store provider
	private String m_jobstoreProviderClassName;
	
	// the MBeanName unique root
	private String m_rootName;
	
	
	/**
	 * Appended straight after the server's default domain, so the leading colon separates domain
	 * from key properties; for a domain D the name is D followed by this text. The keys are fixed,
	 * so a domain can hold only one scheduler MBean, and a second registerMBean with the same name
	 * fails with InstanceAlreadyExistsException.
	 */
	private static final String SCHEDULER_NAME_PFX = ":j2eeType=OracleASScheduler, J2EEServer=standalone, JVM=single";	

	
    /**
     * Each attribute name matches, case included, the text after "get" in a getter below: "stats"
     * goes with getstats and "Jobs" with getJobs. Renaming one side without the other breaks that
     * match.
     */
    public static final String MBEAN_ATTR_STATSPROV                   = "statisticsProvider";
    public static final String MBEAN_ATTR_STATS                       = "stats";   
	public static final String MBEAN_ATTR_JOBS                        = "Jobs";
	public static final String MBEAN_ATTR_JOBSTORE_PROVIDER           = "JobstoreProvider";
	public static final String MBEAN_OPER_ADD_BLACKOUT_WINDOW         = "addBlackoutWindow";
	public static final String MBEAN_OPER_REMOVE_BLACKOUT_WINDOW      = "removeBlackoutWindow";
	public static final String MBEAN_OPER_LIST_BLACKOUT_WINDOWS       = "listBlackoutWindows";
	

    public String getDescription() {
    	return "IAS Job Scheduler";
    }

    
    public Descriptor getDescriptor() {
    	return null;
    }

    
    /**
     * The three booleans mark each attribute readable, not writable and not an "is" getter, so a
     * JMX client can only read these values. A new set is built on every call.
     */
    public Set getModelMBeanAttributeInfos() {
        Set attributes = new HashSet();
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_JOBS,             "java.util.Collection",
                                                   "jobs", true, false, false));
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_JOBSTORE_PROVIDER, "java.lang.String",
        		                                   "jobstore provider implementation class name", true, false, false));
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_STATS,            "javax.management.j2ee.statistics.Stats",
                                                   "Scheduler statistics", true, false, false));
        // Declared as the primitive type "boolean" to match the return type of
        // getstatisticsProvider.
        attributes.add(new ModelMBeanAttributeInfo(MBEAN_ATTR_STATSPROV,        "boolean",
                                                   "statistics provider", true, false, false));
        return attributes;
    }

    
    public Set getModelMBeanOperationInfos() {
        Set operations = new HashSet();
        
        // The datetime argument is a String that addBlackoutWindow parses in the default locale's
        // full date-time format; the duration is passed to the scheduler unchanged.
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_ADD_BLACKOUT_WINDOW,
        		                                   "adds a blackout window",
                                                   new MBeanParameterInfo[] {
        		                                         new MBeanParameterInfo("description",
                                                                                "java.lang.String", 
                                                                                "description of blackout window"),
                                                         new MBeanParameterInfo("datetime", 
                        		                                                "java.lang.String", 
                        		                                                "schedule of when blackout window comes into effect"),
                        		                         new MBeanParameterInfo("duration",
                        		                        		                "long",
                        		                        		                "window duraton in minutes")
                                                   },
                                                   "void", ModelMBeanOperationInfo.ACTION));
        
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_REMOVE_BLACKOUT_WINDOW, 
        		                                   "removes a blackout window",
                                                   new MBeanParameterInfo[] {
                                                         new MBeanParameterInfo("description", 
                                                      		                    "java.lang.String", 
                                                      		                    "description of blackout window")
        		                                   },
                                                   "void", ModelMBeanOperationInfo.ACTION));
        
        // The only INFO operation: it takes no parameters and reads the window names without
        // changing the scheduler.
        operations.add(new ModelMBeanOperationInfo(MBEAN_OPER_LIST_BLACKOUT_WINDOWS, 
        		                                   "list all blackout window names",
                                                   new MBeanParameterInfo[] {},
                                                   "java.util.Collection", 
                                                   ModelMBeanOperationInfo.INFO));

        return operations;
    }
    
    
    public Set getModelMBeanConstructorInfos() {
    	return null;
    }

    
    public Set getModelMBeanNotificationInfos() {
    	return null;
    }

    
    /**
     * The broadcaster is neither stored nor used, so this MBean sends no notifications.
     */
    public void registerModelMBeanNotificationBroadcaster(
                ModelMBeanNotificationBroadcaster broadcaster) {
    }
 
    
    // performance counters
    /**
     * @return boolean true if this MBean the statistics provider
     */
    public boolean getstatisticsProvider() {
        // A constant, so every instance reports itself as a statistics provider.
        return true; 
    }

    public Stats getstats() {    	   	   
 	   
       // The stats handle is keyed by the root name, and every metric name below is derived from
       // it, so MBeans with different roots report separate metrics.
       StatsHandle statsHandle = DMSStatsCollector.recordSchedulerStats(m_rootName);
 	   
   	   // Five count statistics are built fresh on each call; each uses its fixed label both as the
   	   // display name and, through getMetricName, to form the metric name.
   	   DMSStatistic[] dmsStats = 
               new DMSStatistic[] {new DMSCountStatistic(
           	    new DMSMetric(
           	    	DMSStatsCollector.getMetricName(statsHandle, "Completed_Jobs"),
           	    	1, 
           	    	"Completed_Jobs", 
           	    	"Number of completed Jobs", 
           	    	"")),
               new DMSCountStatistic(
           	    new DMSMetric(
           	    	DMSStatsCollector.getMetricName(statsHandle, "Executing_Jobs"),
           	    	1, 
           	    	"Executing_Jobs", 
           	    	"Number of currently executing jobs", 
           	    	"")),
           	    new DMSCountStatistic(
           	    	new DMSMetric(
           	    		DMSStatsCollector.getMetricName(statsHandle, "Active_Jobs"),
           	    		1, 
           	    		"Active_Jobs", 
           	    		"Number of active jobs",
           	    		"")),
        	    new DMSCountStatistic(
      		            new DMSMetric(
      		        	    DMSStatsCollector.getMetricName(statsHandle, "Paused_Jobs"),
      		        	    1, 
      		        	    "Paused_Jobs", 
      		        	    "Number of paused jobs", "")),
        	    new DMSCountStatistic(
              	        new DMSMetric(
              	        	DMSStatsCollector.getMetricName(statsHandle, "Notifications"),
              	        	2, 
              	        	"Notifications", 
              	        	"Total number of Notifications",
              	        	"")),
           	};
   	    
        return new DMSStatsImpl(dmsStats);
    }
      
    
    /**
     * The arguments are stored as given, with no null checks; getJobstoreProvider returns the
     * class name unchanged.
     */
    public SchedulerMBean(String rootName, Scheduler scheduler, String jobstoreProviderClassName) {
    	m_rootName = rootName;
		m_scheduler = scheduler;
		m_jobstoreProviderClassName = jobstoreProviderClassName;
	}
	

	public Collection getJobs() {

		// A RemoteException from the scheduler is wrapped in the unchecked JMXRuntimeException, so
		// a client sees a runtime failure; otherwise the scheduler's collection is returned as is.
		Collection result = null;
		try {
			result = m_scheduler.getJobs();
		} catch (RemoteException e) {
			throw new JMXRuntimeException(e);
		}
		return result;
	}

	
	public String getJobstoreProvider() {
		return m_jobstoreProviderClassName;
	}

	
	/**
	 * @param description
	 * @param dateTime
	 * @param duration
	 * @throws JMXRuntimeException
	 */
	public void addBlackoutWindow(String description, 
			                      String dateTime, 
			                      long duration) {
		try {
			// date and time in a String format according to the default locale
			DateFormat dateTimeParser = DateFormat.getDateTimeInstance(DateFormat.FULL,
                                                                       DateFormat.FULL);
			// The returned Date is discarded; the result is read from the parser's calendar, which
			// parse leaves set to the parsed fields, so getCalendar must come after parse.
			dateTimeParser.parse(dateTime);
			Calendar calendar = dateTimeParser.getCalendar();
			Schedule schedule = new Schedule();
			// The parsed moment becomes the schedule's expiration; a rejected expiration surfaces
			// as IllegalExpirationException.
			schedule.setExpiration(calendar);
			m_scheduler.addBlackoutWindow(description, schedule, duration);
		}
		catch(DuplicateWindowException e) {
            throw new JMXRuntimeException(e);
		}
		catch(ParseException e) {
			throw new JMXRuntimeException(e);
		}
		catch(IllegalExpirationException e) {
            throw new JMXRuntimeException(e);
		}
		catch(InvalidWindowException e) {
            throw new JMXRuntimeException(e);
		}
		catch(RemoteException e) {
            throw new JMXRuntimeException(e);
		}
	}

	
	/**
	 * @param description
	 * @throws JMXRuntimeException
	 */
	public void removeBlackoutWindow(String description) {
		
		try {
	        // The window is identified only by its description; a description with no matching
	        // window raises WindowNotFoundException, which is rethrown wrapped.
	        m_scheduler.removeBlackoutWindow(description);
 		}
		catch(WindowNotFoundException e) {
            throw new JMXRuntimeException(e);
		}	
		catch(RemoteException e) {
            throw new JMXRuntimeException(e);
		}		
	}

	
	public Collection listBlackoutWindows() {

		Collection windowNames = null;
		try {
			// The scheduler's collection of names is returned directly, without copying.
			windowNames = m_scheduler.getBlackoutWindowNames();
		}
		catch(RemoteException e) {
            throw new JMXRuntimeException(e);
		}
		return windowNames;
	}

	

	public static ObjectName generateMBeanName(String defaultDomain) throws MalformedObjectNameException {
		// Throws MalformedObjectNameException if the combined string is not a valid ObjectName,
		// for example when the domain contains a colon.
		return new ObjectName(defaultDomain + SCHEDULER_NAME_PFX);
	}
	
}
