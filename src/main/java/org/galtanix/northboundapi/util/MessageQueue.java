package org.galtanix.northboundapi.util;

import java.util.Iterator;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;

/**
 * Provides a message queue.
 *
 */

public class MessageQueue extends Vector<MessagePB> {
	/**
	 * All queue changes, waits and notifies use this object's monitor, so a notifyAll from queue()
	 * wakes threads waiting in waitForMessage, pollForMessage or waitForEmpty.
	 */
	public static final long serialVersionUID = -6129175826731558903L;
	
    /**
     * Default wait time for blocking operations in milliseconds.
     */
    public static final int DefaultQueuePoll = 60000;
	
    /* 
     ******************************************************************************
     * Dispatch
     ******************************************************************************
     */
    /**
     * Simple interface used to receive messages from a message queue.
     * 
     *
     */

    public interface Dispatch {

        /**
         * Called when a message is retrieved.
         * 
         * @param msg - Message retrieved from queue.
         * @param queue - Object that delivered the message [i.e. the MessageQueue].
         */
        public void messageDispatch(MessagePB msg, MessageQueue queue );

        /**
         * Called when a message dispatch error occurs. This should only happen
         * if a message consumer misbehaves.
         * 
         * @param source - Object that delivered the message [i.e. the MessageQueue].
         * @param text - General description of the failure.
         * @param cause - The exception [if any].
         */

        public void messageDispatchFailure(
            			MessageQueue source, 
            			String text, Throwable cause);

    }

    /* 
     ******************************************************************************
     * MessageQueueDispatch
     ******************************************************************************
     */
    /**
     * Simple class used to deliver messages from a message queue.
     * 
     *
     */

    public class MessageQueueDispatch extends IOThread {

        /**
         * Fixed for the life of the thread; a different consumer needs a new dispatch thread.
         */
        public final Dispatch consumer;
        
        /**
         * Constructs a <code>MessageQueueDispatch</code> from the input parameters.
         * @param dispatchConsumer - Consumer of dispatched messages.
         */
        public MessageQueueDispatch(
					Dispatch dispatchConsumer) {
        	super (null, MessageQueue.this);
        	consumer = dispatchConsumer;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            try {
                while ( !isTerminated() ) {
                    // With a positive poll this returns null at least once per interval, so
                    // isTerminated is checked again even when no messages arrive. With a poll of 0
                    // it returns only after a notify.
                    MessagePB msg = pollForMessage();
                    if ( msg != null ) {
                    	try {
                            // A throwing consumer is reported for that message only; the message
                            // is not requeued and the loop goes on.
                            consumer.messageDispatch( msg, MessageQueue.this );
                        } catch ( Throwable error ) {
                            consumer.messageDispatchFailure(
                            			MessageQueue.this, "Message dispatch failure: " + msg, error );
                        }
                    }
                } 
            } catch ( Throwable error ) {
            	// Errors raised after termination was signalled are dropped without a report.
            	if ( !isTerminated() )
                    consumer.messageDispatchFailure( 
                    			MessageQueue.this, "Unexpected reader thread failure: ", error );
            } finally {
                // Clears queue_dispatch only if it still refers to this thread, so a replacement
                // started after stopDispatchThread is kept.
                terminatedThread( this );
            }
        }
    }

    /**
     * At most one dispatch thread, guarded by this queue's monitor. Transient, so a serialized
     * queue carries no thread.
     */
    protected transient MessageQueueDispatch queue_dispatch;
    /**
     * Never negative once set through setQueuePoll; defaults to 60000 ms.
     */
    protected int queue_poll;

    
    /**
     * Constructs an empty <code>MessageQueue</code>.
     */
    public MessageQueue() {
    	super();
    	queue_dispatch = null;
    	queue_poll = DefaultQueuePoll;
    }
    
    /* 
     ******************************************************************************
     * Queue handling
     ******************************************************************************
     */

    /**
     * Queues a message, for processing, on the end of this queue.
     * @param msg - Message to queue.
     * @return Operation result. True if the input was queued.
     */
	
    public synchronized boolean queue(MessagePB msg) {
        boolean ret_val = false;
        // A null message is not queued and returns false.
        if ( msg != null ) {
            boolean queue_it = true;
            for ( MessagePB line : this) {
                // Duplicates are found by identity, not equals: an equal but distinct message is
                // still queued. The scan is linear in the queue size.
                if ( line == msg ) {
                	// won't queue the same instance of the message.
                	queue_it = false;
                	break;
                }
            }
            if ( queue_it ) {
            	// queue only when not in the queue
                ret_val = super.add(msg);
                // Wakes every waiter, including the dispatch thread blocked in pollForMessage.
                notifyAll();
            }
        }
        return ret_val;
    }

    /* 
     ******************************************************************************
     * Queue entry selection and retrieval.
     ******************************************************************************
     */
    /**
     * Checks message to determine if they should be returned. This interface
     * is provided to implement logically associated multiple message handling,
     * which is not supported by other interfaces in this class.
     * 
     *
     */

