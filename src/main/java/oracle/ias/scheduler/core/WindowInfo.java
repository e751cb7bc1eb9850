/*
 * Keeps named scheduling windows in a Hashtable keyed by window name and answers whether a time
 * instant falls inside any of them. New windows are built through the Window constructor, which
 * rejects invalid duration and schedule pairs before anything is stored. Updates look the window
 * up and pass validation to its setters, which assign only on success, so a rejected update leaves
 * the stored window as it was.
 */
package oracle.ias.scheduler.core;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.ias.scheduler.DuplicateWindowException;
import oracle.ias.scheduler.InvalidWindowException;
import oracle.ias.scheduler.Schedule;
import oracle.ias.scheduler.WindowNotFoundException;

public class WindowInfo implements Serializable {

    private Hashtable m_windows = new Hashtable();

    Collection getWindows() {
        return m_windows.values();
    }

    Window addWindow(String windowName, Schedule schedule,
                     long durationMinutes)
        throws DuplicateWindowException, InvalidWindowException {

        Window w = null;

        // A name already registered is rejected before a Window is built, so an existing entry is
        // never replaced; a null name makes Hashtable throw NullPointerException.
        if (m_windows.get(windowName) != null) {
            throw new DuplicateWindowException(Window.localize("dup_window",windowName));
        } else {
            // If the constructor throws InvalidWindowException, the put is skipped and the table
            // is unchanged.
            w = new Window(windowName, schedule, durationMinutes);
            m_windows.put(windowName, w);
        }

        return w;
    }

    Window removeWindow(String windowName) throws WindowNotFoundException {

        // Hashtable.remove returns the previous mapping, so null means the name was never
        // registered, with no separate lookup.
        Window removed = (Window) m_windows.remove(windowName);

        if (removed == null) {
            throw new WindowNotFoundException(Window.localize("window_not_exist",windowName));
        }

        return removed;
    }

    Window updateWindowSchedule(String windowName, Schedule s)
        throws WindowNotFoundException, InvalidWindowException {

        Window w = (Window) m_windows.get(windowName);

        if (w != null) {
            // The new schedule is checked against the window's current duration and changes the
            // same stored instance that is returned.
            w.setSchedule(s);
        } else {
            throw new WindowNotFoundException(Window.localize("window_not_exist",windowName));
        }

        return w;
    }

    Window updateWindowDuration(String windowName, long durationMinutes)
        throws WindowNotFoundException, InvalidWindowException {

        Window w = (Window) m_windows.get(windowName);

        if (w != null) {
            w.setDuration(durationMinutes);
        } else {
            throw new WindowNotFoundException(Window.localize("window_not_exist",windowName));
        }

        return w;
    }

    /**
     * Tests is the Window contains the time given in argument
     *
     * @param timeInstant: The time instance we need to test
     *
     * @return true if timeInstant is within a window. Windows that are yet to
     *         start and windows that have expired are considered.
     */
    boolean contains(Calendar timeInstant) {

        boolean contains = false;
        Iterator windowsItr = m_windows.values().iterator();
        Window w;

        // Stops at the first matching window, so iteration order does not change the result; an
        // empty table gives false.
        while (!contains && windowsItr.hasNext()) {
            w = (Window) windowsItr.next();
            contains = w.contains(timeInstant);
        }

        return contains;
    }
}
