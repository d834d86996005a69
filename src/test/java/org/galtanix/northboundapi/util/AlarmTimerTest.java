/*
 * Checks AlarmTimer's firing schedule, its failure reporting and early termination, using
 * Recorder, a Notify that logs each notify time and each failure and can be made to throw from
 * alarm_notify.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class AlarmTimerTest {

	static class Recorder implements AlarmTimer.Notify {
		final List<Long> times = new Vector<Long>();
		final List<Throwable> failures = new Vector<Throwable>();
		RuntimeException toThrow;

		public void alarm_notify(AlarmTimer timer, long notify_time) {
			times.add(notify_time);
			if (toThrow != null)
				throw toThrow;
		}

		public void alarm_failure(AlarmTimer timer, Throwable err) {
			failures.add(err);
		}
	}

	@Test(timeout = 10000)
	public void firesTriggerCountTimesAnIntervalApartThenEnds() throws Exception {
		Recorder recorder = new Recorder();
		long start = IOThread.ThreadTime();
		// Interval 20 ms, three firings; each time must be at least 20 ms after the one before,
		// starting from start.
		AlarmTimer timer = new AlarmTimer(recorder, 20, 3);
		timer.join(5000);
		assertTrue(timer.isTerminated());
		assertEquals(3, recorder.times.size());
		long previous = start;
		for (long time : recorder.times) {
			assertTrue(time - previous >= 20);
			previous = time;
		}
		assertEquals(0, recorder.failures.size());
	}

	@Test(timeout = 10000)
	public void aFailingNotifierIsReportedAndTerminateStopsAWait() throws Exception {
		Recorder recorder = new Recorder();
		recorder.toThrow = new IllegalStateException("notifier failed");
		// Although five firings are asked for, the throw at the first one ends the timer, and
		// alarm_failure receives the same exception object.
		AlarmTimer timer = new AlarmTimer(recorder, 1, 5);
		timer.join(5000);
		assertEquals(1, recorder.times.size());
		assertEquals(1, recorder.failures.size());
		assertSame(recorder.toThrow, recorder.failures.get(0));

		Recorder idle = new Recorder();
		// A long interval that terminate() must cut short before any firing.
		AlarmTimer waiting = new AlarmTimer(idle, 600000);
		waiting.terminate();
		waiting.join(5000);
		assertTrue(!waiting.isAlive() && idle.times.isEmpty());
	}
}
