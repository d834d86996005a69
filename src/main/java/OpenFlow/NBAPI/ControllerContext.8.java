package OpenFlow.NBAPI;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.galtanix.northboundapi.proto.NBExtensionsPB.NBExtensionPB;
import org.galtanix.northboundapi.proto.NBInternalPB.ExtensionMessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFFlowStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFTableStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB.NameValPB;
import org.galtanix.northboundapi.proto.ValuesPB.ValuePB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

public class ControllerContext implements NBAPICommonConstants
{

	/**
	 * Each thread is terminated before the list is emptied, so clearing the list also stops every
	 * thread it held. Holding the list's monitor keeps adds out while it iterates.
	 */
	protected static class KillList extends Vector<IOThread> {
		private static final long serialVersionUID = 1196906380587734996L;
	
		@Override
		public synchronized void clear()
		{
			for(IOThread must_die : this) {
				must_die.terminate();
			}
			super.clear();
		}
	}

	protected class InitializerThread extends IOThread {
		public final Socket sock;
		/**
		 * The thread starts itself here, so newControllerConnection may run before the creator's
		 * next statement.
		 */
		public InitializerThread(Socket sock) {
			this.sock = sock;
			this.start();
		}
		@Override
		public void run()
		{
			try {
				ControllerContext.this.newControllerConnection(sock);
			} catch(Throwable t) {
				// Failures after terminate() are expected while shutting down and are not
				// reported.
				if(!isTerminated()) {				
					ControllerContext.this.error("Unexpected initializer thread failure: ", t);
				}
			}
		}
		
	}

	public static class PriorityRange
	{
		public final int	startPriority;
		public final int	midPriority;
		public final int	endPriority;
		public PriorityRange(int start, int end)
		{
			startPriority = start;
			endPriority = end;
			// The midpoint rounds down. For example, start 100 and end 201 give a midPriority of
			// 150.
			midPriority = (endPriority + startPriority) >> 1;
		}
		public String toString()
		{
			return "PriorityRange(start=" + startPriority + ",end=" + endPriority + ")";
		}
	}

	public interface InternalErrorRecieved {
		public boolean errorReceived(MessagePB error_message, ControllerContext context);
	}

	public interface InternalExtension {
		public void receivedMessage(ExtensionMessagePB ext_message, MessagePB message, ControllerContext context);
		public void connectionEvent(boolean supported, boolean opening_connection, ControllerContext context);
	}
	
	protected final ExtRequestList controller_ext_list = new ExtRequestList();

	protected final MyHostInfoList host_list = new MyHostInfoList();
	
	protected class MyHostInfoList extends HostInfoList {
		private static final long serialVersionUID = 811471915069106555L;
		@Override
		protected void error(String message, Throwable exception) {
			ControllerContext.this.error(message, exception);
		}
	}
	
	public class MessageTracker {
		
		protected boolean active = true;
		protected MessagePB reply = null;
		
		public synchronized boolean isActive() {return active;}
		public synchronized boolean haveReply() {
			if(reply != null) {return true;}
			else {return false;}
		}
		public synchronized MessagePB getReply() {return reply;}
		public synchronized boolean hasSuccessfulReply() {
			return ProtoUtil.IsSuccessfulReply(reply);
		}

		public MessagePB waitForReply() {return waitForReply(0);}

		/**
		 * This waits until response_trigger clears active or the interval from ExpirationTime runs
		 * out. An interrupt does not end the wait; the loop just waits again. On timeout the
		 * result is null, or a reply that arrived too late to matter.
		 */
		public synchronized MessagePB waitForReply(long how_long) {
			long expires = IOThread.ExpirationTime(how_long);
			while(active) {
				long wait_time = IOThread.WaitForTerminationInterval(expires);
				if(wait_time <= 0L) {break;}
				try {
					this.wait(wait_time);
				} catch(InterruptedException ie) {}
			}
			return reply;
		}		
		public String toString() {
			return this.getClass().getSimpleName()+"@"+this.hashCode()+"("+toStringParams()+")";
		}

		protected synchronized String toStringParams()
		{
			// An inactive tracker with no reply was ended by response_clear, which passes a null
			// message.
			String	ret_val = "failed";
			if(reply != null) {
				ret_val = "done";
			} else if(active) {
				ret_val = "active";
			}
			return ret_val;
		}

