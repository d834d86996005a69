package org.galtanix.northboundapi.util;

/**
 * Extends Java Thread in generally useful and/or convenient ways.
 * A name is automatically set for the thread, consisting of the class name
 * plus a class incremented number.
 */
public class IOThread extends Thread
{
    /**
     * Number of milliseconds in one minute
     */
    public static final int  MillisecondsPerMinute      = (60 * 1000);

    /**
     * Number of milliseconds in one hour
     */
    public static final int  MillisecondsPerHour        = MillisecondsPerMinute * 60;

    /**
     * Number of milliseconds in one day
     */
    public static final int  MillisecondsPerDay          = MillisecondsPerHour * 24;

    /**
     * Number of milliseconds in one year (365.25 days)
     */
    public static final long MillisecondsPerYear         = 31557600000L;

    /**
     * Maximum number of milliseconds the "ExpirationTime(delta, base_time)" function
     * permits in an expiration delta time.
     */
    public static final long ExpirationDeltaMaximum     = MillisecondsPerYear * 2;


    /**
     * The default number of milliseconds to use for sleep interval in the static "WaitForTerminationInterval(long)" method.
     * This limits the length of continuous thread wait/sleep/join actions. Users of the method should still always verify
     * termination conditions.
     ** @see IOThread#WaitForTerminationInterval(long)
     */
    public static final int TerminationWaitMaximum      = MillisecondsPerMinute * 10;


    /**
     * Counts the number of threads created this application execution
     * @see IOThread#NextThread()
     * @see IOThread#ThreadCount() 
     */
    private static long _ThreadNumber = 0;

    /**
     * The last return value of "IOThread.ThreadTime()",
     * updated in the thread safe "IOThread.ThreadTime()" method.
     * @see IOThread#ThreadTime()
     */
    private static long _ThreadTimeLast = 0;

    /**
     * The value of "System.currentTimeMillis()" seen by the last call to "IOThread.ThreadTime()".
     * @see IOThread#ThreadTime()
     */
    private static long _SystemTimeLast = 0;



    /**
     * Returns the number of the next thread and increments the "_ThreadNumber" counter to indicate a new one was created.
     * @return the thread number to use for a thread to be created.
     * @see IOThread#_ThreadNumber
     */
    private static synchronized long NextThread() { return ++_ThreadNumber; }

    /**
     * Returns the number of threads created to date. The returned value should be treated as only a relative total count,
     * not used when actual non-leaking thread use is required or expected.
     * @return number of threads created to date, with no allowance for finalization of previously created (terminated) IOThread instances.
     * @see IOThread#_ThreadNumber
     */
    public static synchronized long ThreadCount() { return _ThreadNumber; }

    /**
     * Returns current absolute milliseconds time, adjusting for any changes of system time setting.
     * If the system time is set earlier, the returned time does not go backwards but keeps advancing
     * by the elapsed system time instead.
     * @return the current absolute system time in milliseconds, adjusted for any change to the system clock
     * @see AlarmTimer
     * @see IOThread#_ThreadTimeLast
     * @see IOThread#_SystemTimeLast
     * @see System#currentTimeMillis()
     */
    public static long ThreadTime()
    {
        // The clock is read before taking the lock, so a thread delayed at the lock may bring a
        // reading older than one already recorded. The branches below keep the result from
        // stepping back in that case.
        long now = System.currentTimeMillis();

        synchronized(IOThread.class)
            {
                // A reading at or past the last result is returned directly, which re-syncs with
                // the system clock.
                if (now >= _ThreadTimeLast) _ThreadTimeLast = now;

                // if system time gets set earlier, add time to last adjusted time
                else if (now >= _SystemTimeLast) _ThreadTimeLast += (now - _SystemTimeLast);

                // The raw reading is stored even when it went backwards, so the next delta is
                // measured from it. Example: last result 10000 at system time 10000, then the
                // clock is set back to 4000. A call at 4000 returns 10000, and one at 4500 returns
                // 10500.
                _SystemTimeLast = now;
                return _ThreadTimeLast;
            }
    }

    /**
     * Returns the time in milliseconds for expiration of an interval that expires 'interval' milliseconds from now,
     * or simple returns 'interval' if it is values highly unlikely to be delta instead of an absolute time
     * (i.e. deltas are assumed to be less than two years in length).
     * @param interval the millisecond interval to add to the current system millisecond time
     * @see #ExpirationDeltaMaximum
     * @see #ExpirationTime(long,long)
     * @see IOThread#ThreadTime()
     */
    public static long ExpirationTime(long interval) { return ExpirationTime(interval, 0); }

