/*
 * Checks NotifyList's delivery of events to registered calls through Calls, a subclass that
 * records each issued call, each error and each completed dispatch as event/count. next() waits
 * for the next completion, so each test can read the outcome of every event in the order the
 * events were notified. The first test covers registration rules, event order and failures; the
 * second clears the calls while a slow call holds the first event.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NotifyListTest {

	/** Calls are names; "bad" throws, "slow" holds the first event until released. */
	static class Calls extends NotifyList<String, String> {
		final List<String> issued = new Vector<String>();
		final List<String> errors = new Vector<String>();
		final LinkedBlockingQueue<String> completed = new LinkedBlockingQueue<String>();
		final CountDownLatch inSlow = new CountDownLatch(1), release = new CountDownLatch(1);

		Calls() {
			super(new String[0]);
		}

		@Override
		protected void issue_call(String cb, String ev) {
			issued.add(cb + ":" + ev);
			if (cb.equals("bad"))
				throw new IllegalStateException(ev);
			// Only the first slow call blocks; counting down inSlow tells the test the event is
			// being held.
			if (cb.equals("slow") && inSlow.getCount() > 0) {
				inSlow.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		protected void error(String text, Throwable cause) {
			errors.add(cause.getMessage());
		}

		@Override
		protected void dispatch_complete(String ev, int count) {
			completed.add(ev + "/" + count);
		}

		String next() throws InterruptedException {
			return completed.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test(timeout = 10000)
	public void deliversInOrderToEveryCallEvenPastAFailure() throws Exception {
		Calls calls = new Calls();
		// With no calls registered, notify refuses the event.
		assertFalse(calls.notify("dropped"));
		assertTrue(calls.registerForNotify("bad"));
		assertTrue(calls.registerForNotify("good"));
		// A call already registered is refused.
		assertFalse(calls.registerForNotify("good"));
		assertTrue(calls.notify("e1"));
		assertTrue(calls.notify("e2"));
		// The count is the number of calls the event went to, including the one that threw.
		assertEquals("e1/2", calls.next());
		assertEquals("e2/2", calls.next());
		// Each event goes to every call before the next event starts.
		assertEquals(Arrays.asList("bad:e1", "good:e1", "bad:e2", "good:e2"), calls.issued);
		// The thrown exception carries the event name, which error() records.
		assertEquals(Arrays.asList("e1", "e2"), calls.errors);

		assertTrue(calls.unregisterForNotify("bad"));
		assertFalse(calls.unregisterForNotify("bad"));
		calls.notify("e3");
		// Only "good" is left to receive e3.
		assertEquals("e3/1", calls.next());
		calls.clear();
	}

	@Test(timeout = 10000)
	public void clearedCallsGetNoEventStillQueued() throws Exception {
		Calls calls = new Calls();
		calls.registerForNotify("slow");
		calls.notify("e1");
		calls.notify("e2");
		assertTrue(calls.inSlow.await(5, TimeUnit.SECONDS));
		// Clearing while e1 is held: e1 still completes with one call, while e2, still queued,
		// goes to none.
		assertTrue(calls.clearCalls());
		calls.release.countDown();
		assertEquals("e1/1", calls.next());
		assertEquals("e2/0", calls.next());
		assertEquals(Arrays.asList("slow:e1"), calls.issued);
		calls.clear();
	}
}