		protected synchronized void response_trigger(MessagePB message)
		{
			// Waiters loop on active, not on reply, so a null reply still releases them.
			active = false;
			reply = message;
			this.notifyAll();
		}
	}

	public class RequestTracker extends MessageTracker {
		public final int req_id;
		protected boolean remove_me;
		public RequestTracker() {
			req_id = nextRequestID();
			remove_me = false;
		}

		public boolean removeWhenMatched() {return true;}
		public synchronized boolean removeMe() {return remove_me;}
		public synchronized void setRemoveMe() {remove_me = true;}
		
		protected boolean response_clear(int response_id)
		{
			// This ends the wait with no reply when the id matches.
			return response_check(response_id, null);
		}

		protected boolean response_check(int response_id, MessagePB message)
		{
			boolean		ret_val = (req_id == response_id);
			if(ret_val) {
				response_trigger(message);
			}
			return ret_val;
		}

		protected String toStringParams()
		{
			return (super.toStringParams() + ",req_id=" + req_id);
		}
	}

	public class ExtensionRequest extends RequestTracker
	{
		public final String extensionType;
		public ExtensionRequest(String extensionType) {
			this(extensionType, true);
		}
		/**
		 * When register is true, the tracker joins controller_ext_list while still being
		 * constructed, before any subclass fields are set.
		 */
		public ExtensionRequest(String extensionType, boolean register) {
			this.extensionType = extensionType;
			if(register) {
				controller_ext_list.add(this);
			}
		}

		protected boolean response_check(int response_id, MessagePB message)
		{
			// With a null message, as from response_clear, only the id and a non-null
			// extensionType are checked. With a message, it must also be an NBExtension of the
			// same extension type.
			boolean ret_val = (req_id == response_id) && (extensionType != null);
			if(ret_val && message != null) {
				ret_val = (message.getMessageType() == MessagePB.MessageType.NBExtensionType)
					&& message.hasNbExtension();
				if(ret_val) {
					NBExtensionPB ext_msg = message.getNbExtension();
					String ext_type = ext_msg.getExtensionType();
					ret_val = Utilities.Equal(ext_type, extensionType);
				}
			}
			if(ret_val) {
				response_trigger(message);
			}
			return ret_val;
		}

		protected void response_trigger(MessagePB message)
		{
			if(message != null) {
				if((message.getMessageType() == MessagePB.MessageType.NBExtensionType)
					&& message.hasNbExtension())
				{
					boolean success = ProtoUtil.IsSuccessfulReply(message);
					ValuePB reply_data = message.getNbExtension().hasValue() ? message.getNbExtension().getValue() : null;
					// extension_reply runs before super.response_trigger, so anything a subclass
					// stores, such as function_names, is in place before waiters wake.
					if(!extension_reply(reply_data, success, message)) {
						error(extensionType + " reply failure: " + message);
					}
				}
			}
			super.response_trigger(message);
		}