    /**
     * Returns the time in milliseconds for expiration of an interval that expires 'interval' milliseconds
     * from the supplied reference time, or simple returns 'interval' if it is values highly unlikely
     * to be delta instead of an absolute time (i.e. deltas are assumed to be less than two years in length).
     * Returns zero if 'interval' is not positive.
     * @param interval the probable millisecond interval to add to 'reference_time'
     * @param reference_time the reference to add to, or zero to use current millisecond system time
     * @see #ExpirationDeltaMaximum
     * @see #ExpirationTime(long)
     * @see IOThread#ThreadTime()
     */
    public static long ExpirationTime(long interval, long reference_time)
    {
        long ret_val = 0;
        // Intervals above ExpirationDeltaMaximum (two 365.25-day years, 63115200000 ms) are
        // treated as absolute times and returned unchanged.
        if (interval > ExpirationDeltaMaximum) ret_val = interval;
        else if (interval > 0)
        {
            // Zero means "now", so a true reference time of 0 cannot be passed.
            if (reference_time == 0) reference_time = ThreadTime();
            // Example: interval 5000 from reference 1000000 gives 1005000. A zero or negative
            // interval returns 0, which HasExpired and WaitForTerminationInterval treat as no
            // limit.
            ret_val = (reference_time + interval);
        }

        return ret_val;
    }

    /**
     * Reports whether or not 'expires' time has passed, using current system time and a zero (0) value indicates no expiration limit.
     * @param expires time since system millisecond reference to test, or zero if no expiration has been set
     * @see IOThread#ThreadTime()
     */
    public static boolean HasExpired(long expires) { return HasExpired(expires, 0); }

    /**
     * Reports whether or not 'expires' time has passed relative to 'reference_time', and a zero (0) value indicates no expiration limit.
     * @param expires time since system millisecond reference to test, or zero if no expiration has been set
     * @param reference_time the time to compare against, or zero to use current millisecond system time
     * @see IOThread#ThreadTime()
     */
    public static boolean HasExpired(long expires, long reference_time)
    {
        boolean ret_val = false;
        if (expires > 0)
        {
            if (reference_time == 0) reference_time = ThreadTime();
            // The comparison is strict, so at reference_time == expires this still reports false.
            // ARPSuppressEntry.expired uses <= instead.
            ret_val = reference_time > expires;
        }
        return ret_val;
    }

    /**
     * For use on waits within an IOThread to provide an upper limit on waits.
     * Should be used to limit the timeout milliseconds duration params for waiting and sleeping in IOThread threads,
     * so that a single wait never exceeds 'TerminationWaitMaximum'.
     * @param expires time until caller needs wait to expire, or zero if no specific time limit is required
     * @return the number of milliseconds the thread should wait
     * @see IOThread#WaitForTerminationInterval(long, long)
     * @see IOThread#ThreadTime()
     */
    public static long WaitForTerminationInterval(long expires) { return WaitForTerminationInterval(expires, 0); }

    /**
     * For use on waits within an IOThread to provide an upper limit on waits.
     * Should be used to limit the timeout milliseconds duration params for waiting and sleeping in IOThread threads,
     * so that a single wait never exceeds 'TerminationWaitMaximum'.
     * @param expires time until caller needs wait to expire, or zero if no specific time limit is required
     * @param reference_time the time to use as "now", or zero to use current millisecond system time
     * @return the number of milliseconds the thread should wait
     * @see IOThread#WaitForTerminationInterval(long)
     * @see IOThread#ThreadTime()
     */
    public static long WaitForTerminationInterval(long expires, long reference_time)
    {
        // With no expiry the result is TerminationWaitMaximum (600000 ms), so callers recheck at
        // least every ten minutes.
        long ret_val = TerminationWaitMaximum;

        if (expires > 0)
        {
            if (reference_time == 0) reference_time = ThreadTime();
            // The result is zero or negative once expires has passed. Callers wait only on a
            // positive result, because Object.wait(0) waits without limit and a negative timeout
            // throws IllegalArgumentException. Example: expires 2000000 at time 1000000 gives
            // 1000000, capped to 600000.
            ret_val = (expires - reference_time);
            if (ret_val > TerminationWaitMaximum) ret_val = TerminationWaitMaximum;
        }
        
        return ret_val;
    }

