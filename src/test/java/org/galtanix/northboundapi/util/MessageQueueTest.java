/*
 * Checks MessageQueue's rules for queueing, searching, waiting and dispatch. ping() builds
 * messages whose request ID, read back by id(), tells them apart, and EVEN matches even IDs. The
 * first test traces how searches and takes remove entries and what order remains, the second
 * covers waits that end by timeout, by arrival or by the queue emptying, and the third runs a
 * dispatch thread that reports a consumer failure and keeps going until stopped.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.junit.Test;

public class MessageQueueTest {

	static MessagePB ping(int id) {
		return ProtoUtil.GetPingRequestMessageBuilder(id).build();
	}

	static int id(MessagePB msg) {
		return msg.getNbInternal().getPingMessage().getRequestID();
	}

	static final MessageQueue.Search EVEN = new MessageQueue.Search() {
		public boolean messageMatch(MessagePB msg) {
			return id(msg) % 2 == 0;
		}
	};

	@Test
	public void queuesEachInstanceOnceAndSearchesInOrder() {
		MessageQueue queue = new MessageQueue();
		MessagePB one = ping(1);
		assertTrue(queue.queue(one));
		// The same instance is refused a second time, and null is refused.
		assertFalse(queue.queue(one));
		assertFalse(queue.queue(null));
		for (int i = 2; i <= 5; ++i)
			queue.queue(ping(i));
		assertTrue(queue.queue(ping(1))); // equal, but another instance

		// getQueueEntry takes out the first match, 2; gatherQueueEntries then moves the remaining
		// match, 4, to a new queue, and nextQueueEntry takes the head, leaving 3, 5, 1.
		assertEquals(2, id(queue.getQueueEntry(EVEN)));
		MessageQueue gathered = queue.gatherQueueEntries(EVEN);
		assertEquals(1, gathered.size());
		assertEquals(4, id(gathered.get(0)));
		assertSame(one, queue.nextQueueEntry());
		assertEquals(Arrays.asList(3, 5, 1), Arrays.asList(id(queue.get(0)), id(queue.get(1)), id(queue.get(2))));
		assertNull(queue.getQueueEntry(EVEN));
	}

	@Test(timeout = 10000)
	public void waitsEndOnAMessageOnEmptyOrOnTimeout() throws Exception {
		final MessageQueue queue = new MessageQueue();
		long start = IOThread.ThreadTime();
		// With nothing queued, the wait returns null after at least 50 ms.
		assertNull(queue.waitForMessage(50));
		assertTrue(IOThread.ThreadTime() - start >= 50);

		Thread producer = new Thread() {
			public void run() {
				queue.queue(ping(7));
			}
		};
		producer.start();
		assertEquals(7, id(queue.waitForMessage(5000)));

		queue.queue(ping(8));
		// Only 8 is left, since waitForMessage took 7 out; one nextQueueEntry empties the queue.
		assertFalse(queue.waitForEmpty(30));
		Thread consumer = new Thread() {
			public void run() {
				queue.nextQueueEntry();
			}
		};
		consumer.start();
		assertTrue(queue.waitForEmpty(5000));
	}

	@Test(timeout = 10000)
	public void dispatchThreadDeliversReportsFailuresAndStops() throws Exception {
		MessageQueue queue = new MessageQueue();
		final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		MessageQueue.Dispatch consumer = new MessageQueue.Dispatch() {
			public void messageDispatch(MessagePB msg, MessageQueue source) {
				if (id(msg) == 2)
					throw new IllegalStateException("consumer failed");
				seen.add("got " + id(msg));
			}

			public void messageDispatchFailure(MessageQueue source, String text, Throwable cause) {
				seen.add("failed " + cause.getMessage());
			}
		};
		assertTrue(queue.startDispatchThread(consumer));
		// A second dispatch thread is refused while one is running.
		assertFalse(queue.startDispatchThread(consumer));
		// The dispatcher is kept so that the test can join it after stopping.
		IOThread dispatcher = queue.queue_dispatch;
		for (int i = 1; i <= 3; ++i)
			queue.queue(ping(i));
		List<String> got = new Vector<String>();
		for (int i = 0; i < 3; ++i)
			got.add(seen.poll(5, TimeUnit.SECONDS));
		// The throw for message 2 goes to messageDispatchFailure, and message 3 is still delivered
		// after it.
		assertEquals(Arrays.asList("got 1", "failed consumer failed", "got 3"), got);

		assertTrue(queue.stopDispatchThread());
		assertFalse(queue.stopDispatchThread());
		dispatcher.join(5000);
		assertFalse(dispatcher.isAlive());
		// With no dispatcher, a queued message stays in the queue.
		queue.queue(ping(4));
		assertEquals(1, queue.size());
	}
}
