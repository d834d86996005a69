package OpenFlow.NBAPI;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.slf4j.Logger;

/**
 * Per-connection client state for one controller. Connection state and the current socket are
 * guarded by controller_lock. The SwitchStatus selection and its pending tracker are guarded by
 * the switch_list monitor. Request IDs are guarded by queue_send.
 */
public class ControllerContext implements NBAPICommonConstants {

    /** static NBMatchFilter for ARP */
    public static final NBMatchFilter NBFilterARP =
            NBMatchFilter.Get(ControllerContext.ARPMatchFilter);

    //// ControllerContext member variables
    protected final ARPSuppressList arp_suppress_list       = new ARPSuppressList();
    protected final RcvdARPCall arp_received_call           = new RcvdARPCall();
    protected final AuthenticationMap authen_map            = new AuthenticationMap();
    protected ConnectState connection_state                 = ConnectState.Disconnected;
    protected Socket controller_connection                  = null;

    protected final Object controller_lock                  = new ControllerConnectionLock();
    protected final CtlSvcRequestMap ctl_requests           = new CtlSvcRequestMap();

    protected final DroppedMsgCalls drop_calls              = new DroppedMsgCalls();
    protected final DroppedMsgSummary drop_summary          = new DroppedMsgSummary();

    protected final ErrorCalls error_calls                  = new ErrorCalls();
    protected ExtensionMap extension_map                    = new ExtensionMap();
    protected final ExtFuncNameListMap extension_functions  = new ExtFuncNameListMap();

    protected Logger logger                                 = DefaultLogger;
    protected long messages_received                        = 0;
    protected final PingList ping_list                      = new PingList();
    protected boolean ping_reply_on                         = true;

    protected final CCQueuePolicy queue_policy              = new CCQueuePolicy();
    protected final MessageQueue queue_receive              = new MessageQueue();
    protected final MessageQueue queue_send                 = new MessageQueue();

    /**
     * Last request ID issued. It is only read and changed inside nextRequestID while holding
     * queue_send.
     */
    protected int requestID                                 = 0;

    protected final CtxRcvdMsgCalls sb_msg_calls            = new CtxRcvdMsgCalls();
    protected final SSLHandshakeCall ssl_call               = new SSLHandshakeCall();
    protected final StateChangeCalls state_calls            = new StateChangeCalls();
    protected final SwitchInfoList switch_list              = new MySwitchInfoList();
    /**
     * Non-null while a SwitchStatus request is in flight. Other callers of requestSwitchStatus
     * wait on switch_list until it is cleared.
     */
    protected RequestTracker switch_requestID               = null; // access locked to switch_list
    protected ProtoUtil.SwitchStatusSelect switch_select    = ProtoUtil.SwitchStatusSelect.PortChanged;
                                                            // access locked to switch_list
    protected NBInternalPB.WelcomeMessagePB welcome         = null;

//////////////////////////////////////////////////////////////////////////////
////////    INNER CLASS RequestTracker
//////////////////////////////////////////////////////////////////////////////

    /** RequestTracker - track a request by it's unique ID
     *
     */
    public class RequestTracker extends MessageTracker {

        //// RequestTracker constants
        public final int req_id;

        //// RequestTracker member variables
        protected boolean remove_me = false;

        //// RequestTracker methods
        public RequestTracker() {
            super();
            // Each tracker takes its ID at construction, so a tracker consumes an ID even if it is
            // never sent.
            req_id = nextRequestID();
        }

        public boolean removeWhenMatched() {
            return true;
        }

        public synchronized boolean removeMe() {
            return remove_me;
        }

        public synchronized void setRemoveMe() {
            remove_me = true;
        }

        protected boolean response_clear(int response_id) {
            return response_check(response_id, null);
        }

        protected boolean response_check(int response_id, NorthboundAPIPB.MessagePB message) {
            // Only an exact ID match triggers the response. response_clear passes a null message,
            // so a triggered waiter can receive null instead of a reply.
            boolean ret_val = (req_id == response_id);
            if (ret_val) {
                // Call up to clear this object
                response_trigger(message);
            }
            return ret_val;
        }

