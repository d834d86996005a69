package OpenFlow.NBAPI;
import java.net.InetAddress;
import java.util.EnumSet;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.util.ARPSuppressEntry;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

/**
 * Sends and receives Northbound API messages for a controller connection.
 */
public class ControllerContext implements NBAPICommonConstants {
    protected final ARPSuppressList arp_suppress_list = new ARPSuppressList();
    protected final Object controller_lock = new ControllerConnectionLock();
    protected final CtlSvcRequestMap ctl_requests = new CtlSvcRequestMap();
    protected final MyHostInfoList host_list = new MyHostInfoList();
    protected final LinkInfoList link_info_list = new LinkInfoList();
    protected final NoOpRcvdMsg no_op_received_cb = new NoOpRcvdMsg();
    protected PriorityRange priority_range = null;
    protected final RcvdMsgToQueue queue_received_cb = new RcvdMsgToQueue();
    protected final MessageQueue queue_send = new MessageQueue();
    protected final CtxRcvdMsgCalls sb_msg_calls = new CtxRcvdMsgCalls();
    protected final XIDCacheMap xid_cache = new XIDCacheMap();
    /**
     * Six 0xFF bytes, the Ethernet broadcast address. Used as the ARP source link address when
     * eth_src is null.
     */
    static final byte[] EtherBroadcastAddress = {-1, -1, -1, -1, -1, -1};
    /**
     * Four zero bytes, used as the ARP sender IPv4 address when none is given.
     */
    static final byte[] AnyIPv4Address = new byte[4];

    public static class PriorityRange {
        /**
         * Minimum allowed priority value.
         */
        public final int startPriority;
        /**
         * Approximate middle allowed value.
         */
        public final int midPriority;
        /**
         * Maximum allowed priority value.
         */
        public final int endPriority;

        public PriorityRange(int start, int end) {
            startPriority = start;
            endPriority = end;
            // Midpoint rounded down by the arithmetic shift. For example, start=10, end=21 gives
            // 15, and a sum of -3 gives -2.
            midPriority = (endPriority + startPriority) >> 1;
        }

        /**
         * String-ify the object.<br>
         * See: {@link java.lang.Object#toString()}
         */
        @Override
        public String toString() {
            return "PriorityRange(start=" + startPriority + ",end=" + endPriority + ")";
        }
    }

    /**
     * Each tracker takes a fresh req_id when it is built. Replies are matched to trackers by that
     * id.
     */
    public class RequestTracker extends MessageTracker {
        /**
         * An internal ID used to track controller generated request/replies.
         */
        public final int req_id;
        /**
         * Set to indicate that the tracker may be removed from the ctl_requests
         * list.
         */
        protected boolean remove_me;

        public RequestTracker() {
            super();
            req_id = nextRequestID();
            remove_me = false;
        }

        /**
         * By default a tracker is removed once matched. A subclass may return false to keep it
         * tracked.
         */
        public boolean removeWhenMatched() {
            // NOTE: May be overridden to prevent removal.
            return true;
        }

        /**
         * Indicate that the MessageTracker may be physically removed from the
         * tracking data structure. A thread-safe method.
         * 
         * @return true indicates to caller that MessageTracker should be
         *         removed.
         */
        public synchronized boolean removeMe() {
            // Synchronized so a flag set by one thread is seen by the thread that removes
            // trackers.
            return remove_me;
        }

        /**
         * Indicate that the MessageTracker object may be physically removed
         * from the tracking data structure. A thread-safe method.
         */
        public synchronized void setRemoveMe() {
            remove_me = true;
        }

        /**
         * Matches the id and triggers completion with no reply message.
         */
        protected boolean response_clear(int response_id) {
            return response_check(response_id, null);
        }

        /**
         * Triggers only on an exact req_id match. It returns whether the id matched.
         */
        protected boolean response_check(int response_id, NorthboundAPIPB.MessagePB message) {
            boolean ret_val = (req_id == response_id);
            if (ret_val)
                response_trigger(message);
            return ret_val;
        }

        /**
         * A parameter string to use for string-ifying the class.<br>
         * Overrides: {@link MessageTracker#toStringParams()}.<br>
         * 
         * @return a parameter string.
         */
        @Override
        protected String toStringParams() {
            return super.toStringParams() + ",req_id=" + req_id;
        }
    }