    public interface Search {

        /**
         * Check to see if the input matches this check's criteria.
         * @param msg - Input message to match.
         * @return True of the input matches the required criteria.
         */
        public boolean messageMatch(MessagePB msg);

    }

    /**
     * Removes entries from this queue. The search class will be used to
     * determine which messages should be removed from the queue. The
     * search class will be called for each message in the queue. Each
     * time the search method is called, it must indicate if the entry
     * should be removed from the queue and returned.
     * 
     * @param check - Search implementation used to select entries.
     * @return New queue holding the removed entries.
     */

    public MessageQueue gatherQueueEntries(
    					final Search check) {
        // The collector is a new queue, so the result is never null; a null check returns it
        // empty.
        return gatherQueueEntries(check, new MessageQueue() );
	}
    
    /**
     * Removes entries selected by the input search from this queue.
     * @param check - Search implementation used to select entries.
     * @param collect - Optional collector. When not null, entries returned
     * 					by this method will be added to this collection. 
     * @return Collect argument.
     */

    public synchronized MessageQueue gatherQueueEntries(
    					final Search check,
    					MessageQueue collect) {
        // A null check removes nothing and returns collect unchanged.
        if ( check != null ) {
            boolean removed_any = false;
            Iterator<MessagePB> iter = this.iterator();
            MessagePB line;
            while ( iter.hasNext() ) {
                line = iter.next();
                if ( check.messageMatch( line ) ) {
                    // Removal must go through the iterator; removing through the vector inside
                    // this loop would throw ConcurrentModificationException.
                    iter.remove();
                    removed_any = true;
                    
                    // collect the removed entry
                    if ( collect != null ) {
                        // Runs with this queue's monitor held and also takes collect's monitor. An
                        // entry already in collect by identity is not added twice.
                        collect.queue( line );
                    }
                }
            }
            
            // Notifies only when the removal left the queue empty, the condition waitForEmpty
            // waits for.
            if ( removed_any && this.isEmpty() ) {
            	notifyAll();
            }
        }
        return collect;
    }

    /**
     * Retrieves and removes the next queue entry that that passes
     * input search criteria. The queue is searched from beginning to end and
     * the first entry to pass the input check will be returned.
     * See gatherQueueEntries(Search) for entry selection.
     * @param check - Search implementation used to select the returned entry.
     * @return Next queue entry to pass the selection criteria.
     */

    public synchronized MessagePB getQueueEntry(
            			final Search check) {
        MessagePB ret_val = null;
        if ( check != null ) {
            Iterator<MessagePB> iter = this.iterator();
            MessagePB line;
            while ( iter.hasNext() ) {
                line = iter.next();
                // Only the first match in queue order is removed.
                if ( check.messageMatch( line ) ) {
                    iter.remove();
                    ret_val = line;
                    // Notifies only on empty, the same rule as gatherQueueEntries.
                    if ( this.isEmpty() ) {
                    	notifyAll();
                    }
                    break;
                }
            }
        }
        return ret_val;
    }

    /**
     * Retrieves and removes the next queue entry.
     * @return Next message on queue.
     */

    public synchronized MessagePB nextQueueEntry() {
        MessagePB ret_val = null;
        if ( this.size() > 0 ) {
            ret_val = this.remove( 0 );
            if ( this.isEmpty() ) {
            	notifyAll();
            }
        }
        return ret_val;
    }

    /* 
     ******************************************************************************
     * Waiting
     ******************************************************************************
     */
    
    /**
     * Gets the default message queue poll wait time in milliseconds. The result is
     * set by calling setQueuePoll(int).
     * @return Default message queue poll wait time in milliseconds.
     */

    public synchronized int getQueuePoll() {
        return queue_poll;
    }

    /**
     * Sets the default wait time for message queue poll operations.
     * @param new_value New queue poll value in milliseconds.
     */
    
    public synchronized void setQueuePoll(
    		int new_value) {
    			// Negative values become 0. In pollForMessage a 0 reaches Object.wait(0), which
    			// waits until notified with no timeout.
    			queue_poll = new_value < 0 ? 0 : new_value;
    }

    /**
     * Waits poll time for the next message to appear in the queue. This method
     * returns the first queued message. When the queue is empty the current thread
     * will wait until a message is queued or the operation times out.
     * @return First message queued or null when the operation times out.
     */
    
    public MessagePB waitForMessage() {
    	return waitForMessage( queue_poll );
    }
    
    /**
     * Waits the indicated interval for the next message to appear in the queue. 
     * This method returns the first queued message. When the queue is empty the 
     * current thread will wait until a message is queued or the operation times out.
     * @param how_long - Wait time in milliseconds.
     * @return First message queued or null when the operation times out or is interrupted.
     */
	
