package org.galtanix.northboundapi.util;

/**
 * A thread that calls notifier.alarm_notify up to trigger_count times, 'interval' apart, on this
 * timer's own thread. When the count reaches zero the run loop ends and the thread terminates
 * itself.
 */
public class AlarmTimer extends IOThread
{
    /**
     * Describes the delegates for receiving AlarmTimer notifications.
     * extenders must be THREAD SAFE, as these are relayed asynchronously
     * @see AlarmTimer
     * @see IOThread
     */
    public interface Notify
    {
        /**
         * Receives notifications that a AlarmTimer has alarm.
         * @param timer the source timer issuing the notification
         * @param notify_time the alarm expiration time in milliseconds system time.
         * @see IOThread#ThreadTime()
         * @see AlarmTimer#AlarmTimer(AlarmTimer.Notify, long)
         * @see AlarmTimer#setAlarm(long)
         */
        public void alarm_notify(   AlarmTimer timer,
                                    long notify_time
                                );

        /**
         * Receives notifications that a AlarmTimer has encountered a failure.
         * @param timer the source timer issuing the notification.
         * @param err the failure exception
         * @see AlarmTimer
         * @see IOThread
         */
        public void alarm_failure(  AlarmTimer timer,
                                    Throwable err
                                 );
    }


    /**
     * Specifies the recipient of alarm notifications from this AlarmTimer.
     * @see AlarmTimer.Notify#alarm_notify(AlarmTimer,long)
     * @see AlarmTimer.Notify
     * <br/><b>Locks:</b> Immutable, no lock.
     */
    final Notify  notifier;

    /**
     * Records the alarm expiration time in milliseconds system time.
     * @see IOThread#ThreadTime()
     * @see AlarmTimer#setAlarm(long,int)
     */
    protected long expires;

    /**
     * Records the alarm trigger interval in milliseconds.
     * @see AlarmTimer#setAlarm(long,int)
     */
    protected long interval;

    /**
     * Number of times this timer will trigger while running.
     * @see AlarmTimer.Notify#alarm_notify(AlarmTimer, long)
     * @see AlarmTimer#setAlarm(long,int)
     */
    protected int trigger_count = 1;


    /**
     * This constructor does not start the thread. If the thread is started without setAlarm,
     * expires stays 0 and run keeps waiting in TerminationWaitMaximum slices until setAlarm
     * supplies a time.
     */
    public AlarmTimer(AlarmTimer.Notify notifier)
    { this.notifier = notifier; }

    public AlarmTimer(  AlarmTimer.Notify notifier,
                        long interval
                     )
    { this(notifier, interval, 1); }

    public AlarmTimer(  AlarmTimer.Notify notifier,
                        long interval,
                        int trigger_count
                     )
    {
        this(notifier);
        // The alarm is set before start so that run sees a real expiry on its first pass.
        setAlarm(interval, trigger_count);
        start();
    }

    public void setAlarm(long interval) { setAlarm(interval, 1); }

    public void setAlarm(   long interval,
                            int trigger_count
                        )
    {
        // This is computed outside the lock. An interval over ExpirationDeltaMaximum is used as an
        // absolute time. A zero or negative interval yields expires 0, which waits until the next
        // setAlarm. Calls made after termination are ignored.
        long expires = IOThread.ExpirationTime(interval);
        synchronized(is_terminated_lock)
            {
                if (!isTerminated())
                {
                    this.interval      = interval;
                    this.expires       = expires;
                    this.trigger_count = trigger_count;
                    // This wakes run so it recomputes its wait against the new expiry.
                    is_terminated_lock.notifyAll();
                }
            }
    }

    public boolean expired()
    {
        synchronized(is_terminated_lock)
            { return (isTerminated() || (trigger_count < 1) || (notifier == null)); }
    }


    @Override
    public void run()
    {
        try
        {
            while (!expired())
            {
                boolean do_notify = false;
                long now = IOThread.ThreadTime();

                synchronized(is_terminated_lock)
                    {
                        long remaining = IOThread.WaitForTerminationInterval(expires, now);
                        while (remaining > 0)
                        {
                            try { is_terminated_lock.wait(remaining); }
                            catch (InterruptedException ie) { }
                            // terminate() wakes this wait through notifyAll. Returning here still
                            // runs the finally block.
                            if (isTerminated()) return;
                            now = IOThread.ThreadTime();
                            remaining = IOThread.WaitForTerminationInterval(expires, now);
                        }

                        if (trigger_count > 0)
                        {
                            --trigger_count;
                            do_notify = true;
                            // The next expiry counts from the firing time, not from the old
                            // expiry, so delays accumulate. Example: interval 1000 firing at 5030
                            // sets the next expiry to 6030.
                            expires = IOThread.ExpirationTime(interval, now);
                        }
                    }

                // The callback is called outside the lock, so other threads can call setAlarm or
                // terminate while it runs.
                if (do_notify) notifier.alarm_notify(this, now);
            }
        }

        catch (Throwable t) { if (notifier != null) notifier.alarm_failure(this, t); }

        finally { terminate(); }
    }
}