    /**
     * Query the log of all recent acknowledged ARP replies for an entry with a
     * maching IP address and matching switch ID and port number. Send a new ARP
     * follow-up probe if necessary and supported, and then block until a
     * response is seen, the timeout is hit, or the probe wait time has passed.
     * Accepts NULL for a switch_info, switchPort or excludePort parameter.
     * 
     * @param host
     * @param switch_info
     * @param switchPort
     * @param excludePort
     * @param arp_time
     *            The period of time to wait for replies after an ARP probe.
     * @param timeout
     * @param list
     *            A list to receive the result. Accepts a NULL parameter.
     * @return the matching host information, or null on failure.
     */
    public HostInfoList queryHostInfo(InetAddress host, SwitchInfo switch_info, Integer switchPort,
            Integer excludePort, int arp_time, long timeout, HostInfoList list) {
        final int ipv4addr;
        // -1 is the failure value for addresses that are not IPv4.
        if ((ipv4addr = Utilities.GetIPv4Address(host)) == -1) {
            error("queryHostInfo: Unsupported address type: " + host.getHostAddress());
             return null;
        }
        if ((switchPort != null) && !ProtoUtil.OFPPPhysPortCheck(switchPort)) {
            error("queryHostInfo: Invalid physical port value, switchPort: " + switchPort);
            return null;
        }
        if ((excludePort != null) && !ProtoUtil.OFPPPhysPortCheck(excludePort)) {
            error("queryHostInfo: Invalid physical port value, excludePort: " + excludePort);
            return null;
        }
        // switchPort and excludePort are mutually exclusive. Each is first checked on its own as a
        // physical port value.
        if ((switchPort != null) && (excludePort != null)) {
            error("queryHostInfo: Argument failure: switchPort=" + switchPort + " together with excludePort=" +
                  excludePort);
            return null;
        }
        // With no sendable connection, only the cached host information is returned. No probe is
        // attempted.
        if (!sendEnabled()) {
            warn("queryHostInfo with no sendable connection.");
            return lookupHostInfo(host, switch_info, switchPort, excludePort, list);
        }
        long now = IOThread.ThreadTime();
        // A timeout of zero or less falls back to the default. The result is an absolute time that
        // bounds both the controller reply wait and the ARP sleep.
        long expires = IOThread.ExpirationTime(((timeout > 0) ? timeout : getDefaultTimeout()), now);
        // This picks between controller-side lookup (GetIPAddrInfo) and locally generated ARP
        // packet-outs.
        boolean ctl_sup = supportedCtlSuppExtFunction("GetIPAddrInfo");
        SwitchInfoList from_list = getPathIDs(switch_info);
        int arp_sup_ms = getARPSupressTime();
        SwitchInfoList broadcast = new SwitchInfoList();
        ARPSuppressList targeted = new ARPSuppressList();
        long last_arp = 0;
        // Registration for ARPs happens before any probe is sent and lasts until the same
        // expiration, so replies during the wait are covered.
        registerForARPs(true, expires);
        // No probes are planned when arp_time <= 0 or the path has no switches. In that case
        // broadcast and targeted stay empty.
        if ((arp_time > 0) && (from_list.size() > 0)) {
            ARPSuppressList switch_set = new ARPSuppressList();
            for (SwitchInfo candidate: from_list) {
                // A known switchPort, or a switch with no port list, uses a single suppression
                // entry per switch. Port 0 is the key when no switchPort is given.
                if ((switchPort != null) || candidate.portList.isEmpty()) {
                    int sw_port = (switchPort != null) ? (int)switchPort : 0;
                    ARPSuppressEntry entry;
                    entry = arp_suppress_list.get(ipv4addr, candidate.datapathID, sw_port);
                    // canSend limits repeat probes for the same address, switch and port to one
                    // per arp_sup_ms. A suppressed entry is not probed again.
                    if (entry.canSend(now, arp_sup_ms)) {
                        if (switchPort == null)
                            broadcast.add(candidate);
                        else
                            targeted.add(entry);
                    }
                    // The latest send is tracked even when this call sends nothing, so a probe
                    // from an earlier call still has its arp_time reply window waited out below.
                    long last_send = entry.getLastSend();
                    if (last_arp < last_send)
                        last_arp = last_send;
                } else {
                    int send_ok = 0;
                    switch_set.clear();
                    // The port list is walked under its own lock so that other threads holding
                    // that lock cannot change it during the walk.
                    synchronized (candidate.portList) {
                        for (SwitchPortInfo port_info: candidate.portList) {
                            int sw_port = port_info.port_number;
                            if (port_info.port_string != null)
                                continue;
                            if ((excludePort != null) && (excludePort == sw_port))
                                continue;
                            ARPSuppressEntry entry;
                            entry = arp_suppress_list.get(ipv4addr, candidate.datapathID, sw_port);
                            // Every eligible port goes into switch_set whether or not it has
                            // expired. send_ok counts only the expired ones. With send_ok of 3,
                            // one broadcast is queued instead of three targeted probes.
                            switch_set.add(entry);
                            if (entry.expired(now))
                                ++send_ok;
                        }
                    }
                    // Broadcast when at least two ports may be probed, otherwise target ports singly.
                    if (send_ok >= 2) {
                        broadcast.add(candidate);
                        // One broadcast covers every collected port, so all of their suppression
                        // timers are pushed forward together.
                        switch_set.setExpires(now, arp_sup_ms);
                    } else {
                        // addSendable moves the sendable entries into targeted and returns the
                        // latest send time among them.
                        long last_send = targeted.addSendable(switch_set, now, arp_sup_ms);
                        if (last_arp < last_send)
                            last_arp = last_send;
                    }
                }
            }
        }
        // When probing was requested but every probe is suppressed, nothing is sent. last_arp may
        // still be set, so the wait below can still happen.
        if ((arp_time > 0) && broadcast.isEmpty() && targeted.isEmpty())
            debug("queryHostInfo suppressed external probe for " + host.getHostAddress() + " arp_time=" + arp_time);
        else if (!ctl_sup) {
            // This error can only be reached when arp_time <= 0. With arp_time > 0 and an empty
            // path, the branch above is taken instead.
            if (from_list.isEmpty()) {
                error("No managed switches to query for host info for " + host.getHostAddress());
                return null;
            }
            byte[] arp_data;
            if ((arp_data = generateARPPacket(host.getAddress(), getActualARPSourceLinkAddr())) == null) {
                error("Unable to generate ARP packet for " + host.getHostAddress());
                return null;
            }
            for (SwitchInfo candidate: broadcast) {
                // The broadcast leaves no to_port and passes excludePort, so the packet is not
                // sent back out the excluded port.
                if (!sendPacketOut(candidate.datapathID, null, excludePort, arp_data))
                    warn("Failed to broadcast ARP to " + candidate + " for " + host.getHostAddress());
                else
                    last_arp = now;
            }
            for (ARPSuppressEntry entry: targeted) {
                if (!sendPacketOut(entry.sw_dpid, entry.sw_port, null, arp_data))
                    warn("Failed to send ARP for " + entry);
                else
                    last_arp = now;
            }
        } else {
            // The controller's GetIPAddrInfo extension does the probing. arp_time is passed in the
            // request, and the wait is bounded by the same expiration.
            GetHostInfoRequest tracker;
            tracker = new GetHostInfoRequest(host, switch_info);
            Long dpid = (switch_info != null) ? Long.valueOf(switch_info.datapathID) : null;
            NorthboundAPIPB.MessagePB.Builder request;
            request = ProtoUtil.GetCtlSuppGetIPAddrInfoRequest(ipv4addr, arp_time, dpid, switchPort, excludePort, tracker.req_id);
            send(request);
            tracker.waitForReply(expires);
            // A tracker that is still active after waitForReply got no reply before expires. That
            // is treated as failure, not as an empty result.
            if (tracker.isActive()) {
                warn("queryHostInfo: GetHostInfoRequest timed-out for " + host.getHostAddress());
                return null;
            }
            // The controller already applied arp_time, so the local sleep below is skipped.
            last_arp = 0;
        }
        // The sleep lasts until arp_time after the latest probe, capped at the overall expiration.
        // For example, last_arp=1000, arp_time=500 and expires=1300 sleeps until 1300.
        if ((last_arp > 0) && (arp_time > 0)) {
            long wait_until = last_arp + arp_time;
            if (wait_until > expires)
                wait_until = expires;
            IOThread.SleepUntil(wait_until);
        }
        return lookupHostInfo(host, switch_info, switchPort, excludePort, list);
    }