		protected boolean extension_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			return success;
		}
	}

	public class ExtensionFunctionListRequest extends ExtensionRequest
	{
		protected List<String> function_names;

		public ExtensionFunctionListRequest(String extensionType) {
			super(extensionType);
		}

		public synchronized List<String> getFunctionNames() {return function_names;}

		public List<String> waitForFunctionListReply() {return waitForFunctionListReply(0L);}
		/**
		 * wait() inside waitForReply releases this same monitor, so the reply can still be
		 * delivered.
		 */
		public synchronized List<String> waitForFunctionListReply(long how_long) {
			waitForReply(how_long);
			return function_names;
		}

		/**
		 * The reply can be one string, a list of strings, or a null value. A null value still
		 * counts as success and leaves function_names null. Any non-string element logs an error
		 * and marks failure, but the valid names are still kept.
		 */
		protected boolean extension_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			boolean ret_val = success;
			if(reply_data != null) {
				if(reply_data.hasAString()) {
					addToList(reply_data.getAString());
				} else if(reply_data.getAValueCount() > 0) {
					for(ValuePB entry : reply_data.getAValueList()) {
						if(entry.hasAString()) {
							addToList(entry.getAString());
						} else {
							error("ExtensionFunctionList unexpected value element: " + entry);
							ret_val = false;
						}
					}
				} else if(!ProtoUtil.IsNullPBValue(reply_data)) {
					error("ExtensionFunctionList unexpected value: " + reply_data);
					ret_val = false;
				}
			}
			return ret_val;
		}

		protected synchronized void addToList(String fname) {
			if(function_names == null) {
				function_names = new Vector<String>();
			}
			function_names.add(fname);
		}
	}

	public class GetNextTransactionIDRequest extends CtlSuppRequestResponse<int[]>
	{
		public GetNextTransactionIDRequest(SwitchInfo for_switch) {
			super(for_switch);
		}
		protected int[] parse_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			int[] ret_val = null;
			// A single int32 gives an array of length 1. In a list, one non-int32 element discards
			// the whole result. An empty reply is an error and gives null.
			if(reply_data.hasAnInt32()) {
				ret_val = new int[1];
				ret_val[0] = reply_data.getAnInt32();
			} else {
				int	size = reply_data.getAValueCount();
				if(size > 0) {
					ret_val = new int[size];
					for(int i = 0; i < size; ++i) {
						ValuePB	element = reply_data.getAValue(i);
						if(!element.hasAnInt32()) {
							error("Expected anInt32, saw: " + element);
							ret_val = null;
							break;
						}
						ret_val[i] = element.getAnInt32();
					}
				} else {
					error("Bad response: " + message);
				}
			}
			return ret_val;
		}
	}

	public class GetHostInfoRequest extends CtlSuppRequestResponse<HostInfoList>
	{
		public final InetAddress host;
		public GetHostInfoRequest(InetAddress host, SwitchInfo for_switch) {
			super(for_switch);
			this.host = host;
		}
		protected HostInfoList parse_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			HostInfoList ret_val = null;
			int count = 0;
			long now = 0L;
			// An empty list or a null value is accepted and yields null. A null value yields null
			// without a warning.
			if((reply_data.getAValueCount() > 0) || ProtoUtil.IsNullPBValue(reply_data)) {
				for(ValuePB element : reply_data.getAValueList()) {
					++count;
					int 		for_gateway = 0;
					Long 		hw_addr = null;
					long		last_seen = 0L;
					SwitchInfo	switch_info = null;
					Integer		switch_port = null;
					for(NameValPB entry : element.getDictList()) {
						String entry_name = ProtoUtil.GetDictEntryNameString(entry);
						if(entry_name == null) {
							error("Bad entry format: " + entry);
						} else if(entry_name.equals("macAddr")) {
							hw_addr = ProtoUtil.GetDictEntryValueLong(entry);
						} else if(entry_name.equals("dpid")) {
							long dpid = ProtoUtil.GetDictEntryValueLong(entry);
							switch_info = addPathID(dpid);
						} else if(entry_name.equals("switchPort")) {
							switch_port = ProtoUtil.GetDictEntryValueInt(entry);
						} else if(entry_name.equals("age")) {
							long age = ProtoUtil.GetDictEntryValueLong(entry);
							// now is read once, lazily, so every host from one reply shares the
							// same timestamp.
							if(now == 0L) {
								now = IOThread.ThreadTime();
							}
							// age is subtracted from now only when it is smaller. Otherwise
							// last_seen stays 0. For example, now 5000 and age 1200 give a
							// last_seen of 3800.
							if(age < now) {
								last_seen = now - age;
							}
						} else if(entry_name.equals("forGateway")) {
							for_gateway = ProtoUtil.GetDictEntryValueInt(entry);
						} else {
							warn("Unrecognized entry: " + entry);
						}
					}
					// An element is skipped if it lacks a MAC, a dpid or a port, or if its MAC is
					// not assignable.
					if((hw_addr == null) || !ProtoUtil.IsAssignableDataLayerAddress(hw_addr)
						|| (switch_info == null) || (switch_port == null))
					{
						warn("Unexpected host info element[" + count + "]: " + element);
					} else {
						MyLinkInfo ll_info = link_info_list
							.update(switch_info, hw_addr, switch_port, "GetHostInfoRequest");
						if(ll_info != null) {
							if(now == 0L) {
								now = IOThread.ThreadTime();
							}
							HostInfo host_info = new HostInfo(host, ll_info.hw_addr,
								switch_info, switch_port, now, getHostEntryExpires(last_seen), for_gateway);
							// Each host goes both into the shared host_list and into this
							// request's result.
							host_list.add(host_info);
							if(ret_val == null) {
								ret_val = new HostInfoList();
							}
							ret_val.add(host_info);
						}
					}
				}
			} else {
				error("Bad response: " + reply_data);
				return null;
			}
			if((ret_val == null) && !ProtoUtil.IsNullPBValue(reply_data)) {
				warn("Unexpected get host info response: " + message);
			}
			return ret_val;
		}
	}

	public class GetMACAddrForSwitchIPAddrRequest extends CtlSuppRequestResponse<long[]>
	{
		public GetMACAddrForSwitchIPAddrRequest(SwitchInfo for_switch) {
			super(for_switch);
		}
		protected long[] parse_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			long[] ret_val = null;
			// A null value gives null with no error. Any non-int64 element makes the whole result
			// null.
			if(reply_data.hasAnInt64()) {
				ret_val = new long[1];
				ret_val[0] = reply_data.getAnInt64();
			} else {
				int size = reply_data.getAValueCount();
				if(size > 0) {
					ret_val = new long[size];
					for(int i = 0; i < size; ++i) {
						ValuePB element = reply_data.getAValue(i);
						if(!element.hasAnInt64()) {
							error("Expected anInt64, saw: " + element);
							ret_val = null;
							break;
						}
						ret_val[i] = element.getAnInt64();
					}
				} else if(!ProtoUtil.IsNullPBValue(reply_data)) {
					error("Bad response: " + reply_data);
				}
			}
			return ret_val;
		}
	}

	public class GetPriorityRangeRequest extends CtlSuppRequestResponse<PriorityRange>
	{
		public GetPriorityRangeRequest() {
			super(null);
		}
		protected PriorityRange parse_reply(ValuePB reply_data, boolean success, MessagePB message)
		{
			PriorityRange ret_val = null;
			ValuePB	min_pb = ProtoUtil.FindDictEntryValue(reply_data, "startPriority");
			ValuePB	max_pb = ProtoUtil.FindDictEntryValue(reply_data, "endPriority");
			if((min_pb == null) || !min_pb.hasAnInt32() || (max_pb == null) || !max_pb.hasAnInt32()) {
				error("Unexpected PriorityRange response data: " + reply_data);
			} else {
				ret_val = new PriorityRange(min_pb.getAnInt32(), max_pb.getAnInt32());
				// The parsed range is also cached as priority_range, under parameter_lock.
				synchronized(parameter_lock) {
					priority_range = ret_val;
				}
			}
			return ret_val;
		}
	}

	public class GetSwitchPortForMACAddrRequest extends CtlSuppRequestResponse<Integer>
	{
		public GetSwitchPortForMACAddrRequest(SwitchInfo for_switch) {
			super(for_switch);
		}
		protected Integer parse_reply(ValuePB reply_data, boolean success, MessagePB message)
		{		
			Integer ret_val = null;
			if(reply_data.hasAnInt32()) {
				ret_val = reply_data.getAnInt32();
			} else if(!ProtoUtil.IsNullPBValue(reply_data)) {
				error("Unexpected SwitchPortForMACAddr response data: " + reply_data);
			}
			debug("parse_reply on " + message);
			return ret_val;
		}
	}

	public class FlowModListRequest extends StatsRequestTracker
	{
		public FlowModListRequest(SwitchInfo sw_info, long timeout) {
			super(OFStatisticTypePB.FLOW, sw_info, timeout);
		}
		public List<OFFlowStatisticsReplyPB> getFlowStatsReply() {
			List<OFFlowStatisticsReplyPB>	ret_val = null;
			OFStatisticsReplyPB stats_reply = this.getStatsReply();
			if(stats_reply != null) {
				ret_val = stats_reply.getFlowStatisticsReplyList();
			}
			return ret_val;
		}
	}

	public class FlowTableStatsRequest extends StatsRequestTracker
	{
		public FlowTableStatsRequest(SwitchInfo sw_info, long timeout) {
			super(OFStatisticTypePB.TABLE, sw_info, timeout);
		}
		public List<OFTableStatisticsPB> getAggregateStatsReply() {
			List<OFTableStatisticsPB>	ret_val = null;
			OFStatisticsReplyPB stats_reply = this.getStatsReply();
			if(stats_reply != null) {
				ret_val = stats_reply.getTableStatisticsList();
			}
			return ret_val;
		}
	}

	protected class ExtensionMap extends Hashtable<String, InternalExtension> {
		private static final long serialVersionUID = -4388589117724853474L;
		public synchronized void connectionEvent(boolean connect) {
			List<String> supported_list = getInternalExtensionList();
			for(Map.Entry<String, InternalExtension> pair : entrySet()) {
				String extensionID = pair.getKey();
				InternalExtension element = pair.getValue();
				boolean supported = false;
				// An extension is reported as supported only if its key is in the controller's
				// list. If there is no list, every extension is unsupported.
				if(supported_list != null) {
					supported = supported_list.contains(extensionID);
				}
				// One extension that throws does not stop the others from being notified.
				try {
					element.connectionEvent(supported, connect, ControllerContext.this);
				} catch(Throwable t) {
					error("connectionEvent failure", t);
				}
			}
		}
	}

	protected class LinkInfoList extends Vector<MyLinkInfo> {
		private static final long serialVersionUID = -8917279232467653304L;
		public MyLinkInfo update(SwitchInfo datapath, long hw_addr, int switch_port, String what)
		{
			// getEntry creates the entry when it is missing. An existing entry gets the new port,
			// and debug output appears only when setSwitchPort returns true.
			MyLinkInfo entry = getEntry(datapath, hw_addr, switch_port);
			if(entry != null) {
				if(entry.setSwitchPort(switch_port)) {
					debug("LinkInfoList update " + entry + " by " + what);
				}
			}
			return entry;
		}
		public synchronized MyLinkInfo findEntry(SwitchInfo datapath, long hw_addr)
		{
			MyLinkInfo ret_val = null;
			if(datapath != null) {
				for(MyLinkInfo entry : this) {
					// This returns the first match on datapath and MAC. getEntry inserts at the
					// front, so the newest entry is found first.
					if(Utilities.Equal(datapath, entry.datapath)
						&& (hw_addr == entry.hw_addr.asLong))
					{
						ret_val = entry;
						break;
					}
				}
			}
			return ret_val;
		}
		public MyLinkInfo findEntry(SwitchInfo datapath, LinkLayerAddress hw_addr)
		{
			MyLinkInfo ret_val = null;
			if((datapath != null) && (hw_addr != null)) {
				ret_val = findEntry(datapath, hw_addr.asLong);
			}
			return ret_val;
		}
		public boolean unregisterAll(SwitchPortChange cb)
		{
			boolean ret_val = false;
			Vector<MyLinkInfo>	list = null;
			if(cb != null) {
				// Matches are collected under the lock, but unregisterForPortChangeNotify is
				// called after the lock is released. The result is true if any entry was
				// unregistered.
				synchronized(this) {
					for(MyLinkInfo entry : this) {
						if(entry.isRegisteredForNotify(cb)) {
							if(list == null) {
								list = new Vector<MyLinkInfo>();
							}
							list.add(entry);
						}
					}
				}
			}
			if(list != null) {
				for(MyLinkInfo entry : list) {
					if(entry.unregisterForPortChangeNotify(cb)) {
						ret_val = true;
					}
				}
			}
			return ret_val;
		}
		protected synchronized MyLinkInfo getEntry(SwitchInfo datapath, long hw_addr, int switch_port)
		{
			MyLinkInfo ret_val = null;
			// A null datapath returns null and adds nothing.
			if(datapath != null) {
				ret_val = findEntry(datapath, hw_addr);
				if(ret_val == null) {
					ret_val = new MyLinkInfo(datapath, hw_addr, switch_port);
					this.add(0, ret_val);
				}
			}
			return ret_val;
		}
	}

	protected final LinkInfoList	link_info_list			= new LinkInfoList();

	/**
	 * parameter_lock guards priority_range.
	 */
	protected final Object			parameter_lock			= new ControllerParameterLock();
	protected PriorityRange			priority_range			= null;

}