        @Override
        protected String toStringParams() {
            return new StringBuilder().append(super.toStringParams())
                .append(",req_id=")
                .append(req_id)
                .toString();
        }
    }

//////////////////////////////////////////////////////////////////////////////
////////    ControllerContext callback interfaces
//////////////////////////////////////////////////////////////////////////////

    public static interface Authentication {

        /**
         * Perform the Authentication logic, adding to reply_builder.
         * Return 'true' if the logic succeeds, 'false' otherwise.
         */
        public boolean authenReply(NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB request_element,
            NorthboundAPIPB.MessagePB.Builder reply_builder, ControllerContext context);

        /**
         * Reset entry's authentication logic.
         */
        public void resetAuthenData(ControllerContext context);
    }

    /**
     * newControllerConnection moves Authenticating to Initializing to Connected. Each step is
     * taken only if the state and socket are still the ones expected.
     */
    public static enum ConnectState {
        Disconnected,
        Connecting,
        Authenticating,
        Initializing,
        Connected,
        Closing,
    }

    /**
     * Connection state change registration callback.
     */
    public static interface ConnectStateChange {

        /**
         * Notification function
         */
        public void connectStateChanged(ConnectStateChangeEvent change_event);
    }

//////////////////////////////////////////////////////////////////////////////
////////    INNER CLASS ConnectStateChangeEvent
//////////////////////////////////////////////////////////////////////////////

    /**
     * Object passed to ConnectStateChange listeners on a state change.
     */
    public class ConnectStateChangeEvent {

        //// ConnectStateChangeEvent member variables
        public final ControllerContext context;
        public final ConnectState new_state;
        public final ConnectState old_state;

        //// ConnectStateChangeEvent methods
        public ConnectStateChangeEvent(ConnectState new_state, ConnectState old_state) {
            // The event always refers to the enclosing context, not to a caller-supplied one.
            this.context = ControllerContext.this;
            this.new_state = new_state;
            this.old_state = old_state;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("Connection state changed to ")
                    .append(new_state)
                    .append(" from ")
                    .append(old_state)
                    .append(" for ")
                    .append(context)
                    .toString();
        }

    }

    /**
     * Notification callback for dropped message summaries.
     */
    public static interface DroppedMsgNotification {

        /**
         * Dropped message notification function
         */
        public void droppedMsgNotify(DroppedMsgSummary original_summary);
    }

//////////////////////////////////////////////////////////////////////////////
////////    ControllerContext methods
//////////////////////////////////////////////////////////////////////////////

    public boolean registerForDroppedMsgNotify(DroppedMsgNotification cb) {
        return drop_calls.registerForNotify(cb);
    }

    public boolean unregisterForDroppedMsgNotify(DroppedMsgNotification cb) {
        return drop_calls.unregisterForNotify(cb);
    }

    public static interface InternalErrorRecieved {

        /**
         * Custom function to handle received error messages.
         * Return 'true' to indicate successful handling, 'false' otherwise.
         */
        public boolean errorReceived(NorthboundAPIPB.MessagePB error_message, ControllerContext context);
    }

    /**
     * Register the function provided to receive internal error messages.
     * See errorReceived for the arguments to receive.
     */
    public boolean registerForErrorNotify(InternalErrorRecieved error_function) {
        return error_calls.registerForNotify(error_function);
    }

    /**
     * Unregister the function provided from receiving error messages.
     */
    public boolean unregisterForErrorNotify(InternalErrorRecieved error_function) {
        return error_calls.unregisterForNotify(error_function);
    }

    /**
     * Register for notifications of connection-state changes.
     */
    public boolean registerForStateChangeNotify(ConnectStateChange cb) {
        return state_calls.registerForNotify(cb);
    }

    /**
     * Unregister the listener for connection-state changes.
     */
    public boolean unregisterForStateChangeNotify(ConnectStateChange cb) {
        return state_calls.unregisterForNotify(cb);
    }

