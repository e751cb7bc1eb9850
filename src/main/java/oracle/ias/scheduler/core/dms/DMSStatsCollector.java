/*
 * Publishes scheduler metrics to DMS under a path tree such as /app1/Scheduler/42/runs, built by
 * joining a StatsHandle's id and a name with a slash. The record methods create nouns for a
 * scheduler, its jobs and their notifications and return StatsHandles over them. The update, init,
 * increment, phase and event methods then create or reuse State, PhaseEvent and Event sensors by
 * full path. The remove methods destroy a noun and drop every cached entry beneath it, so a later
 * record starts fresh.
 */
package oracle.ias.scheduler.core.dms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dms.instrument.Event;
import oracle.dms.instrument.Noun;
import oracle.dms.instrument.PhaseEvent;
import oracle.dms.instrument.State;

/**
 *  Facilitates publication of statistics gathered by the OC4J Scheduler.
 *  Relies on using DMS to gather, collect, correlate and
 *  publish Scheduler activity metrics. 
 *
 */
public class DMSStatsCollector
{

  private static final String PATH_SEP = "/";
  /**
   * These caches are keyed by full path and are static, so all instances from getInstance share
   * them; every method that reads or writes them holds the class lock.
   */
  private static Map s_states;
  private static Map s_events;
  private static Map s_phaseEvents;
  private static Map s_jobNounTable;

  /**
   * Create a DMSStatsCollector instance.
   *
   * @return instance
   */
  public static DMSStatsCollector getInstance()
  {
    // Each call yields a new instance with no state of its own; only beginUpdatePhaseStats needs
    // one, and all instances share the static caches.
    return new DMSStatsCollector();
  }
  
  static {
    s_states = new HashMap();
    s_events = new HashMap();
    s_phaseEvents = new HashMap();
    s_jobNounTable = new HashMap();
  }

  private DMSStatsCollector()
  {
  }

  /**
   * For a handle with id /app1/Scheduler/42 and sensor runs this gives /app1/Scheduler/42/runs,
   * the key used in every sensor cache.
   */
  public static String getMetricName(StatsHandle sh, String sensorName)
  {
    return new StringBuffer().append(sh.getId()).append(PATH_SEP).append(sensorName).toString();
  }

  public static StatsHandle recordSchedulerStats(String appName)
  {
    String schedulerNounName = new StringBuffer().append(PATH_SEP).append(appName)
                               .append(PATH_SEP).append("Scheduler")
                               .toString();

    // The scheduler noun is neither cached nor guarded by the lock; removeSchedulerStats finds it
    // again with Noun.get by rebuilding the same path.
    Noun.create(schedulerNounName, "SchedulerStats");

    return new StatsHandle(schedulerNounName);
  }

  public static synchronized void removeSchedulerStats(String appName)
  {
    String schedulerNounName = new StringBuffer().append(PATH_SEP).append(appName)
                               .append(PATH_SEP).append("Scheduler")
                               .toString();

    Noun n = Noun.get(schedulerNounName);
    if (n != null) {
      n.destroy();
    }
    // Also clears cached job nouns and sensors of this scheduler, since their keys all begin with
    // its path plus a slash.
    removeCachedUnder(schedulerNounName);
  }

  /**
   * Drops the cached nouns and sensors below a destroyed noun, so a later record creates them anew.
   */
  private static void removeCachedUnder(String nounName)
  {
    // The trailing slash keeps siblings apart: removing /app1/Scheduler/42 drops
    // /app1/Scheduler/42/runs but leaves /app1/Scheduler/420/runs. The caller must hold the class
    // lock, as both callers do.
    String below = nounName + PATH_SEP;
    Map[] caches = {s_states, s_events, s_phaseEvents, s_jobNounTable};
    for (int i = 0; i < caches.length; i++) {
      for (Iterator paths = caches[i].keySet().iterator(); paths.hasNext();) {
        if (((String) paths.next()).startsWith(below))
          paths.remove();
      }
    }
  }

  public static synchronized StatsHandle recordJobStats(StatsHandle schedulerStatsHandle, String jid)
  {
    String parentNounName = schedulerStatsHandle.getId();
    String jobNounName = new StringBuffer().append(parentNounName).append(PATH_SEP).append(jid).toString(); 

    // A job already recorded reuses its noun, so calling this twice with the same jid gives
    // handles over one noun.
    if (DMSStatsCollector.s_jobNounTable.get(jobNounName) == null)
      DMSStatsCollector.s_jobNounTable.put(jobNounName, Noun.create(jobNounName, "JobStats"));

    return new StatsHandle(jobNounName);

  }