    /**
     * Waits on 'waiter' until 'expires' time is reached or it is signaled or interrupted.
     * This is primarily a convenience wrapper function to convert interval expirations from 
     * the detail syntax of the "wait" functions.
     * @param waiter a non-null "wait()" object to wait on
     * @param expires the millisecond time of expiration, or zero for no time limit
     * @return 'false' if a wait was performed, 'true' if 'waiter' was null or the expiration time had already passed
     * @see IOThread#ObjectWait(Object, long, long)
     * @see IOThread#WaitForTerminationInterval(long, long)
     * @see IOThread#ThreadTime()
     */
    public static boolean ObjectWait(Object waiter, long expires)
    { return ObjectWait(waiter, expires, 0); }

    /**
     * Waits on 'waiter' until 'expires' time is reached or it is signaled or interrupted.
     * This is primarily a convenience wrapper function to convert interval expirations from 
     * the detail syntax of the "wait" functions.
     * @param waiter a non-null "wait()" object to wait on
     * @param expires the millisecond time of expiration, or zero for no time limit
     * @param reference_time the time to use as "now", or zero to use current millisecond system time
     * @return 'false' if a wait was performed, 'true' if 'waiter' was null or the expiration time had already passed
     * @see IOThread#ObjectWait(Object, long)
     * @see IOThread#WaitForTerminationInterval(long, long)
     * @see IOThread#ThreadTime()
     */
    public static boolean ObjectWait(Object waiter, long expires, long reference_time)
    {
        boolean ret_val = true;
        if (waiter != null)
        {

            long remaining = IOThread.WaitForTerminationInterval(expires, reference_time);
            // This waits at most once. A notify, interrupt or spurious wakeup returns early. An
            // expires of 0 still waits up to TerminationWaitMaximum.
            if (remaining > 0)
                synchronized(waiter)
                    { ret_val = false; try { waiter.wait(remaining); } catch (InterruptedException ie) { } }
        }
        return ret_val;
    }

    /**
     * Sleeps the current thread until the supplied expiration time has been reached.
     * @param expires time the sleep is to stop, or zero if no time is set (function returns immediately)
     * @see #SleepUntil(long, long)
     * @see IOThread#ThreadTime()
     */
    public static void SleepUntil(long expires) { SleepUntil(expires, 0); }

    /**
     * Sleeps the current thread until the supplied expiration time has been reached,
     * using the supplied current reference time.
     * @param expires time the sleep is to stop, or zero if no time is set (function returns immediately)
     * @param reference_time the time to use as "now", or zero to use "IOThread.ThreadTime()"
     * @see #SleepUntil(long)
     * @see IOThread#ThreadTime()
     */
    public static void SleepUntil(long expires, long reference_time)
    {
        // With expires 0 and a positive reference time, the difference is negative and the method
        // returns at once.
        if (reference_time == 0) reference_time = IOThread.ThreadTime();
        long remaining = (expires - reference_time);
        while (remaining > 0)
            {
                // Interrupts are swallowed, and sleep clears the interrupt status when it throws,
                // so an interrupt cannot cut this wait short.
                try { Thread.sleep(remaining); } catch (Throwable t) { }
                // This is recomputed from the current time, so an early wakeup sleeps only the
                // remainder.
                remaining = (expires - IOThread.ThreadTime());
            }
    }

    /**
     * Terminates the current thread if it is an IOThread instance.
     * @see IOThread#terminate()
     * @see IOThread#SetCurrentInterruptible(boolean)
     */
    public static void TerminateCurrent()
    {
        Thread cur = currentThread();
        // Self-termination never interrupts, because terminate skips the interrupt when called
        // from the thread itself.
        if (cur instanceof IOThread) ((IOThread)cur).terminate();
    }

    /**
     * Sets the current thread interruptible if it is an IOThread instance.
     * @param value when 'true' thread interrupts may be used when terminating this thread
     * @see IOThread#terminate()
     * @see IOThread#setInterruptible(boolean)
     */
    public static void SetCurrentInterruptible(boolean value)
    {
        Thread cur = currentThread();
        if (cur instanceof IOThread) ((IOThread)cur).setInterruptible(value);
    }





