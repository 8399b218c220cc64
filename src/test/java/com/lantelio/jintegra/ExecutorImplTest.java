/*
 * Tests ExecutorImpl and ExecutorThread with executables that record, in a shared Vector, the
 * thread they ran on and the context or credentials they saw. await blocks on that Vector until it
 * holds a given number of records. One test checks that two tasks for the same context run on one
 * thread, and that this thread, once idle, takes a task for another context. The other test checks
 * that a repeating task sees the caller's credentials on each run.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

public class ExecutorImplTest {

	/** Records the thread it ran on, and the context it saw there. */
	static class Task implements Executable {
		final ExecutorImpl executor;
		final Vector seen;

		Task(ExecutorImpl executor, Vector seen) {
			this.executor = executor;
			this.seen = seen;
		}

		public void execute() {
			synchronized (seen) {
				// The record is added inside the lock and followed by notifyAll, so that await
				// wakes and sees it.
				seen.addElement(new Object[] { Thread.currentThread(), executor.getCurrentThreadContext() });
				seen.notifyAll();
			}
		}
	}

	static Object[] await(Vector seen, int n) throws InterruptedException {
		synchronized (seen) {
			// The size is checked again after each wait, so a spurious wakeup or the 5-second
			// timeout just loops; the test's timeout limits the total wait.
			while (seen.size() < n)
				seen.wait(5000);
			// Returns the n-th record, at index n - 1. For example, n = 2 gives the second task's
			// record.
			return (Object[]) seen.elementAt(n - 1);
		}
	}

	@Test(timeout = 20000)
	public void aContextKeepsItsThreadAndAnIdleThreadServesTheNext() throws Exception {
		ExecutorImpl executor = new ExecutorImpl();
		// A long idle timeout keeps the thread alive until the third task is submitted.
		executor.setIdleThreadTimeout(10000);
		Vector seen = new Vector();
		Object ctx = new Object();
		executor.executeOnce(new Task(executor, seen), ctx, null);
		executor.executeOnce(new Task(executor, seen), ctx, null);
		Object[] first = await(seen, 1);
		Object[] second = await(seen, 2);
		assertSame(first[0], second[0]);
		assertSame(ctx, first[1]);

		// Waiting for TIMED_WAITING ensures the thread has finished the second task and is idle
		// before a task for a new context arrives.
		while (((Thread) first[0]).getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(5); // the thread goes idle
		Object other = new Object();
		executor.executeOnce(new Task(executor, seen), other, null);
		Object[] third = await(seen, 3);
		assertSame(first[0], third[0]);
		assertSame(other, third[1]);
	}

	@Test(timeout = 20000)
	public void aRepeatedTaskRunsAgainWithItsCallersCredentials() throws Exception {
		CallerCredentials caller = new CallerCredentials() {
			public String getCallerDomain() { return null; }
			public String getCallerUser() { return null; }
			public boolean isCallerAuthenticated() { return true; }
		};
		final Vector seen = new Vector();
		ExecutorThread t = new ExecutorThread(10000, new ExecutorImpl(), true);
		t.setDaemon(true);
		// The credentials passed here must be the ones the task sees on its first run and again on
		// its second.
		t.submitRepeating(new Executable() {
			public void execute() {
				synchronized (seen) {
					seen.addElement(new Object[] { AuthInfo.getCallerCredentials() });
					seen.notifyAll();
				}
			}
		}, 1, caller);
		t.start();
		assertSame(caller, await(seen, 1)[0]);
		assertSame(caller, await(seen, 2)[0]);
		// Stops the daemon thread once both runs are recorded.
		t.shutdown();
	}
}
