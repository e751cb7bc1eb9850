package oracle.ias.scheduler.core.dms;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.ias.scheduler.Job;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Scheduler;
import oracle.ias.scheduler.SchedulerHandle;
import oracle.ias.scheduler.Trigger;
import oracle.ias.scheduler.core.JobHandleImpl;
import oracle.ias.scheduler.core.jobstore.JobID;
import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.EventListener;
import oracle.ias.scheduler.event.JobEvent;
import oracle.ias.scheduler.event.NotificationEvent;
import oracle.ias.scheduler.event.SchedulerEvent;

/**
 * This class is reponsible for handling Scheduler, Job and Notification events
 * and collecting statistics.
 * 
 *  If the severity level is set to HEAVY, then in addition per notification
 *  statistics are collected, such as:
 *  
 *  Execution Status Update
 *  Internal Notification Timer
 *  Trigger Value
 *  
 *  Interested readers can look at the methods for a list of the stats
 *  collected.
 */
public class DMSEventListener implements EventListener {

	public static final String EXECUTION_DURATION = "Execution";
	public static final String EXECUTION_STATUS = "Execution_Status";
	public static final String TRIGGER_VALUE = "Trigger_Value";
	public static final String NOTIFICATION_NAME = "Notification_Name";
	public static final String NOTIFICATION_START_TIME = "Notification_Start_Time";
	public static final String START_TIME = "Scheduler_Start_Time";
	public static final String NUM_ACTIVE_JOBS = "Active_Jobs";
	public static final String NUM_PAUSED_JOBS = "Paused_Jobs";
	public static final String NUM_COMPLETED_JOBS = "Completed_Jobs";
	public static final String NUM_EXECUTING_JOBS = "Executing_Jobs";
	public static final String NUM_NOTIFICATIONS = "Notifications";
	public static final String JOB_SCHEDULE = "Job_Schedule";
	public static final String JOB_TRIGGER = "Job_Trigger";
	public static final String JOB_LOGLEVEL = "Job_Log_Level";
	public static final String JOB_CLASSNAME = "Job_Class_Name";
	public static final String JOB_DESCRIPTION = "Job_Description";
	public static final String JOB_EXECUTION_THRESHOLD = "Job_Execution_Threshold";
	public static final String JOB_RETRY_PERIOD = "Job_Retry_Period";
	public static final String JOB_STATE = "Job_State";
	public static final String NOTIFICATION_TYPE = "Notification_Type";
	public static final String EXPECTED_EXECUTION_START_TIME = "Expected_Execution_Start_Time";
	public static final String ACTUAL_EXECUTION_START_TIME = "Actual_Execution_Start_Time";
	public static final String FAILED_EXECUTIONS = "Failed_Executions";
	public static final String SUCCESS_EXECUTIONS = "Succeeded_Executions";
	public static final String CANCEL_EXECUTIONS = "Cancelled_Executions";
	public static final String BLACKOUT_EXECUTIONS = "Blackout_Executions";
	public static final String THRESHOLD_EX_EXECUTIONS = "Threshold_Exceeded_Executions";
	public static final String EXECUTION_DURATION_DESC = "Time to execute job";
	public static final String EXECUTION_STATUS_DESC = "status of a job execution";
	public static final String TRIGGER_VALUE_DESC = "value of trigger";
	public static final String NOTIFICATION_NAME_DESC = "Name of the job notification";
	public static final String NOTIFICATION_START_TIME_DESC = "Instant of time at which a  notification's processing starts";
	public static final String START_TIME_DESC = "Time instant at which a scheduler instnace is created";
	public static final String NUM_ACTIVE_JOBS_DESC = "Number of active jobs";
	public static final String NUM_PAUSED_JOBS_DESC = "Number of paused jobs";
	public static final String NUM_COMPLETED_JOBS_DESC = "Number of completed Jobs";
	public static final String NUM_EXECUTING_JOBS_DESC = "Number of currently executing jobs";
	public static final String NUM_NOTIFICATIONS_DESC = "Total number of Notifications";
	public static final String JOB_SCHEDULE_DESC = "String representation of Job Schedule";
	public static final String JOB_TRIGGER_DESC = "String representation of job trigger";
	public static final String JOB_LOGLEVEL_DESC = "String representation of job log level";
	public static final String JOB_CLASSNAME_DESC = "Job class name";
	public static final String JOB_DESCRIPTION_DESC = "Gob description";
	public static final String JOB_EXECUTION_THRESHOLD_DESC = "Job execution Threshold in millis";
	public static final String JOB_RETRY_PERIOD_DESC = "Time in millis in which failed executions are retried";
	public static final String JOB_STATE_DESC = "Job State";
	public static final String NOTIFICATION_TYPE_DESC = "Notification Type";
	public static final String EXPECTED_EXECUTION_START_TIME_DESC = "Time instant at which execution is expected to start";
	public static final String ACTUAL_EXECUTION_START_TIME_DESC = "Time instant at which execution actually starts";
	public static final String FAILED_EXECUTIONS_DESC = "Number of failed executions";
	public static final String SUCCESS_EXECUTIONS_DESC = "Number of successful executions";
	public static final String CANCEL_EXECUTIONS_DESC = "Number of cancelled executions";
	public static final String BLACKOUT_EXECUTIONS_DESC = "Number of executions taht were blacked out";
	public static final String THRESHOLD_EX_EXECUTIONS_DESC = "Number of executions that exceeded execution threshold";
	public static final String STARTED = "STARTED";
	public static final String SUCCEEDED = "SUCCEEDED";
	public static final String FAILED = "FAILED";
	public static final String CANCELLED = "CANCELLED";
	public static final String BLACKOUT = "BLACKOUT";
	public static final String THRESHOLD_EXCEEDED = "THRESHOLD_EXCEEDED";
	public static final String ACTIVE = "ACTIVE";
	public static final String PAUSED = "PAUSED";
	public static final String COMPLETED = "COMPLETED";
	public static final String REPLAY = "replay";
	public static final String RETRY = "retry";
	public static final String TIMEOUT = "timeout";
	public static final String EXTERNAL_NOTIFICATION = "Application_generated";
	public static final String INTERNAL_NOTIFICATION = "Internally_generated";
	