    /**
     *  Get the current client Logger
     */
    public synchronized Logger getLogger() {
        return logger;
    }

    /**
     *  Set the new client Logger
     */
    public synchronized void setLogger(Logger new_logger) {
        logger = new_logger;
    }

    /**
     * Send a debug log message: if logging enabled on logger
     */
    public void debug(String message) {

        // The logger may have been set to null, so a local copy is checked once and then used.
        Logger to_log = getLogger();
        if (to_log != null) {
            to_log.debug(message);
        }
    }

    /**
     * Send a formatted debug log message: if logging enabled on logger
     */
    public void fmt_debug(String format, Object... args) {

        Logger to_log = getLogger();
        if (to_log != null) {
            to_log.debug(String.format(format, args));
        }
    }

    /**
     * Send a info log message: if logging enabled on logger
     */
    public void info(String message) {

        Logger to_log = getLogger();
        if (to_log != null) {
            to_log.info(message);
        }
    }

    /**
     * Send a warning log message: if logging enabled on logger
     */
    public void warn(String message) {

        Logger to_log = getLogger();
        if (to_log != null) {
            to_log.warn(message);
        }
    }

    /**
     * Send an error log message: if logging enabled on logger
     */
    public void error(String message) {
        error(message, null);
    }

    /**
     * Send an error log message: if logging enabled on logger
     */
    public void error(String message, Throwable t) {

        Logger to_log = getLogger();
        if (to_log != null) {
            to_log.error(message, t);
        }
    }

    /**
     * Set the current state to new_state if it differs from the current state and,
     * where supplied, old_state_if equals the current state and sock_if is the current connection.
     * On a change, handle any notification and return true.
     */
    protected boolean setConnectStateIf(ConnectState new_state, ConnectState old_state_if, Socket sock_if) {

        ConnectState old_state = null;
        if (new_state != null) {
            synchronized (controller_lock) {
                // A null old_state_if or sock_if matches anything. Setting the current state again
                // is not a change and returns false. Comparing sock_if by identity makes a
                // transition requested for a replaced socket a no-op.
                if ((new_state != connection_state) &&
                    ((old_state_if == null) || (old_state_if == connection_state)) &&
                    ((sock_if == null) || (sock_if == controller_connection))) {
                    old_state = connection_state;
                    connection_state = new_state;
                    // This wakes threads waiting on controller_lock for a state change.
                    controller_lock.notifyAll();
                }
            }
        }

        // Listeners are notified after the lock is released, so their callbacks run without
        // holding controller_lock. old_state is non-null only when a change was actually made.
        if (old_state != null) {
            connectStateChanged(new_state, old_state);
        }

        if (old_state != null) {
            return true;
        }
        return false;
    }

    /**
     * Handle notification of connect state changes.
     */
    protected void connectStateChanged(ConnectState new_state, ConnectState old_state) {
        ConnectStateChangeEvent event = new ConnectStateChangeEvent(new_state, old_state);
        info(event.toString());
        state_calls.notify(event);
    }

    /**
     * Handle controller changes: reset summary, clear receive queue, reset authentication, clear ARP suppress list.
     */
    protected void controller_change() {
        // Drop counts, queued inbound messages, authentication data and ARP suppressions all
        // belong to the previous controller and are discarded.
        drop_summary.reset();
        queue_receive.clear();

        // Reset the authentication data
        authen_map.resetAuthenData();
        arp_suppress_list.clear();
    }

    /**
     *  Return true if sock is no longer the current controller connection
     */
    protected boolean disconnected(Socket sock) {
        synchronized (controller_lock) {
            // Identity comparison: a socket that has been replaced, or cleared to null, counts as
            // disconnected.
            return (controller_connection != sock);
        }
    }

