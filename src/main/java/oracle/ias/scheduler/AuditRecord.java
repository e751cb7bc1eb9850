package oracle.ias.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * A record of one step of a job execution.
 * <p>
 * Execution status: 0 started, 1 succeeded, 2 failed, 3 cancelled,
 * 4 blacked out, 5 threshold exceeded, 6 did not complete.
 * Execution type: 0 regular, 1 replay, 2 retry.
 */
public class AuditRecord implements Serializable
{
  private String m_correlationID;
  private int m_executionStatus;
  private int m_executionType;
  private Exception m_exception;
  /**
   * Set when the record is constructed, not when the step ran; getTime and toString both report
   * this value.
   */
  private long m_time = System.currentTimeMillis();

  /**
   * Constructor.
   *
   * @param correlationID   The ID shared by the records of one execution.
   * @param executionStatus The execution status.
   * @param executionType   The execution type.
   * @param exception       The exception that ended the execution, or null.
   */
  public AuditRecord(String correlationID, int executionStatus,
      int executionType, Exception exception)
  {
    m_correlationID = correlationID;
    m_executionStatus = executionStatus;
    m_executionType = executionType;
    m_exception = exception;
  }

  public String getCorrelationID()
  {
    return m_correlationID;
  }

  public int getExecutionStatus()
  {
    return m_executionStatus;
  }

  public int getExecutionType()
  {
    return m_executionType;
  }

  public Exception getException()
  {
    return m_exception;
  }

  /**
   * Get the time this record was made.
   *
   * @return Milliseconds since the epoch.
   */
  public long getTime()
  {
    return m_time;
  }

  public String toString()
  {
    // A record without an exception ends at the type, with no trailing separator.
    return "audit record " + m_correlationID + " at " + new Date(m_time)
        + ": status " + m_executionStatus + ", type " + m_executionType
        + (m_exception == null ? "" : ", " + m_exception);
  }
}
