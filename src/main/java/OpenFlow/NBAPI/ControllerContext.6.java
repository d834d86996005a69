package OpenFlow.NBAPI;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

// Controller connection state, connection termination, request tracking, ARP packet
// generation, learning from incoming packet-in events and typed dictionary lookups.
public class ControllerContext implements NBAPICommonConstants
{
    // Constants

    public static final int SwitchPortMax =
        SBOFMessagesPB.OFPortPB.OFPP_MAX.getNumber();

    // Fields

    protected final ARPSuppressList arp_suppress_list = new
        ARPSuppressList();

    protected ConnectState connection_state = ConnectState.Disconnected;
    protected Socket controller_connection;
    protected final ExtRequestList controller_ext_list = new ExtRequestList();
    protected final Object controller_lock = new ControllerConnectionLock();

    protected final CtlSvcRequestMap ctl_requests = new CtlSvcRequestMap();
    protected ExtensionMap extension_map = new ExtensionMap();
    protected final MyHostInfoList host_list = new MyHostInfoList();

    protected final LinkInfoList link_info_list = new LinkInfoList();

    protected final PingList ping_list = new PingList();

    protected final MessageQueue queue_send = new MessageQueue();

    protected ReaderThread reader = null;
    protected NBInternalPB.WelcomeMessagePB welcome = null;
    protected WriterThread writer = null;



    // Nested Classes

    public static enum ConnectState
    {
        Disconnected,
        Connecting,
        Authenticating,
        Initializing,
        Connected,
        Closing
    }

    protected static class KillList extends Vector<IOThread>
    {
        // Constants

        private static final long serialVersionUID = 1196906380587734996L;

        // Methods

        // Terminates every listed thread before emptying the list.
        public synchronized void clear()
        {
            for (IOThread must_die : this) must_die.terminate();

            super.clear();
        }
    }

    public class RequestTracker extends MessageTracker
    {
        /**
         * Fixed at construction from nextRequestID; response_check matches replies against this id
         * only.
         */
        public final int req_id;
        protected boolean remove_me;

        public RequestTracker()
        {
            super();

            req_id = nextRequestID();
            remove_me = false;
        }

        public boolean removeWhenMatched()
        {
            return true;
        }

        public synchronized boolean removeMe()
        {
            return remove_me;
        }

        public synchronized void setRemoveMe()
        {
            remove_me = true;
        }

        protected boolean response_clear(int response_id)
        {
            // Matches by id like response_check, but triggers with a null message.
            return response_check(response_id, null);
        }

        protected boolean response_check(int response_id, NorthboundAPIPB.MessagePB message)
        {
            boolean ret_val = (req_id == response_id);

            if (ret_val) response_trigger(message);

            return ret_val;
        }

        protected String toStringParams()
        {
            return new StringBuilder(String.valueOf(super.toStringParams())).append(",req_id=").append(req_id)
                .toString();
        }
    }

    // Fields