    /**
     * Initialize a newly authenticated controller connection: request extension function lists,
     * the switch status selection and the message filters, then mark the connection as connected.
     */
    protected void newControllerConnection(Socket sock) {

        int timeout = getDefaultTimeout();

        // Only continue from Authenticating on this socket
        if (!setConnectStateIf(ConnectState.Initializing,
            ConnectState.Authenticating, sock)) {
            return;
        }

        // Request the function list of each supported controller extension
        try {
            List<String> supported_list = getControllerExtensionList();

            if (supported_list != null) {
                for (String extension : supported_list) {
                    List<String> flist = null;
                    ExtensionFunctionListRequest request = sendExtensionFunctionListRequest(extension);
                    if (request != null) {
                        flist = request.waitForFunctionListReply(timeout);
                    }

                    // A missing or timed-out function list only logs a warning. That extension
                    // then has no entry in extension_functions.
                    if (flist != null) {
                        extension_functions.put(extension, flist);
                    }
                    else {
                        warn(new StringBuilder().append("Unable to get function list for ")
                                .append(extension)
                                .toString());
                    }
                }
            }
        }
        catch (Throwable t) {
            error("Extension function list request failure", t);
        }

        try {
            ProtoUtil.SwitchStatusSelect selection = getSwitchStatusSelect();
            long sel_timeout = getSwitchStatusSelectTimeout();
            if (selection != ProtoUtil.SwitchStatusSelect.None) {
                // Passing is_auto=true forces a fresh request even when the selection is
                // unchanged, so the new connection rebuilds the switch mirror.
                boolean worked = requestSwitchStatus(selection, sel_timeout, true);
                if (!worked) {
                    error(new StringBuilder().append("Automatic switch status request ")
                            .append(selection)
                            .append(" failed, timeout=")
                            .append(sel_timeout)
                            .toString());
                }
            }
        }
        catch (Throwable t) {
            error("SwitchStatus select failure", t);
        }

        try {
            // Resend the ReceiveMessage and PacketInMatchFilter requests (if needed) to the new connection
            List<NBCtlServicesPB.NBOFMatchPB> filter_list = sb_msg_calls.activeFilterList();
            ProtoUtil.OFTypePBList select_list = sb_msg_calls.getOFTypeList();

            if (!filter_list.isEmpty()) {
                sendAddMatchFiltersRequest(filter_list, timeout);
            }

            if (!select_list.isEmpty()) {
                sendReceiveMessageRequest(select_list, timeout);
            }
        }
        catch (Throwable t) {
            error("ReceiveMessage and packet-in MatchFilter requests failure", t);
        }

        // Connected is reached only if the state is still Initializing on this socket. A
        // disconnect during initialization leaves it unchanged.
        setConnectStateIf(ConnectState.Connected, ConnectState.Initializing, sock);

    }

