package OpenFlow.NBAPI;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.ConfigParameters;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.SSLSupport;
import org.galtanix.northboundapi.util.Utilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context for a connection to a controller. Holds the connection parameters,
 * the connection state and the callbacks used while processing messages.
 */
public class ControllerContext implements NBAPICommonConstants
{

    /**
     * Authentication handlers keyed by type name, such as AuthType_SimplePWD.
     */
    protected class AuthenticationMap extends Hashtable<String, Authentication>
    {
        private static final long serialVersionUID = 6405789312528012382L;

        /**
         * Reset authentication data for all handlers.
         */
        public synchronized void resetAuthenData()
        {
            // Each handler is reset inside its own try. One failure is logged and the remaining
            // handlers are still reset.
            for (Authentication element : values())
            {
                try
                {
                    element.resetAuthenData(ControllerContext.this);
                } catch (Throwable t)
                {
                    error("resetAuthenData failure", t);
                }
            }
        }

    }

    /** Connection state. */
    public enum ConnectState
    {
        /** No established connection */
        Disconnected,
        /** Attempting to establish a connection */
        Connecting,
        /** Authenticating the connection */
        Authenticating,
        /** Initializing the connection */
        Initializing,
        /** Established connection */
        Connected,
        /** Closing the connection */
        Closing
    }

    /**
     * An empty type used only as the monitor for controller_lock.
     */
    protected static class ControllerConnectionLock
    {
    }

    /**
     * An empty type used only as the monitor for parameter_lock.
     */
    protected static class ControllerParameterLock
    {
    }

    protected class DroppedMsgCalls extends
            NotifyList<DroppedMsgNotification, DroppedMsgSummary>
    {
        public DroppedMsgCalls()
        {
            super(new DroppedMsgNotification[0]);
        }

        @Override
        protected void issue_call(DroppedMsgNotification cb,
                DroppedMsgSummary ev)
        {
            cb.droppedMsgNotify(ev);
        }

        @Override
        protected void error(String message, Throwable exception)
        {
            ControllerContext.this.error(message, exception);
        }
    }

    protected class ErrorCalls extends
            NotifyList<InternalErrorRecieved, NorthboundAPIPB.MessagePB>
    {
        public ErrorCalls()
        {
            super(new InternalErrorRecieved[0]);
        }

        @Override
        protected void issue_call(InternalErrorRecieved cb,
                NorthboundAPIPB.MessagePB ev)
        {
            cb.errorReceived(ev, ControllerContext.this);
        }

        @Override
        protected void error(String message, Throwable exception)
        {
            ControllerContext.this.error(message, exception);
        }
    }

    protected static class ExtFuncNameListMap extends
            Hashtable<String, List<String>>
    {
        private static final long serialVersionUID = -7674561254342025486L;
    }

    protected class ExtRequestList extends RequestTrackerList<ExtensionRequest>
    {
        private static final long serialVersionUID = -6487584610535535401L;

        protected ExtRequestList()
        {
            super();
        }
    }

    /**
     * Extensions keyed by extension ID. The key is matched against getInternalExtensionList to
     * decide whether each one is supported.
     */
    protected class ExtensionMap extends Hashtable<String, InternalExtension>
    {
        private static final long serialVersionUID = -4388589117724853474L;

        /**
         * Notify the element of connection events.
         * 
         * @param connect
         *            Whether this is a connection or disconnection event
         */
        public synchronized void connectionEvent(boolean connect)
        {
            // The supported list is read once for the whole pass. When it is null, every extension
            // is told it is unsupported.
            List<String> supported_list = getInternalExtensionList();
            for (Map.Entry<String, InternalExtension> pair : entrySet())
            {
                String extensionID = pair.getKey();
                InternalExtension element = pair.getValue();
                boolean supported = false;
                if (supported_list != null)
                {
                    supported = supported_list.contains(extensionID);
                }
                try
                {
                    // Every extension gets the event even if an earlier one threw; failures are
                    // only logged.
                    element.connectionEvent(supported, connect,
                            ControllerContext.this);
                } catch (Throwable t)
                {
                    error("connectionEvent failure", t);
                }
            }
        }
    }

    protected class MyHostInfoList extends HostInfoList
    {
        private static final long serialVersionUID = 811471915069106555L;