	// The root name to be used while collecting stats.  The root name will determine the root in hierarchy under which
	// stats will be collected.
	private String m_rootName = "";

	/**
	 * Read once in the constructor. When false, only scheduler and job level stats are kept, and
	 * the per notification handles are never created.
	 */
	private boolean m_heavy = false;
	
	/**
	 * Set the root name to be used while collecting stats.
	 * the root name will determine the root in hierarchy under which
	 * stats will be collected.
	 * @param rootName
	 */
	public void setRootName(String rootName) {
		// Must be set before events arrive. Every handler looks up the scheduler stats under this
		// name, so changing it afterwards splits later stats into a different tree.
		m_rootName = rootName;
	}
	
	/**
	 * Reads the configured severity from JNDI; a value of HEAVY enables the
	 * per notification statistics.
	 */
	public DMSEventListener() {
		
		String severity = null;
        try {
        	  InitialContext ic = new InitialContext();
        	  severity = (String)ic.lookup("java:comp/env/oracle.ias.scheduler.dms.severity");               
        } catch (NamingException e) {}

        // A missing JNDI binding or lookup failure leaves severity null, so the listener runs in
        // the default light mode. The comparison ignores case, so "heavy" and "Heavy" also enable
        // the per notification statistics.
        if (severity != null && severity.equalsIgnoreCase("HEAVY")) {
        	m_heavy = true;
        }
	}

	
	/**
	 * Dispatch the events to the respectively processing methods
	 */
	public void notify(Event event) {
		// Any exception from a handler is swallowed here, so a stats failure never reaches the
		// code that fired the event. A failed update is simply lost.
		try {
			if (event instanceof SchedulerEvent) {
				processSchedulerEvent((SchedulerEvent) event);
			}
			else if (event instanceof JobEvent) {
				processJobEvent((JobEvent) event);
			}
			else if (event instanceof NotificationEvent) {
				processNotificationEvent((NotificationEvent) event);
			}
		}
		catch (Exception e) {
		}
	}

	
	/**
	 * Dispatch scheduler events to the respectively processing methods
	 * @param event
	 * @throws Exception
	 */
	private void processSchedulerEvent(SchedulerEvent event) throws Exception {
		
		// Only the scheduler start is recorded. All other scheduler event types are ignored.
		switch (event.getType()) {
			  case Event.SCHEDULER_START : {
				  processSchedulerStartStats(event);
				  break;
			  }
			  default:{
				  break;
			  }
			}		
	}
	
	
	