    /**
     * Manage access to the SwitchStatus mirror.
     */
    protected boolean requestSwitchStatus(ProtoUtil.SwitchStatusSelect selection, long timeout, boolean is_auto) {

        // Is the SwitchStatus service supported?
        boolean ret_val = false;
        // When the service is unsupported, false is returned without touching switch_select.
        if (supportedCtlService("SwitchStatus")) {

            // The deadline is computed once, so the wait for another request plus the wait for the
            // reply share one timeout.
            long expires = IOThread.ExpirationTime(timeout);
            // Created before taking the lock, so an early return still consumes a request ID.
            RequestTracker tracker = new RequestTracker();

            // Control access around switch_list and switch_requestID
            synchronized (switch_list) {
                // Are we already running the required selection?
                if ((selection == switch_select) && !is_auto) {
                    return true;
                }

                // Wait for an independent select request to finish
                while (switch_requestID != null) {
                    // A true result means the deadline passed before the in-flight request
                    // finished.
                    if (IOThread.ObjectWait(switch_list, expires)) {
                        debug("requestSwitchStatus: operation timed out.");
                        return false;
                    }

                    // Recheck or return?
                    if ((selection == switch_select) && !is_auto) {
                        return true;
                    }
                }

                // One-at-a-time: we are next
                // Clear the list when no selection was active or on automatic requests
                if ((switch_select == ProtoUtil.SwitchStatusSelect.None) || is_auto) {
                    // The unlocked variant is used because this thread already holds the
                    // switch_list monitor. The mirror is cleared when starting from None or when
                    // repopulating automatically.
                    switch_list.clearUnlocked();
                }

                // Claim the lock, then release the mutex to process the request
                switch_requestID = tracker;
                switch_select = selection;
            }

            // Wrap this in a try to guarantee access management
            try {

                // Send the request and wait for the reply
                NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSwitchStatusRequest(
                    selection, tracker.req_id);
                ret_val = send(message);
                if (ret_val) {
                    // wait for the reply
                    NorthboundAPIPB.MessagePB reply = tracker.waitForReply(expires);

                    // Is the reply a success?
                    ret_val = ProtoUtil.IsSuccessfulReply(reply);
                    if (!ret_val) {
                        debug(new StringBuilder().append("requestSwitchStatus: received reply: ")
                                .append(reply)
                                .toString());
                    }
                }
            }
            finally {
                // Always clear the requestID lock on exit
                synchronized (switch_list) {
                    // The slot may already have been cleared through
                    // getSwitchRequestTracker(true). It is released only if it still holds this
                    // tracker, so a newer claimant is not cleared.
                    if (switch_requestID == tracker) {
                        switch_requestID = null;
                    }
                    // Let other waiters contend
                    switch_list.notifyAll();
                }
            }
        }
        else {
            warn("Requested controller service not supported: SwitchStatus");
        }

        return ret_val;
    }

    /**
     * Return the next request ID
     */
    protected int nextRequestID() {
        synchronized (queue_send) {
            // IDs stay positive and 0 is never issued. For example, with requestID at 2147483647
            // the increment overflows to -2147483648, which is reset to 1.
            if (++requestID <= 0)
                requestID = 1;
            return requestID;
        }
    }

    /**
     * Read a message from source as a MessagePB, handling delimiter.
     * WARNING: Failure cases handled as exceptions!
     */
    protected NorthboundAPIPB.MessagePB readMessage(InputStream source) throws IOException {
        NorthboundAPIPB.MessagePB ret_val = null;
        try {

            // Allow the read to be interrupted
            IOThread.SetCurrentInterruptible(true);

            // Parse the next delimited MessagePB from source
            ret_val = NorthboundAPIPB.MessagePB.parseDelimitedFrom(source);
        }
        finally {

            // Always disable interrupt support
            IOThread.SetCurrentInterruptible(false);
        }

        // Update the inbound messages counter
        if (ret_val != null) {
            // Counts only fully parsed messages. The end-of-stream null is not counted.
            ++messages_received;
        }
        return ret_val;
    }

    /**
     * Any failure in building or writing, including an IOException from the write, is logged here
     * and reported as false rather than thrown.
     */
    protected boolean writeMessage(OutputStream dest, NorthboundAPIPB.MessagePB.Builder builder) throws IOException {
        boolean ret_val = false;
        if (builder != null) {
            try {
                NorthboundAPIPB.MessagePB message = builder.build();
                if (message != null) {
                    ret_val = writeMessage(dest, message);
                }
            }
            catch (Throwable t) {
                error(new StringBuilder().append("message build failed: ")
                        .append(t)
                        .toString(),
                    t);
            }
        }
        return ret_val;
    }

    /**
     * Write the supplied message to dest as a delimited PB.
     * WARNING: Failure cases handled as exceptions!
     */
    protected boolean writeMessage(OutputStream dest, NorthboundAPIPB.MessagePB message) throws IOException {

        boolean ret_val = (message != null);
        if (ret_val) {
            // Writes the length prefix and then the message bytes, the framing readMessage
            // expects.
            message.writeDelimitedTo(dest);
        }

        return ret_val;
    }