    static final byte[] EtherUnbroadcastAddress = new byte[] {(byte) 0xfe,
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    static final byte[] EtherBroadcastAddress = new byte[] {(byte) 0xff,
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    static final byte[] EtherZeroAddress = new byte[6];
    static final byte[] AnyIPv4Address = new byte[4];

    static final byte[] BroadcastARPVLANTag;

    static final byte[] BroadcastARPBody;

    /**
     * The 32 bytes are the fixed fields around the body: destination MAC 6 + source MAC 6 + sender
     * MAC 6 + sender IPv4 4 + target MAC 6 + target IPv4 4.
     */
    public final int BaseARPLength = 32 + BroadcastARPBody.length;

    // Methods

    // Tears down the controller connection when forced or when one of its I/O threads has finished.
    protected void terminationCheck(IOThread done_thread, boolean force_termination)
    {
        KillList kill_list = new KillList();
        Socket term = null;
        boolean term_notify = false;
        ConnectState old_state = null;

        synchronized (controller_lock)
        {
            // A reset happens when forced, or when the finished thread is still the current reader
            // or writer. Once a reset has nulled them, a late report from an old thread matches
            // neither and changes nothing.
            boolean do_reset = force_termination
                || ((done_thread != null) && ((reader == done_thread) || (writer == done_thread)));

            if (do_reset)
            {
                term = controller_connection;
                // Per-connection lists are cleared below only when a welcome message was held. A
                // connection torn down before its welcome skips that cleanup.
                term_notify = (welcome != null);

                if (connection_state != ConnectState.Disconnected)
                {
                    old_state = connection_state;
                    // Waiters on controller_lock are woken only when the state actually leaves a
                    // non-Disconnected value, so they can see the change to Disconnected.
                    controller_lock.notifyAll();
                }

                if (reader != null) kill_list.add(reader);

                if (writer != null) kill_list.add(writer);

                // All connection fields are reset together under controller_lock, so no other
                // holder of the lock sees a half-reset connection.
                connection_state = ConnectState.Disconnected;
                controller_connection = null;
                reader = null;
                welcome = null;
                writer = null;
            }
        }

        // Threads are terminated and the socket closed after the lock is released, so no blocking
        // call is made while holding controller_lock.
        kill_list.clear();

        if (term != null)
        {
            try
            {
                // Any failure on close is ignored, because the connection is already marked
                // Disconnected.
                term.close();
            }
            catch (Throwable e)
            {
            }
        }

        if (term_notify)
        {
            // The pending switch request tracker is triggered with a null message, so whatever
            // waits on it is released without a reply.
            RequestTracker tracker = getSwitchRequestTracker(true);

            if (tracker != null) tracker.response_trigger(null);

            arp_suppress_list.clear();
            controller_ext_list.clear();
            ctl_requests.clear();
            ping_list.clear();
            queue_send.clear();
            extension_map.connectionEvent(false);
        }

        // The listener runs last and outside the lock, and only when there was a real transition;
        // a repeated forced call finds the state already Disconnected and does not fire it.
        if (old_state != null) connectStateChanged(ConnectState.Disconnected, old_state);
    }

    protected List<String> getCtlCapabilitiesList()
    {
        List<String> ret_val = null;
        NBInternalPB.WelcomeMessagePB current = getWelcome();

        if (current != null) ret_val = current.getCtlCapabilitiesList();

        return ret_val;
    }

    protected List<String> getInternalExtensionList()
    {
        List<String> ret_val = null;
        NBInternalPB.WelcomeMessagePB current = getWelcome();

        if (current != null) ret_val = current.getInternalExtensionIDsList();

        return ret_val;
    }

    protected byte[] getActualARPSourceLinkAddr()
    {
        byte[] ret_val = getARPSourceLinkAddrAsBytes();
        // Falls back to fe:ff:ff:ff:ff:ff when no source link address is configured.
        if (ret_val == null) ret_val = EtherUnbroadcastAddress;
        return ret_val;
    }

    protected byte[] generateARPPacket(byte[] ipv4addr)
    {
        return generateARPPacket(ipv4addr, null, EtherBroadcastAddress, AnyIPv4Address);
    }

    protected byte[] generateARPPacket(byte[] ipv4addr, byte[] eth_src)
    {
        return generateARPPacket(ipv4addr, null, eth_src, AnyIPv4Address);
    }

    /**
     * Returns null unless ipv4addr is exactly 4 bytes. An eth_src that is not 6 bytes becomes the
     * broadcast address. An ipv4_src that is not 4 bytes becomes four zero bytes.
     */
    protected byte[] generateARPPacket(byte[] ipv4addr, Short vlan_tci, byte[] eth_src, byte[] ipv4_src)
    {
        byte[] ret_val = null;

        if ((eth_src == null) || (eth_src.length != 6)) eth_src = EtherBroadcastAddress;

        if ((ipv4_src == null) || (ipv4_src.length != 4)) ipv4_src = AnyIPv4Address;

        if ((ipv4addr != null) && (ipv4addr.length == 4))
        {
            int packet_size = 0;
            int packet_index = 0;

            packet_size = BaseARPLength;

            // The VLAN tag bytes are followed by a 2-byte TCI. For example, a 4-byte tag gives
            // BaseARPLength + 6.
            if (vlan_tci != null) packet_size += (BroadcastARPVLANTag.length + 2);

            ret_val = new byte[packet_size];

            for (byte b : EtherBroadcastAddress) ret_val[packet_index++] = b;

            for (byte b : eth_src) ret_val[packet_index++] = b;

            if (vlan_tci != null)
            {
                for (byte b : BroadcastARPVLANTag) ret_val[packet_index++] = b;

                short temp = vlan_tci;

                // The TCI is written high byte first, so 0x0064 is written as 0x00 then 0x64.
                ret_val[packet_index++] = (byte) (temp >> 8);
                ret_val[packet_index++] = (byte) temp;
            }

            for (byte b : BroadcastARPBody) ret_val[packet_index++] = b;

            // eth_src is written twice: once as the frame source and once as the ARP sender
            // hardware address.
            for (byte b : eth_src) ret_val[packet_index++] = b;

            for (byte b : ipv4_src) ret_val[packet_index++] = b;

            // The target hardware address is six zero bytes, followed by the address being
            // resolved.
            for (byte b : EtherZeroAddress) ret_val[packet_index++] = b;

            for (byte b : ipv4addr) ret_val[packet_index++] = b;
        }

        return ret_val;
    }

    /**
     * Learns a switch port for a MAC only when in-port and MAC source are both unwildcarded, the
     * port is in 1..SwitchPortMax, and the MAC is assignable. A host entry is added only when the
     * EtherType and network source are also unwildcarded.
     */
    protected void learnFromPacketIn(ReceivedMessageEvent event, String what)
    {
        if ((event != null) && (event.packet_data != null))
        {
            if (event.packet_data.hasDatapathID() && event.packet_data.hasSbOFMatch())
            {
                SBOFMatchesPB.OFMatchPB sb_match = event.packet_data.getSbOFMatch();
                SwitchInfo sw_info = null;
                long dpid = event.packet_data.getDatapathID();

                // The datapath is registered even if nothing further is learned from this packet.
                sw_info = addPathID(dpid);

                if (sw_info != null)
                {
                    if (sb_match != null)
                    {
                        if (sb_match.hasWildcards() && sb_match.hasInputPort() && sb_match.hasDataLayerSource())
                        {
                            int wild = sb_match.getWildcards();
                            int sw_port = sb_match.getInputPort();
                            long dl_addr = sb_match.getDataLayerSource();

                            if (! (ProtoUtil.IsSBMatchWild(wild, SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB.OFPFW_IN_PORT))
                                && ! (ProtoUtil.IsSBMatchWild(wild, SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB.OFPFW_DL_SRC)))
                            {
                                if ((sw_port >= 1) && (sw_port <= SwitchPortMax) && ProtoUtil.IsAssignableDataLayerAddress(dl_addr))
                                {
                                    LinkLayerInfo ll_info = link_info_list.update(sw_info, dl_addr, sw_port, "PacketIn");

                                    if (ll_info != null)
                                    {
                                        if (! (ProtoUtil.IsSBMatchWild(wild, SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB.OFPFW_DL_TYPE))
                                            && ! (ProtoUtil.IsSBMatchWild(wild, SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB.OFPFW_NW_SRC_MASK))
                                            && sb_match.hasDataLayerType() && sb_match.hasNetworkSource())
                                        {
                                            int dl_type = sb_match.getDataLayerType();
                                            int ipv4_addr = sb_match.getNetworkSource();
                                            InetAddress host = Utilities.GetHostableInetAddress(ipv4_addr);

                                            if (host != null)
                                            {
                                                // EtherType 0x0806 (ARP) or 0x0800 (IPv4)
                                                if ((dl_type == 2054) || (dl_type == 2048))
                                                {
                                                    HostInfo host_info = new HostInfo(host, ll_info.hw_addr,
                                                        sw_info, sw_port, event.timestamp,
                                                        getHostEntryExpires(event.timestamp));

                                                    host_list.add(host_info);
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    debug(new StringBuilder(String.valueOf(what)).append(" invalid in-port or MAC src: ").append(event.getPacketDataString()).toString());
                                }
                            }
                            else
                            {
                                debug(new StringBuilder(String.valueOf(what)).append(" invalid in-port or MAC src: ").append(event.getPacketDataString()).toString());
                            }
                        }
                        else
                        {
                            error(new StringBuilder(String.valueOf(what)).append(" no wildcards, in-port, or MAC src: ").append(event.getPacketDataString()).toString());
                        }
                    }
                    else
                    {
                        error(new StringBuilder(String.valueOf(what)).append(" sb_match is null for ").append(event.getMessageString()).toString());
                    }
                }
                else
                {
                    error(new StringBuilder(String.valueOf(what)).append(" sw_info is null for ").append(event.getMessageString()).toString());
                }
            }
            else
            {
                error(new StringBuilder(String.valueOf(what)).append(" no DatapathID or OFMatch: ").append(event.getMessageString()).toString());
            }
        }
        else
        {
            error(new StringBuilder(String.valueOf(what)).append(" null event or packet data.").toString());
        }
    }

    /**
     * Returns null and logs an error when the key is missing or the value is not a boolean.
     */
    protected Boolean findBooleanDictEntry(ValuesPB.ValuePB dict, String key)
    {
        ValuesPB.ValuePB entry = null;
        Boolean ret_val = null;

        entry = ProtoUtil.FindDictEntryValue(dict, key);

        if (entry != null)
        {
            if (entry.hasABool())
            {
                ret_val = entry.getABool();
            }
            else
            {
                error(new StringBuilder(String.valueOf(key)).append(" expected a boolean, got: ").append(entry).toString());
            }
        }
        else
        {
            error(new StringBuilder(String.valueOf(key)).append(" not found in ").append(dict).toString());
        }

        return ret_val;
    }

    protected Integer findIntDictEntry(ValuesPB.ValuePB dict, String key)
    {
        ValuesPB.ValuePB entry = null;
        Integer ret_val = null;

        entry = ProtoUtil.FindDictEntryValue(dict, key);

        if (entry != null)
        {
            // int32 is preferred when both int32 and int64 are set.
            if (entry.hasAnInt32()) ret_val = entry.getAnInt32();
            else if (entry.hasAnInt64())
            {
                long value = entry.getAnInt64();

                // Accepts the int64 range -2147483648..4294967295. Values above 2147483647 wrap
                // when cast: 4294967295 becomes -1, and 2147483648 becomes -2147483648.
                if ((-2147483648L <= value) && (value <= 4294967295L)) ret_val = (int) value;
                else error(new StringBuilder(String.valueOf(key)).append(" out of range for int: ").append(value).toString());
            }
            else
            {
                error(new StringBuilder(String.valueOf(key)).append(" expected an int, got: ").append(entry).toString());
            }
        }
        else
        {
            error(new StringBuilder(String.valueOf(key)).append(" not found in ").append(dict).toString());
        }

        return ret_val;
    }

    protected Long findLongDictEntry(ValuesPB.ValuePB dict, String key)
    {
        ValuesPB.ValuePB entry = null;
        Long ret_val = null;

        entry = ProtoUtil.FindDictEntryValue(dict, key);

        if (entry != null)
        {
            // int64 is preferred. An int32 is widened with its sign kept, so -1 stays -1L.
            if (entry.hasAnInt64())
            {
                ret_val = entry.getAnInt64();
            }
            else if (entry.hasAnInt32())
            {
                ret_val = (long) entry.getAnInt32();
            }
            else
            {
                error(new StringBuilder(String.valueOf(key)).append(" expected a long, got: ").append(entry).toString());
            }
        }
        else
        {
            error(new StringBuilder(String.valueOf(key)).append(" not found in ").append(dict).toString());
        }

        return ret_val;
    }

    public class AggregateFlowStatsRequest extends StatsRequestTracker
    {
        public AggregateFlowStatsRequest(SwitchInfo sw_info, long timeout)
        {
            super(SBOFStatisticsPB.OFStatisticTypePB.AGGREGATE, sw_info, timeout);
        }

        /**
         * Returns null until a statistics reply has been received.
         */
        public SBOFStatisticsPB.OFAggregateStatisticsReplyPB getAggregateStatsReply()
        {
            SBOFStatisticsPB.OFAggregateStatisticsReplyPB ret_val = null;
            SBOFStatisticsPB.OFStatisticsReplyPB stats_reply = getStatsReply();

            if (stats_reply != null)
            {
                ret_val = stats_reply.getAggregateStatisticsReply();
            }

            return ret_val;
        }

        protected boolean receivedMessageCheck(SBOFStatisticsPB.OFStatisticsReplyPB stats_reply)
        {
            // Only replies that carry an aggregate section are accepted for this tracker.
            if ((stats_reply != null) && stats_reply.hasAggregateStatisticsReply()) return true;
            else return false;
        }
    }


}