	/**
	 * Dispatch Job Events to the respectively processed functions.  Ignore all updates except state change and removal
	 * @param event
	 * @throws Exception
	 */
	private void processJobEvent(JobEvent event) throws Exception {
		
		// Create, pause, resume and complete all trigger a full refresh of the job's state stats
		// and the scheduler counts. Remove removes the job. Every other job event type is ignored.
		switch (event.getType()) {
		  case Event.JOB_CREATE : 
		  case Event.JOB_PAUSE : 
		  case Event.JOB_RESUME : 
		  case Event.JOB_COMPLETE : {
			  processJobStateChange(event);
			  break;
		  }
		  case Event.JOB_REMOVE : {
			  processJobRemove(event);
			  break;
		  }
		  default:{
			  break;
		  }
		}		
	}
	
	/**
	 * Dispatch the notification events to the respectively processing methods
	 * @param event
	 * @throws Exception
	 */
	private void processNotificationEvent(NotificationEvent event) throws Exception 
	{
		// Each notification event type maps to exactly one handler. Types not listed here are
		// dropped without any effect.
		switch (event.getType()) {
		  case Event.JOB_EXECUTE_BEGIN : {
			  processJobExecuteBegin(event);
			  break;
		  }
		  case Event.JOB_EXECUTE_END : {
			  processJobExecuteEnd(event);
			  break;
		  }
		  case Event.NOTIFICATION_BEGIN : {
			  processJobNotificationBegin(event);
			  break;
		  }
		  case Event.NOTIFICATION_END : {
			  processNotificationEnd(event);
			  break;
		  }
		  case Event.TRIGGER_EVALUATED : {
			  processTriggerEvaluated(event);
			  break;
		  }
		  case Event.EXECUTION_STATUS_UPDATE : {
			  processExecutionStatusUpdate(event);
			  break;
		  }
		  case Event.INTERNAL_TIMER : {
			  processInternalTimerUpdate(event);
			  break;
		  }
		  default:{
			  break;
		  }
		}	
	}

	/*
	* Currently nothing to do on notification end
	*
	 */
	private void processNotificationEnd(NotificationEvent event) throws Exception 
	{

	}


	
	/**
	 * Set the expected and actual execution start times of a notification
	 * @param event
	 * @throws Exception
	 */
	private void processInternalTimerUpdate(NotificationEvent event) throws Exception 
	{
	  // The job and notification handles below are only needed for heavy stats, so light mode
	  // returns before creating them.
	  if (!m_heavy) return;
      
      StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
      String jid = event.getJobId();
      StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
      String nid = event.getNotificationId();
      StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
            
      // Both times must be present. A null would throw here, and notify would swallow it, so
      // neither value is recorded.
      String expectedExecutionStartTime = event.getExpectedExecutionStartTime().toString();
      String actualExecutionStartTime = event.getActualExecutionStartTime().toString();

      DMSStatsCollector.updateStateStats(notSh, EXPECTED_EXECUTION_START_TIME,  "", EXPECTED_EXECUTION_START_TIME_DESC, expectedExecutionStartTime);
      DMSStatsCollector.updateStateStats(notSh, ACTUAL_EXECUTION_START_TIME,  "", ACTUAL_EXECUTION_START_TIME_DESC, actualExecutionStartTime);

	}



	/**
	 * Update the stats related to execution status
	 * @param event
	 * @throws Exception
	 */
	private void processExecutionStatusUpdate(NotificationEvent event) throws Exception 
	{
	  
		  // Light mode records no per execution status counters, not even the job level ones
		  // below.
		  if (!m_heavy) return;
		
		  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
		  String jid = event.getJobId();
          StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
          String nid = event.getNotificationId();
          StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
		  
		  String status = null;
		  
		  // Status 0 only labels the notification as started. Statuses 1 to 5 also add one to the
		  // matching job level counter, so those counters grow only in heavy mode.
		  switch (event.getExecutionStatus()) {
		  
		    // Update the job stats related to execution status , and notification  stats
		  
		    case 0 : {
		    	status = STARTED;
		    	break;
		    }
		    case 1 : {
		    	DMSStatsCollector.updateEventStats(jobSh, SUCCESS_EXECUTIONS, SUCCESS_EXECUTIONS_DESC);
		    	status = SUCCEEDED;
				break;
		    }
		    case 2 : {
		    	DMSStatsCollector.updateEventStats(jobSh, FAILED_EXECUTIONS, FAILED_EXECUTIONS_DESC);
		    	status = FAILED;
				break;
		    }
		    case 3 : {
		    	DMSStatsCollector.updateEventStats(jobSh, CANCEL_EXECUTIONS, CANCEL_EXECUTIONS_DESC);
		    	status = CANCELLED;
				break;
		    }
		    case 4 : {
		    	DMSStatsCollector.updateEventStats(jobSh, BLACKOUT_EXECUTIONS, BLACKOUT_EXECUTIONS_DESC);
		    	status = BLACKOUT;
				break;
		    }
		    case 5 : {
		    	DMSStatsCollector.updateEventStats(jobSh, THRESHOLD_EX_EXECUTIONS, THRESHOLD_EX_EXECUTIONS_DESC);
		    	status = THRESHOLD_EXCEEDED;
				break;
		    }
		    default : {
					break;
		    }
		  }
		  // The status is written after the counter update. A code outside 0 to 5 leaves status at
		  // its initial value and increments no counter.
		  DMSStatsCollector.updateStateStats(notSh, EXECUTION_STATUS, "", EXECUTION_STATUS_DESC, status);
	}


