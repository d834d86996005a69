package org.galtanix.northboundapi.util;

import java.util.Vector;

/**
 * General mechanism for adding persistent callback mechanisms to an implementation. Provides
 * callback management methods.
 *
 * @param <Call> Type of the call back handler.
 * @param <Event> The notification event type.
 */

public abstract class NotifyList<Call,Event> {
	
    /**
     * Total normal wait time in ms for notify threads (10 minutes).
     */
	
    public static final long NotifyWaitTime = 10 * 60 * 1000;
    
    /**
     * Registration changes hold this list's monitor.
     */
    protected final Vector<Call> call_list = new Vector<Call>();
    protected final Call[] list_array_init;
    /**
     * Snapshot rebuilt on every successful register or unregister. NotifyThread iterates it
     * without locking while registrations change.
     */
    protected Call[] list_array;
    /**
     * At most one notify thread; read and replaced only while holding the queue monitor.
     */
    protected NotifyThread thread;
    /**
     * Pending events in FIFO order, guarded by their own monitor.
     */
    protected final Vector<Event> queue = new Vector<Event>();

    /**
     * Initializes this object. This constructor MUST be called by subclasses.
     * @param list_array_init Empty array to use when converting the call list into an
     * array. The array length cannot be greater than zero. 
     */
    
    public NotifyList(final Call[] list_array_init) {
        super();
        if (list_array_init == null)
            throw new NullPointerException( "list_array_init is null." );
        // With a non-empty template, toArray could fill and return the template itself. Snapshots
        // would then share storage. A zero-length template makes toArray allocate a new array of
        // the right runtime type.
        if (list_array_init.length > 0)
            throw new IllegalArgumentException( "list_array_init is not zero length." );
        // Starts as the empty template, so delivery before any registration calls nothing.
        list_array = this.list_array_init = list_array_init;
        
        thread = null;
    }
    
    /**
     * Issues a single call. Implementations should perform any
     * call specific error handling, since this is the only place
     * they have visibility to specific failures.
     * @param cb Issue this call.
     * @param ev The associated event.
     */
    
    protected abstract void issue_call(
            final Call cb,
            final Event ev);
    
    /**
     * Called when an error occurs.
     * @param text Describes the error.
     * @param cause Optional cause or null.
     */
    
    protected void error(
            final String text,
            final Throwable cause) {
        
    }
    
    /**
     * Called when a notify record has been delivered to all valid, registered notify clients.
     * @param ev Notify event.
     * @param count Number of attempted notifications.
     */
    
    protected void dispatch_complete(
            final Event ev,
            final int count) {
        
    }

    /**
     * Read under the call_list lock, so the caller sees the latest published snapshot.
     */
    protected Call[] getListArray() {
        synchronized(call_list) {
            return list_array;
        }
    }
    
    /**
     * Registers input callback for notifications. When the callback has already
     * been registered, this function will fail and return false.
     * @param cb Register this callback.
     * @return True when the callback was successfully registered.
     */
    
    public boolean registerForNotify(
            final Call cb) {
        boolean ret_val = false;
        if (cb != null) {
            synchronized(call_list) {
                // Duplicates are found with equals through contains.
                if (!call_list.contains( cb )) {
                    ret_val = call_list.add( cb );
                    if (ret_val) {
                        list_array = call_list.toArray( list_array_init );
                    }
                }
            }
        }
        return ret_val;
    }
    
    /**
     * Checks to see if a notify call is already registered.
     * @param cb Search for this call.
     * @return True if the call is currently registered, false otherwise.
     */
    
    public boolean isRegisteredForNotify(
            final Call cb) {
        boolean ret_val = false;
        if (cb != null) {
            ret_val = call_list.contains( cb );
        }
        return ret_val;
    }
    
    /**
     * Unregisters the input call back to no longer receive notifications. When
     * the callback has not been previously registered, this function will
     * fail and return false.
     * @param cb Call back to unregister.
     * @return True for successful removal of the call back.
     */
    