    /**
     * Add to the notify list for the specified host port change information.
     * 
     * @param entry
     * @param cb
     * @return true if cb was added.
     */
    public boolean registerForPortChangeNotify(HostInfo entry, SwitchPortChange cb) {
        return host_list.registerForPortChangeNotify(entry, cb);
    }

    /**
     * Remove from the notify list for the specified host port change information.
     * 
     * @param entry
     * @param cb
     * @return true if cb was removed.
     */
    public boolean unregisterForPortChangeNotify(HostInfo entry, SwitchPortChange cb) {
        return host_list.unregisterForPortChangeNotify(entry, cb);
    }

    /**
     * Get the cached information for the device switch/hw registration.<br>
     * 
     * @param switch_info
     * @param hw_addr
     * @return the cached information or null if no cached information is
     *         available.
     */
    public LinkLayerInfo findLinkInfo(SwitchInfo switch_info, long hw_addr) {
        return link_info_list.findEntry(switch_info, hw_addr);
    }

    /**
     * Get the cached information for the device switch/hw registration.<br>
     * 
     * @param switch_info
     * @param hw_addr
     * @return the cached information or null if no cached information is
     *         available.
     */
    public LinkLayerInfo findLinkInfo(SwitchInfo switch_info, LinkLayerAddress hw_addr) {
        return link_info_list.findEntry(switch_info, hw_addr);
    }

