package org.galtanix.northboundapi.util;

import java.util.Date;

/**
 * One record per (ipv4addr, sw_dpid, sw_port) triple. The identity fields are final, so matching a
 * record needs no lock. The fields expires and last_send are guarded by this record's own monitor.
 */
public class ARPSuppressEntry
{
    /**
     * Default time in milliseconds for ARP suppression
     * @see #expires
     */
    public static final int DefaultARPSuppressTime = 5000;

    /**
     * IP address of ARP target.
     * <br/><b>Locks:</b> Immutable, no lock.
     */
    public final int ipv4addr;

    /**
     * ID of switch to send ARP request to.
     * <br/><b>Locks:</b> Immutable, no lock.
     */
    public final long sw_dpid;

    /**
     * ID of port on switch for ARP request.
     * <br/><b>Locks:</b> Immutable, no lock.
     */
    public final int sw_port;

    /**
     * Time this source should no longer be ARP suppressed, or zero if never set (i.e. not suppressed).
     * @see #DefaultARPSuppressTime
     * <br/><b>Locks:</b> Synchronize against this record when modifying.
     */
    protected long expires = 0;

    /**
     * Time this source ARP was last sent, or zero if never sent.
     * @see #DefaultARPSuppressTime
     * <br/><b>Locks:</b> Synchronize against this record when modifying.
     */
    protected long last_send = 0;


    /**
     * Instantiates an ARP Suppression record for the ARP request source
     * @param ipv4addr the IPv4 address of the ARP request source
     * @param sw_dpid the switch ID of the ARP request source
     * @param sw_port the switch port ID of the ARP request source
     */
    public ARPSuppressEntry(    int ipv4addr,
                                long sw_dpid,
                                int  sw_port
                            )
    {
        this.ipv4addr = ipv4addr;
        this.sw_dpid  = sw_dpid;
        this.sw_port  = sw_port;
    }

    /**
     * A zero 'now' reads IOThread.ThreadTime(). A record whose expires is still 0 reports expired
     * at any non-negative time, so it may send.
     */
    public boolean expired(long now)
    {
        if (now == 0) now = IOThread.ThreadTime();
        synchronized(this) { return (expires <= now); }
    }

    public boolean canSend(long now, int ttl)
    {
        if (now == 0) now = IOThread.ThreadTime();
        synchronized(this)
            {
                // The test and the set happen under one hold of the monitor, so of two calls with
                // the same time only the first returns true. Example: now=10000, ttl=5000 gives
                // true and expires=15000; a later call at 12000 returns false.
                boolean ret_val = expired(now);
                if (ret_val) setExpires(now, ttl);
                return ret_val;
            }
    }

    public void setExpires(long now, int ttl)
    {
        if (now == 0) now = IOThread.ThreadTime();
        synchronized(this)
            { expires = (now + ttl); last_send = now; }
    }

    public synchronized long getLastSend() { return last_send; }


    @Override
    public String toString()
    {
        String ret_val = (getClass().getSimpleName() + "@" + hashCode() + "(");
        ret_val += ("ipv4addr=0x" + Integer.toHexString(ipv4addr));
        ret_val += (",sw_dpid=0x" + Long.toHexString(sw_dpid));
        ret_val += (",sw_port=" + sw_port);
        if (sw_port > Short.MAX_VALUE)
            ret_val += ("(0x" + Integer.toHexString(sw_port) + ")");
        // An expires of zero means it was never set, so no date is shown.
        if (expires > 0) ret_val += (",expires=" + new Date(expires));
        ret_val += ")";
        return ret_val;
    }
}
