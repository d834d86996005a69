package OpenFlow.NBAPI;
import java.io.OutputStream;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Random;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

public
class ControllerContext
		implements		NBAPICommonConstants
{
		/** Shared generator used for fallback transaction IDs */
	public static final Random RandomValueGenerator = new Random();
	protected final LinkInfoList link_info_list = new LinkInfoList();
	protected final MessageQueue queue_send = new MessageQueue();

	////////////
	//
	//	CONNECTION STATE
	//
		/** Possible connection states */
	public enum ConnectState {
		Disconnected, Connecting, Authenticating, Initializing, Connected, Closing
	};

		/** Interface for notification callbacks recording connection state changes */
	public interface ConnectStateChange
	{		
		public void connectStateChanged(ConnectStateChangeEvent csc_event);
	} //interface ConnectStateChange
	
		/** Implementation class for notification callbacks recording connection state changes */
	public class ConnectStateChangeEvent
	{
		/** The source of this connection state change event */
		public final ControllerContext context;
		/** The new connection state */
		public final ConnectState new_state;
		/** The previous connection state */
		public final ConnectState old_state;
		
		public ConnectStateChangeEvent(ConnectState new_state,
												ConnectState old_state)
		{
			// The source is always the enclosing context that created the event.
			this.context = ControllerContext.this;
			this.new_state = new_state;
			this.old_state = old_state;
		} //constructor
		/** Utility for printing connection state changes for display
		 * @return String			String representation of this connection state change
		 */
		public String toString()
		{
			return new StringBuilder("Connection state changed to ")
								.append(new_state).append(" from ").append(old_state)
								.append(" for ").append(context).toString();
		} //toString
	} //class ConnectStateChangeEvent
	
		/** Handles initial contact from controller */
	protected class InitializerThread
			extends	IOThread
	{
		public final Socket sock;
		
		/** Creates a thread to initialize the interface to a connected controller.
		 * @param sock							The established TCP socket to and from the controller
		 */
		public InitializerThread(Socket sock)
		{
			this.sock = sock;
			// The thread starts itself when constructed, so callers only create it.
			start();
		} //InitializerThread
		/** Runs the new controller connection setup. */
		public void run() {
			try {
				newControllerConnection(sock);
			} catch(Throwable t) {
				// Failures after termination come from the connection being shut down and are not
				// reported.
				if (!isTerminated()) {
					error("Unexpected initializer thread failure: ", t);
				}
			}
		} //run
	} //class InitializerThread
	
	//
	//	CONNECTION STATE
	//
	////////////
	////////////
	//
	//	MESSAGE HANDLING
	//
		/** Base class for tracking OpenFlow requests sent to a switch and matching
		 * their replies by transaction ID.
		 */
	public abstract class SBOFRequestTracker
			extends		MessageTracker
			implements	ReceivedMessageCall, ConnectStateChange
	{
		public final String my_classname = getClass().getSimpleName();
		
		public final SwitchInfo sw_info;
		/** The transaction ID used on this request */
		public final int xid;
		public final long initial_expires;
		public final long initial_timeout;
		public final SBOFMessagesPB.OFMessagePB.OFTypePB of_reply_type;
		
		protected NorthboundAPIPB.MessagePB error_reply = null;
		
		public SBOFRequestTracker(SBOFMessagesPB.OFMessagePB.OFTypePB of_reply_type,
								         SwitchInfo sw_info, long timeout)
		{
			super();
			this.initial_timeout = timeout;
			this.initial_expires = IOThread.ExpirationTime(timeout);
			this.of_reply_type = of_reply_type;
			this.sw_info = sw_info;
			// The XID is taken while the tracker is built, and this can block on the switch's XID
			// cache.
			xid = ControllerContext.this.getNextXID(sw_info, initial_expires);
		} //constructor
		
		/** Interface for callers to cancel requests before they produce results */
		public void cancel() {
			// The expiry for handler removal is measured from now, using the same period the
			// request was created with.
			done(null, initial_timeout);
		} //cancel
		/** Immediate termination of this response by the thread creating it
		 * @param timeout						A wait period of milliseconds for expiration
		 */
		public void cancel(long timeout) {
			done(null, timeout);
		} //cancel
		

		/** Returns an error reply if specified by the switch
		 * @return NorthboundAPIPB.MessagePB	The error reply or null
		 */
		public synchronized NorthboundAPIPB.MessagePB getErrorReply() {
			return error_reply;
		} //getErrorReply

		/** Terminates this tracker if the controller starts shutting down the connection.
		 * @see ControllerContext.ConnectStateChange#connectStateChanged(ControllerContext.ConnectStateChangeEvent)
		 */
		public void connectStateChanged(ConnectStateChangeEvent event)
		{
			if (event != null && 
					(event.new_state == ConnectState.Closing ||
					  event.new_state == ConnectState.Disconnected)) {
				// Closing or losing the connection ends the wait with no reply, instead of running
				// until the timeout.
				done(null, initial_timeout);
			}
		} //connectStateChanged

		/** Processes received reply messages and attempts to match then with this request.
		 * @see NBAPICommonConstants.ReceivedMessageCall#receivedMessage(NBAPICommonConstants.ReceivedMessageEvent)
		 */
		public void receivedMessage(ReceivedMessageEvent event) {
			NorthboundAPIPB.MessagePB ev_msg = (event != null ? event.message : null);
			if (ev_msg != null &&
					ev_msg.getMessageType() == NorthboundAPIPB.MessagePB.MessageType.SBOFMessageType &&
					ev_msg.hasSbOFMessage() && ev_msg.getSbOFMessage().hasDatapathID() &&
					ev_msg.getSbOFMessage().getDatapathID() == sw_info.datapathID &&
					ev_msg.getSbOFMessage().hasOfMessage()) {
				SBOFMessagesPB.OFMessagePB of_message = ev_msg.getSbOFMessage().getOfMessage();
				if (of_message == null || !of_message.hasOfType()) {
					debug(new StringBuilder(my_classname).append(" malformed message: ")
											.append(ev_msg).toString());
					return;
				}
				SBOFMessagesPB.OFMessagePB.OFTypePB msg_of_type = of_message.getOfType();
				// ERROR handlers are registered by every outstanding tracker, so errors for other
				// requests arrive here too; they are dropped without logging.
				if (!of_message.hasXid() || (of_message.getXid() != xid)) {
					if (msg_of_type != SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR) {
						debug(new StringBuilder(my_classname).append(" no reply match: ")
											.append(of_message).toString());
					}
					return;
				}
				// Any message with this request's XID ends the request. A reply that fails the
				// subclass check, or an error reply, finishes it with no result.
				if (msg_of_type == of_reply_type && receivedMessageCheck(of_message)) {
					done(ev_msg, initial_timeout);
					return;
				} else if (msg_of_type == SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR) {
					warn(new StringBuilder(my_classname).append(" error response from switch: ")
										.append(event).toString());
					synchronized(this) {
						// Kept so callers can see the switch's error after the waiting thread is
						// released with a null result.
						error_reply = ev_msg;
					}
				} else {
					error(new StringBuilder(my_classname).append(" unexpected mismatch: ")
										.append(ev_msg).toString());
				}
				done(null, initial_timeout);
			} else {
				// Messages for another switch or message type only reach this branch if a handler
				// was registered more broadly than this tracker expects.
				error(new StringBuilder("SBOFRequestTracker unexpected message: ")
								.append(ev_msg).toString());
			}
		} //receivedMessage
		
		/** Test callback required to be implemented by user
		 * @param of_message	The received reply message
		 * @return boolean		Must be true if the message is accepted as the reply to this request
		 */
		protected abstract boolean receivedMessageCheck(SBOFMessagesPB.OFMessagePB of_message);
		
		protected void done(NorthboundAPIPB.MessagePB message, long timeout) {
		    // Waiting threads are released before the handlers are removed, so a late duplicate
		    // reply may still reach this tracker.
		    response_trigger(message);
		    	// remove callbacks, since we are done with this request
		    long expires = IOThread.ExpirationTime(timeout);
		    removeReceiveMessageType(of_reply_type, this, expires);
		    removeReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR, this, expires);
		    unregisterForStateChangeNotify(this);
		} //done
		
		protected boolean send_request(NorthboundAPIPB.MessagePB.Builder message)
		{
			boolean ret_val = false;
			// The state-change callback is registered before the reply handlers, so a connection
			// closing during setup still ends this request.
			if (isActive()) {
				try {
					boolean proceed = sendEnabled();
					if (proceed) {
						proceed = registerForStateChangeNotify(this);
					}
					//Register received message handlers for error and reply messages
					if (proceed) {						
						proceed = addReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR, this, initial_expires);
					}
					if (proceed) {						
						proceed = addReceiveMessageType(of_reply_type, this, initial_expires);
					}
					// The message is queued only after both handlers are in place, so a fast reply
					// cannot arrive before anything listens for it.
					if (proceed && send(message)) {
					//finally the message is put on the queue with reply handlers
						ret_val = true;
						//Wait for the reply or expiration
						waitForReply(initial_expires);
					}
				} finally {
					// Any failed step removes whatever handlers and callbacks were already
					// registered.
					if (!ret_val) {
						done(null, initial_timeout);
					}
				}
			}
			return ret_val;
		} //send_request
		
		@Override
		protected synchronized String toStringParams()
		{
			String ret_val = new StringBuilder(String.valueOf(super.toStringParams()))
						.append(",of-type=").append(of_reply_type)
						.append(",xid=").append(xid).toString();
			if (error_reply != null) {
				// The prefix marks trackers that received an error reply from the switch.
				ret_val = new StringBuilder("error,").append(ret_val).toString();
			}
			return ret_val;
		} //toStringParams
	} //abstract class SBOFRequestTracker
	
		/** Tracks a switch statistics request and its matching reply */
	public class StatsRequestTracker
			extends		SBOFRequestTracker 
	{
		public final SBOFStatisticsPB.OFStatisticTypePB stats_type;

		public StatsRequestTracker(SBOFStatisticsPB.OFStatisticTypePB stats_type,
								         SwitchInfo sw_info, long timeout)
		{
			super(SBOFMessagesPB.OFMessagePB.OFTypePB.STATS_REPLY, sw_info, timeout);
			this.stats_type = stats_type;
		} //constructor
		
		/** Return the stats reply returned from the switch
		 * @return SBOFStatisticsPB.OFStatisticsReplyPB		The stats reply returned by the switch or null
		 */
		public synchronized SBOFStatisticsPB.OFStatisticsReplyPB getStatsReply() {
			SBOFStatisticsPB.OFStatisticsReplyPB ret_val = null;
			if (reply != null) {
				ret_val = reply.getSbOFMessage().getOfMessage().getOfStatisticsReply();
			}
			return ret_val;
		} //getStatsReply

		/** Tests for a match on the stats type for received reply messages
		 * @see ControllerContext.SBOFRequestTracker#receivedMessageCheck(SBOFMessagesPB.OFMessagePB)
		 */
		protected boolean receivedMessageCheck(SBOFMessagesPB.OFMessagePB of_message) {
			boolean ret_val = false;
			// The stats type is checked first; the overload below then lets subclasses refine the
			// match.
			if (of_message != null && of_message.hasOfStatisticsReply()) {
				SBOFStatisticsPB.OFStatisticsReplyPB stats_reply = of_message.getOfStatisticsReply();
				if (stats_reply != null && stats_reply.hasStatisticType() &&
					  stats_reply.getStatisticType() == stats_type) {
					ret_val = receivedMessageCheck(stats_reply);
				}
			}
			return ret_val;
		} //receivedMessageCheck
		
		/** Secondary message test handled by subclasses
		 * @param stats_reply				The stats reply to be tested for use
		 * @return boolean					True to accept the message for this test.
		 */
		protected boolean receivedMessageCheck(SBOFStatisticsPB.OFStatisticsReplyPB stats_reply) {
			return true;
		} //receivedMessageCheck
		
		protected String toStringParams() {
			return new StringBuilder(String.valueOf(super.toStringParams()))
							.append(",stats-type=").append(stats_type).toString();
		} //toStringParams
	} //class StatsRequestTracker
	
		/** Registers for port change notify calls from supporting controllers */
	public class SwPortChangeNotifyRequest
			extends		CtlSuppRequestResponse<Integer>
	{
		public boolean notify_enabled = false;

		public SwPortChangeNotifyRequest(SwitchInfo for_switch)
		{
			super(for_switch);
		} //constructor
		
		/** Returns the enabled state indicated by the port notify callback
		 * @return boolean			The enabled state indicated by the port notify callback; initial value is false
		 */
		public synchronized boolean getNotifyEnabled() {
			return notify_enabled;
		} //getNotifyEnabled
		
		/** Keeps this request registered after a matching response
		 * @see ControllerContext.CtlSuppRequestResponse#removeWhenMatched()
		 */
		public boolean removeWhenMatched() {
			// Port change notifications keep arriving after the first match, so the request is not
			// dropped when one matches.
			return false;
		} //removeWhenMatched

		/** Processes port continuous change notify messages from controllers
		 * @see ControllerContext.CtlSuppRequestResponse#parse_reply(ValuesPB.ValuePB, boolean, NorthboundAPIPB.MessagePB)
		 */
		protected Integer parse_reply(ValuesPB.ValuePB reply_data, boolean success,
												NorthboundAPIPB.MessagePB message)
		{
			Long dpid = ControllerContext.this.findLongDictEntry(reply_data, "dpid");
			Long macAddr = ControllerContext.this.findLongDictEntry(reply_data, "macAddr");
			Integer ret_val = ControllerContext.this.findIntDictEntry(reply_data, "switchPort");
			Boolean enabled = ControllerContext.this.findBooleanDictEntry(reply_data, "enabled");
			if (enabled != null) {
				synchronized(this) {
					notify_enabled = enabled;
					if (!enabled) {
						// A notification with enabled false marks this registration for removal; a
						// true value leaves it registered.
						remove_me = true;
					}
				}
			}
			// Link info is updated only when the switch, MAC address and port are all present and
			// the port passes the physical-port check.
			if (ret_val != null && dpid != null && macAddr != null) {
				SwitchInfo sw_info = ControllerContext.this.addPathID(dpid.longValue());
				if (ProtoUtil.OFPPPhysPortCheck(ret_val) && sw_info != null) {
					LinkLayerInfo ll_info = link_info_list
												.update(sw_info, macAddr, ret_val, "SwPortChangeNotify");
					debug(new StringBuilder("SwPortChangeNotify link-info update: ")
								.append(ll_info).toString());
				}
			}
			return ret_val;
		} //parse_reply
	} //class SwPortChangeNotifyRequest
	
		////////////
		//
		//	Retrieve echo reply time from switch
		//
	public class SwitchEchoTracker
			extends SBOFRequestTracker
	{
		public final long requested = IOThread.ThreadTime();
		protected long replied = 0;
		
		public SwitchEchoTracker(SwitchInfo sw_info, long timeout)
		{
			super(SBOFMessagesPB.OFMessagePB.OFTypePB.ECHO_REPLY, sw_info, timeout);
		} //constructor
		
		/** Returns the duration measured from the request to the received response for
		 * this switch.
		 * @return long							Returns the echo duration in milliseconds or -1
		 */
		public synchronized long getDuration() {
			// Example: requested at 1000 and replied at 1025 gives 25; with no reply it stays -1.
			return (replied > 0 ? (replied - requested) : -1);
		} //getDuration
		
		/** Returns the echo reply message from the switch
		 * @return SBOFMessagesPB.OFEchoReplyPB	The echo reply message from the switch
		 */
		public synchronized SBOFMessagesPB.OFEchoReplyPB getEchoReply() {
			SBOFMessagesPB.OFEchoReplyPB ret_val = null;
			if (reply != null) {
				ret_val = reply.getSbOFMessage().getOfMessage().getOfEchoReply();
			}
			return ret_val;
		} //getEchoReply
		/** Tests the received message for an echo reply
		 * @see ControllerContext.SBOFRequestTracker#receivedMessageCheck(SBOFMessagesPB.OFMessagePB)
		 */
		protected boolean receivedMessageCheck(SBOFMessagesPB.OFMessagePB of_message) {
			if (of_message != null && of_message.hasOfEchoReply()) {
				return true;
			} else {
				return false;
			}
		} //receivedMessageCheck
		
		/** Change from base version to this sets the replied time before the
		 * waiting threads are released. */
		protected void done(NorthboundAPIPB.MessagePB message, long timeout)
		{
			// The reply time is set before the base method releases waiting threads, so
			// getDuration is valid as soon as they wake.
			if (message != null) {
				synchronized(this) {
					replied = IOThread.ThreadTime();
				}
			}
			super.done(message, timeout);
		} //done
	} //class SwitchEchoTracker
	
	//
	//	MESSAGE HANDLING
	//
	////////////
	////////////
		//
		//	TRANSACTION ID HANDLING
		//
			/** Contains cached XID list used to reduce contention for XIDs.  Only one
			 * outstanding request per switch is allowed at a time.
			 */
	public class  XIDCacheEntry
	{
		public final SwitchInfo switch_info;
		protected long expires = 0;
		protected int[] list = null;
		protected int index = 0;
		protected Thread request_thread = null;
		
		public XIDCacheEntry(SwitchInfo switch_info)
		{
			this.switch_info = switch_info;
		} //constructor
		/** Returns the next XID for this switch if one is available, otherwise generates
		 * a random XID.
		 * @param timeout				Timeout passed to the XID request
		 * @return int					The next XID
		 */
		public int getNextXID(long timeout)
		{
			int ret_val = 0;
			Thread my_thread = Thread.currentThread();
			synchronized(this) {
				// Only one thread per switch fetches a new XID list at a time; others wait here
				// and re-check once it is released. The 60 second wait is re-entered while the
				// fetch is still in progress.
				while (request_thread != null) {
					try {
						wait(60000);
					} catch (InterruptedException e) { }
				}
				// A cached list past its stale time is dropped, so a new batch is requested
				// instead of reusing old IDs.
				if (list != null && IOThread.HasExpired(expires)) {
					list = null;
				}
				if (list != null) {
					// Example: a cached list of 10 hands out entries 1 through 9 on later calls,
					// then is cleared so the next call fetches again.
					ret_val = list[index++];
					if (index >= list.length) {
						list = null;
					}
					return ret_val;
				}
				// Claim the fetch before leaving the lock, so the request to the switch runs
				// without holding this entry's monitor.
				request_thread = my_thread;
			}
			boolean obtained = false;
			try {
				int count = getXIDListCount();
				int[] requested_xid =
							sendNextTransactionIDRequest(switch_info, count, timeout);
				if (requested_xid != null && requested_xid.length > 0) {
					// A single returned XID is used directly and nothing is cached; only the extra
					// entries are kept, starting at index 1.
					if (requested_xid.length > 1) {
						long stale = getXIDListStale();
						synchronized(this) {
							list = requested_xid;
							index = 1;
							expires = IOThread.ExpirationTime(stale);
						}
					}
					ret_val = requested_xid[0];
					obtained = true;
				}
			} catch (Throwable t) {
				error("getNextXID request failed: " + t, t);
			} finally {
				// Always release the fetch claim and wake the waiters, even on failure, or every
				// later caller for this switch would block.
				synchronized(this) {
					if (request_thread == my_thread) {
						request_thread = null;
					}
					this.notifyAll();
				}
			}
			// If the request failed or returned an empty list, a random XID is used so the caller
			// still gets a value.
			if (!obtained) {
				info("XID request failed; generating random value.");
				// The shared generator is locked because all cache entries draw from it.
				synchronized(RandomValueGenerator) {
					ret_val = RandomValueGenerator.nextInt();
				}
			}
			return ret_val;
		} //getNextXID
	} //class XIDCacheEntry
	
	public class XIDCacheMap
			extends Hashtable<SwitchInfo, XIDCacheEntry>
	{
		private static final long serialVersionUID = -4883805559937563359L;
		
		/**
		 * Lookup and insert share one lock, so each switch gets exactly one cache entry and all
		 * its callers share the same fetch claim.
		 */
		public synchronized XIDCacheEntry getCacheEntry(SwitchInfo switch_info)
		{
			XIDCacheEntry ret_val = get(switch_info);
			if (ret_val == null) {
				ret_val = new XIDCacheEntry(switch_info);
				put(switch_info, ret_val);
			}
			return ret_val;
		} //getCacheEntry
	} //class XIDCacheMap
	
	//
	//	TRANSACTION ID HANDLING
	//
	////////////
	/////////////
	//
	//	CONNECTION METHODS
	//
	
		/** Delivers connection state change notifications to registered callbacks */
	protected class StateChangeCalls
			extends NotifyList<ConnectStateChange, ConnectStateChangeEvent>
	{
		public StateChangeCalls() {
			super(new ConnectStateChange[0]);
		} //constructor

		protected void issue_call(ConnectStateChange cb,
										  ConnectStateChangeEvent ev)
		{
			cb.connectStateChanged(ev);
		} //issue_call
		
		protected void error(String message, Throwable exception) {
			ControllerContext.this.error(message, exception);
		} //error
	} //class StateChangeCalls
	
		/** Logs the peer certificate chain when a TLS handshake completes */
	protected class SSLHandshakeCall
			implements	HandshakeCompletedListener
	{
		public void handshakeCompleted(HandshakeCompletedEvent event) {
			try {
				Certificate[] chain = event.getPeerCertificates();
				info(new StringBuilder("SSL handshake completed, peer chain: ")
									.append(Utilities.ToString(chain)).toString());
			} catch (Throwable t) {
				// Failures are logged here instead of being thrown back to the TLS layer.
				error("Handshake completion failure: " + t, t);
			}
		} //handshakeCompleted
	} //class SSLHandshakeCall
	
	//
	//	CONNECTION METHODS
	//
	/////////////
	/////////////
	//
	//	PRIMARY THREADS
	//
		/** Writes queued messages to the controller socket until terminated. */
	protected class WriterThread
			extends IOThread
	{
		public final Socket sock;
		protected OutputStream sock_output;
		
		public WriterThread(Socket sock, OutputStream sock_output)
		{
			super(null, ControllerContext.this.queue_send);
			this.sock = sock;
			this.sock_output = sock_output;
		} //constructor
		
		public void run() {
			try {
				//Create the initialization thread
				new InitializerThread(sock);
				//Write until terminated
				while (!isTerminated()) {
					NorthboundAPIPB.MessagePB message = queue_send.pollForMessage();
					// Everything queued is written before one flush, rather than flushing after
					// each message.
					while (message != null) {
						writeMessage(sock_output, message);
						message = queue_send.nextQueueEntry();
					}
					sock_output.flush();
				}
			} catch(Throwable t) {
				if (!isTerminated()) {
					error("Unexpected writer thread failure: ", t);
				}
			} finally {
				info("Terminated writer thread.");
				// Runs on every exit path so the connection's termination handling always sees
				// that the writer has stopped.
				terminationCheck(this, false);
			}
		} //run
	} //class WriterThread
	
	//
	//	PRIMARY THREADS
	//
	/////////////
} //class ControllerContext