  public static synchronized void removeJobStats(StatsHandle schedulerStatsHandle, String jid)
  {
    String parentNounName = schedulerStatsHandle.getId();
    String jobNounName = new StringBuffer().append(parentNounName).append(PATH_SEP).append(jid).toString(); 

    // Only nouns made through recordJobStats are found here, and an unknown jid is ignored. The
    // noun is destroyed before its cache entries are dropped.
    Noun candidateNoun = (Noun) DMSStatsCollector.s_jobNounTable.get(jobNounName);
    if (candidateNoun != null) {
        candidateNoun.destroy();
    	DMSStatsCollector.s_jobNounTable.remove(jobNounName);
    	removeCachedUnder(jobNounName);
    }
  }

  public static StatsHandle recordJobNotificationStats(StatsHandle jobStatsHandle, String nid)
  {
    String parentNounName = jobStatsHandle.getId();
    String notificationNounName = new StringBuffer().append(parentNounName).append(PATH_SEP).append(nid).toString();

    // Notification nouns are not cached, so no remove method here looks them up.
    Noun.create(notificationNounName, "JobNotificationStats");

    return new StatsHandle(notificationNounName);
  }

  public static synchronized void updateStateStats(StatsHandle sh, String sensorName, String units, String desc, Object value)
  {
    String pathName = getMetricName(sh, sensorName);
    // Get-or-create: the first call fixes units, description and initial value; later calls only
    // update the value and ignore units and desc.
    State state = (State)DMSStatsCollector.s_states.get(pathName);

    if (state == null) {
      state = State.create(pathName, units, desc, value);
      DMSStatsCollector.s_states.put(pathName, state);
    } else {
      state.update(value);
    }
  }

  public static synchronized void updateStateStats(StatsHandle sh, String sensorName, String units, String desc, int value)
  {
    String pathName = getMetricName(sh, sensorName);
    State state = (State)DMSStatsCollector.s_states.get(pathName);

    if (state == null) {
      state = State.create(pathName, units, desc, value);
      DMSStatsCollector.s_states.put(pathName, state);
    } else {
      state.update(value);
    }
  }

  /**
   * Unlike updateStateStats, an existing state keeps its value, so calling this again does not
   * reset a counter.
   */
  public static synchronized void initStateStats(StatsHandle sh, String sensorName, String units, String desc, int value)
  {
    String pathName = getMetricName(sh, sensorName);
    State state = (State)DMSStatsCollector.s_states.get(pathName);

    if (state == null) {
      state = State.create(pathName, units, desc, value);
      DMSStatsCollector.s_states.put(pathName, state);
    }
  }

  public static synchronized void incrementStateStats(StatsHandle sh, String sensorName)
  {
    String pathName = new StringBuffer().append(sh.getId()).append(PATH_SEP).append(sensorName).toString();
    State state = (State)DMSStatsCollector.s_states.get(pathName);

    // A state not yet created by an init or update call is skipped, so incrementing before
    // initStateStats counts nothing.
    if (state != null)
      state.increment(1);
  }

  public static synchronized void decrementStateStats(StatsHandle sh, String sensorName)
  {
    String pathName = getMetricName(sh, sensorName);
    State state = (State)DMSStatsCollector.s_states.get(pathName);

    if (state != null)
      state.increment(-1);
  }
  
  public long beginUpdatePhaseStats(StatsHandle sh, String sensorName, String desc)
  {
    String pathName = getMetricName(sh, sensorName);
    PhaseEvent phase = null;

    // Same lock as the static synchronized methods, so lookup and creation are atomic; start runs
    // after the lock is released.
    synchronized (DMSStatsCollector.class) {
      phase = (PhaseEvent)DMSStatsCollector.s_phaseEvents.get(pathName);

      if (phase == null) {
        phase = PhaseEvent.create(pathName, desc, 511);
        DMSStatsCollector.s_phaseEvents.put(pathName, phase);
      }
    }

    // The returned token must reach endUpdatePhaseStats with the same handle and sensor name.
    return phase.start();
  }

  public static synchronized void endUpdatePhaseStats(StatsHandle sh, String sensorName, long token)
  {
    String pathName = getMetricName(sh, sensorName);
    PhaseEvent phase = (PhaseEvent)DMSStatsCollector.s_phaseEvents.get(pathName);

    // If a remove call dropped the phase between begin and end, the stop is skipped.
    if (phase != null)
      phase.stop(token);
  }

  public static void updateEventStats(StatsHandle sh, String sensorName, String desc)
  {
    Event event = initEventStats(sh, sensorName, desc);
    event.occurred();
  }

  public static synchronized Event initEventStats(StatsHandle sh, String sensorName, String desc)
  {
    String pathName = getMetricName(sh, sensorName);

    // Events share the s_phaseEvents cache with phase sensors, keyed by the same full path.
    Event event = (Event)DMSStatsCollector.s_phaseEvents.get(pathName);

    if (event == null) {
      event = Event.create(pathName, desc);
      event.deriveMetric(511); 
      s_phaseEvents.put(pathName, event);
    }
    return event;
  }

}