    /**
     * Register for switch port cache changes of the specified device
     * information.<br>
     * 
     * @param switch_info
     * @param hw_addr
     * @param cb
     * @return true indicates that a LinkLayerInfo notification object was found
     *         and that the caller notification object was added.
     */
    public boolean registerForPortChangeNotify(SwitchInfo switch_info, long hw_addr, SwitchPortChange cb) {
        boolean ret_val = false;
        MyLinkInfo entry;
        if ((entry = link_info_list.findEntry(switch_info, hw_addr)) != null)
            ret_val = entry.registerForPortChangeNotify(cb);
        return ret_val;
    }

    /**
     * Unregister for switch port cache changes of the specified device
     * information.<br>
     * 
     * @param switch_info
     * @param hw_addr
     * @param cb
     * @return true indicates that a LinkLayerInfo notification object was found
     *         and that the caller notification object was removed.
     */
    public boolean unregisterForPortChangeNotify(SwitchInfo switch_info, long hw_addr, SwitchPortChange cb) {
        boolean ret_val = false;
        MyLinkInfo entry;
        if ((entry = link_info_list.findEntry(switch_info, hw_addr)) != null)
            ret_val = entry.unregisterForPortChangeNotify(cb);
        return ret_val;
    }

    /**
     * Unregister for all notifications to the specified call-back.<br>
     * 
     * @param cb
     * @return true is cb was found in one or more lists.
     */
    public boolean unregisterAllForPortChangeNotify(SwitchPortChange cb) {
        // Both lists are always visited, with no short-circuit. A null entry asks the host list to
        // drop cb from every entry.
        boolean ret_val = host_list.unregisterForPortChangeNotify(null, cb);
        if (link_info_list.unregisterAll(cb))
            ret_val = true;
        return ret_val;
    }

