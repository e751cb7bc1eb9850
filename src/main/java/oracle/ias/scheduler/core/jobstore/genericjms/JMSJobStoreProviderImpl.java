package oracle.ias.scheduler.core.jobstore.genericjms;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.ias.scheduler.AuditRecord;
import oracle.ias.scheduler.JobNotFoundException;
import oracle.ias.scheduler.core.CompiledTrigger;
import oracle.ias.scheduler.core.WindowInfo;
import oracle.ias.scheduler.core.jobstore.AuditRecordID;
import oracle.ias.scheduler.core.jobstore.AuditRecordInfo;
import oracle.ias.scheduler.core.jobstore.JobID;
import oracle.ias.scheduler.core.jobstore.JobInfo;
import oracle.ias.scheduler.core.jobstore.JobStoreHandle;
import oracle.ias.scheduler.core.jobstore.JobStoreProviderException;
import oracle.ias.scheduler.core.jobstore.JobStoreProviderImpl;
import oracle.ias.scheduler.core.jobstore.JobStoreVisitor;

public class JMSJobStoreProviderImpl extends JobStoreProviderImpl 
{
  // ---------------------------------------------------------------------------
  // Attributes
  // ---------------------------------------------------------------------------
  private JMSStore                      m_jobStore = null;
  private JMSStore                      m_auditRecordStore = null;  
    
  /**
   * Queues and the queue connection factory are named using JNDI.
   */
  private static final String JOBSQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.jobsQjndi";
  
  private static final String JOBLOGQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.jobloglevelsQjndi";

  private static final String JOBSTATEQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.jobstatesQjndi";

  private static final String JOBTRIGGERQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.jobtriggersQjndi";

  private static final String AUDITRECORDQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.auditrecordsQjndi";

  private static final String BLACKOUTWINDOWQ_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.blackoutwindowsQjndi";

  private static final String CONNFAC_PROPERTY_NAME =
    "oracle.ias.scheduler.jobstore.genericjms.connectionFactoryjndi";


  /**
   * Common prefix for all references bound to the ENC of the app
   */
  private static final String JNDI_LOOKUP_PREFIX = "java:comp/env/";

  private static final String DESCRIPTION_PROPERTY_NAME = "description";
  
  /**
   * The job state is kept as a decimal string in this property rather than in the item body, so
   * state queries can filter on it by property; the body of the state item is only a placeholder
   * Item.
   */
  private static final String STATE_PROPERTY_NAME = "state";

  /**
   * Property that links an audit record to its job; it holds the job's ItemID string, and
   * selecting or purging audit records filters on it.
   */
  private static final String JOBID_PROPERTY_NAME = "jid";

  /**
   * Positions of the per-job mutable queues in the array passed to JMSStore; putJob, getJob and
   * the ForUpdate/update pairs all address queues by these values, so they must stay unique and
   * dense from zero.
   */
  private static final int LOGLEVEL_QUEUE_INDEX = 0; 
  private static final int STATE_QUEUE_INDEX = 1; 
  private static final int TRIGGER_QUEUE_INDEX = 2; 


  // ---------------------------------------------------------------------------
  // Operations
  // ---------------------------------------------------------------------------


