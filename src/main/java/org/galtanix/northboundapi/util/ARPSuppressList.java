package org.galtanix.northboundapi.util;

import java.util.Vector;

/**
 * Provides a list of ARPSuppressEntry records.
 */
public class ARPSuppressList extends Vector<ARPSuppressEntry>
{
    private static final long serialVersionUID = -110149718677893882L;

    /**
     * Provides a fixed instantiation of ARPSuppressEntry.
     * @param ipv4addr the IPv4 address of the ARP target
     * @param sw_dpid the switch ID of the ARP target
     * @param sw_port the switch port ID of the ARP target
     * @return an existing ARPSuppressEntry matching the inputs _or_ a new one
     */
    public synchronized ARPSuppressEntry get(   int ipv4addr,
                                                long sw_dpid,
                                                int sw_port
                                            )
    {
        // Find and add both run under this list's monitor, so concurrent get calls for one triple
        // share a single record instead of each adding one.
        ARPSuppressEntry ret_val = find(ipv4addr, sw_dpid, sw_port);

        if (ret_val == null)
        {
            ret_val = new ARPSuppressEntry(ipv4addr, sw_dpid, sw_port);
            add(ret_val);
        }

        return ret_val;
    }

    /**
     * Searches the source ARPSuppressList for all entries 'canSend(now, ttl)' and adds them to this list.
     * @param src_list the source ARPSuppressList to scan.
     * @param now the current millisecond system time, or zero to get using "IOThread.ThreadTime()".
     * @param ttl currently in "DefaultARPSuppressTime" milliseconds
     * @return the most recent send time of all entries in the source list, or zero if none were ever sent
     * @see IOThread#ThreadTime()
     */
    public long addSendable(    ARPSuppressList src_list,
                                long now,
                                int ttl
                            )
    {
        long ret_val = 0;
        if (now == 0) now = IOThread.ThreadTime();

        // This locks the source list while iterating; additions to this list use Vector's own
        // lock. Passing this list as 'src_list' would add to it during iteration, which the Vector
        // iterator rejects with ConcurrentModificationException.
        synchronized(src_list)
            {
                for (ARPSuppressEntry entry : src_list)
                {
                    // canSend also stamps each sendable entry with expires = now + ttl and
                    // last_send = now. So the result is 'now' whenever any entry was added. An
                    // empty source returns 0.
                    if (entry.canSend(now, ttl)) { add(entry); }

                    long last_send = entry.getLastSend();
                    if (ret_val < last_send) ret_val = last_send;
                }

                return ret_val;
            }
    }

    /**
     * Updates expiration times on all entries on the list to be 'ttl' milliseconds from 'now'.
     * @param now the current millisecond system time, or zero to get using "IOThread.ThreadTime()".
     * @param ttl currently in "DefaultARPSuppressTime" milliseconds
     * @see IOThread#ThreadTime()
     */
    public void setExpires(long now, int ttl)
    {
        if (now == 0) now = IOThread.ThreadTime();
        // Every entry gets the same 'now', so they all expire together.
        synchronized(this) { for (ARPSuppressEntry entry : this) { entry.setExpires(now, ttl); } }
    }


    /**
     * Locates an ARPSuppressEntry with the specified member variables.
     * @param ipv4addr the IPv4 address of the ARP target
     * @param sw_dpid the switch ID of the ARP target
     * @param sw_port the switch port ID of the ARP target
     * @return the matching record, or null if not found
     */
    public synchronized ARPSuppressEntry find(  int ipv4addr,
                                                long sw_dpid,
                                                int sw_port
                                            )
    {
        ARPSuppressEntry ret_val = null;
        // This is a linear scan, and the first match wins.
        for (ARPSuppressEntry candidate : this)
        {
            if  (   (candidate.ipv4addr == ipv4addr)
                    &&
                    (candidate.sw_dpid  == sw_dpid)
                    &&
                    (candidate.sw_port  == sw_port)
                )
            { ret_val = candidate; break; }
        }

        return ret_val;
    }
}