    public synchronized MessagePB waitForMessage(final int how_long) {
        // A message already queued returns at once, with no waiting.
        MessagePB ret_val = nextQueueEntry();
        if ( ret_val == null ) {
            final long expires = IOThread.ExpirationTime( how_long );
            for ( ;; ) {
                // The remaining time up to expires. When it is not positive, the loop ends and
                // null is returned.
                final long wait_time = IOThread.WaitForTerminationInterval( expires );
                if ( wait_time > 0 ) {
                    try {
                        // wait releases the monitor so queue() can add. A wake-up that still finds
                        // no entry waits again for the remaining time. Such wake-ups come from
                        // spurious wake-ups or a removal that emptied the queue.
                        wait( wait_time );
                    } catch ( InterruptedException error ) {
                        // An interrupt ends the wait and is kept for the caller.
                        Thread.currentThread().interrupt();
                        return nextQueueEntry();
                    }
                    // Another waiter may already have taken the message, so null means wait again.
                    ret_val = nextQueueEntry();
                    if ( ret_val == null )
                        continue;
                    break;
                } 
                break;
            }
        }
        return ret_val;
    }

    /**
     * Waits poll time for the next message to appear in the queue. This method
     * returns the first queued message. When the queue is empty the current thread
     * waits once, until notified, interrupted or the poll time passes.
     * @return First message queued or null when none is available.
     */

    public MessagePB pollForMessage() {
    	return pollForMessage( queue_poll );
    }
    
    /**
     * Waits the indicated interval for the next message to appear in the queue. 
     * This method returns the first queued message. When the queue is empty the 
     * current thread waits once, until notified, interrupted or the interval passes.
     * @param how_long - Wait time in milliseconds.
     * @return First message queued or null when none is available.
     */
	
    public synchronized MessagePB pollForMessage(final int how_long) {
        // Unlike waitForMessage, this waits only once: any early wake-up returns null before
        // how_long has passed.
        MessagePB ret_val = nextQueueEntry();
        if ( ret_val == null ) {
            try {
                // Object.wait throws IllegalArgumentException for a negative how_long and has no
                // timeout for 0.
                wait( how_long );
            } catch ( InterruptedException error ) {
                // ignore
            }
            ret_val = nextQueueEntry();
        }
        return ret_val;
    }
    
    /**
     * Waits the indicated interval for the message queue to empty. 
     * When the queue is not empty the current thread will wait until
     * the queue is empty or the operation times out.
     * @param how_long - Wait time in milliseconds.
     * @return True when the queue is empty.
     */

    public synchronized boolean waitForEmpty(final int how_long) {
        boolean ret_val = this.isEmpty();
        if ( !ret_val ) {
            final long expires = IOThread.ExpirationTime( how_long );
            for ( ;; ) {
                final long wait_time = IOThread.WaitForTerminationInterval( expires );
                if ( wait_time > 0 ) {
                    try {
                        // Wake-ups from queue() leave the queue non-empty, so the loop re-checks
                        // and keeps waiting.
                        wait( wait_time );
                    } catch ( InterruptedException error ) {
                        // ignore
                    }
                    ret_val = this.isEmpty();
                    if ( !ret_val )
                        continue;
                    break;
                } 
                break;
            }
        }
        return ret_val;
    }       

    /* 
     ******************************************************************************
     * Queue dispatch thread handling
     ******************************************************************************
     */
    /**
     * Creates a message queue dispatch thread, which removes queued messages and sends
     * them to the indicated consumer.
     * <p>
     * Only one dispatch thread exists at a time; when one is already running, no new
     * thread is created.
     * <p>
     * This method returns immediately after the dispatch thread is started.
     * @param consumer - Consumer of dispatched messages.
     * @return True when a new dispatch thread was started.
     */

    public boolean startDispatchThread(
    		final Dispatch consumer) {
    	boolean ret_val = false;
    	IOThread to_start = null;
    	// A null consumer starts nothing and returns false.
    	if (consumer != null) {
            // Checking and assigning under the monitor ensures two callers cannot both create a
            // dispatch thread.
            synchronized(this) {
            	if (queue_dispatch == null) {
        			queue_dispatch = new MessageQueueDispatch( consumer );
        			to_start = queue_dispatch;
        			ret_val = true;
            	}
            }
        }
        if (to_start != null) {
        	// Started after the monitor is released, so starting the thread holds no queue lock.
        	to_start.start();
        }
        return ret_val;
    }
    
    /**
     * Signals the dispatch thread to terminate.
     * @return True if the dispatch thread was terminated.
     */
    
    public boolean stopDispatchThread() {
    		IOThread must_die = null;
            synchronized( this ) {
                must_die = queue_dispatch;
                // Cleared under the monitor, so startDispatchThread can start a new thread even
                // while the old one is still ending.
                queue_dispatch = null;
            }
            if ( must_die != null ) {
                must_die.terminate();
            }
        // True means a thread was signalled, not that it has ended.
        return (must_die != null);
    }
    
    /**
     * Called by a dispatch thread when it ends.
     * @param dead_thread - The ending dispatch thread.
     */
    
    protected synchronized void terminatedThread(
    		final MessageQueueDispatch dead_thread) {
        if (dead_thread == queue_dispatch)
        	queue_dispatch = null;
    }    

	
}
