package OpenFlow.NBAPI;
import java.net.InetAddress;
import java.util.List;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

public class ControllerContext implements NBAPICommonConstants {

    public static final NBMatchFilter NBFilterNoMatch = NBMatchFilterSpec.GetNoMatchPktIn();

    // Interface used for authenticating the controller connection.
    public static interface Authentication {
        public boolean authenReply(
                NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB ack_message,
                NorthboundAPIPB.MessagePB.Builder message,
                ControllerContext conn);
        public void resetAuthenData(ControllerContext conn);
    }

    // Handler for the results of internal controller extensions.
    public static interface InternalExtension {
        public void receivedMessage(
                NBInternalPB.ExtensionMessagePB ext_msg,
                NorthboundAPIPB.MessagePB full_msg,
                ControllerContext conn);

        // Connect status events received.
        public void connectionEvent(
                boolean to_connect,
                boolean conn_error,
                ControllerContext conn);
    }

    //***** DATA TYPES

    public static enum ConnectState { Disconnected, Connecting, Authenticating, Initializing, Connected, Closing };

    //***** LOCAL

    // How to handle Received messages.
    protected final NoOpRcvdMsg no_op_received_cb = new NoOpRcvdMsg();

    // How to handle Controller MAC to IPv4 translations for ARP.
    protected LinkLayerAddress arp_source_mac = null;
    protected final ARPSuppressList arp_suppress_list = new ARPSuppressList();
    /**
     * 5000 ms is 5 seconds.
     */
    protected int arp_suppress_time = 5000;

    protected final AuthenticationMap authen_map = new AuthenticationMap();

    // Current connection state to the controller.
    protected ConnectState connection_state = ConnectState.Disconnected;
    protected final Object controller_lock = new ControllerConnectionLock();

    protected final DroppedMsgSummary drop_summary = new DroppedMsgSummary();

    protected ExtensionMap extension_map = new ExtensionMap();

    protected final ExtFuncNameListMap extension_functions = new ExtFuncNameListMap();

    // Copy of known hosts (MACs and IPs) from the switches.
    protected final MyHostInfoList host_list = new MyHostInfoList();
    /**
     * 1200000 ms is 20 minutes.
     */
    protected long host_entry_ttl = 1200000L;
    protected boolean host_learn_from_pktin = false;

    // Local parameters.
    protected final Object parameter_lock = new ControllerParameterLock();
    protected boolean ping_reply_on = true;
    protected boolean no_match_pktin = false;

    // Current use priority for controller connection.
    protected PriorityRange priority_range = null;

    // Server queue policy.
    protected final CCQueuePolicy queue_policy = new CCQueuePolicy();

    protected boolean queue_receive_enable = true;

    // Queue for outgoing messages.
    protected final MessageQueue queue_send = new MessageQueue();

    // Thread to receive messages received from the server.
    protected ReaderThread reader = null;

    // Copy of known switches from the switches.
    protected final SwitchInfoList switch_list = new MySwitchInfoList();

    protected RequestTracker switch_requestID = null;
    protected ProtoUtil.SwitchStatusSelect switch_select = ProtoUtil.SwitchStatusSelect.PortChanged;
    protected long switch_select_timeout = 0L;

    // Summary message after connection.
    protected NBInternalPB.WelcomeMessagePB welcome = null;

    // Cache of XID received.
    protected final XIDCacheMap xid_cache = new XIDCacheMap();
    protected int xid_get_count = 32;
    /**
     * 3600000 ms is one hour.
     */
    protected long xid_get_stale = 3600000L;

    //******************************************************
    // INTERNAL PARAMETERS
    //******************************************************

    // Enable handling the sending of echo replies in response to
    // received echo requests.
    //
    // DEFAULT: enabled
    //
    public void setPingReplyOn(boolean new_value) {
        synchronized(parameter_lock) {
            ping_reply_on = new_value;
        }
    }

