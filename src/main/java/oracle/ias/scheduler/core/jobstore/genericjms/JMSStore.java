package oracle.ias.scheduler.core.jobstore.genericjms;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.ias.scheduler.core.jobstore.JobStoreProvider;
import oracle.ias.scheduler.util.Localizer;

/**
 * An implementation of a robust store which uses JMS Queues as
 * the storage medium.
 */
class JMSStore
{

    /**
     * JNDI name of the queue connection factory used to obtain
     * queue sessions.
     */
    static String s_connFac = null;

    /**
     * JNDI names of the JMS Queues used to hold the MUTABLE part of every
     * stored item.
     */
    private String m_mutableQs[] = null;
    
    /**
     * A queue used to hold the IMMUTABLE PART of the stored item. 
     * The job id is the JMSMessageID. 
     */
    private String m_indexQ = null;
    
    /**
     * This queue is used to retrieve the persistent global information
     * from the JobStore.
     */
    private String m_globalInfoQ = null;
    
    /**
     *  This property holds the instance name (O/C Instance Name) of this 
     *  instance of JMS Store.
     */
    private String m_instanceName = "Default";

    /**
     * Prefix given to every item property stored in a JMS message.
     */
    private static final String PROPERTY_NAME_PREFIX = "scheduler_store_jms_";

    /**
     * The length of time to wait for messages during a selective receive
     * This applies to selective receives only. JMS spec specifies the details.
     */
    private static final long TRY_LOCK_TIMEOUT = 5000;

    /**
     * Selector clause to retrieve messages from the Mutable queues.
     */
    private static final String ITEM_SELECTOR = "JMSCorrelationID = ";
    
    /**
     * Selector clause to retrieve messages from the Immutable queues.
     */
    private static final String KEY_SELECTOR = "JMSMessageID = ";

    /**
     * The property name used internally within this JMS store to distinguish
     * jobs belonging to a particular instance. 
     */
    private static final String INSTANCE_PROPERTY_NAME = "instancePropertyName"; 
    
    /**
     * Construct a Generic JMS Store with the specified JMS semantics.
     * @param immutableQJNDI JNDI name of the JMS Queue used for storing 
     * the immutable part of every Job item.
     */
    JMSStore(String immutableQJNDI)
    throws StoreException  
    {
          // A store made this way has no mutable queues and no global info queue; numMutable
          // returns 0 and selectGlobalInfoForUpdate throws.
          m_indexQ       = immutableQJNDI;
          m_mutableQs    = null;
          m_globalInfoQ  = null;
    }

    JMSStore(String immutableQJNDI, String[] mutableQJNDINames)
    throws StoreException  
    {
          m_mutableQs    = mutableQJNDINames;
          m_indexQ       = immutableQJNDI;
          m_globalInfoQ  = null;
    }

    /**
     * Creates a new instance of JMSStore.
     * 
     * @param immutableQJNDI The name of the JMS Store to be used as index queue.
     * @param mutableQJNDINames The names of Multiple JMS Stores to be used  as
     * storage queues.  
     * @param globalInfoQ The name of the JMS Store to be used as Global 
     * Information Store.  
     * @throws StoreException if an error occurs with the underlying JMS API 
     * implementation.
     */
    JMSStore(String immutableQJNDI, String[] mutableQJNDINames, 
             String globalInfoQ)
    throws StoreException  
    {
          m_mutableQs    = mutableQJNDINames;
          m_indexQ       = immutableQJNDI;
          m_globalInfoQ  = globalInfoQ;

          // Open in write mode so the session is committed on close
          JMSStoreHandle jsh    = open(JobStoreProvider.COMMIT_CHANGES);
          QueueSession  qs      = jsh.getQueueSession();
          try
          {
             // Check to see if the initial message exists.
             Collection msgCol = browseQ(getQueue(m_globalInfoQ),
                                          null, 
                                          qs);
             // Seeds the global info queue with one empty item the first time, so
             // selectGlobalInfoForUpdate always has a message to receive; the send is committed
             // when close sees the write bit.
             if (msgCol.size() < 1)
             {
               ObjectMessage globalQMessage = qs.createObjectMessage();
               populateJMSMessage(globalQMessage, new Item());
               QueueSender globalQSender = qs.createSender(
                                                 getQueue(m_globalInfoQ));
               globalQSender.send(globalQMessage);
             }
          }
          catch (JMSException ex)
          {
             throw new StoreException(localize("jmsstore_init_error"), ex);
          }
          catch (NamingException e)
          {
             throw new StoreException(localize("jmsstore_init_error"), e);
          }
          finally
          {
             close(jsh);
          }
    }


    /**
     * Returns the number of mutable queues for the JMSStore.
     */
    int numMutable()
    {
        // A null queue array counts as zero mutable queues.
        if (m_mutableQs == null)
          return 0;
        else
          return m_mutableQs.length;
    }