        @Override
        protected void error(String message, Throwable exception)
        {
            ControllerContext.this.error(message, exception);
        }
    }

    /**
     * Accepts messages and discards them. It is used as the callback for the no-match Packet-In
     * filter.
     */
    protected static class NoOpRcvdMsg implements ReceivedMessageCall
    {
        @Override
        public void receivedMessage(ReceivedMessageEvent event)
        {
        }
    }

    protected class PingList extends RequestTrackerList<PingRequested>
    {
        private static final long serialVersionUID = 162245090116867374L;

        protected PingList()
        {
            super();
        }

        /**
         * The request is added to the list before it is returned, so it is tracked from the moment
         * it exists.
         */
        public PingRequested newRequest()
        {
            PingRequested ret_val = new PingRequested();
            add(ret_val);
            return ret_val;
        }
    }

    /**
     * Wrapper for a priority range.
     */
    public static class PriorityRange
    {
        /** Starting priority of the range */
        public final int startPriority;
        /** Middle of the range */
        public final int midPriority;
        /** End of the range */
        public final int endPriority;

        /**
         * Create range wrapper from the priority parameters.
         * 
         * @param startPriority
         *            First priority in the range.
         * @param endPriority
         *            Last priority in the range.
         */
        public PriorityRange(int startPriority, int endPriority)
        {
            this.startPriority = startPriority;
            this.endPriority = endPriority;
            // The midpoint rounds toward negative infinity because of the arithmetic shift. For
            // example, start 10 and end 15 give 12, and start -3 and end 0 give -2.
            this.midPriority = (endPriority + startPriority) >> 1;
        }

        @Override
        public String toString()
        {
            return new StringBuilder("PriorityRange").append("(start=")
                    .append(startPriority).append(",end=").append(endPriority)
                    .append(")").toString();
        }
    }

    protected class RcvdARPCall implements ReceivedMessageCall
    {
        @Override
        public void receivedMessage(ReceivedMessageEvent event)
        {
            // An earlier handler may already have learned the host from this message, in which
            // case learning is skipped here.
            if (!event.host_info_learned)
            {
                learnFromPacketIn(event, "ARP");
            }
        }
    }

    /**
     * Puts each received message on queue_receive for later retrieval.
     */
    protected class RcvdMsgToQueue implements ReceivedMessageCall
    {
        @Override
        public void receivedMessage(ReceivedMessageEvent event)
        {
            queue_receive.queue(event.message);
        }
    }

