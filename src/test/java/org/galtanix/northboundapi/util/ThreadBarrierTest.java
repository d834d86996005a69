/*
 * Checks that ThreadBarrier counts nested locks by the thread holding it, that another thread can
 * neither release it nor take it until that count falls to zero, and that a barrier built with
 * false frees on the first release.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadBarrierTest {

	@Test(timeout = 10000)
	public void anotherThreadTimesOutOrWaitsForTheRelease() throws Exception {
		final ThreadBarrier barrier = new ThreadBarrier();
		assertTrue(barrier.lock());
		assertTrue(barrier.lock());
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			// Runs on the other thread: its release is ignored and its 50 ms lock attempt times
			// out with false.
			assertFalse(other.submit(new Callable<Boolean>() {
				public Boolean call() {
					barrier.release(); // not the holder: no effect
					return barrier.lock(50);
				}
			}).get(5, TimeUnit.SECONDS));
			assertTrue(barrier.isMyLock());

			// Blocks in lock() until the main thread has released both nested locks, then reports
			// that it holds the barrier.
			Future<Boolean> waiter = other.submit(new Callable<Boolean>() {
				public Boolean call() {
					return barrier.lock() && barrier.isMyLock();
				}
			});
			barrier.release();
			assertTrue(barrier.isMyLock()); // nested: one release is not enough
			assertFalse(waiter.isDone());
			barrier.release();
			assertTrue(waiter.get(5, TimeUnit.SECONDS));
			// The barrier now belongs to the other thread, so this one no longer holds it.
			assertFalse(barrier.isMyLock());
		} finally {
			other.shutdownNow();
		}
	}

	@Test
	public void notNestedOneReleaseFrees() {
		// With false the locks do not nest: the second lock still succeeds, but one release frees
		// the barrier.
		ThreadBarrier barrier = new ThreadBarrier(false);
		assertTrue(barrier.lock());
		assertTrue(barrier.lock());
		barrier.release();
		assertFalse(barrier.isLocked());
	}
}