    /**
     * Each handle owns its own connection and a transacted session; nothing sent or received
     * through it is durable until close is called with bit 1 set in the flags.
     */
    static JMSStoreHandle open(int flags)
        throws StoreException
    {
        JMSStoreHandle handle = null;

        try
        {
           QueueConnection qc = getQueueConnection();
           QueueSession qs;
           try
           {
              // A transacted session ignores the acknowledge mode, so 0 has no effect here.
              qs = qc.createQueueSession(true, 0);
           }
           catch (JMSException ex)
           {
              qc.close();
              throw ex;
           }

           handle = new JMSStoreHandle(qc, qs, flags);
        }
        catch (JMSException ex)
        {
           throw new StoreException(localize("jmsstore_create_session_error"), ex);
        }
        catch (NamingException e)
        {
           throw new StoreException(localize("jmsstore_create_session_error"), e);
        }

        return handle;
    }

    static JMSStoreHandle open() throws StoreException
    {
        return open(0);
    }

    /**
     * Flags: bit 1 commits, else bit 2 rolls back, else the session is closed without either,
     * which JMS treats as a rollback of a transacted session. The connection is closed even when
     * the commit or rollback fails.
     */
    static void close(JMSStoreHandle handle) throws StoreException
    {
        try
        {
           try
           {
              int flags = handle.getFlags();
              // Bit 1 commits the session, bit 2 rolls it back
              if ((flags & JobStoreProvider.COMMIT_CHANGES) == JobStoreProvider.COMMIT_CHANGES) 
                 handle.getQueueSession().commit();
              else if ((flags & JobStoreProvider.ROLLBACK_CHANGES) == JobStoreProvider.ROLLBACK_CHANGES) 
                 handle.getQueueSession().rollback();
              handle.getQueueSession().close();
           }
           finally
           {
              handle.getQueueConnection().close();
           }
        }
        catch (JMSException ex)
        {
           throw new StoreException(localize("jmsstore_close_session_error"), ex);
        }
    }

    /**
     * Initializes the JMSStore with the given instance name.
     */
    void initialize(String instanceName)
    {
          m_instanceName = instanceName;
    }
    
    /*
     * Retrieves a localized message for the given key. 
     * The returned string is based on the default or host locale.
     * @param msgid the key 
     */
    static String localize(String msgid) 
    {
        return Localizer.localize( 
                   "oracle.ias.scheduler.core.jobstore.genericjms.resources", 
                   msgid );
    }

    /*
     * Retrieves a localized message for the given key and substitution
     * arguments. The returned string is based on the default or host locale.
     * @param msgid the key 
     * @param params the substitution parameters
     */
    static String localize(String msgid, Object[] params) 
    {
        return Localizer.localize( 
                   "oracle.ias.scheduler.core.jobstore.genericjms.resources", 
                   msgid,
                   params );
    }

    /**
     * Adds an Item to the robust store (Queue).
     *
     * @param handle A write session handle to a JMS StoreHandle.
     * @param immutableItem The immutable item to be stored.
     * @param mutableItems The array of mutable items to be stored.
     * @return The <code>ItemID</code> corresponding to the newly 
     * stored Item.
     * @exception StoreException If an error occurred during the insertion 
     *            operation.
     */
    ItemID add(JMSStoreHandle   handle,
               Item             immutableItem,
               Item             mutableItems[])
    throws StoreException
    {
      // Every item needs exactly one mutable part per configured mutable queue; a store with no
      // mutable queues takes an empty array.
      if ((mutableItems.length != numMutable()))
      {
        throw new StoreException(localize("jmsstore_item_add_error"));
      }
      QueueSession qs = handle.getQueueSession();
      ItemID itemID = null;


      try
      {
        // Index Queue first
        ObjectMessage indexQMessage = qs.createObjectMessage();
        populateJMSMessage( indexQMessage, immutableItem);
        QueueSender indexQSender = qs.createSender(getQueue(m_indexQ));
        indexQSender.send(indexQMessage);
        // Get the JMSMessageID and set it in the ItemID
        String id = indexQMessage.getJMSMessageID();
        itemID = new ItemID(id);
        // Now insert into Mutable Queues using JMSCorrelationID as the 
        // selector.
        for(int i=0; i<mutableItems.length; i++)
        {
           ObjectMessage storageQMessage = qs.createObjectMessage();
           populateJMSMessage( storageQMessage, mutableItems[i]);
           storageQMessage.setJMSCorrelationID(id); 
           QueueSender storageQSender = qs.createSender(
                                                getQueue(m_mutableQs[i]));
           storageQSender.send( storageQMessage );
        }
      }
      catch (JMSException ex)
      {
          throw new StoreException(localize("jmsstore_item_add_error"), ex);
      }
      catch (NamingException e)
      {
          throw new StoreException(localize("jmsstore_item_add_error"), e);
      }
      return itemID;
    }

