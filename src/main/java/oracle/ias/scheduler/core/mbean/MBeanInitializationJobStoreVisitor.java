package oracle.ias.scheduler.core.mbean;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import oracle.ias.scheduler.JobHandle;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.core.JobHandleImpl;
import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanFactory;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanProvider;

/**
 * Visits each job record from the job store and registers one Job Model MBean per JobInfo, so jobs
 * persisted before startup also appear in JMX.
 */
public class MBeanInitializationJobStoreVisitor implements JobStoreVisitor {

	private SchedulerHandle m_schedulerHandle;
	private String m_rootName;
	
	private MBeanServer m_mbsrv;

	
	public MBeanInitializationJobStoreVisitor(SchedulerHandle handle, 
			                                  String rootName) {
		m_schedulerHandle = handle;
		m_rootName = rootName;
		
		// The JVM's one platform MBean server, so this visitor's registrations are shared with
		// MBeanPublisher.
		m_mbsrv = ManagementFactory.getPlatformMBeanServer();
	}

	
	/**
	 * Call MBean instantiation and registration logic for this
	 * jobInfo object.
	 * 
	 * @param jobInfo JobInfo object that came from the jobs persistence layer
	 * @throws InstanceAlreadyExistsException
     * @throws MBeanRegistrationException
     * @throws NotCompliantMBeanException
     * @throws MalformedObjectNameException
     * @throws MBeanException
	 */
	public void visit(Object jobInfo) throws InstanceAlreadyExistsException,
		                                     MBeanRegistrationException,
		                                     NotCompliantMBeanException,
                                             MalformedObjectNameException,
                                             MBeanException {

		// Anything that is not a JobInfo is ignored without error.
		if(jobInfo instanceof JobInfo) {
		     dispatch((JobInfo)jobInfo);
		}
	}
	
	/**
	 * Job MBean logic dispatched from here. The individual MBeans must write this logic.
	 * @throws InstanceAlreadyExistsException
     * @throws MBeanRegistrationException
     * @throws NotCompliantMBeanException
     * @throws MalformedObjectNameException
     * @throws MBeanException
	 */
	private void dispatch(JobInfo jInfo) throws InstanceAlreadyExistsException,
                                                MBeanRegistrationException,
                                                NotCompliantMBeanException,
                                                MalformedObjectNameException,
                                                MBeanException {
		
        // The handle is rebuilt from the stored job ID, so the name produced below depends only on
        // that ID.
        JobHandle jhandle = new JobHandleImpl(jInfo.getJobID());
        ModelMBeanProvider mbeanPvr = new JobMBean(m_rootName,
        		                                   m_schedulerHandle.getScheduler(),
                                                   jhandle,
                                                   jInfo.getDesc(),
                                                   jInfo.getClassName(),
                                                   jInfo.getRetryPeriod(), 
                                                   jInfo.getExecutionThreshold());
        // Registering a second JobInfo with the same job ID yields the same name and throws
        // InstanceAlreadyExistsException, which ends this visit.
        ObjectName mbeanName = JobMBean.generateMBeanName(m_mbsrv.getDefaultDomain(),
                                                          jhandle);
        m_mbsrv.registerMBean(ModelMBeanFactory.getModelMBean(mbeanPvr),
                              mbeanName);
	}
}
