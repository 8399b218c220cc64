package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The runtime's executor (found through Manager.get): runs each task on
 * the ExecutorThread that serves its context, or on an idle one, or on a
 * new one. A thread leaves after waiting the idle timeout for a task.
 */
public class ExecutorImpl implements Executor {

    private long idleTimeout;
    private Hashtable threadsByContext = new Hashtable();
    private Hashtable contextsByThread = new Hashtable();
    private Vector idleThreads = new Vector();
    /** Tasks handed to a thread since it last went idle: Vector of {task, credentials}. */
    private Hashtable handed = new Hashtable();
    private static ThreadLocal currentContext = new ThreadLocal();

    public void setIdleThreadTimeout(long millis) {
        idleTimeout = millis;
    }

    public boolean isThreadingAvailable() {
        return true;
    }

    public void executeRepeatedly(Executable task, long millis) {
        // Gets a thread of its own, which is not entered in the context tables.
        ExecutorThread t = new ExecutorThread(idleTimeout, this, true);
        t.setDaemon(true);
        t.submitRepeating(task, millis, null);
        t.start();
    }

    public synchronized boolean executeOnce(Executable task, Object ctx, CallerCredentials creds) {
        // A task with no context gets a fresh key that no thread serves yet, so it goes to an idle
        // or new thread.
        if (ctx == null)
            ctx = new Object();
        ExecutorThread t = (ExecutorThread) threadsByContext.get(ctx);
        boolean fresh = false;
        if (t == null) {
            if (idleThreads.isEmpty()) {
                t = new ExecutorThread(idleTimeout, this, true);
                t.setDaemon(true);
                fresh = true;
            } else {
                // The thread that went idle most recently is reused first.
                t = (ExecutorThread) idleThreads.remove(idleThreads.size() - 1);
            }
            threadsByContext.put(ctx, t);
            contextsByThread.put(t, ctx);
        }
        // Recorded before the submit, so threadFinished can run the task again if the thread
        // leaves before running it.
        Vector tasks = (Vector) handed.get(t);
        if (tasks == null)
            handed.put(t, tasks = new Vector());
        tasks.addElement(new Object[] { task, creds });
        t.submit(task, creds);
        // Started only after the submit, so the new thread finds its first task already queued.
        if (fresh)
            t.start();
        return true;
    }

    /**
     * Called by a thread, holding its own lock, when it has no task left.
     */
    void threadIdle(ExecutorThread t) {
        // Everything handed to the thread so far has run, so there is nothing left to run again.
        handed.remove(t);
        Object ctx = contextsByThread.remove(t);
        // The context may since have been released or given to another thread, so only this
        // thread's own mapping is dropped.
        if (ctx != null && threadsByContext.get(ctx) == t)
            threadsByContext.remove(ctx);
        // A thread already in the list is not added twice.
        if (!idleThreads.contains(t))
            idleThreads.addElement(t);
    }

    /**
     * Called by a thread when it leaves; tasks handed to it after its last
     * wait are run again on another thread.
     */
    synchronized void threadFinished(ExecutorThread t) {
        idleThreads.removeElement(t);
        Object ctx = contextsByThread.remove(t);
        if (ctx != null && threadsByContext.get(ctx) == t)
            threadsByContext.remove(ctx);
        // These tasks run again under the same context; executeOnce reenters this object's lock,
        // which Java allows.
        Vector tasks = (Vector) handed.remove(t);
        if (tasks != null) {
            for (Enumeration e = tasks.elements(); e.hasMoreElements(); ) {
                Object[] task = (Object[]) e.nextElement();
                executeOnce((Executable) task[0], ctx, (CallerCredentials) task[1]);
            }
        }
    }

    public Object getCurrentThreadContext() {
        Object ctx = currentContext.get();
        // Falls back to the context of the executor thread that is running the caller.
        if (ctx == null)
            ctx = contextsByThread.get(Thread.currentThread());
        return ctx;
    }

    public void setCurrentThreadContext(Object ctx) {
        currentContext.set(ctx);
    }

    public synchronized void releaseThreadContext(Object ctx) {
        threadsByContext.remove(ctx);
    }

    public void clearCurrentThreadContext() {
        currentContext.set(null);
    }
}