	/**
	 * Update the trigger value stats of a notification
	 * @param event
	 * @throws Exception
	 */
	private void processTriggerEvaluated(NotificationEvent event) throws Exception 
	{
		  if (!m_heavy) return;
			
		  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
		  String jid = event.getJobId();
          StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
          String nid = event.getNotificationId();
          StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
          DMSStatsCollector.updateStateStats(notSh, TRIGGER_VALUE, "", TRIGGER_VALUE_DESC, event.getTriggerValue());	 
    }
	

	/**
	 * Update the number of notifications and the notification stats
	 * @param event
	 * @throws Exception
	 */
	private void processJobNotificationBegin(NotificationEvent event) throws Exception 
	{
	  // The scheduler wide and per job notification counts are updated before the heavy check, so
	  // they are kept in both modes.
	  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
	  DMSStatsCollector.updateEventStats(sh, NUM_NOTIFICATIONS, NUM_NOTIFICATIONS_DESC);

	  // Update the job's notification count
	  String jid = event.getJobId(); 
	  StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
      DMSStatsCollector.updateEventStats(jobSh, NUM_NOTIFICATIONS, NUM_NOTIFICATIONS_DESC);

      // Only the count above is kept in light mode. Name, start time and type exist only for heavy
      // stats.
      if (!m_heavy) return;
      
      String nid = event.getNotificationId();
      String notName = event.getNotificationName();
      StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
      // The start time is the time this event is processed, not a time carried by the event.
      DMSStatsCollector.updateStateStats(notSh, NOTIFICATION_START_TIME, "", NOTIFICATION_START_TIME_DESC, (new Date()).toString());

      String displayNotName = null;
      // The internal names "*REPLAY*" and "*RETRY*" are shown as "replay" and "retry". Any other
      // name, including "timeout", is recorded unchanged.
      if (notName.equals("*REPLAY*")) {
    	  displayNotName = REPLAY;
      }
      else if (notName.equals("*RETRY*")) {
    	  displayNotName = RETRY;
      }
      else if (notName.equals("timeout")) {
    	  displayNotName = TIMEOUT;
      }
      else {
    	  displayNotName = notName;
      }

      DMSStatsCollector.updateStateStats(notSh, NOTIFICATION_NAME, "", NOTIFICATION_NAME_DESC, displayNotName);
      
      String notificationType = EXTERNAL_NOTIFICATION;
      // The type defaults to application generated and switches only when the event reports that
      // it is not external.
      if (!event.isExternal()) notificationType = INTERNAL_NOTIFICATION;
      DMSStatsCollector.updateStateStats(notSh, NOTIFICATION_TYPE, "", NOTIFICATION_TYPE_DESC, notificationType);
	}
	
    // The map of notificationid -> Timerhandle for connecting notification begin with notification end
    private static Map s_activePhasesJobStats  = new Hashtable();
	/**
	 * These maps are static, so all listener instances share them, and notification ids must be
	 * unique across all of them. Each entry lives from execute begin to execute end for the same
	 * id. An end that never arrives leaves its entry in the map.
	 */
	private static Map s_activePhasesNotificationStats  = new Hashtable();
	