    /**
     * Register for incoming message callbacks of the specified type, delivered
     * to the receive queue.
     * <p>
     * See also: <code>waitForReceiveMessageStreamMarker</code>.
     * 
     * @param select_type
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at adding the <code>select_type</code> to
     *         the set of choices.
     */
    public boolean addReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB select_type, long timeout) {
        return addReceiveMessageType(select_type, queue_received_cb, timeout);
    }

    /**
     * Register as a listener for messages of the specified
     * <code>select_type</code>. A call back occurs any time after
     * registration for messages of the specified type.
     * 
     * @param select_type
     * @param cb
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at adding the <code>select_type</code> to
     *         the set of choices.
     */
    public boolean addReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB select_type, ReceivedMessageCall cb,
            long timeout) {
        return sb_msg_calls.registerForNotify(select_type, cb, timeout);
    }

    /**
     * Unregister the receive queue from incoming message callbacks of the
     * specified type.
     * <p>
     * See also: <code>waitForReceiveMessageStreamMarker</code>.
     * 
     * @param deselect_type
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at removing the <code>deselect_type</code>.
     */
    public boolean removeReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB deselect_type, long timeout) {
        return removeReceiveMessageType(deselect_type, queue_received_cb, timeout);
    }

    /**
     * Remove as a listener for messages of the specified
     * <code>deselect_type</code>.
     * 
     * @param deselect_type
     * @param cb
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at removing the <code>deselect_type</code>.
     */
    public boolean removeReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB deselect_type, ReceivedMessageCall cb,
            long timeout) {
        return sb_msg_calls.unregisterForNotify(deselect_type, cb, timeout);
    }

    /**
     * Register the no-op callback for messages of the specified type.<br>
     * See {@link #addReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB, long)}
     */
    public boolean addNoOpReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB select_type, long timeout) {
        return addReceiveMessageType(select_type, no_op_received_cb, timeout);
    }

    /**
     * Remove the no-op callback for messages of the specified type.<br>
     * See {@link #removeReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB, long)}
     */
    public boolean removeNoOpReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB deselect_type, long timeout) {
        return removeReceiveMessageType(deselect_type, no_op_received_cb, timeout);
    }

    /**
     * Remove all the callbacks associated for messages matching the specified
     * type.
     * 
     * @param deselect_type
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at removing the callbacks.
     */
    public boolean removeAllReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB deselect_type, long timeout) {
        return sb_msg_calls.clearForNotify(deselect_type, timeout);
    }

    /**
     * Remove all the OFType callbacks.
     * 
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success in clearing.
     */
    public boolean removeAllReceiveMessageType(long timeout) {
        return sb_msg_calls.clearOFTypeSelects(timeout);
    }

    /**
     * Register for incoming message callbacks that match the filter, delivered
     * to the receive queue.
     * 
     * @param filter
     * @param timeout
     * @return the registered filter.
     */
    public NBMatchFilter addReceiveMessageFilter(NBMatchFilter filter, long timeout) {
        return addReceiveMessageFilter(filter, queue_received_cb, timeout);
    }

    /**
     * Register as a listener for messages of the specified <code>filter</code>.
     * A call back occurs any time after registration for matching messages.
     * 
     * @param filter
     * @param cb
     * @param timeout
     * @return the registered filter.
     */
    public NBMatchFilter addReceiveMessageFilter(NBMatchFilter filter, ReceivedMessageCall cb, long timeout) {
        return sb_msg_calls.registerForNotify(filter, cb, timeout);
    }

    /**
     * Unregister the receive queue from incoming message callbacks that match
     * the filter.
     * 
     * @param filter
     * @param timeout
     * @return true indicates success at removing the <code>filter</code>.
     */
    public boolean removeReceiveMessageFilter(NBMatchFilter filter, long timeout) {
        return removeReceiveMessageFilter(filter, queue_received_cb, timeout);
    }

    /**
     * Remove as a listener for messages of the specified filter
     * <code>filter</code>.
     * 
     * @param filter
     * @param cb
     * @param timeout
     * @return true indicates success at removing the <code>filter</code>.
     * @see #removeReceiveMessageFilter(NBMatchFilter, long)
     */
    public boolean removeReceiveMessageFilter(NBMatchFilter filter, ReceivedMessageCall cb, long timeout) {
        return sb_msg_calls.unregisterForNotify(filter, cb, timeout);
    }

    /**
     * Remove all callbacks for the specified NBMatchFilter.
     * 
     * @param filter
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success at removing the callbacks.
     */
    public boolean removeAllReceiveMessageFilter(NBMatchFilter filter, long timeout) {
        return sb_msg_calls.clearForNotify(filter, timeout);
    }

    /**
     * Remove all the NBMatchFilter callbacks.
     * 
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success in clearing.
     */
    public boolean removeAllReceiveMessageFilter(long timeout) {
        return sb_msg_calls.clearFilters(timeout);
    }

    /**
     * Unregister for all received message processing.
     * 
     * @param timeout
     *            the maximum overall time from registration to completion.
     * @return true indicates success in clearing.
     */
    public boolean removeAllReceiveMessageCalls(long timeout) {
        return sb_msg_calls.clear(timeout);
    }

    /**
     * Add a marker into the currently registered matching callbacks for the
     * specified type.
     * 
     * @param of_type
     * @return a ReceivedMessageEventMarker; or if options are incorrect then
     *         returns null.
     */
    public ReceivedMessageEventMarker markReceiveMessageStream(SBOFMessagesPB.OFMessagePB.OFTypePB of_type) {
        return sb_msg_calls.markerNotify(of_type);
    }

    /**
     * Mark the message stream for the specified type and wait, using the
     * default timeout, until the marker is cleared.
     * 
     * @param of_type
     *            the type to wait at.
     * @return true indicates that the marker was found and cleared.
     */
    public boolean waitForReceiveMessageStreamMarker(SBOFMessagesPB.OFMessagePB.OFTypePB of_type) {
        return waitForReceiveMessageStreamMarker(of_type, getDefaultTimeout());
    }

    /**
     * Mark the message stream for the specified type and wait until the
     * marker is cleared.
     * 
     * @param of_type
     *            the type to wait at.
     * @param timeout
     * @return true indicates that the marker was found and cleared.
     */
    public boolean waitForReceiveMessageStreamMarker(SBOFMessagesPB.OFMessagePB.OFTypePB of_type, long timeout) {
        boolean ret_val = false;
        ReceivedMessageEventMarker marker;
        // A null marker means the options were rejected. The result is false at once, with no
        // wait.
        if ((marker = markReceiveMessageStream(of_type)) != null)
            ret_val = marker.waitForMarkerCleared(timeout);
        return ret_val;
    }

    /**
     * Add a marker into the currently registered matching filters.
     * 
     * @param filter
     * @return a ReceivedMessageEventMarker; or if options are incorrect then
     *         returns null.
     */
    public ReceivedMessageEventMarker markReceiveMessageStream(NBMatchFilter filter) {
        return sb_msg_calls.markerNotify(filter);
    }

    /**
     * Mark the message stream for the specified filter and wait, using the
     * default timeout, until the marker is cleared.
     * 
     * @param filter
     *            the filter to wait at.
     * @return true indicates that the marker was found and cleared.
     */
    public boolean waitForReceiveMessageStreamMarker(NBMatchFilter filter) {
        return waitForReceiveMessageStreamMarker(filter, getDefaultTimeout());
    }

    /**
     * Mark the message stream for the specified filter and wait until the
     * marker is cleared.
     * 
     * @param filter
     *            the filter to wait at.
     * @param timeout
     * @return true indicates that the marker was found and cleared.
     */
    public boolean waitForReceiveMessageStreamMarker(NBMatchFilter filter, long timeout) {
        boolean ret_val = false;
        ReceivedMessageEventMarker marker;
        // A null marker means the options were rejected. The result is false at once, with no
        // wait.
        if ((marker = markReceiveMessageStream(filter)) != null)
            ret_val = marker.waitForMarkerCleared(timeout);
        return ret_val;
    }

    /**
     * Get the controller Priority Range.
     * 
     * @return A priority range or null if the priority range could not be
     *         acquired.
     */
    public PriorityRange getPriorityRange() {
        return getPriorityRange(getDefaultTimeout());
    }

    /**
     * Get the controller Priority Range.
     * 
     * @param timeout
     *            the maximum time for a request to the controller. A negative
     *            value returns only the cached range.
     * @return A priority range or null if the priority range could not be
     *         acquired.
     */
    public PriorityRange getPriorityRange(long timeout) {
        PriorityRange ret_val = null;
        // The cached range is read under controller_lock. It is only requested from the controller
        // when not yet cached and timeout >= 0, and a timeout of 0 still sends a request.
        synchronized (controller_lock) {
            ret_val = priority_range;
        }
        if ((ret_val == null) && (timeout >= 0))
            ret_val = sendPriorityRangeRequest(timeout);
        return ret_val;
    }

    /**
     * Get the next XID for the connection managing the passed switch_info.
     * 
     * @param switch_info
     * @param timeout
     * @return a next sequential XID, or 0 if none is available.
     */
    public int getNextXID(SwitchInfo switch_info, long timeout) {
        int ret_val = 0;
        // A null switch_info, or no cache entry for it, yields 0.
        if (switch_info != null) {
            XIDCacheEntry entry;
            if ((entry = xid_cache.getCacheEntry(switch_info)) != null)
                ret_val = entry.getNextXID(timeout);
        }
        return ret_val;
    }

    /**
     * Send a message to the configured controller.
     * 
     * @param message
     *            the message to send.
     * @return true iff the message was successfully queued to the send.
     *         <code>false</code> indicates a null message, no sendable
     *         connection or a failure to queue.
     */
    public boolean send(NorthboundAPIPB.MessagePB message) {
        if (message == null) {
            error("Attempt to send null message.");
            return false;
        }
        if (sendDisabled()) {
            error("Attempt to send message while disconnected or shutting down.");
            return false;
        }
        // true means the message was queued, not that it reached the controller.
        return queue_send.queue(message);
    }

    /**
     * Send a message to the configured controller.
     * 
     * @param message_builder
     *            the builder used to build the message to send.
     * @return true iff the message was successfully queued to the send.
     */
    public boolean send(NorthboundAPIPB.MessagePB.Builder message_builder) {
        boolean ret_val = false;
        if (message_builder != null) {
            try {
                NorthboundAPIPB.MessagePB message;
                // A protobuf build() throws when required fields are missing. The catch turns that
                // into a false return.
                if ((message = message_builder.build()) != null)
                    ret_val = send(message);
            } catch (Throwable t) {
                error("send failure: " + t, t);
            }
        }
        return ret_val;
    }

    /**
     * Broadcast an ARP for the target on the switches of the path of
     * switch_info.
     * 
     * @param switch_info
     * @param ipv4_target
     */
    public boolean sendARPPacketOut(SwitchInfo switch_info, InetAddress ipv4_target) {
        byte[] target_data = (ipv4_target != null) ? ipv4_target.getAddress() : null;
        // This overload uses the actual ARP source link address with the all-zero sender IPv4
        // address.
        return sendARPPacketOutBA(switch_info, target_data, getActualARPSourceLinkAddr(), AnyIPv4Address);
    }

    /**
     * Broadcast an ARP for the target on the switches of the path of
     * switch_info. A null eth_src uses the broadcast address and a null
     * ipv4_src uses the any IPv4 address.
     * 
     * @param switch_info
     * @param ipv4_target
     * @param eth_src
     * @param ipv4_src
     */
    public boolean sendARPPacketOut(SwitchInfo switch_info, InetAddress ipv4_target, LinkLayerAddress eth_src,
            InetAddress ipv4_src) {
        byte[] target_data = (ipv4_target != null) ? ipv4_target.getAddress() : null;
        // Null sources fall back to the broadcast link address and the all-zero IPv4 address.
        byte[] eth_src_data = (eth_src != null) ? eth_src.asBytes : EtherBroadcastAddress;
        byte[] ipv4_src_data = (ipv4_src != null) ? ipv4_src.getAddress() : AnyIPv4Address;
        return sendARPPacketOutBA(switch_info, target_data, eth_src_data, ipv4_src_data);
    }

    /**
     * Broadcast an ARP packet using the specified parameters.
     * 
     * @param switch_info
     * @param ipv4_target
     * @param eth_src
     * @param ipv4_src
     * @return true indicates at least one successful send of a broadcast ARP.
     */
    public boolean sendARPPacketOutBA(SwitchInfo switch_info, byte[] ipv4_target, byte[] eth_src, byte[] ipv4_src) {
        boolean ret_val = false;
        SwitchInfoList dest_list = getPathIDs(switch_info);
        byte[] arp_data = generateARPPacket(ipv4_target, null, eth_src, ipv4_src);
        // A null packet or path list returns false with nothing sent.
        if ((arp_data != null) && (dest_list != null)) {
            for (SwitchInfo dest : dest_list) {
                // One successful queue is enough for true. Failures are logged and the loop goes
                // on to the remaining switches.
                if (sendPacketOut(dest.datapathID, null, null, arp_data))
                    ret_val = true;
                else
                    warn("Failed to broadcast ARP to " + dest + " for 0x" + Utilities.ToString(ipv4_target, ""));
            }
        }
        return ret_val;
    }

    /**
     * Generate and send a packet out command. At most one of to_port and
     * ex_port may be set.
     * 
     * @param dpid
     * @param to_port
     * @param ex_port
     * @param packet_data
     * @return true indicates that the packet was queued for sending.
     */
    public boolean sendPacketOut(long dpid, Integer to_port, Integer ex_port, byte[] packet_data) {
        boolean ret_val = false;
        // A packet with both to_port and ex_port set is refused. Null packet data is also refused,
        // and both cases return false.
        if ((packet_data != null) && ((to_port == null) || (ex_port == null))) {
            NorthboundAPIPB.MessagePB.Builder message;
            message = ProtoUtil.GetOFPacketSend(dpid, to_port, ex_port, packet_data);
            ret_val = send(message);
        }
        return ret_val;
    }

    /**
     * Synchronous call wrapper for
     * {@link #sendSynchMessagesRequest(SwitchInfo, long)}.
     * 
     * @param switch_info
     * @return true indicates success in sending and waiting for the request
     *         reply.
     */
    public boolean sendSynchMessagesAndWait(SwitchInfo switch_info) {
        return sendSynchMessagesAndWait(switch_info, getDefaultTimeout());
    }

    /**
     * Synchronous call wrapper for
     * {@link #sendSynchMessagesRequest(SwitchInfo, long)}.
     * 
     * @param switch_info
     * @param timeout
     * @return true indicates success in sending and waiting for the request
     *         reply.
     */
    public boolean sendSynchMessagesAndWait(SwitchInfo switch_info, long timeout) {
        boolean ret_val = false;
        // One expiration bounds both getting a request tracker and waiting for its reply.
        long expires = IOThread.ExpirationTime(timeout);
        RequestTracker tracker;
        if ((tracker = sendSynchMessagesRequest(switch_info, expires)) != null)
            ret_val = (tracker.waitForReply(expires) != null);
        return ret_val;
    }

    /**
     * Send a request for synchronization between the controller and the
     * specified switch.
     * 
     * @param switch_info
     * @param timeout
     * @return a RequestTracker that uniquely identifies this request, or null
     *         indicating failure to send the request.
     */
    public RequestTracker sendSynchMessagesRequest(SwitchInfo switch_info, long timeout) {
        RequestTracker ret_val = null;
        // A null switch_info or an unsupported SynchMessages service returns null without touching
        // ctl_requests.
        if ((switch_info != null) && supportedCtlService("SynchMessages")) {
            RequestTracker tracker;
            if ((tracker = ctl_requests.waitForNewSynchMessagesRequest(timeout)) != null) {
                try {
                    NorthboundAPIPB.MessagePB.Builder message;
                    message = ProtoUtil.GetSynchMessagesRequest(switch_info.datapathID, tracker.req_id);
                    if (send(message))
                        ret_val = tracker;
                } catch (Throwable t) {
                    error("sendSynchMessagesRequest failed: " + t, t);
                }
            }
            // The pending request is cleared on every failure path: no tracker, a failed send, or
            // a thrown error.
            if (ret_val == null)
                ctl_requests.clearSynchMessagesRequest();
        }
        return ret_val;
    }

    /**
     * Send a message permission request for the specified OFTypePBs.
     * 
     * @param proto_set
     * @return a RequestTracker that uniquely identifies this request, or null
     *         indicating failure to send the request.
     */
    public RequestTracker sendQueryPermission(EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> proto_set) {
        return sendQueryPermission(proto_set, getDefaultTimeout());
    }

    /**
     * Send a message permission request for the specified OFTypePBs.
     * 
     * @param proto_set
     * @param timeout
     * @return a RequestTracker that uniquely identifies this request, or null
     *         indicating failure to send the request.
     */
    public RequestTracker sendQueryPermission(EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> proto_set, long timeout) {
        RequestTracker ret_val = null;
        // A null or empty set, or an unsupported QueryPermission service, returns null without
        // touching ctl_requests.
        if ((proto_set != null) && !proto_set.isEmpty() && supportedCtlService("QueryPermission")) {
            RequestTracker tracker;
            if ((tracker = ctl_requests.waitForNewQueryPermissionRequest(timeout)) != null) {
                try {
                    NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetQueryPermissionRequest(proto_set,
                            tracker.req_id);
                    if (send(message))
                        ret_val = tracker;
                } catch (Throwable t) {
                    error("sendQueryPermission failed: " + t, t);
                }
            }
            // The pending request is cleared on every failure path: no tracker, a failed send, or
            // a thrown error.
            if (ret_val == null)
                ctl_requests.clearQueryPermissionRequest();
        }
        return ret_val;
    }

    /**
     * Query the controller for permitted messages.
     * 
     * @param proto_set
     * @return the permitted set, or null on failure.
     */
    public EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> queryPermission(
            EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> proto_set) {
        return queryPermission(proto_set, getDefaultTimeout());
    }

    /**
     * Query the controller for permitted messages.
     * 
     * @param proto_set
     * @param timeout
     * @return the permitted set, or null on failure.
     */
    public EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> queryPermission(
            EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> proto_set, long timeout) {
        EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> ret_val = null;
        EnumSet<SBOFMessagesPB.OFMessagePB.OFTypePB> ret_set = EnumSet.noneOf(SBOFMessagesPB.OFMessagePB.OFTypePB.class);
        // One expiration bounds both sending the request and waiting for the reply.
        long expires = IOThread.ExpirationTime(timeout);
        RequestTracker tracker;
        if ((tracker = sendQueryPermission(proto_set, expires)) != null) {
            NorthboundAPIPB.MessagePB reply = tracker.waitForReply(expires);
            // ret_set is filled by the reply parser. It is returned only when parsing reports
            // success, otherwise null is returned.
            if (ProtoUtil.GetQueryPermissionReply(reply, ret_set))
                ret_val = ret_set;
        }
        return ret_val;
    }

}
