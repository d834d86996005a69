/*
 * Checks IOThread's time helpers and its thread lifecycle. The first test pins the arithmetic of
 * expiry times against a fixed now of 1000000, the second real waits against the clock, and the
 * third that terminate() reaches a task polling isTerminated(), that start() runs the task once,
 * and that waitForTermination() returns when the task ends.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class IOThreadTest {

	@Test
	public void expirationAndWaitIntervalsFollowTheirRules() {
		// A relative value is added to now: 5000 + 1000000 = 1005000.
		assertEquals(1005000L, IOThread.ExpirationTime(5000, 1000000));
		// Zero and negative values both mean no expiry, given as 0.
		assertEquals(0L, IOThread.ExpirationTime(0, 1000000));
		assertEquals(0L, IOThread.ExpirationTime(-5, 1000000));
		// past two years a value is an absolute time
		assertEquals(100000000000L, IOThread.ExpirationTime(100000000000L, 1000000));

		assertFalse(IOThread.HasExpired(1000, 1000));
		assertTrue(IOThread.HasExpired(1000, 1001));
		// An expiry of 0 never expires.
		assertFalse(IOThread.HasExpired(0, 1001));

		// The interval is the time left: 1001500 − 1000000 = 1500.
		assertEquals(1500L, IOThread.WaitForTerminationInterval(1001500, 1000000));
		// Time left beyond 600000 ms, or no expiry at all, is capped at 600000.
		assertEquals(600000L, IOThread.WaitForTerminationInterval(2000000, 1000000));
		assertEquals(600000L, IOThread.WaitForTerminationInterval(0, 1000000));
		assertTrue(IOThread.WaitForTerminationInterval(1000, 2000) <= 0);
	}

	@Test(timeout = 10000)
	public void waitsLastUntilTheirExpiry() {
		// With nothing to wait on, or an expiry already past, ObjectWait returns true at once.
		assertTrue(IOThread.ObjectWait(null, 0));
		assertTrue(IOThread.ObjectWait(new Object(), IOThread.ThreadTime() - 1));

		long start = IOThread.ThreadTime();
		// An object never notified waits out its 30 ms and ObjectWait returns false.
		assertFalse(IOThread.ObjectWait(new Object(), IOThread.ExpirationTime(30)));
		IOThread.SleepUntil(start + 60);
		long end = IOThread.ThreadTime();
		assertTrue(end - start >= 60);
		assertTrue(IOThread.ThreadTime() >= end);
	}

	@Test(timeout = 10000)
	public void terminateIsSeenByAWaiterAndStartRunsOnce() throws Exception {
		final CountDownLatch runs = new CountDownLatch(2);
		IOThread thread = new IOThread(new Runnable() {
			public void run() {
				runs.countDown();
				IOThread current = (IOThread) Thread.currentThread();
				while (!current.isTerminated())
					current.threadWait(1000);
			}
		});
		thread.start();
		// The second start is ignored: the latch, set to 2, only drops to 1.
		thread.start();
		// The task is still running after 50 ms, so the wait reports no termination.
		assertFalse(thread.waitForTermination(50));
		thread.terminate();
		assertTrue(thread.waitForTermination(5000));
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(1, runs.getCount());

		// a task that ends by itself wakes the waiter at once
		IOThread ends = new IOThread(new Runnable() {
			public void run() {
				IOThread.SleepUntil(IOThread.ExpirationTime(200));
			}
		});
		long start = IOThread.ThreadTime();
		ends.start();
		assertTrue(ends.waitForTermination(5000));
		// Well under the 5000 ms limit, so the waiter woke when the task ended rather than at its
		// timeout.
		assertTrue(IOThread.ThreadTime() - start < 4000);
	}
}