	/**
	 * Update the jobs's current executing state, and start the execution timer
	 * @param event
	 * @throws Exception
	 */
	private void processJobExecuteBegin(NotificationEvent event) throws Exception {
	  
	  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
      // This count is raised at begin and lowered at end. Its starting value of 0 is set when the
      // scheduler starts.
      DMSStatsCollector.incrementStateStats(sh, NUM_EXECUTING_JOBS);

      String jid = event.getJobId();
      StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
	  
      // Record this timer handle so we can get the other end of this
      String nid = event.getNotificationId();
      // The job level timer starts in both modes. Its token is stored under the notification id,
      // so the matching end event can stop this particular run.
      long token = DMSStatsCollector.getInstance().beginUpdatePhaseStats(jobSh, EXECUTION_DURATION,EXECUTION_DURATION_DESC);

      // The token must be stored before the heavy check. Otherwise the end handler would find
      // nothing for the job level timer in light mode.
      s_activePhasesJobStats.put(nid, new Long(token));
      
      if (!m_heavy) return;
      
      StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
      // A second, independent timer on the notification handle is started only in heavy mode. It
      // is kept in its own map, so the two tokens cannot overwrite each other.
      token = DMSStatsCollector.getInstance().beginUpdatePhaseStats(notSh, EXECUTION_DURATION,EXECUTION_DURATION_DESC);

      s_activePhasesNotificationStats.put(nid, new Long(token));
	}
	
	
	
	/**
	 * Update the jobs's current executing state, and stop the execution timer
	 * @param event
	 * @throws Exception
	 */
	private void processJobExecuteEnd(NotificationEvent event) throws Exception {
	  
	  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
      // This mirrors the increment at begin. An end with no matching begin still lowers the count.
      DMSStatsCollector.decrementStateStats(sh, NUM_EXECUTING_JOBS);

      String jid = event.getJobId();
      StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jid );
      
      // Retrieve the timer handle recorded when the execution began
      String nid = event.getNotificationId();

      // The entry is removed, not just read, so the map does not grow with finished executions. An
      // id with no stored begin yields a null token.
      Long token = (Long)s_activePhasesJobStats.remove(nid);
      DMSStatsCollector.endUpdatePhaseStats(jobSh, EXECUTION_DURATION, token);

      if (!m_heavy) return;
      