    /**
     * Retrieves the immutable parts of an item from the robust store
     * for the supplied ItemID.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     * @param itemId The <code>ItemID</code> whose corresponding immutable item is
     * to be selected.
     * @return The immutable item which has the corresponding itemID.
     * @exception StoreException If an error occurred during the select operation,
     *            or more than one items with the same key are found.
     */
    Item select(JMSStoreHandle handle,
                ItemID         itemId)
    throws StoreException
    {
        Item item = null;
        String id = itemId.getId();
        String keySelector = new StringBuffer().append(KEY_SELECTOR).append("'").append(id).append("'").toString();
        Collection msgCol;
        QueueSession qs = handle.getQueueSession();
        boolean duplicateKey = false;

        try
        {
           msgCol = browseQ(getQueue(m_indexQ), keySelector, qs);
           // More than one index message with the same message id is reported as a duplicate, but
           // item stays null then, so the not-found exception is thrown first.
           if (msgCol.size() > 0 ) // Found item. 
           {
             if( msgCol.size() > 1) // duplicate instances found.
               duplicateKey = true;
             else {
               Iterator msgItr = msgCol.iterator();
               if (msgItr.hasNext()) 
               {
                 ObjectMessage objMessage = (ObjectMessage)msgItr.next();
                 item = extractItemFromJMSMessage(objMessage);
               }
             }
           }  
        }
        catch (JMSException ex)
        { 
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        catch(NamingException e)
        { 
           throw new StoreException(localize("jmsstore_item_select_error"), e);
        }

        if (item == null)
        { 
           throw new ItemNotFoundStoreException(
				localize("jmsstore_item_not_found"));
        }

        if (duplicateKey)
        {
          throw new StoreException( 
			localize("jmsstore_dup_item_found"));
        }
        return(item);
    }




    /**
     * Retrieves a Mutable part of an item from the robust store
     * for the supplied ItemID.
     * <p>
     * While the mutable part is absent but the item is still present in the
     * index queue, this method keeps polling. If the item is no longer in
     * the index queue, an <code>ItemNotFoundStoreException</code> is thrown.
     * <p>
     * <b>Note:</b>  this method is reentrant.  A stored item may be locked.
     * @param handle An read session handle to a JMS StoreHandle.
     * @param itemId The <code>ItemID</code> whose corresponding mutable item is
     * to be selected.
     * @param index The index of the mutable queue.
     * @return The mutable item which has the corresponding itemID.
     * @exception StoreException If an error occurred during the selection 
     *            operation, or more than one items with the same key are found.
     */
    Item select(JMSStoreHandle handle,
                ItemID         itemId,
                int            index)
    throws StoreException
    {
        Item      item        = null;
        String    id          = itemId.getId();
        boolean   done        = false;
        String    selector    = 
                  new StringBuffer().append(ITEM_SELECTOR).append("'").append(id).append("'").toString();
        // Guaranteed to be a single instance.
        String    keySelector = 
                  new StringBuffer().append(KEY_SELECTOR).append("'").append(id).append("'").toString();
        QueueSession qs      = handle.getQueueSession();
        Collection msgCol    = null;
        boolean duplicateKey = false;

        try
        {
          // Loops until the mutable part is seen or the index entry disappears; a mutable message
          // that is missing for the moment, for instance while another session has it received but
          // not committed, keeps this polling with no delay between browses.
          while (!done)
          {
           msgCol = browseQ(getQueue(m_mutableQs[index]), selector, qs);
           int num  = msgCol.size();
           if (num > 0) // Found item.
           { 
             if( num > 1) // duplicate instances found.
               duplicateKey = true;
             else {
               Iterator msgItr = msgCol.iterator();
               if (msgItr.hasNext()) 
               {
                 ObjectMessage objMessage = (ObjectMessage)msgItr.next();
                 item = extractItemFromJMSMessage(objMessage);
               }
             }
             done = true;
           }
           else
           { // Check to see if the item still exists in the Index
            // The index entry is looked up by its own JMSMessageID, which is the id given out by
            // add, so at most one message can match.
            msgCol = browseQ(getQueue(m_indexQ), keySelector, qs);
            if (msgCol.size() == 0)
              // Item deleted from Index. So break from Loop (item not found)
               done = true; 
           }
          }
        }
        catch (JMSException ex)
        { 
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        catch(NamingException e)
        { 
           throw new StoreException(localize("jmsstore_item_select_error"), e);
        }

        // A duplicate set leaves item null, so ItemNotFoundStoreException is thrown before the
        // duplicate check is reached.
        if (item == null)
        { 
           throw new ItemNotFoundStoreException(
				localize("jmsstore_item_not_found"));
        }
        if (duplicateKey) // Found duplicate instance,
        {
          throw new StoreException(
				localize("jmsstore_dup_item_found"));
        }
        return(item);
    }

    /**
     * Retrieves the immutable parts of the items from the robust store
     * for the supplied search criteria. All properties of every item must 
     * match the supplied set of properties. If an item has properties other
     * than the properties in the search criteria, they will be ignored.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     * @param searchProperties The desired properties of the items to
     * be selected.
     * @return The collection of items matching the specified properties.
     * @exception StoreException If an error occurred during the select operation.
     */
    Collection select(JMSStoreHandle  handle,
                      Properties      searchProperties)
    throws StoreException
    {
        Collection c = null;
        try
        {
          c = selectItemsByProperties(handle, searchProperties,
                                     getQueue(m_indexQ));
        }
        catch(NamingException ex)
        {
          throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        return c;
    }

    /**
     * Retrieves the mutable parts of the items from the robust store
     * for the supplied search criteria. All properties of every item must 
     * match the supplied set of properties. If an item has properties other
     * than the properties in the search criteria, they will be ignored.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     * @param searchProperties The desired properties of the items to be
     * selected.
     * @return The collection of items matching the specified properties.
     * @exception StoreException If an error occurred during the select operation.
     */
    Collection select(JMSStoreHandle  handle,
                      Properties      searchProperties,
                      int             index)
    throws StoreException
    {
        Collection c = null;
        try
        {
          c = selectItemsByProperties(handle, searchProperties,
                                     getQueue(m_mutableQs[index]));
        }
        catch(NamingException ex)
        {
          throw new StoreException(localize("jmsstore_item_select_error"), ex); 
        }
        return c;
    }

    Collection selectItemIDs(JMSStoreHandle  handle,
                             Properties      searchProperties)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();

        // Collection to hold the matching ItemIDs
        Collection  selectedIDs = new HashSet(); 

        String selector =  constructSelector(searchProperties);
        try
        {
           Collection msgCol = browseQ(getQueue(m_indexQ), selector , qs);
           Iterator msgItr = msgCol.iterator();
           while (msgItr.hasNext()) 
           {
               ObjectMessage objMessage = (ObjectMessage)msgItr.next();
               // Index messages are identified by their own JMSMessageID; the HashSet keeps each
               // id once if ItemID defines equality.
               String id  = objMessage.getJMSMessageID();
               ItemID itemID = new ItemID(id);
               selectedIDs.add(itemID);
           }
        }
        catch (JMSException ex)
        {
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        catch(NamingException ex)
        {
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        return selectedIDs;
    }

    Collection selectItemIDs(JMSStoreHandle  handle,
                              Properties     searchProperties,
                              int            index)
    throws StoreException
    {

        QueueSession qs = handle.getQueueSession();

        // Collection to hold the matching ItemIDs
        Collection  selectedIDs = new HashSet(); 

        String selector =  constructSelector(searchProperties);

        try
        {
           Collection msgCol = browseQ(getQueue(m_mutableQs[index]), selector, qs);
           Iterator msgItr = msgCol.iterator();
           while (msgItr.hasNext()) 
           {
               ObjectMessage objMessage = (ObjectMessage)msgItr.next();
               // Mutable messages carry the item id in the correlation id, not in their own
               // message id.
               String id  = objMessage.getJMSCorrelationID();
               ItemID itemID = new ItemID(id);
               selectedIDs.add(itemID);
           }
        }
        catch (JMSException ex)
        {
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        catch(NamingException ex)
        {
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        return selectedIDs;
    }


    /**
     * Retrieves a global information from the job store
     * and places a lock on it.
     * @param handle A R/W session handle to a JMS StoreHandle. 
     */
    Item selectGlobalInfoForUpdate(JMSStoreHandle handle)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();

        QueueReceiver globalqr;
        Item           item        = null;

        if (m_globalInfoQ == null)
        { 
           throw new ItemNotFoundStoreException(
				localize("jmsstore_item_select_for_update_error"));
        }

        try
        {
           globalqr = qs.createReceiver(getQueue(m_globalInfoQ));
           // Receivers get no messages until the connection is started; browsers are not affected
           // by this.
           qc.start();
           ObjectMessage objMessg = 
                 (ObjectMessage)(globalqr.receive());
           if (objMessg != null)
           {
             item = extractItemFromJMSMessage(objMessg);
           }
        }
        catch ( JMSException ex )
        {
            throw new StoreException(
			   localize("jmsstore_item_select_for_update_error"), ex);
        }
        catch(NamingException ex)
        { 
            throw new StoreException(
			   localize("jmsstore_item_select_for_update_error"), ex);
        }

        if (item == null) {
            throw new StoreException(
			  localize("jmsstore_item_select_for_update_error"));
        }


        return item;
    }

    /**
     * Retrieves a mutable part of an item from the robust store
     * for the supplied ItemID and places a lock on it.
     * <p>
     * If the item with the corresponding ItemId is no longer in the
     * index queue, an <code>ItemNotFoundStoreException</code> is thrown.
     * <p>
     * This method can be reentrant.
     * @param handle A R/W session handle to a JMS StoreHandle. 
     * @param itemId The <code>ItemID</code> whose corresponding item is 
     * to be selected.
     * @return The item which has the corresponding itemID.
     */
    Item selectForUpdate(JMSStoreHandle handle,
                           ItemID         itemId,
                           int            index)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();

        QueueReceiver mutableqr;
        Item           item        = null;

        String id = itemId.getId();

        String itemSelector = 
                new StringBuffer().append(ITEM_SELECTOR).append("'").append(id).append("'").toString();

        String keySelector = 
                new StringBuffer().append(KEY_SELECTOR).append("'").append(id).append("'").toString();

        Collection msgCol = null;

        try
        {
           boolean done = false;
           mutableqr = qs.createReceiver(getQueue(m_mutableQs[index] ), 
                                         itemSelector);
           qc.start();
           // Blocks in steps of TRY_LOCK_TIMEOUT while another session holds the mutable message;
           // it stops waiting only when the message arrives or the index entry is gone.
           while( !done )
           { 
              // Receiving takes the message out of the queue for this session, which is the lock;
              // update must then send the replacement before commit, and a rollback restores the
              // old message.
              ObjectMessage objMessg = 
                 (ObjectMessage)(mutableqr.receive(TRY_LOCK_TIMEOUT));
              if (objMessg != null)
              {
                item = extractItemFromJMSMessage(objMessg);
                done = true;
              }
              else
              { // Check to see if the item still exists in the Index
                // A timed-out receive is followed by a check of the index queue, so waiting on a
                // purged item ends with ItemNotFoundStoreException instead of looping forever.
                msgCol = browseQ(getQueue(m_indexQ), keySelector, qs);
                if (msgCol.size() == 0)
                {
                  // Item deleted from Index. So break from Loop (item not found)
                  done = true; 
                }
              }
           }
        }
        catch ( JMSException ex )
        {
            throw new StoreException(
			   localize("jmsstore_item_select_for_update_error"), ex);
        }
        catch(NamingException ex)
        { 
            throw new StoreException(
			   localize("jmsstore_item_select_for_update_error"), ex);
        }

        if (item == null)
        {
           throw new ItemNotFoundStoreException(
                         localize("jmsstore_item_not_found"));
        }
        return item;
    }


    /**
     * Updates the <code>Global Information</code> of the job store. 
     * @param handle A R/W session handle to a JMS StoreHandle.
     * @param item  The <code>global information</code> item to be updated.
     * @exception StoreException If an error occurred during the update operation.
     */
    void updateGlobalInfo(JMSStoreHandle handle,
                         Item            item)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();

        Collection msgCol;
        boolean    notSelectedForUpdate  = false;

        try
        { 
          msgCol = browseQ(getQueue(m_globalInfoQ), null , qs);
          // Same rule as update: the new global message is sent only after
          // selectGlobalInfoForUpdate has emptied the queue; if a message is still visible the
          // update is refused.
          if (msgCol.size() == 0) 
          {
            ObjectMessage globalQMessage = qs.createObjectMessage();
            populateJMSMessage(globalQMessage, item);


            QueueSender globalQSender = qs.createSender( 
                                               getQueue(m_globalInfoQ) );
            globalQSender.send(globalQMessage);
          }
          else
          {
            notSelectedForUpdate = true;
          }
        }
        catch(JMSException ex)
        { 
           throw new StoreException(localize("jmsstore_item_update_error"), ex);
        }
        catch(NamingException ex)
        { 
           throw new StoreException(localize("jmsstore_item_update_error"), ex);
        }

        if (notSelectedForUpdate)
        {
            throw new StoreException(
				localize("jmsstore_item_update_error1"));
        }
    }

    /**
     * Updates the mutable item with the supplied item value.
     * Note that the supplied itemId must have already been locked by a call
     * to <code>selectForUpdate</code>; otherwise an error is raised.
     * @param handle A R/W session handle to a JMS StoreHandle.
     * @param itemId  The ItemId of the mutable item to be updated.
     * @param item  The <code>Item</code> to be updated.
     * @param index  The mutable item container index of the item to be updated.
     * @exception StoreException If an error occurred during the update operation.
     */
    void update(JMSStoreHandle handle,
                ItemID         itemId,
                Item           item,
                int            index)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();

        String id      = itemId.getId();
        String keySelector = new StringBuffer().append(KEY_SELECTOR).append("'").append(id).append("'").toString();
        String itemSelector = new StringBuffer().append(ITEM_SELECTOR).append("'").append(id).append("'").toString();

        Collection msgCol;
        boolean    notSelectedForUpdate  = false;

        try
        { 
          msgCol = browseQ(getQueue(m_mutableQs[index] ), 
                           itemSelector ,
                           qs);
          // Sends the new mutable message only if no message with this correlation id is visible,
          // that is, the old one was received by selectForUpdate; otherwise the update is refused,
          // so two copies are never stored.
          if (msgCol.size() == 0) 
          {
            ObjectMessage mutableQMessage = qs.createObjectMessage();
            populateJMSMessage(mutableQMessage, item);
            mutableQMessage.setJMSCorrelationID(id);


            QueueSender mutableQSender = qs.createSender( 
                                                getQueue(m_mutableQs[index]) );
            mutableQSender.send( mutableQMessage );
          }
          else
          {
            notSelectedForUpdate = true;
          }
        }
        catch(JMSException ex)
        { 
           throw new StoreException(localize("jmsstore_item_update_error"), ex);
        }
        catch(NamingException ex)
        { 
           throw new StoreException(localize("jmsstore_item_update_error"), ex);
        }

        if (notSelectedForUpdate)
        {
            throw new StoreException(
				localize("jmsstore_item_update_error1"));
        }
    }

    /**
     * Deletes the immutable <code>item</code> from the store and all mutable
     * parts of the item with the supplied key. 
     *
     * An <code>ItemNotFoundStoreException</code> is thrown if the specified
     * <code>itemId</code> is not part of the job store.
     * <p>
     * @param handle A session handle to a JMS StoreHandle.
     *
     * @param itemId The <code>ItemID</code> whose corresponding
     * immutable and mutable <code>item</code> is to be dequeued.
     * @exception StoreException If an error occurred during the dequeue operation.
     *
     * Note: Depending on the underlying implementation, the <code>itemId</code>
     * may become invalid.
     */
    void purge(JMSStoreHandle         handle,
               ItemID                 itemId)
    throws StoreException
    {
        boolean     done = false;
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();

        String id       = itemId.getId();
        String itemSelector   = new StringBuffer().append(ITEM_SELECTOR).append("'").append(id).append("'").toString();
        String keySelector    = new StringBuffer().append(KEY_SELECTOR).append("'").append(id).append("'").toString();
        int numMutable = numMutable();


        try
        {
           QueueReceiver indexqr = qs.createReceiver(getQueue(m_indexQ),
                                                     keySelector);
           QueueReceiver[] mutableqr = new QueueReceiver[numMutable];
           for (int i=0; i<numMutable; i++)
           {
             mutableqr[i] = qs.createReceiver(
                                        getQueue(m_mutableQs[i]), itemSelector);
           }
           qc.start();
           boolean dequeued[] = new boolean[numMutable];

           for(int i = 0; i < numMutable; i++)
           {
               dequeued[i] = false;
           }

           // Retries until every mutable part has been received in this session and the index
           // message still exists; each pass waits up to TRY_LOCK_TIMEOUT per mutable queue it has
           // not yet reserved.
           while(!done)
           {
               boolean quit = false;
               boolean dequeuedMutable = true;
               // Stops at the first queue whose receive times out, so the index queue is rechecked
               // before waiting on the remaining queues.
               for (int i=0; ((i<numMutable) && (!quit)) ; i++)
               {
                  // Queues already received from in an earlier pass are skipped, so a part held by
                  // this session is never received twice.
                  if (!dequeued[i])
                  {
                    ObjectMessage objMessg = (ObjectMessage)
                                                 mutableqr[i].receive(
                                                 TRY_LOCK_TIMEOUT);

                    if (objMessg != null)
                    {
                       dequeued[i] = true;
                    }
                    else
                    {
                       // Could not reserve this mutable queue; recheck the index
                       quit = true;
                    }
                  }
               } 
               // The reservation is complete only when every entry is true; with no mutable queues
               // the loop never runs and the result stays true, so only the index message is
               // removed.
               for (int i=0; dequeuedMutable && (i<numMutable); i++)
               {
                 dequeuedMutable = dequeuedMutable && (dequeued[i]);
               } 
               // Check if this item still exists in index Q 
               // If so we were unable to reserve one of the mutable queues
               // Otherwise it has already been dequeued, and the caller
               // is doing redundant work.
               Collection msgCol = browseQ(getQueue(m_indexQ), keySelector, qs);
               // If the index message is gone, another session has purged the item, and the loop
               // ends with ItemNotFoundStoreException rather than waiting on mutable parts that
               // will never come back.
               if (msgCol.size() > 0) 
               {
                 if (dequeuedMutable)
                 {
                   // Removes the index message last, after every mutable part is held; the removal
                   // only takes effect when the handle is closed with the commit bit. When the
                   // receive gets nothing, the index is browsed again.
                   done = (indexqr.receiveNoWait() != null);
                 }
               }
               else
               {
                 done = true;
                 // Thrown inside the try block, but ItemNotFoundStoreException is not a
                 // JMSException or NamingException, so it reaches the caller unwrapped.
                 throw new ItemNotFoundStoreException(
                         localize("jmsstore_item_not_found"));
               }
           }
        }
        catch (JMSException ex)
        {
            throw new StoreException(localize("jmsstore_item_purge_error"), ex);
        }
        catch (NamingException ex)
        {
            throw new StoreException(localize("jmsstore_item_purge_error"), ex);
        }
    }

    /**
     * Purges an immutable <code>item</code> from the store.
     *
     * No error occurs if the supplied properties do not match any item.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     *
     * @param properties The <code>Properties</code> of the item to be dequeued.
     * @return The immutable <code>Item</code> which was purged. Null if
     * no such item matched.
     * @exception StoreException If an error occurred during the purge operation.
     */
    Item purge(JMSStoreHandle         handle,
               Properties             properties)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();
        
        String selector = constructSelector(properties);


        Item   item     = null;
    
        // Allowed only in a store without mutable queues, because removing just the index message
        // would leave mutable parts behind.
        if (numMutable() > 0)
            throw new StoreException(localize("jmsstore_item_purge_error"));
            

        try
        {
           QueueReceiver indexqr = qs.createReceiver(getQueue(m_indexQ),
                                                     selector);
           qc.start();
           // receiveNoWait returns at once; with no match the result is null and nothing is
           // removed. Only one matching message is removed per call.
           ObjectMessage objMessg = (ObjectMessage)
                                                 indexqr.receiveNoWait();
           if (objMessg != null)
           {
                item = extractItemFromJMSMessage(objMessg);
           }
        }
        catch (JMSException ex)
        {
            throw new StoreException(localize("jmsstore_item_purge_error"), ex);
        }
        catch (NamingException ex)
        {
            throw new StoreException(localize("jmsstore_item_purge_error"), ex);
        }
        return item;
    }


    /**
     * Retrieves and dequeues an immutable <code>item</code> from the store.
     *
     * No error occurs if no messages are present in the Index queue.
     * It returns null if no index queue message was dequeued.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     *
     * @return The ItemInfo pair of <code>Item</code> and <code>ItemID</code>.
     * @exception StoreException If an error occurred during the operation.
     */
    ItemInfo dequeueIndexQ(JMSStoreHandle    handle)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();
        ItemInfo   itemInfo  = null;

        // An empty Properties gives a selector on the instance property alone, so only index
        // entries written by this instance are dequeued.
        String selector = constructSelector(new Properties());

        try
        {
           QueueReceiver indexqr = qs.createReceiver(getQueue(m_indexQ),
                                                     selector);
           qc.start();
           ObjectMessage objMessg = (ObjectMessage)
                                                 indexqr.receiveNoWait();
           if (objMessg != null)
           {
              Item   item = extractItemFromJMSMessage(objMessg);
              String id = objMessg.getJMSMessageID();
              ItemID  itemID = new ItemID(id);
              itemInfo = new ItemInfo(item, itemID);
           }
        }
        catch (JMSException ex)
        {
            throw new StoreException(localize("jmsstore_index_dequeue_error"), ex);
        }
        catch (NamingException ex)
        {
            throw new StoreException(localize("jmsstore_index_dequeue_error"), ex);
        }
        return itemInfo;
    }

