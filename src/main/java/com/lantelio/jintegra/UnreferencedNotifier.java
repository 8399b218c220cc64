package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Notifies registered Unreferenced listeners when objects are released.
 */

class UnreferencedNotifier {

    /**
     * The list of Unreferenced listeners.
     */
    private static Vector listeners = new Vector();

    static void addListener(Unreferenced listener) {
        listeners.addElement(listener);
    }
    static void removeListener(Unreferenced listener) {
        listeners.removeElement(listener);
    }

    /**
     * Notifies all Unreferenced listeners that the given object is no longer referenced.
     */
    static void notifyUnreferenced(Object o) {
        if (o instanceof Jvm) {
            return;
        }
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            Unreferenced listener = (Unreferenced) e.nextElement();
            try {
                listener.objectUnreferenced(o);
            } catch (Throwable t) {
                Log.warn(Messages.translate(Messages.UNREFERENCED_NOTIFIER_GOT_EXCEPTION, t));
                if (t instanceof ThreadDeath)
                    throw (ThreadDeath)t;
            }
        }
    }

}
