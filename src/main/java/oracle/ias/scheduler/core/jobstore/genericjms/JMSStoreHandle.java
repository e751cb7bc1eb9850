package oracle.ias.scheduler.core.jobstore.genericjms;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;

/**
 * A class that represents a JMS handle into the persistent store.
 *
 */
class JMSStoreHandle 
{
  /**
   * The connection and the session opened from it travel together so that whoever gets the handle
   * can use or close both.
   */
  private QueueConnection m_qc;
  private QueueSession    m_qs;
  /**
   * The meaning of the flags is left to the code that creates and reads the handle; this class
   * only carries them.
   */
  private int             m_flags;
  
  JMSStoreHandle(QueueConnection qc, QueueSession qs, int flags) {
    m_qc = qc;
    m_qs = qs;
    m_flags = flags;
  }

  int getFlags() { return m_flags; }
  QueueConnection getQueueConnection() { return m_qc; }
  QueueSession getQueueSession() { return m_qs; }
}