    /**
     * Retrieves and dequeues the mutable part of  <code>item</code>s 
     * from the store given an Itemid
     *
     * No error occurs if no messages are present in the mutable queue.
     * It returns null if no mutable Q message was dequeued.
     * <p>
     * @param handle An read session handle to a JMS StoreHandle.
     *@param itemId The <code>ItemID</code> of the item whose mutable part is
     * to be dequeued off the mutable store.
     * @param index  The index for the mutable store.
     *
     * @return The dequeued mutable <code>Item</code>, or null.
     * @exception StoreException If an error occurred during the operation.
     */
    Item dequeueMutableQ(JMSStoreHandle    handle,
                         ItemID             itemId, int index)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();
        QueueConnection qc = handle.getQueueConnection();
        Item item = null;
        String id  = itemId.getId();
        String itemSelector = new StringBuffer().append(ITEM_SELECTOR).append("'").append(id).append("'").toString();
        try
        {
           QueueReceiver mutableqr = qs.createReceiver(getQueue(m_mutableQs[index]),
                                                     itemSelector);
           qc.start();
           ObjectMessage objMessg = (ObjectMessage)
                                                 mutableqr.receiveNoWait();
           if (objMessg != null)
           {
             item = extractItemFromJMSMessage(objMessg);

           }
        }
        catch (JMSException ex)
        {
            throw new StoreException(localize("jmsstore_mutable_dequeue_error"), ex);
        }
        catch (NamingException ex)
        {
            throw new StoreException(localize("jmsstore_mutable_dequeue_error"), ex);
        }
        return item;
    }

    /**
     * 
     * Extracts the CG Item from a JMS message.
     * All properties that are not prefixed with PROPERTY_NAME_PREFIX will
     * be ignored. Also the PROPERTY_NAME_PREFIX defaulted instance id will
     * be ignored.
     * @param message The JMS ObjectMessage.
     */
    private Item extractItemFromJMSMessage(ObjectMessage message)
    throws JMSException
    {
        Serializable obj = message.getObject();
        Properties prop = new Properties();
        Enumeration propertyNames = message.getPropertyNames();
        while (propertyNames.hasMoreElements())
        {
            String name = (String) propertyNames.nextElement();
            // Only properties this store wrote carry the prefix; the prefix is stripped so the
            // item gets back its own names.
            if (name.startsWith(PROPERTY_NAME_PREFIX))
            {
                String propertyName = name.substring(PROPERTY_NAME_PREFIX.length());
                // The instance tag is added by populateJMSMessage and left out here, so it never
                // shows up among an item's own properties.
                if (!propertyName.equals(INSTANCE_PROPERTY_NAME)) {
                    String value = message.getStringProperty(name);
                    prop.setProperty(propertyName, value);
                }
            }
        }
        return new Item(obj, prop);
    }


    /**
     * 
     * Populates the JMS message with the supplied CG Item. The 
     * supplied Item object (if not null) will be stored in the Object portion
     * of the JMSObjectMessage. the CG Item properties will be prefixed by  
     * the PROPERTY_NAME_PREFIX before being stored in the JMS Message 
     * properties, along with the instance name of this store.
     */
    private void populateJMSMessage(ObjectMessage message, Item item)
    throws JMSException
    {
        Properties itemProp = item.getProperties();
        Serializable itemObj = item.getObject();

        // The instance tag is written only when the item has properties; a message for an item
        // with null properties has no tag and so never matches any selector from
        // constructSelector.
        if ( itemProp != null)
        {
            Enumeration keys = itemProp.propertyNames();
            while (keys.hasMoreElements()){
                String name = (String) keys.nextElement();
                String value = itemProp.getProperty(name);
                message.setStringProperty( PROPERTY_NAME_PREFIX + name, 
                                           value);                               
            }

            // Set the instance name as a property 
            // Add also the instance name as a search parameter
            message.setStringProperty(PROPERTY_NAME_PREFIX + 
                                          INSTANCE_PROPERTY_NAME, 
                                      m_instanceName); 
        }

        
        if (itemObj != null)
        {
            message.setObject( itemObj );
        }

    }
    
    /**
     * Retrieve the JMS destination for a given JNDI name.
     * @param queueJndiName the JNDI name
     * @throws NamingException for JNDI errors
     */
    private Queue getQueue(String queueJndiName)  
    throws NamingException
    {
        // Every queue name is resolved in the component's java:comp/env namespace, so the names
        // given to the constructors are resource references, not global JNDI names.
        return (Queue)getJNDIResource("java:comp/env/" + queueJndiName);
    }

    private static QueueConnectionFactory getQueueConnectionFactory
                                                (String queueConnectionFactoryJndiName)
    throws NamingException
    {
        return (QueueConnectionFactory)
                  getJNDIResource("java:comp/env/" + queueConnectionFactoryJndiName);
    }
    private static Object getJNDIResource(String jndiName)   
    throws NamingException
    {
        Object ret = null;
        // A new context is made and closed for every lookup, so no naming context is kept between
        // calls.
        InitialContext ctx = new InitialContext();
        try
        {
            ret = ctx.lookup(jndiName);
        }
        finally
        {
            ctx.close();
        }
        return ret;
    }

    /**
     * Uses the static s_connFac, which must be set before any open; a new connection is created on
     * every call.
     */
    private static QueueConnection getQueueConnection()
    throws JMSException, NamingException
    {
        return getQueueConnectionFactory(s_connFac).createQueueConnection();
    }

    /**
     * Copies every message the browser yields into a HashSet, so callers get a snapshot that
     * outlives the closed browser; an empty queue or a selector that matches nothing gives an
     * empty set, never null.
     */
    private Collection browseQ(Queue q, 
                                             String selector, 
                                             QueueSession qs)
    throws JMSException
    {
        Enumeration e = null;
        HashSet mesgCol = new HashSet();
        QueueBrowser qb = null; 
        // A null selector browses the whole queue; the global info queue is browsed this way
        // because its messages carry no id to select on.
        if (selector == null)
            qb = qs.createBrowser(q);
        else 
            qb = qs.createBrowser(q, selector);

        e = qb.getEnumeration();               

        while (e.hasMoreElements()) 
            mesgCol.add(e.nextElement());
        qb.close();
        return mesgCol;
    }

    /**
     * Escapes a value for use inside a quoted JMS selector string literal.
     */
    private static String quoteSelectorValue(String value)
    {
        if (value == null)
            return null;
        // Doubles single quotes, the escape for a JMS selector string literal; "it's" becomes
        // "it''s".
        return value.replace("'", "''");
    }

    /**
     * Every selector is scoped to this store's instance name; each search property adds an
     * equality term. Example: instance "A" with {k=v} gives:
     * scheduler_store_jms_instancePropertyName = 'A' AND scheduler_store_jms_k = 'v'.
     */
    private String constructSelector( Properties searchProperties )
    {
        String selector = null;
        Enumeration propertyNames = searchProperties.propertyNames();
        String value = m_instanceName;
        selector = new StringBuffer().append(PROPERTY_NAME_PREFIX + 
				    INSTANCE_PROPERTY_NAME).append(" = '").append(quoteSelectorValue(value)).append("'").toString();

        while (propertyNames.hasMoreElements())
        {
          selector = new StringBuffer().append(selector).append(" AND ").toString();
          String name = (String) propertyNames.nextElement();
          value = searchProperties.getProperty(name);
          selector = new StringBuffer().append(selector).append(PROPERTY_NAME_PREFIX).append(name)
		      .append(" = '").append(quoteSelectorValue(value)).append("'").toString();
        } 
        return selector;
    }

    private Collection selectItemsByProperties(JMSStoreHandle handle, 
                                               Properties searchProperties,
                                               Queue      queue)
    throws StoreException
    {
        QueueSession qs = handle.getQueueSession();

        // Collection to hold the matching items
        Collection  selectedItems = new HashSet(); 
        String selector =  constructSelector(searchProperties);
        try
        {
           Collection msgCol = browseQ(queue, selector , qs);
           Iterator msgItr = msgCol.iterator();
           while (msgItr.hasNext()) 
           {
               ObjectMessage objMessage = (ObjectMessage)msgItr.next();
               Item item = extractItemFromJMSMessage(objMessage);
               selectedItems.add(item);
           }
        }
        catch (JMSException ex)
        {
           throw new StoreException(localize("jmsstore_item_select_error"), ex);
        }
        return selectedItems;
    }
}