    // Control whether the addresses of hosts are learned
    // from received packets.
    //
    // DEFAULT: disabled
    //
    public boolean getHostLearnFromPktIn() {
        boolean old_value;
        synchronized(parameter_lock) {
            old_value = host_learn_from_pktin;
        }
        return old_value;
    }

    public void setHostLearnFromPktIn(boolean new_value) {
        synchronized(parameter_lock) {
            host_learn_from_pktin = new_value;
        }
    }

    // Request that no match pktins be sent.
    //
    // DEFAULT: disabled
    //
    public boolean getNoMatchPktIn() {
        boolean old_value;
        synchronized(parameter_lock) {
            old_value = no_match_pktin;
        }
        return old_value;
    }

    public void setNoMatchPktIn(boolean new_value) {
        boolean to_remove = false;
        boolean to_add = false;
        synchronized (parameter_lock) {
            // The flag changes only on a real transition, so repeated calls with the same value
            // never add or remove the filter twice.
            if (no_match_pktin != new_value) {
                if (new_value)
                    to_add = true;
                else
                    to_remove = true;
                no_match_pktin = new_value;
            }
        }
        // Filter changes run after parameter_lock is released, so the possibly slow filter request
        // does not block other parameter readers.
        if (to_add) {
            addReceiveMessageFilter(NBFilterNoMatch, no_op_received_cb, this.getDefaultTimeout());
        } else if (to_remove) {
            removeReceiveMessageFilter(NBFilterNoMatch, no_op_received_cb, this.getDefaultTimeout());
        }
    }

    // Enable received messages to be put on the receive queue.
    //
    // DEFAULT: enabled
    //
    public boolean getQueueReceiveEnable() {
        boolean old_value;
        synchronized(parameter_lock) {
            old_value = queue_receive_enable;
        }
        return old_value;
    }

    public void setQueueReceiveEnable(boolean new_value) {
        synchronized(parameter_lock) {
            queue_receive_enable = new_value;
        }
    }

    // Remove dynamic host entries that do not get refreshed
    // after this number of milliseconds.
    // (negative values are stored as 0)
    // 20min default
    public long getHostEntryTTL() {
        long old_value;
        synchronized(parameter_lock) {
            old_value = host_entry_ttl;
        }
        return old_value;
    }

    public void setHostEntryTTL(long new_value) {
        synchronized (parameter_lock) {
            // Negative TTLs are stored as 0. For example, -5 becomes 0.
            host_entry_ttl = new_value > 0L ? new_value : 0L;
        }
    }

    public long getHostEntryExpires() {
        return IOThread.ExpirationTime(getHostEntryTTL());
    }

    public long getHostEntryExpires(long now) {
        return IOThread.ExpirationTime(getHostEntryTTL(), now);
    }

    public NBServerQueuePolicy getServerQueuePolicy() {
        return queue_policy;
    }

    //******************************************************
    // AUTHENTICATION
    //******************************************************

    // Get authenticator handler.
    public Authentication getAuthenticationHandler(String authenType) {
        return authen_map.get(authenType);
    }

    // Add/replace authenticator handler (null handler removes it).
    public void setAuthenticationHandler(String authenType, Authentication handler) {
        // A null type is ignored, so no entry is ever stored under a null key.
        if (authenType != null) {
            if (handler == null) {
                authen_map.remove(authenType);
            } else {
                authen_map.put(authenType, handler);
            }
        }
    }

    //******************************************************
    // CONTROLLER EXTENSIONS
    //******************************************************

    public boolean registerExtension(String name, InternalExtension extension) {
        boolean ret_val = false;
        // The name is passed through NullTrim, and a null result is rejected. A later registration
        // under the same ID replaces the earlier one.
        String extensionID = Utilities.NullTrim(name);
        if (extensionID != null && extension != null) {
            extension_map.put(extensionID, extension);
            ret_val = true;
        }
        return ret_val;
    }

