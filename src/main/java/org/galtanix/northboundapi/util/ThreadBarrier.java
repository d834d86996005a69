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
        boolean ret_val = lock(0);
        return (ret_val);
    }

    public synchronized boolean lock(long timeout) {
        Thread current = Thread.currentThread();

        if ((holder != null) && (holder != current)) {
            long expires = IOThread.ExpirationTime(timeout);
            while ((holder != null) && (holder != current)) {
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

        boolean ret_val;
        if (holder == current) {
            ret_val = true;
        } else {
            ret_val = false;
        }

        return (ret_val);
    }

    public synchronized boolean isLocked() {
        boolean ret_val;
        if (holder != null) {
            ret_val = true;
        } else {
            ret_val = false;
        }

        return (ret_val);
    }

    public synchronized boolean isMyLock() {
        boolean ret_val;
        if (Thread.currentThread() == holder) {
            ret_val = true;
        } else {
            ret_val = false;
        }

        return (ret_val);
    }

    public synchronized void release() {
        boolean release = (Thread.currentThread() == holder);
        if (release) {
            if (nested) {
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
