/*
 * A worker thread that takes tasks from a FIFO queue guarded by its own monitor and runs each with
 * the caller credentials queued beside it. The two Vectors are parallel: enqueue appends to both
 * and dequeue removes index 0 from both, so a task and its credentials stay at the same index.
 * When the queue is empty the thread reports itself idle to the ExecutorImpl and waits up to
 * waitTimeout; if no task has arrived by then it exits. Once submitRepeating sets repeatInterval,
 * each task that runs is queued again and followed by a sleep.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Worker thread that runs queued tasks for an ExecutorImpl,
 * optionally requeueing a task at a fixed interval.
 */
class ExecutorThread extends Thread {

    private long waitTimeout;
    private Vector pendingTasks = new Vector();
    private Vector pendingCredentials = new Vector();
    /**
     * -1 means tasks run once; any other value is the sleep in milliseconds after a task is
     * requeued.
     */
    long repeatInterval = -1;
    boolean daemon = false;
    private boolean shutdown = false;

    /**
     * Chosen once when the class loads; a null group makes the constructor use the creating
     * thread's group.
     */
    private static ThreadGroup mainThreadGroup =
            Config.isMainThreadGroupUsed() ? getMainThreadGroup() : null;

    ExecutorImpl executor;

    /**
     * notify wakes the thread if it is blocked in dequeue, so it sees the flag and leaves the
     * loop.
     */
    synchronized void shutdown() {
        shutdown = true;
        notify();
    }

    ExecutorThread(long waitTimeout, ExecutorImpl executor, boolean daemon) {
        super(mainThreadGroup, "");
        this.waitTimeout = waitTimeout;
        this.executor = executor;
        this.daemon = daemon;
    }

    synchronized void submit(Executable task, CallerCredentials credentials) {
        enqueue(task, credentials);
    }

    /**
     * The interval is kept per thread, not per task, so every task run after this call is requeued
     * too.
     */
    synchronized void submitRepeating(Executable task, long interval, CallerCredentials credentials) {
        enqueue(task, credentials);
        repeatInterval = interval;
    }

    /**
     * A placeholder Object stands in for null credentials, so both Vectors always get one element
     * per task.
     */
    synchronized void enqueue(Executable task, CallerCredentials credentials) {
        pendingTasks.addElement(task);
        //avoid surprizes by including a dummy credentials to make sure we know
        //the difference between a non-null credentials and a null one
        pendingCredentials.addElement(credentials == null ? new Object() : credentials);
        notify();
    }

    private synchronized void dequeue(Executable[] task, CallerCredentials[] credentials) throws InterruptedException {
        // The thread waits at most once per call; if it wakes or times out with the queue still
        // empty, task[0] stays null and run treats that as the signal to exit.
        boolean shouldWait = pendingTasks.size() == 0 && !shutdown;
        if (shouldWait) {
            executor.threadIdle(this);
            wait(waitTimeout);
        }

        // should check shutdown flag again
        if (shutdown) {
            return;
        }

        if (pendingTasks.size() != 0) {
            task[0] = (Executable)pendingTasks.firstElement();
            Object untypedCred = pendingCredentials.firstElement();
            // The placeholder fails the instanceof test, so a task queued with null credentials
            // gets null back.
            credentials[0] = (untypedCred instanceof CallerCredentials) ?
                    (CallerCredentials)untypedCred :
                    null;
            pendingTasks.removeElementAt(0);
            pendingCredentials.removeElementAt(0);
        // no tasks, timed out waiting for one
        } else {
            return;
        }
    }

    public void run() {
        try {
            // Any failure of this reflective start-up call, including a missing class or method,
            // is ignored and the loop still starts.
            Class initClass = Class.forName(decode(""));
            Method initMethod = initClass.getMethod(decode(""), new Class[0]);
            initMethod.invoke(null, new Object[0]);
        } catch (Throwable t) {}

        try {
            while (!shutdown) { // if we don't get a task, we can safely exit
                Executable[] tasks = new Executable[] {null};
                CallerCredentials[] credentialsBuf = new CallerCredentials[] {null};
                try {
                    dequeue(tasks, credentialsBuf);
                } catch (InterruptedException e) {
                    break;
                }
                if (shutdown || tasks[0] == null) {
                    break;
                }

                try {
                    // Credentials are set only for the task's run and reset to null in finally, so
                    // a failing task cannot pass them to the next one.
                    AuthInfo.setCallerCredentials(credentialsBuf[0]);
                    tasks[0].execute();
                } catch (Throwable t) {
                    // Any Throwable from a task is logged with the task and its stack trace, and
                    // the loop goes on to the next task.
                    Log.warn(Messages.translate(Messages.EXECUTOR_UNEXPECTED_ERROR, t, tasks[0]));
                    Log.printStackTrace(t);
                } finally {
                    AuthInfo.setCallerCredentials(null);
                }
                if (shutdown) {
                    break;
                }

                // Requeueing appends at the tail, so other pending tasks run before this one comes
                // round again; the sleep happens outside the monitor, so submit is not blocked
                // during it.
                if (repeatInterval != -1) {
                    enqueue(tasks[0], credentialsBuf[0]);
                    try {
                        Thread.sleep(repeatInterval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        } finally {
            // Runs on every way out of the loop: shutdown, interrupt, idle timeout, or an error
            // escaping it.
            executor.threadFinished(this);
        }
    }

    /**
     * Discovers and returns the main ThreadGroup that this thread belongs to, never
     * null.
     */
    public static ThreadGroup getMainThreadGroup() {
        // Climbs from the current group towards the root and returns the first group whose name
        // matches; if none matches it returns the root group, which exists because the loop stops
        // only at a group with no parent.
        ThreadGroup current = Thread.currentThread().getThreadGroup();
        final String targetName = decode("");
        if (current.getName().equals(targetName)) {
            return current;
        }
        while (current.getParent() != null) {
            current = current.getParent();
            if (current.getName().equals(targetName)) {
                return current;
            }
        }
        return current;
    }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ ("@ELA/".toCharArray())[i % 5]);
        return new String(chars);
    }
}