    // Remove current handler
    // (returns null if not found)
    public InternalExtension unregisterExtension(String name) {
        InternalExtension ret_val = null;

        String extensionID = Utilities.NullTrim(name);
        if (extensionID != null) {
            // Returns null when the name trims to null or no handler is registered under it.
            ret_val = extension_map.remove(extensionID);
        }
        return ret_val;
    }

    //******************************************************
    // MAC ADDRESS MAP TO IP ADDRESS
    //******************************************************

    // Time to suppress repeated ARP requests.
    // DEFAULT: 5sec
    public int getARPSupressTime() {
        int old_value;
        synchronized(parameter_lock) {
            old_value = arp_suppress_time;
        }
        return old_value;
    }

    public void setARPSupressTime(int value) {
        synchronized(parameter_lock) {
            // Zero or negative values fall back to the 5000 ms default rather than turning
            // suppression off.
            arp_suppress_time = value > 0 ? value : 5000;
        }
    }

    // MAC address to use as the source MAC
    // for IP-to-MAC requests.  Will be null if one
    // has not been set.
    public LinkLayerAddress getARPSourceLinkAddr() {
        LinkLayerAddress old_value;
        synchronized(parameter_lock) {
            old_value = arp_source_mac;
        }
        return old_value;
    }

    /**
     * Returns null when no source MAC has been set.
     */
    public Long getARPSourceLinkAddrAsLong() {
        Long ret_val = null;
        LinkLayerAddress mac = getARPSourceLinkAddr();
        if (mac != null) {
            ret_val = mac.asLong;
        }
        return ret_val;
    }

    public byte[] getARPSourceLinkAddrAsBytes() {
        byte[] ret_val = null;
        LinkLayerAddress mac = getARPSourceLinkAddr();
        if (mac != null) {
            ret_val = mac.asBytes;
        }
        return ret_val;
    }

    public void setARPSourceLinkAddr(Long value) {
        // A null value clears the source MAC.
        LinkLayerAddress mac = (value != null) ? new LinkLayerAddress(value.longValue()) : null;
        synchronized (parameter_lock) {
            arp_source_mac = mac;
        }
    }

    public void setARPSourceLinkAddr(LinkLayerAddress value) {
        synchronized (parameter_lock) {
            arp_source_mac = value;
        }
    }

    //******************************************************
    // XID CACHE
    //******************************************************

    // How many XID get messages to track explicitly.
    public int getXIDListCount() {
        int old_value;
        // XID parameters are guarded by the xid_cache monitor, not parameter_lock.
        synchronized(xid_cache) {
            old_value = xid_get_count;
        }
        return old_value;
    }

    public void setXIDListCount(int value) {
        synchronized(xid_cache) {
            // Zero or negative counts fall back to the default of 32.
            xid_get_count = value > 0 ? value : 32;
        }
    }

    // How long to track XID get messages.
    public long getXIDListStale() {
        long old_value;
        synchronized(xid_cache) {
            old_value = xid_get_stale;
        }
        return old_value;
    }

    public void setXIDListStale(long value) {
        synchronized(xid_cache) {
            // Zero is kept, but a negative value falls back to 3600000 ms (one hour).
            xid_get_stale = value >= 0L ? value : 3600000L;
        }
    }

    //******************************************************
    // CONNECTION STATE
    //******************************************************

    public boolean isDisconnected() {
        synchronized(controller_lock) {
            return connection_state == ConnectState.Disconnected;
        }
    }

    // If another connection can be made (disconnected)
    // or already made (closing).
    public boolean noPendingConnection() {
        synchronized(controller_lock) {
            // Closing counts as no pending connection, so callers may begin a new connect while
            // teardown finishes.
            return connection_state == ConnectState.Disconnected || connection_state == ConnectState.Closing;
        }
    }

    // True if neither "connected" nor "initializing".
    public boolean sendDisabled() {
        synchronized(controller_lock) {
            // This is the exact inverse of sendEnabled. Sending is allowed during Initializing as
            // well as Connected.
            return connection_state != ConnectState.Connected && connection_state != ConnectState.Initializing;
        }
    }