    /**
     * Specifies whether or not this IOThread instance can be safely interrupted.
     * If true, a 'terminate()' from another thread will call the thread's 'interrupt()' method
     * while it is alive and not yet terminated.
     * @see #terminate()
     * @see #setInterruptible(boolean)
     * @see #is_terminated_lock
     */
    protected boolean can_interrupt = false;

    /**
     * Set to true when terminate was called, or when the thread was started and is no longer alive.
     * @see #terminate()
     * @see #is_terminated_lock
     */
    protected boolean is_terminated = false;

    /**
     * Provides the thread feedback synchronization lock object for member stop/start synchronization.
     * Also used to post "notifyAll" signals on updated member settings, so subordinate threads may
     * check for changed settings in a background thread. Defaults to a local IOThreadMutex instance.
     * @see #terminate()
     * @see #isTerminated()
     * @see #is_terminated
     * @see #waitForTermination(long)
     */
    protected final Object is_terminated_lock;

    /**
     * Indicates whether or not "start()" has been called on this thread.
     * This is set to true in the overridden "start()" call, so that "super.start()" is only called once.
     * @see #start()
     * @see #is_terminated
     * @see #is_terminated_lock
     */
    protected boolean was_started = false;


    /**
     * Constructs an IOThread using default values. The thread name is the class name plus "-#",
     * where "#" is a constantly incremented thread number. Threads are set to be "daemon" by default.
     * @see Thread#Thread()
     * @see Thread#setName(String)
     * @see Thread#setDaemon(boolean)
     */
    public IOThread() { this(null, new IOThreadMutex()); }

    /**
     * Constructs an IOThread from a task runnable routine. The thread name is the class name plus "-#",
     * where "#" is a constantly incremented thread number. Threads are set to be "daemon" by default.
     * @param task the thread exec task to use for this IOThread, or null if the "run()" method in the class is to be used instead
     * @see Thread#Thread(Runnable)
     * @see Thread#setName(String)
     * @see Thread#setDaemon(boolean)
     */
    public IOThread(Runnable task) { this(task, new IOThreadMutex()); }

    /**
     * Constructs an IOThread from a task runnable routine. The thread name is the class name plus "-#",
     * where "#" is a constantly incremented thread number. Threads are set to be "daemon" by default.
     * @param task the thread exec task to use for this IOThread, or null if the "run()" method in the class is to be used instead
     * @param mutex the object to use as "is_terminated_lock"
     * @see Thread#Thread(Runnable)
     * @see Thread#setName(String)
     * @see Thread#setDaemon(boolean)
     */
    public IOThread(Runnable task, Object mutex)
    {
        super(task);
        // Threads given the same mutex share one monitor, so a notifyAll from any of them wakes
        // the waiters of all. The mutex must be non-null, because every synchronized block below
        // uses it.
        is_terminated_lock = mutex;
        // Numbers are shared across all IOThread subclasses, and getClass() gives the runtime
        // subclass, so names look like "AlarmTimer-3".
        setName(getClass().getSimpleName() + "-" + NextThread());
        // Daemon threads do not keep the JVM alive. setDaemon must happen before start, which is
        // why it is done in the constructor.
        setDaemon(true);
    }



    /**
     * Provides a "synchronized" start() call, so it can be made from a non-running thread
     * while insuring it has not already started. Once a thread has started, "super.start()" calls are ignored.
     * @see Thread#start()
     * @see #wasStarted()
     * @see #is_terminated
     * @see #is_terminated_lock
     */
    @Override
    public void start()
    {
        boolean do_start = false;
        // Test-and-set under the lock makes start idempotent: later calls are ignored instead of
        // throwing IllegalThreadStateException. super.start runs outside the lock.
        synchronized(is_terminated_lock)
            { do_start = !was_started; was_started = true; }
        if (do_start) super.start();
    }

    /**
     * Runs the task given at construction, then terminates this thread, so that waiters in
     * "waitForTermination" are woken when the task ends by itself.
     * @see #terminate()
     */
    @Override
    public void run()
    {
        try { super.run(); } finally { terminate(); }
    }

    /**
     * Thread safe reporting on thread start status.
     * @return 'true' if "start()" has been called, 'false' otherwise
     * @see #start()
     * @see #is_terminated
     * @see #is_terminated_lock
     */
    public boolean wasStarted() { synchronized(is_terminated_lock) { return was_started; } }

