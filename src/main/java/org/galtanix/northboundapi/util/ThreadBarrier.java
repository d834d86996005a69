/*
 * A lock that records its holder thread: lock waits on this object's monitor while another thread
 * holds it, and release clears the holder and wakes waiters with notifyAll. When nested, the
 * holder must release once for every successful lock; when not nested, one release frees it.
 */
package org.galtanix.northboundapi.util;

public class ThreadBarrier {

    public final boolean nested;

    protected Thread holder;
    protected int count;

    public ThreadBarrier() {
        this(true);
    }

    public ThreadBarrier(boolean nested) {
        holder = null;
        count = 0;
        this.nested = nested;
    }

    public boolean lock() {
        return lock(0);
    }

    /**
     * Returns true only when the caller holds the barrier afterwards; a holder that locks again
     * gets true at once, without waiting.
     */
    public synchronized boolean lock(long timeout) {
        Thread current = Thread.currentThread();

        if ((holder != null) && (holder != current)) {
            long expires = IOThread.ExpirationTime(timeout);
            while ((holder != null) && (holder != current)) {
                // A true result from ObjectWait ends the wait even if the barrier is still held,
                // and lock then returns false.
                if (IOThread.ObjectWait(this,expires)) {
                    break;
                }
            }
        }

        if (holder == null) {
            holder = current;
        }

        if (nested) {
            if (holder == current) {
                ++count;
            }
        }

        return (holder == current);
    }

    public synchronized boolean isLocked() {
        return (holder != null);
    }

    public synchronized boolean isMyLock() {
        return (Thread.currentThread() == holder);
    }

    public synchronized void release() {
        // Calls from any thread other than the holder are ignored.
        boolean release = (Thread.currentThread() == holder);
        if (release) {
            if (nested) {
                // For example, after two locks, the first release takes count from 2 to 1 and
                // keeps the holder, and the second takes it to 0 and frees the barrier.
                release = (--count <= 0);
            }

            if (release) {
                holder = null;
                count = 0;
                notifyAll();
            }
        }
    }
}