    /**
     * Write a HelloMessage built with information about this client.
     */
    protected boolean writeHelloMessage(OutputStream dest) throws IOException {

        NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetInternalMessageBuilder(
            NBInternalPB.NBInternalMsgPB.InternalMsgType.Hello);
        NBInternalPB.HelloMessagePB.Builder hello = message.getNbInternalBuilder().getHelloMessageBuilder();

        String pname = getProgramName();

        hello.setVersionNB((int)getVersionNB());
        hello.setVersionSB((int)getVersionSB());
        hello.setClientID(getClientID());

        if (pname != null) {
            hello.setProgramName(pname);
        }

        // Set the current queue_policy for the hello message
        if (queue_policy.hasSettings()) {
            // An initial policy is included only when queue_policy has settings. Otherwise the
            // field stays unset.
            queue_policy.setMessageData(hello.getInitialPolicyBuilder());
        }

        return writeMessage(dest, message);
    }

    /**
     * Open a socket connected to the controller, using SSL when a context is configured.
     * WARNING: Failure cases handled as exceptions!
     */
    protected Socket getSocket() throws IOException {

        Socket ret_val = null;
        InetSocketAddress use_address = getControllerAddress();
        SSLContext use_context = getControllerSSLContext();

        if (use_address != null) {
            if (use_context != null) {
                SSLSocketFactory ssl_sf = use_context.getSocketFactory();
                // createSocket() returns an unconnected socket, so the address is applied by the
                // connect below.
                ret_val = ssl_sf.createSocket();
                if (ret_val instanceof SSLSocket) {
                    SSLSocket ssl_sock = (SSLSocket)ret_val;
                    // The listener is added before connect and handshake so the completion event
                    // cannot be missed.
                    ssl_sock.addHandshakeCompletedListener(ssl_call);
                    ssl_sock.connect(use_address);
                    // Forces the handshake now, so failures throw here instead of on the first
                    // read or write.
                    ssl_sock.startHandshake();
                }
                else {
                    try {
                        // A factory result that is not an SSLSocket is closed and the method
                        // returns null. A null address also returns null.
                        ret_val.close();
                    }
                    catch (Throwable t) {
                        // ignore
                    }
                    ret_val = null;
                }
            }
            else {
                ret_val = new Socket();
                ret_val.connect(use_address);
            }
        }

        return ret_val;
    }

    /**
     * Return the pending SwitchStatus request tracker; if clear is set, clear it and wake waiters.
     */
    protected RequestTracker getSwitchRequestTracker(boolean clear) {

        RequestTracker ret_val = null;
        synchronized (switch_list) {
            ret_val = switch_requestID;
            // Clearing wakes callers in requestSwitchStatus that are waiting for the slot.
            if (clear) {
                switch_requestID = null;
                switch_list.notifyAll();
            }
        }

        return ret_val;
    }

    /**
     * Register/unregister the ARP callback for the ARP match filter.
     *
     * @param is_on true to register
     * @param timeout request timeout
     */
    public void registerForARPs(boolean is_on, long timeout) {
        if (is_on) {
            sb_msg_calls.registerForNotify(NBFilterARP, arp_received_call, timeout);
        }
        else {
            sb_msg_calls.unregisterForNotify(NBFilterARP, arp_received_call, timeout);
        }
    }

    /**
     * Check if reply_id matches a current request tracker.
     * Return 'true' if there is a match, 'false' otherwise.
     */
    protected boolean handleCtlServiceReply(
        int reply_id,
        NBCtlServicesPB.FunctionReplyPB reply,
        NorthboundAPIPB.MessagePB message) {

        // Go through the list of waiters
        boolean ret_val = false;
        // The pending SwitchStatus tracker is checked first. Only an unmatched reply is offered to
        // the general control-service requests.
        RequestTracker tracker = getSwitchRequestTracker(false);
        if (tracker != null) {
            ret_val = tracker.response_check(reply_id, message);
        }

        // Pass off this message
        if (!ret_val) {
            ret_val = ctl_requests.response_check(reply_id, message);
        }

        return ret_val;
    }

