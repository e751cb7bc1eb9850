package oracle.ias.scheduler.core.jobstore;

import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;

import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Trigger;

/**
 * Class storing the parameters needed to
 * instantiate a <code>Job</code> for execution.
 *
 */
public final class JobInfo implements Serializable {
    // the job description
    private String m_desc;

    // the name of the actual Job subclass
    private String m_className;

    /**
     * Kept alongside m_className; nothing here ties the two together.
     */
    private Class m_class;

    // the schedule associated for this job
    private Schedule m_schedule;

    /**
     * Trigger as given by the caller; putJob takes the compiled form as a separate argument.
     */
    private Trigger m_trigger;

    // properties the job should be initialized with
    private Properties m_props;

    // log level for the job
    private Level m_logLevel;

    // state
    private int m_state;

    // retry period (millis)
    private long m_retryPeriod;

    // job execution threshold (millis)
    private long m_executionThreshold;

    /**
     * Text returned by toString, e.g. desc "nightly" and class "a.B" give: job "nightly" (a.B).
     */
    private String m_formatted;
    
    // internal job id
    private JobID m_jid;

    /**
     * m_jid is not set here; it stays null until setJobID is called, e.g. with the id that putJob
     * returns.
     */
    public JobInfo(String desc, String className, Class klass, Schedule schedule, Trigger trigger, Properties properties, Level logLevel, int state, long retryPeriod, long executionThreshold) {
        m_desc = desc;
        m_className = className;
        m_class = klass;
        m_schedule = schedule;
        m_trigger = trigger;
        m_props = properties;
        m_logLevel = logLevel;
        m_state = state;
        m_retryPeriod = retryPeriod;
        m_executionThreshold = executionThreshold;
        // Formatted only once; a null desc or class name appears as "null". No later change
        // affects it, since only m_jid has a setter.
        StringBuffer buf = new StringBuffer();
        buf.append("job \"");
        buf.append(m_desc);
        buf.append("\" (");
        buf.append(m_className);
        buf.append(')');
        m_formatted = buf.toString();
    }
    
    /**
     * Get the internal ID of the job.
     * 
     * @return internal job id
     */
    public JobID getJobID()
    {
        // Null until setJobID has been called.
        return m_jid;
    }

    /**
     * Get the job description.
     * 
     * @return job description
     */
    public String getDesc() {
        return m_desc;
    }

    /**
     * Get class name.
     * 
     * @return class name
     */
    public String getClassName() {
        return m_className;
    }

    /**
     * Get the class instance.
     * 
     * @return class
     */
    public Class getClassInstance() {
        return m_class;
    }

    /**
     * Get the Schedule instance.
     * 
     * @return schedule
     */
    public Schedule getSchedule() {
        return m_schedule;
    }

    /**
     * Get the Trigger instance.
     * 
     * @return trigger
     */
    public Trigger getTrigger() {
        return m_trigger;
    }

    /**
     * Get properties.
     * 
     * @return properties
     */
    public Properties getProperties() {
        return m_props;
    }

    /**
     * Get log level.
     * 
     * @return log level
     */
    public Level getLogLevel() {
        return m_logLevel;
    }

    /**
     * Get state.
     * 
     * @return state
     */
    public int getState() {
        return m_state;
    }

    /**
     * Get the job retry period.
     * 
     * @return retry period
     */
    public long getRetryPeriod() {
        return m_retryPeriod;
    }

    /**
     * Get the job execution threshold period.
     * 
     * @return period
     */
    public long getExecutionThreshold() {
        return m_executionThreshold;
    }

    public String toString() {
        return m_formatted;
    }

    /**
     * Set JobID
     * 
     * @param jid internal job id
     */
    public void setJobID(JobID jid) {
        // The only mutable field; every other value is fixed at construction.
        m_jid = jid;
    }
}
