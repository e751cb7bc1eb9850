package oracle.ias.scheduler.core;

import java.io.Serializable;
import java.util.Calendar;

import oracle.ias.scheduler.CronIntervalSchedule;
import oracle.ias.scheduler.IntervalSchedule;
import oracle.ias.scheduler.InvalidWindowException;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.util.Localizer;

/**
 * A named time range, or a repeating series of ranges, derived from a schedule and a duration in
 * minutes.
 */
public class Window implements Serializable {

    // The schedule for this window
    private Schedule m_schedule;
    // The duration of this window in minutes
    private long m_duration;
    // The window name
    private String m_name;

    /**
     * Fields are only assigned after validation passes, so a rejected window never exists.
     */
    Window(String name, Schedule schedule,long duration )
        throws InvalidWindowException {

        if (checkValidity(duration,schedule)) {
            m_duration = duration;
            m_schedule = schedule;
            m_name = name;
        } else {
            throw new InvalidWindowException(localize("invalid_window_parameters", name));
        }

    }

    void setDuration(long duration)
        throws InvalidWindowException {

        // The new value is checked against the current schedule; on failure the old duration is
        // kept.
        if (checkValidity(duration,m_schedule)) {
            m_duration = duration;
        } else {
            throw new InvalidWindowException(localize("invalid_window_parameters", m_name));
        }
    }

    void setSchedule(Schedule s)
        throws InvalidWindowException {

        // The new schedule is checked against the current duration; on failure the old schedule is
        // kept.
        if (checkValidity(m_duration, s)) {
            m_schedule = s;
        } else {
            throw new InvalidWindowException(localize("invalid_window_parameters", m_name));
        }
    }

    String getName()
    {
        return m_name;
    }

    Schedule getSchedule()
    {
        return m_schedule;
    }

    long getDuration()
    {
        return m_duration;
    }

    public String toString()
    {

        String stringRep = new StringBuffer().append("Window Name = ")
            .append(m_name).append("\n").toString();

        stringRep = new StringBuffer().append(stringRep)
            .append("Window Schedule = ").append(m_schedule.toString())
            .append("\n").toString();

        stringRep = new StringBuffer().append(stringRep)
            .append("Window Duration = ").append(m_duration).append(" minutes")
            .toString();

        return stringRep;
    }

    /**
     * Tests is the Window contains the time given in argument
     *
     * @param timeInstant: The date we test is window contains
     *
     * @return A boolean indicating if the window contains the date.
     *
     */
    boolean contains(Calendar timeInstant) {

        boolean result = false;
        // The branch order follows checkValidity, so the subclass is matched first.
        if (m_schedule instanceof CronIntervalSchedule) {
            result = containsCronSchedule(timeInstant);
        } else if (m_schedule instanceof IntervalSchedule) {
            result = containsIntervalSchedule(timeInstant);
        } else {
            result = containsSchedule(timeInstant);
        }

        return result;
    }

    /**
     * Checks the validity of a window with the given duration and schedule
     *
     * @param duration: The duration of the window in minutes
     *
     * @param s: The Schedule object
     *
     * @return A boolean indicating if the window is valid or not.
     *
     */
    private boolean checkValidity(long duration,Schedule s) {

        boolean result = false;

        // A zero or negative duration is rejected for every schedule type before any type-specific
        // check runs.
        if (duration <= 0) {
            return false;
        }

        // CronIntervalSchedule is tested before IntervalSchedule, so a subclass match takes the
        // cron path, where checkValidityCronSchedule always returns false.
        if (s instanceof CronIntervalSchedule) {
            result = checkValidityCronSchedule(duration,(CronIntervalSchedule) s);
        } else if (s instanceof IntervalSchedule) {
            result = checkValidityIntervalSchedule(duration, (IntervalSchedule) s);
        } else {
            result = checkValiditySchedule(duration,s);
        }

        return result;
    }

    /**
     * Tests if schedule contains the time instant passed in argument. Always
     * returns false for cron schedules.
     *
     * @param timeInstant: The time instant we test is window contains
     *
     * @return A boolean indicating if the window contains the time instant
     *
     */
    private boolean containsCronSchedule(Calendar timeInstant) {
        return false;
    }