    /**
     * Handle internal messages: error, welcome, close, authentication request,
     * queue policy reply, ping and extension messages. Anything else is answered
     * with an unexpected protocol message.
     */
    protected void handleInternalMessage(NorthboundAPIPB.MessagePB message) {

        // Only handle internal messages
        NBInternalPB.NBInternalMsgPB internal = message.getNbInternal();
        if (internal == null) {
            return;
        }

        switch (internal.getMsgType()) {
        case Error: {
            if (internal.hasErrorMessage()) {
                NBInternalPB.ErrorMessagePB error_msg = internal.getErrorMessage();
                if ((error_msg != null) && error_msg.hasErrorType()) {
                    switch (error_msg.getErrorType()) {

                    // Dropped-message errors only update drop_summary. They are neither logged as
                    // errors nor passed to the registered error handlers.
                    case DroppedOFMsgs: {

                        // Record the dropped message counts
                        if (error_msg.hasOfMsgsDroppedInfo()) {
                            drop_summary.update(error_msg.getOfMsgsDroppedInfo());
                        }
                        break;
                    }
                    default: {
                        error(new StringBuilder().append("Received error: ")
                                .append(error_msg)
                                .toString());

                        // Pass to the registered error handlers
                        error_calls.notify(message);
                    }
                    }
                }
            }
            break;
        }
        case Welcome: {
            if (internal.hasWelcomeMessage()) {
                NBInternalPB.WelcomeMessagePB new_welcome = internal.getWelcomeMessage();
                if (new_welcome != null) {
                    info(new StringBuilder().append("received welcome: ")
                            .append(message)
                            .toString());
                    // Stored under controller_lock. A non-null welcome also makes later
                    // AuthenRequest messages go unanswered by the handlers.
                    synchronized (controller_lock) {
                        welcome = new_welcome;
                    }

                    // Set the current queue_policy for this controller
                    if (new_welcome.hasCurrentQueuePolicy()) {
                        queue_policy.setFromProtocol(new_welcome.getCurrentQueuePolicy());
                    }
                }


                // Make sure the extensions have been made aware of the connection.
                extension_map.connectionEvent(true);
            }
            break;
        }
        case Close: {
            info(new StringBuilder().append("Server close: ")
                    .append(internal)
                    .toString());
            // This will trigger the queues to shut down
            terminate();
            break;
        }
        case AuthenRequest: {
            NorthboundAPIPB.MessagePB.Builder reply = null;

            // Can't receive the request after the welcome is setup properly
            if ((welcome == null) && internal.hasAuthenRequestMessage()) {
                NBInternalPB.AuthenRequestMessagePB request = internal.getAuthenRequestMessage();

                int opt_count = 0;
                int opt_reply = 0;
                for (NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB req_element : request.getAuthenRequestList()) {

                    // Mandatory requests must be present for success, optional not so much
                    boolean mandatory = req_element.getMandatory();
                    String authenType = req_element.getAuthenType();

                    boolean failed = true;
                    Authentication handler = authen_map.get(authenType);
                    if (handler != null) {
                        // The reply builder is created only when some element has a handler. If no
                        // element has one, reply stays null and the connection is terminated.
                        if (reply == null) {
                            reply = ProtoUtil.GetAuthenReplyMessageBuilder();
                        }

                        // Get the reply for this element
                        try {
                            // Handlers add their data to the shared reply. An exception from a
                            // handler counts as a failure of that element.
                            if (handler.authenReply(req_element, reply, this)) {
                                failed = false;
                            }
                        }
                        catch (Throwable t) {
                            error(new StringBuilder().append("Authentication ")
                                    .append(req_element)
                                    .append(" handler ")
                                    .append(handler)
                                    .append(" exception:")
                                    .toString(), t);
                        }

                    }

                    // Check the success status of this entry
                    if (!mandatory) {
                        ++opt_count;
                        if (failed) {
                            warn(new StringBuilder().append("Failed optional authentication for ")
                                    .append(req_element)
                                    .toString());
                            continue;
                        }
                        ++opt_reply;
                        continue;
                    }

                    // A failed mandatory element rejects the whole request, including an element
                    // with no registered handler. Remaining elements are not processed.
                    if (failed) {
                        error(new StringBuilder().append("Failed mandatory authentication for ")
                                .append(req_element)
                                .toString());
                        reply = null;
                        break;
                    }
                }

                // Not successful if ALL optional entries fail
                if ((reply != null) && (opt_count > 0) && (opt_reply <= 0)) {
                    error(new StringBuilder().append("All ")
                            .append(opt_count)
                            .append(" optional authentication request elements failed.")
                            .toString());
                    reply = null;
                }
            }

            // No acceptable reply: give up on the connection
            if (reply == null) {
                info(new StringBuilder().append("Unable to satisfy authentication request: ")
                        .append(message)
                        .toString());
                terminate();
            }

            send(reply);
            break;
        }

        case SetQueuePolicyReply: {
            // Get the data from the message
            if (internal.hasSetQueuePolicyReplyMessage()) {
                // The controller's reply replaces the local policy. No error response is sent for
                // this type.
                queue_policy.setFromProtocol(internal.getSetQueuePolicyReplyMessage());
            }

            // break to leave, but do not send an error message
            break;
        }

        case Ping: {
            if (internal.hasPingMessage()) {
                NBInternalPB.PingMessagePB ping = internal.getPingMessage();
                if (ping != null && ping.hasPingType()) {
                    switch (ping.getPingType()) {
                    case PingReply:
                        if (ping.hasRequestID()) {
                            // Ping replies are matched to pending pings by request ID. Replies
                            // without an ID are ignored.
                            ping_list.response_check(ping.getRequestID(), message);
                        }
                        break;

                    case PingRequest:
                        // Turning ping_reply_on off leaves controller ping requests unanswered.
                        if (ping_reply_on) {
                            // Balance the ping request with a response
                            NorthboundAPIPB.MessagePB.Builder ping_reply = ProtoUtil.GetPingReplyMessageBuilder(ping);
                            send(ping_reply);
                        }
                        break;

                    default: {
                    }
                    }
                }
            }

            // break to leave, but do not send an error message
            break;
        }

        case Extension: {
            // Stays true for a missing or empty ID, an unregistered extension, or an extension
            // that throws. All of these end in the not-handled log.
            boolean ignored = true;
            if (internal.hasExtensionMessage()) {
                NBInternalPB.ExtensionMessagePB extensionMessage = internal.getExtensionMessage();
                if (extensionMessage != null) {
                    String extensionID = Utilities.NullTrim(extensionMessage.getExtensionID());
                    if (extensionID != null) {
                        InternalExtension extension = extension_map.get(extensionID);
                        if (extension != null) {
                            try {
                                extension.receivedMessage(extensionMessage, message, this);
                                ignored = false;
                            }
                            catch (Throwable t) {
                                error(new StringBuilder().append(extensionID)
                                        .append(" extension failure on ")
                                        .append(message)
                                        .toString(),
                                    t);
                            }
                        }
                    }
                }
            }

            if (ignored) {
                // handle generically
                info(new StringBuilder().append("Extension message not handled: ")
                        .append(message)
                        .toString());
            }
            break;
        }
        // Only unrecognised message types get the unexpected-protocol response. Error, Ping and
        // SetQueuePolicyReply never send one, whatever their contents.
        default: {
            // Send the Error response to the client
            send(ProtoUtil.GetUnexpectedProtocolMessage(message));
        }
        }
    }

    /**
     * Handler for protocol extension messages, registered under the extension ID.
     */
    public interface InternalExtension {

        /**
         * Called with an extension message received for this extension.
         */
        public void receivedMessage(NBInternalPB.ExtensionMessagePB message,
            NorthboundAPIPB.MessagePB origin, ControllerContext context);

        /**
         * Indicates connection events (on/off) to the interface.
         *
         * @param is_connected - set when a controller connection occurs
         * @param is_reset - set when the client has forcibly disconnected
         */
        public void connectionEvent(boolean is_connected, boolean is_reset, ControllerContext context);
    }

}