    public boolean unregisterForNotify(
            final Call cb) {
        boolean ret_val = false;
        if (cb != null) {
            synchronized(call_list) {
                ret_val = call_list.remove( cb );
                if (ret_val) {
                    list_array = call_list.toArray( list_array_init );
                }
            }
        }
        return ret_val;
    }
    

    /**
     * Number of registered callbacks.
     * @return Number of registered callback.
     */
    
    public int callCount() {
        return call_list.size();
    }
    
    /**
     * Clears all callbacks from this notification list.
     * @return True when there was and existing call back cleared.
     */
    
    public boolean clearCalls() {
        boolean ret_val;
        synchronized(call_list) {
            ret_val = !call_list.isEmpty();
            if (ret_val) {
                call_list.clear();
                list_array = list_array_init;
            }
        }
        return ret_val;
    }
    
    /**
     * Checks to see if the call list is empty.
     * @return True if there are no calls registered, false otherwise.
     */
    
    public boolean isEmpty() {
        return call_list.isEmpty();
    }
    
    /**
     * Sends notification to all callbacks currently on the registration list.
     * @param ev The notification event record.
     * @return True if there was any callback registered.
     */
    
    public boolean notify(
            final Event ev) {
        // With nothing registered, the event is not queued and is dropped.
        final boolean ret_val = call_list.size() > 0;
        NotifyThread to_start = null;
        if (ret_val) {
            synchronized(queue) {
                queue.add( ev );
                // Notify the next caller.
                queue.notifyAll();
                // The thread is created lazily under the queue lock and started outside it.
                if (thread == null) {
                    thread = new NotifyThread();
                    to_start = thread;
                }
            }
        }
        if (to_start != null)
            to_start.start();
        return ret_val;
    }

    /**
     * Clears all notify information. After this is called all NotifyThread
     * will terminate. If anything is queued, it will be discarded. This should
     * only be called when the residing class wants to self destruct.
     */
    
    public void clear() {
        // Queued events are discarded undelivered and registrations are kept. The next notify
        // starts a new thread.
        NotifyThread to_end = null;
        synchronized(queue) {
            to_end = thread;
            thread = null;
            queue.clear();
        }
        if (to_end != null) {
            to_end.terminate();
        }
    }
    
    /**
     * Thread used to post notifications.
     * 
     *
     */
    
    public class NotifyThread extends IOThread {

        /**
         * Initializes the NotifyThread object.
         */
        
        public NotifyThread() {
            super(null, queue);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        
        @Override
        public void run() {
        	Event ev;
            try {
            	Call[] cb_list;
                while (!isTerminated()) {
                    ev = getNextEvent();
                    if (ev != null) {
                        // Snapshot taken per event: callbacks registered during a delivery take
                        // part from the next event.
                        cb_list = getListArray();
                        int count = 0;
                        if (cb_list != null) {
                            for (Call cb : cb_list) {
                                if (cb != null) {
                                    try {
                                        // Counts attempts, so failing callbacks are included.
                                        ++count;
                                        issue_call(cb, ev);
                                    } catch (Throwable error) {
                                        // One failing callback does not stop delivery to the rest.
                                        error("Notify error ev: " + ev +
                                                " cb: " + cb, error);
                                    }
                                }
                            }
                        }
                        
                        // Called even when count is 0.
                        dispatch_complete(ev, count);
                    }
                }
            } finally {
                synchronized(queue) {
                    // Leaves a thread started after clear() in place.
                    if (thread == this)
                        thread = null;
                }
            }
        }

        /**
         * Sleeps until an event is queued. After calling this the event
         * is removed from the queue and processed.
         * @return NULL or event to send.
         */
        
        protected Event getNextEvent() {
            Event ret_val = null;
            synchronized(queue) {
                // If the queue is still empty after threadWait(NotifyWaitTime), which is 600000
                // ms, null is returned and run() checks isTerminated again.
                if (queue.isEmpty())
                    threadWait( NotifyWaitTime );
                if (queue.size() > 0)
                    ret_val = queue.remove( 0 );
            }
            return ret_val;
        }
        
    }

}