      StatsHandle notSh = DMSStatsCollector.recordJobNotificationStats(jobSh, nid);
      // If heavy mode was enabled only after the begin event, nothing was stored here and the
      // token is null.
      token = (Long)s_activePhasesNotificationStats.remove(nid);
      DMSStatsCollector.endUpdatePhaseStats(notSh, EXECUTION_DURATION, token);
	}
	
	/**
	 * Remove the Job stats for this job
	 * @param event
	 * @throws Exception
	 */
	private void processJobRemove(JobEvent event) throws Exception {
	  StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
	  // Job events are expected to carry a JobHandleImpl. Any other handle type fails this cast,
	  // and notify swallows the error.
	  JobHandleImpl jobHandle = (JobHandleImpl)event.getJobHandle();
      JobID jid = jobHandle.getJobID();
      String jidStr = jid.toString();
      
      // First Remove JobStats for this job
      DMSStatsCollector.removeJobStats(sh, jidStr);
      
 	  // Update the Scheduler Column stats
  	  SchedulerHandle schedHandle = event.getSchedulerHandle();
  	  Scheduler scheduler = schedHandle.getScheduler();
      updateJobColStats(scheduler, sh);
	}

	/**
	 * Create the scheduler stats
	 * @param event
	 * @throws Exception
	 */
	private void processSchedulerStartStats(SchedulerEvent event) throws Exception {    
	    StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
	    String startTime = (new Date()).toString();
	    int numExecutingJobs = 0;
	    
	    // Update the Scheduler stats
	    DMSStatsCollector.updateStateStats(sh, START_TIME,  "", START_TIME_DESC, startTime);
	    // Initialises the executing count to 0 for each scheduler start. Begin and end events then
	    // adjust it from there.
	    DMSStatsCollector.initStateStats(sh, NUM_EXECUTING_JOBS,  "", NUM_EXECUTING_JOBS_DESC, numExecutingJobs);
    
	}
	
	
	
	/**
	 * Update stats for a job that has changed state
	 * @param event
	 * @throws Exception
	 */
	private void processJobStateChange(JobEvent event) throws Exception 
	{
		  // Get the job stats object, update it, and update the scheduler stats columns
	      StatsHandle sh = DMSStatsCollector.recordSchedulerStats(m_rootName);
	      JobHandleImpl jobHandle = (JobHandleImpl)event.getJobHandle();
		  SchedulerHandle schedHandle = event.getSchedulerHandle();
		  Scheduler scheduler = schedHandle.getScheduler();
		  // The job definition and its state are both read fresh from the scheduler, so the stats
		  // reflect the current values rather than anything carried by the event.
		  Job job = scheduler.getJob(jobHandle);
	      JobID jid = jobHandle.getJobID();
    	  String jidStr = jid.toString();
    	  StatsHandle jobSh = DMSStatsCollector.recordJobStats(sh, jidStr);
    	  int state = scheduler.getState(jobHandle);
    	  
    	  
    	  // This shares updateJobStateStats with the initialization visitor, so both paths write
    	  // the same set of job state names.
    	  updateJobStateStats(jobSh, job.getSchedule(), job.getTrigger(), job.getLogLevel(), job.getClassName(), job.getDescription(), job.getExecutionThreshold(), job.getRetryPeriod(), state);
  
    	  // Update the Scheduler Column stats
    	  updateJobColStats(scheduler, sh);
	}
	
	/**
	 * Update the column stats of the number of Active, Paused and Completed jobs
	 * @param scheduler
	 * @param schedulerStatsHandle
	 * @throws Exception
	 */
	private void updateJobColStats(Scheduler scheduler, StatsHandle schedulerStatsHandle) throws Exception {
	      // Each count is a full query per state (0, 1 and 2), recomputed on every state change or
	      // removal. This replaces the counts, rather than incrementing them as the initialization
	      // visitor does.
	      int numActiveJobs = scheduler.getJobs(0).size();
	      int numPausedJobs = scheduler.getJobs(1).size();
	      int numCompletedJobs = scheduler.getJobs(2).size();
	      
	      DMSStatsCollector.updateStateStats(schedulerStatsHandle, NUM_ACTIVE_JOBS,  "", NUM_ACTIVE_JOBS_DESC, numActiveJobs);
	      DMSStatsCollector.updateStateStats(schedulerStatsHandle, NUM_PAUSED_JOBS,  "", NUM_PAUSED_JOBS_DESC, numPausedJobs);
	      DMSStatsCollector.updateStateStats(schedulerStatsHandle, NUM_COMPLETED_JOBS,  "", NUM_COMPLETED_JOBS_DESC, numCompletedJobs);
	}
	
	/**
	 * Update the job state related stats in the Job StatsName.  This method needs to be up to date with what is
	 * collected earlier in processJobStateChange
	 * @param jobSh
	 * @param schedule
	 * @param trigger
	 * @param loglevel
	 * @param className
	 * @param description
	 * @param executionThreshold
	 * @param retryPeriod
	 * @param state
	 */
	static void updateJobStateStats(StatsHandle jobSh, Schedule schedule, Trigger trigger, Level loglevel, String className, String description, long executionThreshold, long retryPeriod, int state) 
	{
	      // Update the statistics related to the current state of the job
    	  String jobState = null;
          // Job states 0, 1 and 2 are shown as ACTIVE, PAUSED and COMPLETED. Any other value
          // leaves jobState null.
          switch (state) {
              case 0 : {
          		jobState = ACTIVE;
				break;
              }
              case 1 : {
            	  jobState = PAUSED;
		  		break;
              }
              case 2 : {
            	  jobState = COMPLETED;
		  		break;
              }
              default : {
					break;
              }
          }
          // Update the states
          DMSStatsCollector.updateStateStats(jobSh, JOB_SCHEDULE,  "", JOB_SCHEDULE_DESC, schedule);
          DMSStatsCollector.updateStateStats(jobSh, JOB_TRIGGER,  "", JOB_TRIGGER_DESC, trigger);
          DMSStatsCollector.updateStateStats(jobSh, JOB_LOGLEVEL,  "", JOB_LOGLEVEL_DESC, loglevel);
          DMSStatsCollector.updateStateStats(jobSh, JOB_CLASSNAME,  "", JOB_CLASSNAME_DESC, className);
          DMSStatsCollector.updateStateStats(jobSh, JOB_DESCRIPTION,  "", JOB_DESCRIPTION_DESC, description);
          // The long values are wrapped in Long objects to match the object parameter of
          // updateStateStats.
          DMSStatsCollector.updateStateStats(jobSh, JOB_EXECUTION_THRESHOLD,  "", JOB_EXECUTION_THRESHOLD_DESC, new Long(executionThreshold));
          DMSStatsCollector.updateStateStats(jobSh, JOB_RETRY_PERIOD,  "", JOB_RETRY_PERIOD_DESC, new Long(retryPeriod));
          DMSStatsCollector.updateStateStats(jobSh, JOB_STATE,  "", JOB_STATE_DESC, jobState);
	}
}