    /**
     * Tests if schedule contains the time instant passed in argument
     *
     * @param timeInstant: The time instant we test is window contains
     *
     * @return A boolean indicating if the window contains the time instant
     *
     */
    private boolean containsIntervalSchedule(Calendar timeInstant) {
        long beginMillis = (m_schedule.getExpirationDate()).getTimeInMillis();
        long currMillis = timeInstant.getTimeInMillis();
        Calendar endTime = m_schedule.getEndDate();
        // Duration is kept in minutes; 30 minutes becomes 30*60*1000 = 1,800,000 ms to compare
        // with the interval, which is in milliseconds.
        long durationMillis = m_duration*60*1000;
        long intervalMillis = ((IntervalSchedule) m_schedule).getInterval();
        boolean contains = false;

        // A null end date means the schedule repeats without limit.
        if (endTime != null) {
            long endMillis = endTime.getTimeInMillis();
            if (currMillis > endMillis) {
                return contains;
            }
        }

        // The start instant itself is included, as at each repetition and in containsSchedule.
        if (currMillis >= beginMillis) {
            // The offset from the first run is reduced modulo the interval, so each repetition
            // opens a new window. With a 60-minute interval and a 15-minute duration, 70 minutes
            // after the start gives 10 minutes, which is inside; 80 minutes gives 20, which is
            // outside. A zero interval would throw ArithmeticException here.
            if (((currMillis - beginMillis)%intervalMillis) < durationMillis) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Tests if schedule contains the time instant passed in argument
     *
     * @param timeInstant: The time instant we test is window contains
     *
     * @return A boolean indicating if the window contains the time instant
     *
     */
    private boolean containsSchedule(Calendar timeInstant) {

        boolean contains = false;

        long beginMillis = (m_schedule.getExpirationDate()).getTimeInMillis();
        // A one-shot window spans [start, start + duration] inclusive, so 10 minutes from 12:00
        // covers up to and including 12:10.
        long endMillis = beginMillis + (1000*60*m_duration);
        long currMillis = timeInstant.getTimeInMillis();
        if (currMillis >= beginMillis && currMillis <= endMillis) {
            contains = true;
        }

        return contains;
    }

    /**
     * Checks Validity of the Cron request passed in as argument
     *
     * @param s: The CronIntervalSchedule request
     *
     * @param duration: The duration of the window in minutes
     */
    private static boolean checkValidityCronSchedule(long duration,
                                                     CronIntervalSchedule s) {
        return false;
    }

    /**
     * Checks Validity of the Interval request passed in as argument
     *
     * @param s: The IntervalSchedule request
     *
     * @param duration: The duration of the window in minutes
     */
    private static boolean checkValidityIntervalSchedule(long duration,
                                                         IntervalSchedule s) {

        boolean valid = false;
        long durationMillis = duration*60*1000;

        // A window must be strictly shorter than its repeat interval. With equal lengths, windows
        // would meet end to start and the modulo test would cover every instant.
        if (durationMillis < s.getInterval())
        {
            Calendar endTime = s.getEndDate();
            if (endTime != null) {
                long endMillis = endTime.getTimeInMillis();
                // Validity is judged against the current clock, so the same parameters can pass
                // now and fail later once the end date has passed.
                long currTime = System.currentTimeMillis();
                if (currTime < endMillis) {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Checks Validity of the Schedule request passed in as argument
     *
     * @param s: The Schedule request
     *
     * @param duration: The duration of the window in minutes
     */
    private static boolean checkValiditySchedule(long duration, Schedule s) {

        boolean valid = false;
        long durationMillis = duration*60*1000;
        long expiration = (s.getExpirationDate()).getTimeInMillis();
        long currTime = System.currentTimeMillis();

        // Accepted as long as the window has not wholly passed; a start in the past still counts
        // while now falls within start plus duration.
        if ((expiration+durationMillis) >= currTime) {
            valid = true;
        }

        return valid;
    }

    static String localize(String msgid, String windowName)
    {
        return Localizer.localize("oracle.ias.scheduler.core.resources",msgid, new Object[] {windowName});
    }

}