    protected class SSLHandshakeCall implements HandshakeCompletedListener
    {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event)
        {
            try
            {
                // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
                // authenticated. That case lands in the catch below and is logged, not propagated.
                Certificate[] chain = event.getPeerCertificates();
                info(new StringBuilder("SSL handshake completed, peer chain: ")
                        .append(Utilities.ToString(chain)).toString());
            } catch (Throwable t)
            {
                error(new StringBuilder("Handshake completion failure: ")
                        .append(t).toString(), t);
            }
        }
    }

    // Static definitions
    //

    /** Authentication type for simple password scheme */
    public static final String AuthType_SimplePWD = "simple_password";

    /** Useful filters */
    public static final NBCtlServicesPB.NBOFMatchPB ARPMatchFilter = ProtoUtil
            .GetAnyARPMatchFilter();

    public static final int DefaultARPTime = 500;

    public static final int DefaultBufferSize = 10240;

    public static final String DefaultClientID = "guest";

    /**
     * Default host entry expiration time (20 minutes).
     */
    public static final long DefaultHostEntryTTL = 20 * 60000L;

    /**
     * Default for host learning from Packet-In.
     */
    public static final boolean DefaultHostLearnFromPktIn = false;

    public static final Logger DefaultLogger = LoggerFactory
            .getLogger(ControllerContext.class);

    public static final String DefaultNBServerHost = "localhost";

    /**
     * Default for receiving no-match Packet-In messages.
     */
    public static final boolean DefaultNoMatchPktIn = false;

    public static final String DefaultProgramName = "JavaControllerContext";

    /**
     * 120 * 1000 ms, i.e. two minutes. This is also the base for arp_suppress_time.
     */
    public static final int DefaultTimeout = 120 * 1000;

    /**
     * Default number of entries in the XID list.
     */
    public static final int DefaultXIDCount = 32;

    /**
     * Default time after which XID list entries are stale.
     */
    public static final long DefaultXIDStale = 60 * 60000L;

    /** Lock poll interval */
    public static final long LockPollInterval = 60 * 1000L;

    /** Maximum single port value */
    public static final int SwitchPortMax = SBOFMessagesPB.OFPortPB.OFPP_MAX
            .getNumber();

    /** None port value */
    public static final int SwitchPortNone = SBOFMessagesPB.OFPortPB.OFPP_NONE
            .getNumber();

    /** Shared random value generator */
    public static final Random RandomValueGenerator = new Random();

    /**
     * A single list is shared by every instance and caller, so anything added to it is seen
     * everywhere.
     */
    public static final List<NBCtlServicesPB.NBOFMatchPB> EmptyFilterList = new Vector<NBCtlServicesPB.NBOFMatchPB>();

    public static final NBMatchFilter NBFilterARP = NBMatchFilter
            .Get(ARPMatchFilter);

    public static final NBMatchFilter NBFilterNoMatch = NBMatchFilterSpec
            .GetNoMatchPktIn();

    public static final List<SBOFMessagesPB.OFMessagePB.OFTypePB> SelectPacketIn = ProtoUtil
            .ListFromSingle(SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN);

    // Parameter names
    //

    public static final String CCCP_ARP_SOURCE_MAC = "ARPSourceLinkAddr";

    public static final String CCCP_ARP_SUPRESS_TIME = "ARPSupressTime";

    public static final String CCCP_BUFFER_SIZE_INPUT = "BufferSizeInput";

    public static final String CCCP_BUFFER_SIZE_OUTPUT = "BufferSizeOutput";

    public static final String CCCP_CONTROLLER_ADDRESS = "ControllerAddress";

    public static final String CCCP_CLIENT_ID = "ClientID";

    public static final String CCCP_DEFAULT_TIMEOUT = "DefaultTimeout";

    public static final String CCCP_HOST_ENTRY_TTL = "HostEntryTTL";

    public static final String CCCP_HOST_LEARN_PKT_IN = "HostLearnFromPktIn";

    public static final String CCCP_NO_MATCH_PKT_IN = "NoMatchPktIn";

    public static final String CCCP_PING_REPLY_ON = "PingReplyOn";

    public static final String CCCP_PROTO_VERSION_NB = "VersionNB";

    public static final String CCCP_PROTO_VERSION_SB = "VersionSB";

    public static final String CCCP_SSL_ID_PATH = "SSLIdentityPath";

    public static final String CCCP_SSL_ID_PWD = "SSLIdentityPwd";

    public static final String CCCP_SSL_TM_PATH = "SSLTrustPath";

    public static final String CCCP_SSL_PROTO = "SSLProtocol";

    public static final String CCCP_XID_LIST_COUNT = "XIDListCount";

    public static final String CCCP_XID_LIST_STALE = "XIDListStale";

    // Instance state
    //
    /** Source link-layer address used for ARP */
    protected LinkLayerAddress arp_source_mac = null;

    protected final ARPSuppressList arp_suppress_list = new ARPSuppressList();

    /**
     * Derived from DefaultTimeout: 120000 / 24 = 5000 ms.
     */
    protected int arp_suppress_time = DefaultTimeout / 24;

    protected final RcvdARPCall arp_received_call = new RcvdARPCall();

    protected final AuthenticationMap authen_map = new AuthenticationMap();

    protected int buffer_size_input = DefaultBufferSize;

    protected int buffer_size_output = DefaultBufferSize;

    protected ConnectState connection_state = ConnectState.Disconnected;

    protected InetSocketAddress controller_address;

    protected Socket controller_connection;

    protected SSLContext controller_context;

    protected final ExtRequestList controller_ext_list = new ExtRequestList();

    /**
     * controller_lock guards the connection settings: the address, SSL context and client ID.
     * These change only while disconnected.
     */
    protected final Object controller_lock = new ControllerConnectionLock();

    protected String client_ID = DefaultClientID;

    protected final CtlSvcRequestMap ctl_requests = new CtlSvcRequestMap();

    protected int default_timeout = DefaultTimeout;

    protected final DroppedMsgCalls drop_calls = new DroppedMsgCalls();

    protected final DroppedMsgSummary drop_summary = new DroppedMsgSummary();

    protected final ErrorCalls error_calls = new ErrorCalls();

    protected ExtensionMap extension_map = new ExtensionMap();

    protected final ExtFuncNameListMap extension_functions = new ExtFuncNameListMap();

    protected final MyHostInfoList host_list = new MyHostInfoList();

    protected long host_entry_ttl = DefaultHostEntryTTL;

    protected boolean host_learn_from_pktin = DefaultHostLearnFromPktIn;

    protected final LinkInfoList link_info_list = new LinkInfoList();

    /** Logger used internally too. */
    protected Logger logger = DefaultLogger;

    protected long messages_received = 0;

    protected long messages_sent = 0;

    protected boolean no_match_pktin = DefaultNoMatchPktIn;

    /**
     * Callback that ignores received messages.
     */
    protected final NoOpRcvdMsg no_op_received_cb = new NoOpRcvdMsg();

    /**
     * parameter_lock guards the tunable values, such as the buffer sizes, default timeout, proto
     * versions and program name.
     */
    protected final Object parameter_lock = new ControllerParameterLock();

    protected final PingList ping_list = new PingList();

    protected boolean ping_reply_on = true;

    protected PriorityRange priority_range = null;

    protected String program_name = DefaultProgramName;

    protected final CCQueuePolicy queue_policy = new CCQueuePolicy();

    protected final MessageQueue queue_receive = new MessageQueue();

    protected boolean queue_receive_enable = true;

    protected final RcvdMsgToQueue queue_received_cb = new RcvdMsgToQueue();

    protected final MessageQueue queue_send = new MessageQueue();

    protected ReaderThread reader = null;

    protected int requestID = 0;

    protected final CtxRcvdMsgCalls sb_msg_calls = new CtxRcvdMsgCalls();

    protected final SSLHandshakeCall ssl_call = new SSLHandshakeCall();

    protected final StateChangeCalls state_calls = new StateChangeCalls();

    protected final SwitchInfoList switch_list = new MySwitchInfoList();

    protected RequestTracker switch_requestID = null;

    protected ProtoUtil.SwitchStatusSelect switch_select = ProtoUtil.SwitchStatusSelect.PortChanged;

    protected long switch_select_timeout = 0;

    /** Northbound protocol version */
    protected long versionNB = 0;

    /** Southbound protocol version */
    protected long versionSB = 0;

    protected NBInternalPB.WelcomeMessagePB welcome = null;

    protected WriterThread writer = null;

    // XID cache attributes
    //

    /** Internal cache for XIDs */
    protected final XIDCacheMap xid_cache = new XIDCacheMap();

    /** Used to limit the number of cached XIDs */
    protected int xid_get_count = DefaultXIDCount;

    protected long xid_get_stale = DefaultXIDStale;

    // Built-in ARP broadcast fragments
    static final byte[] EtherUnbroadcastAddress = new byte[] { (byte) 0xFE,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

    static final byte[] EtherBroadcastAddress = new byte[] { (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

    static final byte[] EtherZeroAddress = new byte[] { 0, 0, 0, 0, 0, 0 };

    static final byte[] AnyIPv4Address = new byte[] { 0, 0, 0, 0 };

    static final byte[] BroadcastARPVLANTag = new byte[] { (byte) 0x81, 0 };

    static final byte[] BroadcastARPBody = new byte[] { // Common ARP fragment
    0x08, 0x06, 0, 0x01, 0x08, 0x00, 6, 4, 0, 0x01 // + ARP SHA
    }; // + ARP SPA + ARP THA + ARP TPA

    /**
     * With the 10-byte BroadcastARPBody this is 42. It is an instance field, so it is computed for
     * each context even though its inputs are static.
     */
    public final int BaseARPLength = 32 + BroadcastARPBody.length;

    public ControllerContext()
    {
        // The simple password scheme is always registered at construction.
        setAuthenticationHandler(AuthType_SimplePWD,
                new SimplePasswordAuthentication());
        // Field initializers run before this body, so no_match_pktin still holds
        // DefaultNoMatchPktIn here. The no-match filter is registered at construction only when
        // that constant is true; a later setNoMatchPktIn call does not pass through this code.
        if (no_match_pktin)
        {
            addReceiveMessageFilter(NBFilterNoMatch, no_op_received_cb,
                    getDefaultTimeout());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String ret_val = super.toString() + "(" + connection_state
                + ",controller=" + Utilities.ToString(controller_address);
        if (controller_context != null)
        {
            ret_val += ",SSL";
        }
        // The switch selection is shown only when it is set and is not None.
        if (switch_select != null
                && switch_select != ProtoUtil.SwitchStatusSelect.None)
        {
            ret_val += ",switch_select=" + switch_select;
        }
        return ret_val + ")";
    }

    // Basic parameter management
    //

    /**
     * Set from parameters; does not make a connection. Parameters are processed
     * one at a time, so some values may not be set if there is a failure.
     * 
     * @param params
     *            Set of actual parameters.
     */
    public void setFromParameters(ConfigParameters params)
    {
        String param_string;
        // Update SSL parameters, reporting failure
        File id_file = params.getPath(CCCP_SSL_ID_PATH);
        char[] id_pwd = params.getPassword(CCCP_SSL_ID_PWD);
        File tm_path = params.getPath(CCCP_SSL_TM_PATH);
        // The protocol falls back to "TLS" when the parameter is absent.
        String ssl_proto = params.getNullTrim(CCCP_SSL_PROTO, "TLS");
        // The identity store is optional, and its path stays null when not given. SSL is
        // configured only when a trust store path is present.
        String id_path = id_file != null ? id_file.getAbsolutePath() : null;
        // SSL settings are applied before the controller address because getDefaultPort picks the
        // port from whether an SSL context is set. In the other order, an address given without a
        // port would get the plain default.
        if (tm_path != null && ssl_proto != null)
        {
            if (!setControllerSSLContext(id_path, id_pwd,
                    tm_path.getAbsolutePath(),
                    ssl_proto))
            {
                // A failed SSL setup is only logged, and the remaining parameters are still
                // processed.
                error(new StringBuilder("Problem setting SSL context with ")
                        .append(CCCP_SSL_ID_PATH).append("=").append(
                                id_path)
                        .append(" ").append(CCCP_SSL_TM_PATH).append("=")
                        .append(tm_path).append(" ").append(CCCP_SSL_PROTO)
                        .append("=").append(ssl_proto).toString());
            }
        }

        param_string = params.getNullTrim(CCCP_CONTROLLER_ADDRESS, null);
        // This runs even when the address parameter is absent, so the null spec goes to the
        // parser.
        if (!setControllerAddress(param_string))
        {
            error(new StringBuilder("Problem setting ").append(
                    CCCP_CONTROLLER_ADDRESS).append(" with ")
                    .append(param_string).toString());
        }

        param_string = params.getNullTrim(CCCP_CLIENT_ID, null);
        // A missing client ID leaves the current one unchanged. A rejected one is only a warning,
        // not an error.
        if (param_string != null && !setClientID(param_string))
        {
            warn(new StringBuilder("Problem setting ").append(CCCP_CLIENT_ID)
                    .append(" with ").append(param_string).toString());
        }

        // Update proto versions
        setProtoVersion(
                params.getLong(CCCP_PROTO_VERSION_NB,
                        Long.valueOf(getVersionNB())),
                params.getLong(CCCP_PROTO_VERSION_SB,
                        Long.valueOf(getVersionSB())));

        // Using setX to handle defaults
        setBufferSizeInput(params.getPosInt(CCCP_BUFFER_SIZE_INPUT,
                getBufferSizeInput()));
        // Each value defaults to its current setting, so an absent parameter keeps it. The setters
        // also ignore non-positive values.
        setBufferSizeOutput(params.getPosInt(CCCP_BUFFER_SIZE_OUTPUT,
                getBufferSizeOutput()));

        setDefaultTimeout(params.getPosInt(CCCP_DEFAULT_TIMEOUT,
                getDefaultTimeout()));

        // Processing controls
        //
        setHostEntryTTL(params.getLong(CCCP_HOST_ENTRY_TTL,
                Long.valueOf(getHostEntryTTL())));

        setHostLearnFromPktIn(params.getBoolean(CCCP_HOST_LEARN_PKT_IN,
                getHostLearnFromPktIn()));

        setNoMatchPktIn(params.getBoolean(CCCP_NO_MATCH_PKT_IN,
                getNoMatchPktIn()));

        setPingReplyOn(params.getBoolean(CCCP_PING_REPLY_ON,
                getPingReplyOn()));

        // ARP and XID list values
        //
        setARPSourceLinkAddr(params.getUInt48(CCCP_ARP_SOURCE_MAC,
                getARPSourceLinkAddrAsLong()));

        setARPSupressTime(params.getPosInt(CCCP_ARP_SUPRESS_TIME,
                getARPSupressTime()));

        setXIDListCount(params.getPosInt(CCCP_XID_LIST_COUNT,
                getXIDListCount()));

        setXIDListStale(
                params.getLong(CCCP_XID_LIST_STALE,
                        Long.valueOf(getXIDListStale())));
    }

    // Connection related components
    //

    /**
     * @return the controller_address
     */
    public InetSocketAddress getControllerAddress()
    {
        // The getters take the same lock as the setters, so they see values written by other
        // threads.
        synchronized (controller_lock)
        {
            return controller_address;
        }
    }

    /**
     * Set the address. Only changed while disconnected.
     * 
     * @param new_address
     *            New address used to connect to the controller.
     * @return Whether the value was changed.
     */
    public boolean setControllerAddress(InetSocketAddress new_address)
    {
        boolean ret_val = false;
        synchronized (controller_lock)
        {
            // A change is accepted only while disconnected. An equal address, or any other
            // connection state, leaves the value alone and returns false.
            if (isDisconnected()
                    && Utilities.NotEqual(controller_address, new_address))
            {
                controller_address = new_address;
                ret_val = true;
            }
        }
        // controller_change runs after controller_lock is released, so whatever it reaches does
        // not execute while holding that lock.
        if (ret_val)
        {
            controller_change();
        }
        return ret_val;
    }

    /**
     * Set the address from a string specification.
     * 
     * @param address_spec
     *            Address specification.
     * @return Same result as the InetSocketAddress argument method
     */
    public boolean setControllerAddress(String address_spec)
    {
        InetSocketAddress new_address = Utilities.ParseSocketAddress(
                address_spec, DefaultNBServerHost, getDefaultPort(),
                "controller", getLogger());
        return setControllerAddress(new_address);
    }

    /**
     * @return Default port if not specified.
     */
    public int getDefaultPort()
    {
        synchronized (controller_lock)
        {
            // The default port follows the SSL setting: 34029 once an SSL context is set, 29979
            // otherwise. The context is read under controller_lock because it is assigned under
            // that lock.
            return controller_context != null ? 34029 : 29979;
        }
    }

    /**
     * @return the controller_context
     */
    public SSLContext getControllerSSLContext()
    {
        synchronized (controller_lock)
        {
            return controller_context;
        }
    }

    /**
     * Set the context. Only changed while disconnected.
     * 
     * @param new_context
     *            New context used in SSL connection.
     * @return Whether the value was changed.
     */
    public boolean setControllerSSLContext(SSLContext new_context)
    {
        boolean ret_val = false;
        synchronized (controller_lock)
        {
            if (isDisconnected()
                    && Utilities.NotEqual(controller_context, new_context))
            {
                controller_context = new_context;
                ret_val = true;
            }
        }
        if (ret_val)
        {
            controller_change();
        }
        return ret_val;
    }

    /**
     * Set context from parameters
     * 
     * @param id_path
     *            File path to the ID store.
     * @param id_pwd
     *            Password for the ID store
     * @param tm_path
     *            File path to the trust store
     * @return Whether the value was changed.
     */
    public boolean setControllerSSLContext(String id_path, char[] id_pwd,
            String tm_path)
    {
        return setControllerSSLContext(id_path, id_pwd, tm_path, "TLS");
    }

    /**
     * Set context from parameters
     * 
     * @param id_path
     *            File path to the ID store.
     * @param id_pwd
     *            Password for the ID store
     * @param tm_path
     *            File path to the trust store
     * @param protocol
     *            Protocol string
     * @return Whether the value was changed.
     */
    public boolean setControllerSSLContext(String id_path, char[] id_pwd,
            String tm_path, String protocol)
    {
        boolean ret_val = false;
        // Any failure building the context is logged and reported as false, never thrown to the
        // caller.
        try
        {
            SSLContext new_context = SSLSupport.GetSSLContext(protocol,
                    id_path, id_pwd, tm_path);
            // A null context leaves the current one in place, and the method returns false.
            if (new_context != null)
            {
                ret_val = setControllerSSLContext(new_context);
            }
        } catch (Throwable t)
        {
            error(new StringBuilder("setControllerSSLContext failure: ")
                    .append(t).toString(), t);
        }
        return ret_val;
    }

    /**
     * @return the client ID
     */
    public String getClientID()
    {
        synchronized (controller_lock)
        {
            return client_ID;
        }
    }

    /**
     * Set the client ID value
     * 
     * @param new_value
     * @return Whether the value was changed.
     */
    public boolean setClientID(String new_value)
    {
        boolean ret_val = false;
        String trimmed_value = Utilities.NullTrim(new_value);
        // Only a non-null result from NullTrim is considered for the change.
        if (trimmed_value != null)
        {
            synchronized (controller_lock)
            {
                // An equal value is not a change and does not trigger controller_change.
                if (isDisconnected() && !trimmed_value.equals(client_ID))
                {
                    client_ID = trimmed_value;
                    ret_val = true;
                }
            }
        }
        if (ret_val)
        {
            controller_change();
        }
        return ret_val;
    }

    /**
     * @return the program name
     */
    public String getProgramName()
    {
        synchronized (parameter_lock)
        {
            return program_name;
        }
    }

    /**
     * @param new_value
     *            the program name to set
     */
    public void setProgramName(String new_value)
    {
        synchronized (parameter_lock)
        {
            program_name = Utilities.NullTrim(new_value);
        }
    }

    /**
     * @return the Northbound proto version
     */
    public long getVersionNB()
    {
        synchronized (parameter_lock)
        {
            return versionNB;
        }
    }

    /**
     * @return the Southbound proto version
     */
    public long getVersionSB()
    {
        synchronized (parameter_lock)
        {
            return versionSB;
        }
    }

    /**
     * Set the requested proto versions.
     * 
     * @param new_nb_value
     * @param new_sb_value
     */
    public void setProtoVersion(long new_nb_value, long new_sb_value)
    {
        // Both versions are assigned within a single hold of the lock.
        synchronized (parameter_lock)
        {
            versionNB = new_nb_value;
            versionSB = new_sb_value;
        }
    }

    /**
     * @return the input buffer size
     */
    public int getBufferSizeInput()
    {
        synchronized (parameter_lock)
        {
            return buffer_size_input;
        }
    }

    /**
     * Set a new input buffer size. Ignored if the new value <= 0.
     * 
     * @param new_value
     */
    public void setBufferSizeInput(int new_value)
    {
        // Zero or negative values are ignored rather than resetting to the default.
        if (new_value > 0)
        {
            synchronized (parameter_lock)
            {
                buffer_size_input = new_value;
            }
        }
    }

    /**
     * @return the output buffer size
     */
    public int getBufferSizeOutput()
    {
        synchronized (parameter_lock)
        {
            return buffer_size_output;
        }
    }

    /**
     * Set a new output buffer size. Ignored if the new value <= 0.
     * 
     * @param new_value
     */
    public void setBufferSizeOutput(int new_value)
    {
        // Zero or negative values are ignored rather than resetting to the default.
        if (new_value > 0)
        {
            synchronized (parameter_lock)
            {
                buffer_size_output = new_value;
            }
        }
    }

    /**
     * @return the default timeout
     */
    public int getDefaultTimeout()
    {
        synchronized (parameter_lock)
        {
            return default_timeout;
        }
    }

    /**
     * Set a new default timeout. Ignored if the new value <= 0.
     * 
     * @param new_value
     */
    public void setDefaultTimeout(int new_value)
    {
        // Zero or negative values are ignored rather than resetting to the default.
        if (new_value > 0)
        {
            synchronized (parameter_lock)
            {
                default_timeout = new_value;
            }
        }
    }

    /**
     * @return whether ping replies are on.
     */
    public boolean getPingReplyOn()
    {
        synchronized (parameter_lock)
        {
            return ping_reply_on;
        }
    }

}
