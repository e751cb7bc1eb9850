/*
 * Adapts a JMSStoreHandle to the JobStoreHandle interface, so package code can get back the JMS
 * queue connection, session and flags through getJMSHandle.
 */
package oracle.ias.scheduler.core.jobstore.genericjms;

import oracle.ias.scheduler.core.jobstore.JobStoreHandle;

/**
 * Implementation of the JobStoreHandle interface.
 */
class JobStoreHandleImpl 
  implements JobStoreHandle
{
  private JMSStoreHandle m_handle = null;

  JobStoreHandleImpl(JMSStoreHandle handle) 
  {
    m_handle = handle;
  }

  JMSStoreHandle getJMSHandle() 
  {
    return m_handle;
  }
}