    // True if "connected" or "initializing".
    public boolean sendEnabled() {
        synchronized(controller_lock) {
            return connection_state == ConnectState.Connected || connection_state == ConnectState.Initializing;
        }
    }

    public boolean isConnected() {
        synchronized(controller_lock) {
            return connection_state == ConnectState.Connected;
        }
    }

    public ConnectState getConnectState() {
        synchronized(controller_lock) {
            return connection_state;
        }
    }

    public boolean connect() {
        IOThread to_start = null;
        synchronized(controller_lock) {
            // Only a Disconnected context can start a connection. In any other state this returns
            // false and no reader thread is created.
            if (connection_state == ConnectState.Disconnected) {
                connection_state = ConnectState.Connecting;
                priority_range = null;
                reader = new ReaderThread();
                to_start = reader;
                drop_summary.reset();
                // Send queue and drop summary are reset under the lock before the new reader
                // starts, so no message from an earlier session is sent on the new one.
                queue_send.clear();
                controller_lock.notifyAll();
            }
        }
        // The thread start, cache clear and state callback run outside controller_lock.
        if (to_start != null) {
            xid_cache.clear();
            to_start.start();
            connectStateChanged(ConnectState.Connecting, ConnectState.Disconnected);
        }
        return to_start != null;
    }

    public boolean connect(long timeout) {
        boolean ret_val = connect();
        if (ret_val) {
            ret_val = waitForConnect(timeout);
        }
        return ret_val;
    }

    public boolean waitForConnect(long timeout) {
        ConnectState cstate = waitForStableState(timeout);
        return cstate == ConnectState.Connected;
    }

    // Returns null if no stable state was reached before expiration.
    public ConnectState waitForStableState(long timeout) {
        // Loops until the state is Connected or Disconnected. A true return from ObjectWait ends
        // the wait and leaves null.
        long expires = IOThread.ExpirationTime(timeout);
        ConnectState ret_val = null;
        synchronized(controller_lock) {
            while (true) {
                if (connection_state == ConnectState.Connected || connection_state == ConnectState.Disconnected) {
                    ret_val = connection_state;
                    break;
                }
                if (IOThread.ObjectWait(controller_lock, expires)) {
                    break;
                }
            }
        }
        return ret_val;
    }

    public void close() {
        close(this.getDefaultTimeout());
    }

    public void close(int how_long) {
        boolean do_bye = true;
        boolean do_term = true;
        ConnectState old_state = null;
        synchronized(controller_lock) {
            // Fallthrough is deliberate. Disconnected sends no goodbye and does not terminate.
            // Closing terminates without a goodbye. Connecting moves to Closing but sends no
            // goodbye. The other three states send a goodbye and terminate.
            switch (connection_state) {
                case Disconnected:
                    do_term = false;
                case Closing:
                    do_bye = false;
                    break;
                case Connecting:
                    do_bye = false;
                case Authenticating:
                case Initializing:
                case Connected:
                    old_state = connection_state;
                    // Switching to Closing before anything is sent makes noPendingConnection true
                    // and ends the wait loops. notifyAll wakes any waitForStableState callers.
                    connection_state = ConnectState.Closing;
                    controller_lock.notifyAll();
                    break;
                default:
            }
        }
        if (old_state != null) {
            // The callback runs outside controller_lock, so a handler that reads the connection
            // state cannot deadlock here.
            connectStateChanged(ConnectState.Closing, old_state);
        }
        // The goodbye is queued first, so waitForEmpty gives it up to how_long to drain before
        // terminate runs.
        if (do_term) {
            if (do_bye) {
                NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetGoodbyeMessageBuilder();
                queue_send.queue(message.build());
            }
            queue_send.waitForEmpty(how_long);
            arp_suppress_list.clear();
            terminate();
        }
    }

    public void terminate() {
        terminationCheck(null, true);
    }

    //******************************************************
    // WELCOME
    //******************************************************