 /**
  * Constructs an JMS implementation of the JobStore Provider 
  */
  public JMSJobStoreProviderImpl() throws JobStoreProviderException
  {
    super();

    try {

        // Retrieve the queue locations by looking up JNDI
        InitialContext ic = new InitialContext();

        String  jobsQ =
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + JOBSQ_PROPERTY_NAME);
 
        // Each job owns one slot per mutable queue; the slot positions are the *_QUEUE_INDEX
        // constants, so the array size must match the largest index plus one (three here).
        String[]  mutableQueueNames = new String[3];
        mutableQueueNames[LOGLEVEL_QUEUE_INDEX] = 
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + JOBLOGQ_PROPERTY_NAME);
        mutableQueueNames[STATE_QUEUE_INDEX] = 
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + JOBSTATEQ_PROPERTY_NAME);
        mutableQueueNames[TRIGGER_QUEUE_INDEX] = 
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + JOBTRIGGERQ_PROPERTY_NAME);
 
        String connFac =
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + CONNFAC_PROPERTY_NAME);

        String blackoutWindowInfoQ = 
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + BLACKOUTWINDOWQ_PROPERTY_NAME);

        String auditRecordsQ =
          (String)ic.lookup(JNDI_LOOKUP_PREFIX + AUDITRECORDQ_PROPERTY_NAME);


        // Initialize JMSStore static variable with the connection factory
        JMSStore.s_connFac = connFac;
    
        // Create the job store with its index, mutable and global info queues
        m_jobStore = new JMSStore(jobsQ,
                                  mutableQueueNames, 
                                  blackoutWindowInfoQ);

        // Initialize the blackout window information if none is stored yet.
        JMSStoreHandle handle = JMSStore.open(COMMIT_CHANGES);

        Item windowInfoItem = null;
        
	// The finally block always writes back and closes, so the global-info lock taken by
	// selectGlobalInfoForUpdate is released even when reading the stored object fails; if
	// selection itself throws, windowInfoItem is still null when it is written back.
	try {
          windowInfoItem = m_jobStore.selectGlobalInfoForUpdate(handle);
          WindowInfo wInfo = (WindowInfo)windowInfoItem.getObject();
          // An empty global-info slot is seeded once with a fresh WindowInfo and an empty property
          // bag, so later getWindowInfoForUpdate calls find an object to cast instead of null.
          if (wInfo == null) {
            wInfo = new WindowInfo();
            Properties prop = new Properties();
            windowInfoItem = new Item(wInfo, prop);
          }
        }
        finally {
          // The same property bag as it was obtained 
          m_jobStore.updateGlobalInfo(handle, windowInfoItem);
          JMSStore.close(handle);
        }

        // Create the external Store for holding the audit records
        m_auditRecordStore = new JMSStore(auditRecordsQ);

    } catch (NamingException e) {
        e.printStackTrace();
        throw new JobStoreProviderException
            (JMSStore.localize("jmsstore_create"));
    } catch (StoreException e) {
        e.printStackTrace();
        throw new JobStoreProviderException
            (JMSStore.localize("jmsstore_create"));
    } 
  }

  public void setPartitionID(String partitionID)
  {
    super.setPartitionID(partitionID);
    // Both stores are re-initialised with the same partition so job and audit records stay scoped
    // together; calling this before the constructor has set the stores would fail on null.
    m_jobStore.initialize(getPartitionID()); 
    m_auditRecordStore.initialize(getPartitionID()); 
  }
    

  public void jobsAccept(JobStoreVisitor[] visitors)
  {
      JMSStoreHandle jsh = null;
      JobInfo jInfo = null;
      Item loglevelItem = null; 
      Item stateItem = null;
      
      try {
            // Each job is dequeued from the index queue and read back from its log-level and state
            // queues, so visitors see the assembled JobInfo with its JobID set.
            jsh = JMSStore.open(ROLLBACK_CHANGES);
            try {
              ItemInfo iInfo = null;
              for (iInfo = m_jobStore.dequeueIndexQ(jsh); 
                   iInfo != null;
                   iInfo = m_jobStore.dequeueIndexQ(jsh)) {
                   
                  ImmutableJobData immutableJobData = 
                         (ImmutableJobData)iInfo.getItem().getObject();
                  Properties immutProp = iInfo.getItem().getProperties();
                  String jobDesc = 
                    immutProp.getProperty(DESCRIPTION_PROPERTY_NAME);

                  loglevelItem = 
                    m_jobStore.dequeueMutableQ(jsh, 
                                               iInfo.getItemId(), 
                                               LOGLEVEL_QUEUE_INDEX);
                  Level loglevel = (Level)loglevelItem.getObject();
                  
                  stateItem = 
                    m_jobStore.dequeueMutableQ(jsh, 
                                               iInfo.getItemId(), 
                                               STATE_QUEUE_INDEX);
                  String stateStr = 
                    stateItem.getProperties().getProperty(STATE_PROPERTY_NAME);
                  // A state property that is missing or not a decimal integer makes this throw
                  // NumberFormatException, which is not caught here and ends the whole visit.
                  int state = Integer.parseInt(stateStr);

                  jInfo = new JobInfo(jobDesc, 
                                      immutableJobData.getClassName(),
                                      immutableJobData.getClassInstance(),
                                      immutableJobData.getSchedule(), 
                                      immutableJobData.getTrigger(), 
                                      immutableJobData.getProperties(), 
                                      loglevel, 
                                      state, 
                                      immutableJobData.getRetryPeriod(),
                                      immutableJobData.getExecutionThreshold());
                  jInfo.setJobID(new JobIDImpl(iInfo.getItemId()));

                  for (int i=0 ; i<visitors.length ; i++) {
                    // A failing visitor is reported and skipped, so one bad visitor neither stops
                    // the others nor aborts the walk over the remaining jobs.
                    try {
                      if (visitors[i] != null) 
                        visitors[i].visit(jInfo);
                    } catch (Throwable t) {
                      System.out.println
                            (JMSStore.localize("jobvisitor_dispatch_failure",
                             new Object[]{visitors[i].getClass().getName()}));
                      t.printStackTrace();
                    }
                  }
                }
              } finally {
                // The handle is closed even when a dequeue or a visitor-independent step throws,
                // before the StoreException is wrapped.
                JMSStore.close(jsh);
              }
        } catch (StoreException e) {
            e.printStackTrace();
            throw new JobStoreProviderException
               (JMSStore.localize("jobvisitors_accept"));
        }
  }

  public void auditRecordInfosAccept(JobStoreVisitor[] visitors)
  {
      JMSStoreHandle jsh = null;
      AuditRecord auditRec = null;

      try {
            jsh = JMSStore.open(ROLLBACK_CHANGES);
            try {
              ItemInfo iInfo = null;
              for (iInfo = m_auditRecordStore.dequeueIndexQ(jsh);
                   iInfo != null;
                   iInfo = m_auditRecordStore.dequeueIndexQ(jsh)) {

                  auditRec = (AuditRecord)iInfo.getItem().getObject();
                  Properties prop = iInfo.getItem().getProperties();

                  String jidStr = prop.getProperty(JOBID_PROPERTY_NAME);
                  // The job ID is rebuilt from the jid property written by putAuditRecord; records
                  // lacking that property are passed a null string here.
                  JobID jid = new JobIDImpl(new ItemID(jidStr));


                  AuditRecordInfo arInfo = new AuditRecordInfo(auditRec, jid);

                  for (int i=0 ; i<visitors.length ; i++) {
                    try {
                      if (visitors[i] != null)
                        visitors[i].visit(arInfo);
                    } catch (Throwable t) {
                      System.out.println
                         (JMSStore.localize
                          ("auditrecordvisitor_dispatch_failure",
                           new Object[]{visitors[i].getClass().getName()}));
                      t.printStackTrace();
                    }
                  }
                }
              } finally {
                JMSStore.close(jsh);
              }
        } catch (StoreException e) {
            e.printStackTrace();
            throw new JobStoreProviderException
               (JMSStore.localize("auditrecordvisitors_accept"));
        }
   }

   public JobStoreHandle open(int flags) throws JobStoreProviderException
   {
       JMSStoreHandle jmsHandle = null;
       JobStoreHandle  jobStoreHandle = null;
              
       try {
            jmsHandle = JMSStore.open(flags);
            jobStoreHandle = new JobStoreHandleImpl(jmsHandle);
       } catch (StoreException e) {
           throw new JobStoreProviderException(e);
       }   
       return jobStoreHandle;
   }

   public JobStoreHandle open() throws JobStoreProviderException
   {
       JMSStoreHandle jmsHandle = null;
       JobStoreHandle  jobStoreHandle = null;
       try {
            jmsHandle = JMSStore.open();
            jobStoreHandle = new JobStoreHandleImpl(jmsHandle);
       } catch (StoreException e) {
           throw new JobStoreProviderException(e);
       }   
       return jobStoreHandle;
   }

    public void close(JobStoreHandle handle) throws JobStoreProviderException
    { 
       
        try {
           JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            JMSStore.close(jmsHandle);

        } catch (StoreException e) {
                throw new JobStoreProviderException(e);
        }    
    }


 /**
  * Gets the identifiers of all the jobs in the job store.
  * @return A collection of JobID containing the identifiers of all 
  *         the jobs in the job store.
  * @exception JobStoreProviderException is thrown if the implementation of this 
  *            interface is unable to return the collection.
  */
  public Collection getJobs(JobStoreHandle handle) throws JobStoreProviderException
  {        
       Collection jobIDCol = null;
         
       try {
             Properties prop = new Properties();
             Collection itemIDCol = null;
             // An empty property bag selects every job in the index queue.
             itemIDCol = m_jobStore.selectItemIDs(((JobStoreHandleImpl)handle).getJMSHandle(), prop);
             jobIDCol = extractJobIDFromItemIDCol(itemIDCol);
            }
       catch (StoreException e) {
             throw new JobStoreProviderException(e);
            }
             return jobIDCol;
  }

  /**
   * Gets the identifiers of all jobs with the supplied description.
   * @param desc A String containing a description of the job that 
   *             needs to be retrieved.
   * @return A Collection of identifiers jobs that match the description.
   * @exception JobStoreProviderException is thrown if the implementation of 
   *            this interface is unable to return the collection.
   */
  public Collection getJobs(JobStoreHandle handle, String desc) throws JobStoreProviderException
  {
      Collection jobIDCol = null;

      try {
        Properties prop = new Properties();
        prop.setProperty(DESCRIPTION_PROPERTY_NAME, desc);
        Collection itemIDCol = null;
        itemIDCol = m_jobStore.selectItemIDs(((JobStoreHandleImpl)handle).getJMSHandle(), prop);
        jobIDCol = extractJobIDFromItemIDCol(itemIDCol);
        } catch (StoreException e) {
             throw new JobStoreProviderException(e);
            }
        return jobIDCol;
  }


  /**
   * Gets the identifiers of all jobs with supplied state.
   * @param state An integer containing the state of the job that
   *        needs to be retrieved.
   * @throws JobStoreProviderException Is thrown if the implementation of this
   *            interface is unable to return the collection.
   * @return A Collection of identifiers jobs that match the state.
   */
  public Collection getJobs(JobStoreHandle handle, int state) throws JobStoreProviderException
  {
      Collection jobIDCol = null;

      try {
        Properties prop = new Properties();
        prop.setProperty(STATE_PROPERTY_NAME, convertIntToString(state));
        Collection itemIDCol = null;
        // Matching runs against the state queue, because the state lives only in that queue's
        // properties and not on the index item.
        itemIDCol = m_jobStore.selectItemIDs(((JobStoreHandleImpl)handle).getJMSHandle(), prop, STATE_QUEUE_INDEX);
        jobIDCol = extractJobIDFromItemIDCol(itemIDCol);
        } catch (StoreException e) {
             throw new JobStoreProviderException(e);
            }
        
        return jobIDCol;
    }

  /**
   * Gets the identifiers of all jobs with supplied state and description.
   * @param state An integer containing the state of the job that
   *        needs to be retrieved.
   * @param desc A String containing a description of the job that
   *             needs to be retrieved.
   * @throws JobStoreProviderException Is thrown if the implementation of this
   *            interface is unable to return the collection.
   * @return A Collection of identifiers of jobs having the supplied desc
   *         that match the job state.
   */
  public Collection getJobs(JobStoreHandle handle,
                            String desc, 
                            int state)
                            throws JobStoreProviderException
  {

    Collection descStateCol = getJobs(handle, desc);
    Collection stateCol = getJobs(handle, state);

    // The intersection relies on JobIDImpl equality, since the two collections are built from
    // separate selections; retainAll mutates the first set, which is a fresh HashSet and therefore
    // may be changed.
    descStateCol.retainAll(stateCol);

    return descStateCol;
  }


 /**
  * Puts a job into the job store.
  * @param jinfo The description of the job to put.
  * @param compiledTrigger The compiled trigger of the job to put.
  * @return The identifier of the newly created job in the job store.
  * @exception JobStoreProviderException is thrown if the implementation of this 
  *            interface is unable to create the job.
  */
   public JobID putJob(JobStoreHandle handle, 
                        JobInfo jinfo, 
                        CompiledTrigger compiledTrigger) 
                        throws JobStoreProviderException
  {
    JobID jid = null;

    // The array length comes from the store, and every slot from 0 to numMutable()-1 is filled
    // below; a store with more mutable queues than the three indexes would leave null slots.
    Item []mutableItems = new Item[m_jobStore.numMutable()];
    ItemID jobItemId = null;
    Properties itemProp = null;
  
    try {

        JMSStoreHandle jmsHandle = 
          ((JobStoreHandleImpl)handle).getJMSHandle();

        /**
         * Add immutable item to look up queue and then populate the
         * necessary mutable queues.
         */

        ImmutableJobData immutableJobData = 
            new ImmutableJobData(jinfo.getClassName(), 
                                 jinfo.getClassInstance(), 
                                 jinfo.getSchedule(), 
                                 jinfo.getProperties(), 
                                 jinfo.getTrigger(), 
                                 jinfo.getRetryPeriod(),
                                 jinfo.getExecutionThreshold());

        // The description rides as a property of the index item so getJobs(handle, desc) can
        // select on it without deserialising the job data.
        itemProp = new Properties();
        itemProp.setProperty(DESCRIPTION_PROPERTY_NAME, jinfo.getDesc()); 
        Item immutableItem = new Item(immutableJobData, itemProp);

        itemProp = new Properties();
        mutableItems[TRIGGER_QUEUE_INDEX] = 
          new Item(compiledTrigger, itemProp);

        itemProp = new Properties();
        mutableItems[LOGLEVEL_QUEUE_INDEX] = 
          new  Item(jinfo.getLogLevel(), itemProp);

        itemProp = new Properties();
        itemProp.setProperty(STATE_PROPERTY_NAME, convertIntToString(jinfo.getState())); 
        // The state item carries an empty Item as its body; the value itself is the string in its
        // properties, matching how getJob and getJobStateForUpdate read it back.
        Item dummyObj = new Item();
        mutableItems[STATE_QUEUE_INDEX] = new Item(dummyObj, itemProp);


        // The index item and all mutable items are added in one call, so the returned ItemID
        // serves as the key for every queue of this job.
        jobItemId = m_jobStore.add(jmsHandle, immutableItem, mutableItems);

        jid = new JobIDImpl(jobItemId); 

    } catch (StoreException e) {
        throw new JobStoreProviderException(e);
       }

    return jid;
  }


    public JobInfo getJob(JobStoreHandle handle,
                          JobID jid) 
                          throws JobNotFoundException, JobStoreProviderException
    {
    JobInfo jinfo = null;
    Item immutableItem = null; 
    Item loglevelItem = null; 
    Item stateItem = null;

    ItemID itemId = ((JobIDImpl)jid).getItemID();

    JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();

    try {
        // Selecting from the index queue first means an unknown ID raises
        // ItemNotFoundStoreException before the mutable queues are read, which maps to
        // JobNotFoundException.
        immutableItem = m_jobStore.select(jmsHandle, itemId);

        ImmutableJobData immutableJobData = 
          (ImmutableJobData)immutableItem.getObject();
        Properties immutProp = immutableItem.getProperties();
        String jobDesc = immutProp.getProperty(DESCRIPTION_PROPERTY_NAME);

        loglevelItem = m_jobStore.select(jmsHandle, itemId, LOGLEVEL_QUEUE_INDEX);
        Level loglevel = (Level)loglevelItem.getObject();

        stateItem = m_jobStore.select(jmsHandle, itemId, STATE_QUEUE_INDEX);
        String stateStr = 
          stateItem.getProperties().getProperty(STATE_PROPERTY_NAME);
        int state = Integer.parseInt(stateStr);

        jinfo = new JobInfo(jobDesc, 
            immutableJobData.getClassName(), 
            immutableJobData.getClassInstance(), 
            immutableJobData.getSchedule(), 
            immutableJobData.getTrigger(), 
            immutableJobData.getProperties(), 
            loglevel, 
            state, 
            immutableJobData.getRetryPeriod(), 
            immutableJobData.getExecutionThreshold() );

        jinfo.setJobID(jid); 

        } catch (StoreException e) {
          // Only a missing item becomes JobNotFoundException; every other store failure is
          // reported as a provider failure.
          if (e instanceof ItemNotFoundStoreException) {
               throw new JobNotFoundException(e);
          }
          else {
            throw new JobStoreProviderException(e);
          }
        }

        return jinfo;

    }


    public void removeJob(JobStoreHandle handle,
                          JobID jid) 
                          throws JobNotFoundException, JobStoreProviderException
    {
        ItemID jobItemId = ((JobIDImpl)jid).getItemID();
        try {

            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();

            /*
             *  Delete associated audit records from the audit record queue
             */
            removeAllAuditRecords(jmsHandle, jid);

              /*
               * Delete job
               */
            m_jobStore.purge(jmsHandle, jobItemId);

            } catch (StoreException e) {
               if (e instanceof ItemNotFoundStoreException) {
                   throw new JobNotFoundException(e);
               }
               else {
                  throw new JobStoreProviderException(e);
               }
            }
    }


  /**
   * Gets a job's trigger matching the supplied identifier and notes that it 
   * must be locked for update until it is updated or the handle is closed.
   * @param jid The identifier of the job whose trigger must be retrieved.
   * @return The trigger of the supplied job.
   * @exception JobNotFoundException is thrown if no job matches the supplied
   *          identifier.
   * @exception JobStoreProviderException is thrown if the implementation of this 
   *            interface is unable to return the trigger.
   */
  public CompiledTrigger  getJobTriggerForUpdate(JobStoreHandle handle,
                                                 JobID jid) 
                                                 throws JobNotFoundException, 
                                                        JobStoreProviderException
    {
        Item item = null;
        try {
            ItemID itemId = ((JobIDImpl)jid).getItemID();
            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            
            // The trigger is selected for update, leaving it locked until updateJobTrigger is
            // called or the handle is closed.
            item = m_jobStore.selectForUpdate(jmsHandle, itemId, TRIGGER_QUEUE_INDEX);
            
            } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }   
        }

       // Casting happens outside the try block; if the store returns an item with another body
       // type this throws ClassCastException, not a provider exception.
       return (CompiledTrigger)item.getObject();
    }

    public void updateJobTrigger(JobStoreHandle handle,
                                 JobID jid, 
                                 CompiledTrigger compiledTrigger) 
                                 throws JobNotFoundException,
                                        JobStoreProviderException
    {
        try {
            ItemID jobItemId = ((JobIDImpl)jid).getItemID();
            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();

            Properties itemProp = new Properties();
            Item newItem = new Item(compiledTrigger, itemProp);
            m_jobStore.update(jmsHandle, jobItemId, newItem, TRIGGER_QUEUE_INDEX);
            } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }                    
        }
    }

  /**
   * Gets a job's state matching the supplied identifier and note that it 
   * must be locked for update until it is updated or the handle is closed.
   * @param jid The identifier of the job whose state must be retrieved.
   * @return The state of the supplied job.
   * @exception JobNotFoundException is thrown if no job matches the supplied
   *            identifier.
   * @exception JobStoreProviderException is thrown if the implementation of 
   *            this  interface is unable to return the state.
   */
  public int  getJobStateForUpdate(JobStoreHandle handle,
                                   JobID jid) 
                                   throws JobNotFoundException, 
                                          JobStoreProviderException
    {
        Item item = null;
        try {
            ItemID itemId = ((JobIDImpl)jid).getItemID();

            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            
            item = m_jobStore.selectForUpdate(jmsHandle, itemId, STATE_QUEUE_INDEX);
            
            
       } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }   
        }
       
       // The state is parsed from its property string, as written by convertIntToString; for
       // example state 3 is stored as "3" and read back as 3.
       String stateStr = item.getProperties().getProperty(STATE_PROPERTY_NAME);
       return Integer.parseInt(stateStr);

    }

    public void updateJobState(JobStoreHandle handle,
                               JobID jid, 
                               int state) 
                               throws JobNotFoundException, JobStoreProviderException
    {
       try {
            ItemID itemId = ((JobIDImpl)jid).getItemID();
            JMSStoreHandle jmsHandle = 
              ((JobStoreHandleImpl)handle).getJMSHandle();
            Properties itemProp = new Properties();
            itemProp.setProperty(STATE_PROPERTY_NAME, convertIntToString(state));
            // A fresh empty Item is the placeholder body, matching the layout putJob uses for
            // state items.
            Serializable dummyObject = new Item();
            Item newItem = new Item(dummyObject, itemProp);
            m_jobStore.update(jmsHandle, itemId, newItem, STATE_QUEUE_INDEX);
            } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }  
          }
    }


  /**
   * Gets a job's Log Level, matching the supplied identifier and notes that it 
   * must be locked for update until it is updated or the handle is closed.
   * @param jid The identifier of the job whose log level must be retrieved.
   * @return The Log Level of the supplied job.
   * @exception JobNotFoundException is thrown if no job matches the supplied
   *            identifier.
   * @exception JobStoreProviderException is thrown if the implementation of 
   *            this interface is unable to return the log level.
   * @see java.util.logging.Level
   */
  public Level getJobLogLevelForUpdate(JobStoreHandle handle,
                                       JobID jid)  
                                       throws JobNotFoundException, 
                                              JobStoreProviderException
    {
        Item item = null;

        try {
            ItemID itemId = ((JobIDImpl)jid).getItemID();

            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            
            item = m_jobStore.selectForUpdate(jmsHandle, itemId, LOGLEVEL_QUEUE_INDEX);
            
        } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }  
        }

        return (Level)item.getObject();

    }


    /**
     * Updates the log level of the job corresponding to the supplied identifier.
     * @param jid The identifier of the job whose log level must be updated.
     * @param level The new log level of the job.
     * @exception JobNotFoundException is thrown if no job matches the supplied
     *            identifier.
     * @exception JobStoreProviderException is thrown if the implementation of 
     *             this interface is unable to update the supplied job.
     * @see java.util.logging.Level
     */
    public void updateJobLogLevel(JobStoreHandle handle,
                                  JobID jid, 
                                  Level level)  
                                  throws JobNotFoundException, 
                                         JobStoreProviderException
    {
        try {
            ItemID itemId = ((JobIDImpl)jid).getItemID();

            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();

            Properties itemProp = new Properties();
            Item newItem = new Item(level, itemProp);
            m_jobStore.update(jmsHandle, itemId, newItem, LOGLEVEL_QUEUE_INDEX);
            } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }  
        }

    }



    /**
     * Put an audit record into the job store. 
     * @param jid The identifier of the job corresponding to the audit record to put.
     * @param einfo The audit record to put.
     * @return The identifier of the newly created audit record in the job store.
     * @exception JobNotFoundException is thrown if no job matches the supplied identifier.
     * @exception JobStoreProviderException is thrown if the implementation of this 
     *            interface is unable to create the audit record.
     */
    public AuditRecordID  putAuditRecord(JobStoreHandle handle,
                                         JobID jid, 
                                         AuditRecord einfo) 
                                         throws JobNotFoundException, 
                                                JobStoreProviderException
    {
        AuditRecordID eid = null;
        Item executeInfoItem = null;

        try {
            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            
            /**
             *  Check that the job exists before adding its audit record
             */
            ItemID jobItemId = ((JobIDImpl)jid).getItemID();

            // This select only proves the job exists; an unknown job fails here with
            // JobNotFoundException before any audit record is written.
            m_jobStore.select(jmsHandle, jobItemId);

            Properties itemProp = new Properties();
            itemProp.setProperty(JOBID_PROPERTY_NAME, jobItemId.getId());

            executeInfoItem = new Item(einfo, itemProp); 
            // Audit records have no mutable queues, so an empty array is passed.
            ItemID itemId = 
                m_auditRecordStore.add(jmsHandle, executeInfoItem, new Item[0]);
        
            eid = new AuditRecordIDImpl(itemId);

            } catch (StoreException e) {
              if (e instanceof ItemNotFoundStoreException) {
                  throw new JobNotFoundException(e);
              }
              else {
                throw new JobStoreProviderException(e);
              }  
        }
       return eid;
    }


  /**
   * Gets all the audit records of a job matching the supplied identifier.
   * @param jid The identifier of the job whose audit records must be retrieved.
   * @return A Collection of audit records of the supplied job.
   * @exception JobNotFoundException is thrown if no job matches the supplied identifier.
   * @exception JobStoreProviderException is thrown if the implementation of this 
   *            interface is unable to return the Collection of audit records.
   */
    public Collection getAuditRecords(JobStoreHandle handle,
                                      JobID jid)
                                      throws JobNotFoundException, 
                                             JobStoreProviderException
    {
        Collection eInfoCol = null;

        // Check for the existence of the job ID
        try {
            JMSStoreHandle jmsHandle = 
              ((JobStoreHandleImpl)handle).getJMSHandle();

            ItemID jobItemId = ((JobIDImpl)jid).getItemID();
            // The job is selected first so an unknown job raises JobNotFoundException instead of
            // returning an empty collection.
            m_jobStore.select(jmsHandle, jobItemId);

            Properties prop = new Properties();
            prop.setProperty(JOBID_PROPERTY_NAME, jobItemId.getId());
            Collection items = m_auditRecordStore.select(jmsHandle, prop);
        
            // Records are collected into a HashSet, so audit records that compare equal appear
            // only once and no order is kept.
            eInfoCol = new HashSet();

            Iterator itemItr = items.iterator();
      
            while (itemItr.hasNext()) {
                eInfoCol.add(((Item)itemItr.next()).getObject());
            }

        } catch (StoreException e) {
           if (e instanceof ItemNotFoundStoreException) {
                   throw new JobNotFoundException(e);
           }
           else {
                 throw new JobStoreProviderException(e);
           }  
        }
        return eInfoCol;
    }

  
    /**
     * Removes all audit records of a job matching the supplied identifier.
     * @param jid The identifier of the job whose audit records must be removed.
     * @exception JobNotFoundException is thrown if no job matches the supplied identifier.
     * @exception JobStoreProviderException is thrown if the implementation of this 
     *            interface is unable to remove the audit records.
     * @see putAuditRecord
     * @see getAuditRecords
     */
    public void removeAuditRecords(JobStoreHandle handle,
                                   JobID jid)  
                                   throws JobNotFoundException, 
                                          JobStoreProviderException
    {
        try {

            JMSStoreHandle jmsHandle = 
               ((JobStoreHandleImpl)handle).getJMSHandle();

            removeAllAuditRecords(jmsHandle, jid);

        } catch (StoreException e) {
            if (e instanceof ItemNotFoundStoreException) {
                throw new JobNotFoundException(e);
            }
            else {
              throw new JobStoreProviderException(e);
            }  
        } 
    }


    
    public void updateAuditRecord(JobStoreHandle handle,
                                  JobID jid, 
                                  AuditRecordID eid, 
                                  AuditRecord info) 
                                  throws JobNotFoundException, 
                                         JobStoreProviderException
    {
        // Audit records cannot be changed once stored; any caller of this method receives
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }




  /**
   * Gets the window information and notes that it must be locked 
   * for update until it is updated or the handle is closed.
   * @exception JobStoreProviderException is thrown if the implementation of this 
   *             interface is unable to return the window information.
   */
    public WindowInfo getWindowInfoForUpdate(JobStoreHandle handle) 
                                             throws JobStoreProviderException
    {
        Item item = null;
            
        try {
            JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
            // The global info is locked until updateWindowInfo is called or the handle is closed.
            item = m_jobStore.selectGlobalInfoForUpdate(jmsHandle);
            }
        catch (StoreException e) {
            throw new JobStoreProviderException(e);
        }
        return (WindowInfo)item.getObject();
    }
    

    
    /**
     * Updates the window information.
     * @param windowInfo A WindowInfo representing the new value of the window information.
     */
    public void updateWindowInfo(JobStoreHandle handle,
                                 WindowInfo windowInfo) 
                                 throws JobStoreProviderException
    {
       try {
         JMSStoreHandle jmsHandle = ((JobStoreHandleImpl)handle).getJMSHandle();
         Properties itemProp = new Properties();
         Item newItem = new Item(windowInfo, itemProp);
         // The given WindowInfo replaces the stored global info with an empty property bag.
         m_jobStore.updateGlobalInfo(jmsHandle, newItem);
         } 
       catch (StoreException e) {
         throw new JobStoreProviderException(e);
       }
    }

  // ------------------------------------------------------------------------
  //      private methods
  // ------------------------------------------------------------------------

  private String convertIntToString(int num)
  {
      return Integer.toString(num);
  }

  /**
   * Throws StoreException unchanged so callers decide how missing items map to their own
   * exceptions.
   */
  private void removeAllAuditRecords(JMSStoreHandle jmsHandle, JobID jid)
          throws StoreException
  {
      Item item = null;

      ItemID itemId = ((JobIDImpl)jid).getItemID();

      String id = itemId.getId();
      Properties prop = new Properties();
      prop.setProperty(JOBID_PROPERTY_NAME, id);
      // Purge matching audit records one at a time until none is left
      do {
          // Each purge removes one matching record and returns it, or null when none is left, so a
          // job with no audit records ends after a single call.
          item = m_auditRecordStore.purge(jmsHandle, prop);
      } while (item != null);
  }

  /**
   * Wraps each ItemID as a JobIDImpl; an empty input gives an empty set, and IDs that compare
   * equal collapse to one entry.
   */
  private Collection extractJobIDFromItemIDCol(Collection itemIDCol)
  {
     Collection jobIdCol = new HashSet();
     
     Iterator itemIDItr = itemIDCol.iterator();
     while (itemIDItr.hasNext()) {
         JobID jid = new JobIDImpl((ItemID)itemIDItr.next());
         jobIdCol.add(jid);
     }

     return jobIdCol;
  }
    
}
