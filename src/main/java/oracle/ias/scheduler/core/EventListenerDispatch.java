package oracle.ias.scheduler.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.ias.scheduler.event.Event;
import oracle.ias.scheduler.event.EventListener;

/**
 * Hands each event to every registered listener, in the order they were
 * added.
 */
public class EventListenerDispatch
{
  private LinkedHashMap m_listeners = new LinkedHashMap();

  /**
   * Register a listener; a listener added under the key of another
   * replaces it.
   */
  public synchronized void add(String key, EventListener listener)
  {
    // Replacing a key keeps that key's original place in the dispatch order.
    m_listeners.put(key, listener);
  }

  public void dispatch(Event event)
  {
    ArrayList listeners;
    synchronized (this)
    {
      // Copied under the lock so listeners run unlocked; a listener may call add during dispatch
      // without blocking or breaking the iteration.
      listeners = new ArrayList(m_listeners.values());
    }
    Iterator i = listeners.iterator();
    while (i.hasNext())
    {
      ((EventListener) i.next()).notify(event);
    }
  }
}