    public NBInternalPB.WelcomeMessagePB getWelcome() {
        NBInternalPB.WelcomeMessagePB ret_val = null;
        synchronized(controller_lock) {
            ret_val = welcome;
        }
        return ret_val;
    }

    public boolean supportedCtlService(String name) {
        boolean ret_val = false;
        String service_name = Utilities.NullTrim(name);
        if (service_name != null) {
            List<String> supported_list = getCtlCapabilitiesList();
            if (supported_list != null) {
                ret_val = supported_list.contains(service_name);
            }
        }
        return ret_val;
    }

    public boolean supportedCtlExtension(String name) {
        String extension_name = Utilities.NullTrim(name);
        boolean ret_val = false;
        if (extension_name != null) {
            List<String> supported_list = getControllerExtensionList();
            if (supported_list != null) {
                ret_val = supported_list.contains(extension_name);
            }
        }
        return ret_val;
    }

    public List<String> getControllerExtensionList() {
        List<String> ret_val = null;
        // Returns null until a welcome message has been received.
        NBInternalPB.WelcomeMessagePB current = getWelcome();
        if (current != null) {
            ret_val = current.getControllerExtensionIDsList();
        }
        return ret_val;
    }

    public boolean supportedCtlSuppExtFunction(String func_name) {
        // This checks functions of the extension registered under the name "ControllerSupport".
        return supportedCtlExtensionFunction("ControllerSupport", func_name);
    }

    public boolean supportedCtlExtensionFunction(String ext_name, String func_name_in) {
        boolean ret_val = false;
        String func_name = Utilities.NullTrim(func_name_in);
        if (func_name != null) {
            List<String> fname_list = supportedCtlExtensionFunctions(ext_name);
            if (fname_list != null) {
                ret_val = fname_list.contains(func_name);
            }
        }
        return ret_val;
    }

    public List<String> supportedCtlExtensionFunctions(String name) {
        String extension_name = Utilities.NullTrim(name);
        List<String> ret_val = null;
        // Returns null for a name that trims to null or has no function list.
        if (extension_name != null) {
            ret_val = extension_functions.get(extension_name);
        }
        return ret_val;
    }

    public boolean supportedInternalExtension(String name) {
        boolean ret_val = false;
        String extensionID = Utilities.NullTrim(name);
        if (extensionID != null) {
            List<String> supported_list = getInternalExtensionList();
            if (supported_list != null) {
                ret_val = supported_list.contains(extensionID);
            }
        }
        return ret_val;
    }

    //******************************************************
    // SWITCH LIST
    //******************************************************

    // Switch add/remove.
    public SwitchInfo addPathID(long datapathID) {
        return switch_list.addPathID(datapathID);
    }

    public SwitchInfo addPathID(long datapathID, boolean locked) {
        return switch_list.addPathID(datapathID, locked);
    }

    public SwitchInfo delPathID(long datapathID) {
        return switch_list.delPathID(datapathID);
    }

    // Find a switch by datapath ID.
    public SwitchInfo findPathID(long datapathID) {
        return switch_list.findPathID(datapathID);
    }

    public SwitchInfoList getPathIDs() {
        // Returns a copy, so callers may iterate it without holding switch_list.
        return switch_list.dup();
    }

    public SwitchInfoList getPathIDs(boolean skip_ignored) {
        return switch_list.dup(skip_ignored);
    }

    public SwitchInfoList getPathIDs(SwitchInfo entry) {
        SwitchInfoList ret_val = new SwitchInfoList();
        // A given entry yields a one-element list. A null entry copies the shared switch list
        // instead.
        if (entry != null) {
            ret_val.add(entry);
        } else {
            switch_list.copyTo(ret_val, true);
        }
        return ret_val;
    }

    // Clear the switch entries that are not locked.
    public void clearPathIDs() {
        switch_list.clearUnlocked();
    }