    /**
     * Terminates this thread, interrupting it if it is interruptible and still running.
     * @see IOThread#isTerminated()
     * @see IOThread#is_terminated_lock
     */
    public void terminate()
    {
        boolean do_interrupt = false;
        synchronized(is_terminated_lock)
            {
                // The interrupt happens only when opted in, still alive, called from another
                // thread, and not already terminated. So repeated calls never interrupt again.
                do_interrupt = can_interrupt && isAlive() && (currentThread() != this) && !is_terminated;
                // The flag is set in every case, so run loops must poll isTerminated to stop.
                is_terminated = true;
                is_terminated_lock.notifyAll();
            }

        // The interrupt is sent outside the lock; yield gives the target a chance to react.
        if (do_interrupt) { interrupt(); yield(); }
    }

    /**
     * Turns on or off interrupt termination on this IOThread
     * @param is_interruptible when 'true' thread interrupts may be used when terminating this thread
     * @return the previous setting
     * @see #terminate()
     * @see #can_interrupt
     */
    public boolean setInterruptible(boolean is_interruptible)
    {
        boolean ret_val = false;
        synchronized(is_terminated_lock)
            { ret_val = can_interrupt; can_interrupt = is_interruptible; }
        return ret_val;
    }

    /**
     * Reports if this thread can be interrupted when terminating
     * @return the current setting
     * @see #terminate()
     * @see #can_interrupt
     */
    public boolean isInterruptible()
    { synchronized(is_terminated_lock) { return can_interrupt; } }

    /**
     * Calls "is_terminated_lock.notifyAll()" within an appropriate synchronized block.
     * For use in ensuring wait/sleeping threads receive notification of external changes
     * that they need to process.
     * @see IOThread#is_terminated_lock
     */
    public void notifyWaiters()
    { synchronized(is_terminated_lock) { is_terminated_lock.notifyAll(); } }

    /**
     * Thread safe query on thread termination state.
     * @return 'true' if thread is terminated, 'false' otherwise
     * @see #terminate()
     * @see #is_terminated
     * @see #is_terminated_lock
     */
    public boolean isTerminated()
    {
        synchronized(is_terminated_lock)
            {
                // A started thread that has ended is marked terminated even if terminate() was
                // never called.
                if (was_started && !isAlive()) is_terminated = true;
                return is_terminated;
            }
    }

    /**
     * Waits up to the specified number of milliseconds for the thread to complete and report that it is terminated
     * @param how_long milliseconds to wait for thread completion, or zero to wait until the thread is terminated.
     * <br/><b>Warning:</b> interrupted waits are ignored, so waitForTermination can truly wait "forever"
     * @return 'true' if thread is terminated when the wait returns, or false otherwise
     * @see IOThread#isTerminated()
     * @see IOThread#is_terminated_lock
     */
    public boolean waitForTermination(long how_long)
    {
        synchronized(is_terminated_lock)
            {
                boolean ret_val = isTerminated();
                if (!ret_val)
                    {
                        // A how_long of 0 gives expires 0, so the loop waits in
                        // TerminationWaitMaximum slices until termination. Example: how_long 1500
                        // at time 1000000 sets expires to 1001500.
                        long now = (how_long > 0) ? IOThread.ThreadTime() : 0;
                        long expires = IOThread.ExpirationTime(how_long, now);
                        long remaining = IOThread.WaitForTerminationInterval(expires, now);
                        while (remaining > 0)
                        {
                            try { is_terminated_lock.wait(remaining); }
                            catch (InterruptedException ie) { }
                            ret_val = isTerminated(); if (ret_val) break;
                            // This is recomputed from the current time, so wakeups for other
                            // reasons do not extend the total wait.
                            remaining = IOThread.WaitForTerminationInterval(expires);
                        }
                    }
                return ret_val;
            }
    }


    /**
     * Simple wait on the termination lock.
     * @param milliseconds length of time to wait on the monitor
     * @return the exception thrown by the wait, or null
     * @see #is_terminated_lock
     */
    protected Throwable threadWait(long milliseconds)
    {
        Throwable ret_val= null;
        // Failures are returned, not thrown. An interrupt comes back as InterruptedException with
        // the interrupt status cleared, and a negative time comes back as
        // IllegalArgumentException. A time of 0 waits until notified.
        synchronized(is_terminated_lock)
            { try { is_terminated_lock.wait(milliseconds); } catch (Throwable t) { ret_val = t; } }
        return ret_val;
    }


    /**
     * Simple class that can be used as a synchronizing mutex by the default is_terminated_lock
     */
    private static class IOThreadMutex { }
}
