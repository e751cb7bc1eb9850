package oracle.ias.scheduler.core.mbean;

import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import oracle.ias.scheduler.Job;
import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.EventListener;
import oracle.ias.scheduler.event.JobEvent;
import oracle.ias.scheduler.event.SchedulerEvent;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanFactory;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanProvider;

/**
 * The MBeanPublisher implements an EventListener that handles
 * updating the MBean view upon Job detail modifications.
 * 
 */
public class MBeanPublisher implements EventListener {

	// controlling MBean management from a JMX compliant application server
	// will require names structure recognized within that server.
	private String m_rootName = "";
	
    /**
     * Called by Scheduler when a Job transitions into a state
     * that generates a notification.
     */
    public void notify(Event event) {
        
    	// Every failure is caught here and only printed, so a failed register or unregister never
    	// reaches the scheduler that sent the event.
    	try {
	    	if(event instanceof SchedulerEvent) {
	    		processSchedulerEvent((SchedulerEvent)event);
	    	}
	    	else if(event instanceof JobEvent) {
	    		processJobEvent((JobEvent)event);
	    	}
    	}
    	catch(Exception e) {
            // Only the message is printed; the stack trace is lost.
            System.out.println("PublishEventListener caught exception: " + e.getMessage());
    	}
    }

    /**
     * Set the Model MBean object name root.
     * @param rootName
     */
    public void setRootName(String rootName) {
    	// Only MBeans built after this call use the new root; ones already registered keep the old
    	// value.
    	m_rootName = rootName;
    }

    
    /**
     * Dispatches Scheduler event for processing
     * @param event
     * @throws NotCompliantMBeanException 
     * @throws InstanceAlreadyExistsException 
     * @throws MalformedObjectNameException 
     * @throws MBeanRegistrationException 
     * @throws MBeanException 
     */
    void processSchedulerEvent(SchedulerEvent event) throws Exception {
    	
		// Only the scheduler start is handled; all other scheduler events are ignored.
		switch(event.getType()) {
		case Event.SCHEDULER_START: {
		    processSchedulerStartEvent(event);  // create MBean for Scheduler
			break;
		}
		default:
			break;
		}
    }
    
    
    /**
     * Dispatches Job event for processing
     * @param event
     */
    void processJobEvent(JobEvent event) throws Exception {
    	
		// Create registers and remove unregisters a job MBean; other job events change nothing.
		switch(event.getType()) {
		case Event.JOB_CREATE: {
			registerJobMBean(event.getSchedulerHandle(), 
					         event.getJobHandle(), 
					         event.getInfo().getDescription(),
					         event.getInfo().getClassName());
			break;
		}
		case Event.JOB_REMOVE: {
			// The description and class name are passed on, but only the job handle decides which
			// MBean is removed.
			unregisterJobMBean(event.getJobHandle(), 
			                   event.getInfo().getDescription(),
			                   event.getInfo().getClassName());
			break;
		}
		default:
			break;
		}
    }
    
    
    /**
     * Creates Model MBean for this Scheduler instance
     * @param startEvent
	 * @throws NotCompliantMBeanException 
	 * @throws InstanceAlreadyExistsException 
	 * @throws MalformedObjectNameException 
	 * @throws MBeanRegistrationException 
	 * @throws MBeanException 
     */
    void processSchedulerStartEvent(SchedulerEvent startEvent) throws Exception {
    	
        SchedulerHandle schedulerHandle = startEvent.getSchedulerHandle();        
        registerSchedulerMBean(schedulerHandle, 
        		               // get jobstore providers class name
        		               startEvent.getJobstoreClassName());
    }
    
    
    /**
	 * Register the Scheduler MBean that represents the chosen scheduler.
	 * @param handle
	 * @param jobstoreClassName
	 * @throws MBeanException 
	 * @throws MalformedObjectNameException 
	 * @throws NotCompliantMBeanException 
	 * @throws MBeanRegistrationException 
	 * @throws InstanceAlreadyExistsException 
	 */
    void registerSchedulerMBean(SchedulerHandle handle,
    		                    String jobstoreClassName) throws InstanceAlreadyExistsException, 
    		                                                     MBeanRegistrationException, 
    		                                                     NotCompliantMBeanException, 
    		                                                     MalformedObjectNameException, 
    		                                                     MBeanException {

        // Every call gets the JVM's one platform MBean server, so this registration is seen by the
        // other calls and by a JMX console.
        MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer();
        if(mbsrv != null) {
            ModelMBeanProvider mbeanPvr = new SchedulerMBean(m_rootName,
            		                                         handle.getScheduler(),
            		                                         jobstoreClassName);
            // The name depends only on the default domain, so a second start event into the same
            // server would throw InstanceAlreadyExistsException.
            ObjectName mbeanName = SchedulerMBean.generateMBeanName(mbsrv.getDefaultDomain());
	        mbsrv.registerMBean(ModelMBeanFactory.getModelMBean(mbeanPvr),
	                            mbeanName);       
        }
    }
    
    
    /**
     * Register the Job MBean that represents a Job.
     * @param shandle
	 * @param jhandle
	 * @param desc
	 * @param className
     * @throws JobNotFoundException 
     * @throws RemoteException 
     * @throws MBeanException 
     * @throws MalformedObjectNameException 
     * @throws NotCompliantMBeanException 
     * @throws MBeanRegistrationException 
     * @throws InstanceAlreadyExistsException 
     */
    void registerJobMBean(SchedulerHandle shandle,
    		              JobHandle jhandle,
    		              String desc,
    		              String className) throws InstanceAlreadyExistsException, 
                                                   MBeanRegistrationException, 
                                                   NotCompliantMBeanException,
                                                   MalformedObjectNameException,
                                                   JobNotFoundException,
                                                   RemoteException,
                                                   MBeanException {

        // Every call gets the JVM's one platform MBean server, so unregisterJobMBean finds this
        // registration.
        MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer();
        if(mbsrv != null) {
            // get the job's retry and execution threshold details from the scheduler
			Scheduler scheduler = shandle.getScheduler();
			// The retry period and threshold are read back from the scheduler, so the job must
			// still exist; otherwise JobNotFoundException ends registration.
			Job job = scheduler.getJob(jhandle);
			long retryPeriod = job.getRetryPeriod();
			long executionThreshold = job.getExecutionThreshold();

			ModelMBeanProvider mbeanPvr = new JobMBean(m_rootName, 
					                                   scheduler,
					                                   jhandle, 
					                                   desc, 
					                                   className,
					                                   retryPeriod, 
					                                   executionThreshold);
            ObjectName mbeanName = JobMBean.generateMBeanName(mbsrv.getDefaultDomain(),
                    jhandle);        
	        mbsrv.registerMBean(ModelMBeanFactory.getModelMBean(mbeanPvr),
	                            mbeanName);       
        }
    }
    
    
    /**
     * Unregister specified MBean
     * @param handle
	 * @param desc
	 * @param className
     * @throws InstanceNotFoundException
     * @throws MalformedObjectNameException
     * @throws MBeanRegistrationException 
     */
    private void unregisterJobMBean(JobHandle handle,
                                    String desc,
                                    String className) throws InstanceNotFoundException, 
                                                             MalformedObjectNameException, 
                                                             MBeanRegistrationException {
        
        // The name is rebuilt from the handle the same way registration builds it, and removal
        // needs the server to hold that exact name, else InstanceNotFoundException.
        MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer();
        if(mbsrv != null) {
            ObjectName mbeanName = JobMBean.generateMBeanName(mbsrv.getDefaultDomain(),
                                                              handle);
    	    mbsrv.unregisterMBean(mbeanName);
        }
    }
    
}