    public boolean waitForSwitches(long timeout) {
        if (switch_list.isEmpty()) {
            long expires = IOThread.ExpirationTime(timeout);
            // Waits only while a switch status selection is active and a connection is still
            // pending or up. Otherwise it returns at once.
            while (isSwitchStatusSelected() && !noPendingConnection()) {
                // The size check catches a switch added between wakeups without a matching notify.
                if (IOThread.ObjectWait(switch_list, expires) || switch_list.size() > 0) {
                    break;
                }
            }
        }
        if (switch_list.size() > 0) {
            return true;
        }
        return false;
    }

    public ProtoUtil.SwitchStatusSelect getSwitchStatusSelect() {
        // switch_select and its timeout are guarded by the switch_list monitor, the same object
        // waitForSwitches waits on.
        synchronized (switch_list) {
            return switch_select;
        }
    }

    public boolean isSwitchStatusSelected() {
        synchronized (switch_list) {
            return switch_select != ProtoUtil.SwitchStatusSelect.None;
        }
    }

    public long getSwitchStatusSelectTimeout() {
        synchronized (switch_list) {
            return switch_select_timeout;
        }
    }

    public boolean setSwitchStatusSelect(ProtoUtil.SwitchStatusSelect selection, long timeout) {
        boolean ret_val = false;
        // While sending is disabled and no switch request is outstanding, the selection is only
        // stored locally. Otherwise it is sent as a request.
        boolean do_request = sendEnabled();
        if (selection == null) {
            // A null selection means None, which turns off isSwitchStatusSelected.
            selection = ProtoUtil.SwitchStatusSelect.None;
        }
        if (!do_request) {
            synchronized (switch_list) {
                if (switch_requestID != null) {
                    do_request = true;
                } else {
                    switch_select = selection;
                    switch_select_timeout = timeout;
                    ret_val = true;
                }
            }
        }
        if (do_request) {
            ret_val = requestSwitchStatus(selection, timeout, false);
        }
        return ret_val;
    }

    //******************************************************
    // HOST INFO LIST
    //******************************************************

    public HostInfoList getHostCacheCopy() {
        return host_list.dup();
    }

    // Return a list of host information of an IP address.
    public HostInfoList lookupHostInfo(InetAddress host, HostInfoList list) {
        return lookupHostInfo(host, null, null, null, list);
    }

    public HostInfoList lookupHostInfo(InetAddress host) {
        return lookupHostInfo(host, null, null, null, null);
    }

    public HostInfoList lookupHostInfo(InetAddress host, SwitchInfo switch_info) {
        return lookupHostInfo(host, switch_info, null, null, null);
    }

    public HostInfoList lookupHostInfo(InetAddress host, SwitchInfo switch_info, Integer switchPort, Integer excludePort, HostInfoList list) {
        // The trailing 0L is passed as the time argument of getHostInfo.
        HostInfoList ret_val = host_list.getHostInfo(host, switch_info, switchPort, excludePort, list, 0L);
        return ret_val;
    }

    public HostInfoList lookupHostInfo(LinkLayerAddress link_addr, SwitchInfo switch_info) {
        return lookupHostInfo(link_addr, switch_info, null, 0L);
    }

    // Return a list of host info for a MAC.
    public HostInfoList lookupHostInfo(LinkLayerAddress link_addr, SwitchInfo switch_info, HostInfoList list, long now) {
        HostInfoList ret_val = host_list.getHostInfo(link_addr, switch_info, list, now);
        return ret_val;
    }

    public HostInfoList queryHostInfo(InetAddress host) {
        // The query overloads default to 500 for arp_time and use the default timeout.
        return queryHostInfo(host, null, null, null, 500, this.getDefaultTimeout(), null);
    }

    public HostInfoList queryHostInfo(InetAddress host, SwitchInfo switch_info) {
        return queryHostInfo(host, switch_info, null, null, 500, this.getDefaultTimeout(), null);
    }

    public HostInfoList queryHostInfo(InetAddress host, int arp_time) {
        return queryHostInfo(host, null, null, null, arp_time, this.getDefaultTimeout(), null);
    }

}
