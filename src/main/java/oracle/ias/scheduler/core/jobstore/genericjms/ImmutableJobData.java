/*
 * Holds the fixed parts of a job definition: implementation class name and Class object, schedule,
 * properties, trigger, retry period and execution threshold. All of them are set once in the
 * constructor and exposed through package-private getters, and no setters exist, so the held
 * references never change after construction.
 */
package oracle.ias.scheduler.core.jobstore.genericjms;

import java.io.Serializable;
import java.util.Properties;

import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.Trigger;

class ImmutableJobData
  implements Serializable
{
  private String     m_className;
  private Class      m_class;
  private Schedule   m_schedule;
  /**
   * Stored as passed and not copied, so the Properties object that getProperties returns is the
   * caller's original; changing it changes what this holder reports.
   */
  private Properties m_props; 
  private Trigger    m_trigger;
  /**
   * Both long values are kept exactly as given; no unit conversion or range check happens here.
   */
  private long       m_retryPeriod;
  private long       m_executionThreshold;
 
  ImmutableJobData(String className, 
                   Class klass, 
                   Schedule schedule, 
                   Properties properties, 
                   Trigger trigger,
                   long retryPeriod,
                   long executionThreshold) 
  {
    m_className          = className;
    m_class              = klass;
    m_schedule           = schedule;
    m_props              = properties;
    m_trigger            = trigger;
    m_retryPeriod        = retryPeriod;
    m_executionThreshold = executionThreshold;
  }

  String getClassName()             { return m_className;          }
  Class  getClassInstance()         { return m_class;              }
  Schedule getSchedule()            { return m_schedule;           }
  Properties getProperties()        { return m_props;              }
  Trigger getTrigger()              { return m_trigger;            }
  long getRetryPeriod()             { return m_retryPeriod;        }
  long getExecutionThreshold()      { return m_executionThreshold; }
}
