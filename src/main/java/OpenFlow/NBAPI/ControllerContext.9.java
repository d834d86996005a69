package OpenFlow.NBAPI;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB.ServiceMsgType;
import org.galtanix.northboundapi.proto.NBExtensionsPB.NBExtensionPB;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.SBOFMessagePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFPortStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFQueueStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsReplyPB;
import org.galtanix.northboundapi.util.BufferedEndTrackInputStream;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ThreadBarrier;

public class ControllerContext implements NBAPICommonConstants {

	
	
	public enum ConnectState {
		Disconnected,
		Connecting,
		Authenticating,
		Initializing,
		Connected,
		Closing
	}
	
	
	
	protected class MyLinkInfo extends LinkLayerInfo {
		
		protected final ThreadBarrier barrier = new ThreadBarrier();
		protected SwPortChangeNotifyRequest request = null;
		
		public MyLinkInfo(final SwitchInfo datapath, final long hw_addr, final int switch_port) {super(datapath, new LinkLayerAddress(hw_addr), switch_port);}
		
		@Override
		public boolean registerForPortChangeNotify(final SwitchPortChange cb) {
			final boolean ret_val = super.registerForPortChangeNotify(cb);
			// Server-side notification is requested only once per link, while no request is held,
			// and is kept only if the reply says it was enabled. If the barrier cannot be taken,
			// the local callback stays registered but no request is sent.
			if (ret_val && ControllerContext.this.useServerSwPortChangeNotify() && barrier.lock()) {
				try {
					if (request == null) {
						final SwPortChangeNotifyRequest enable = ControllerContext.this.sendSwPortChangeNotifyRequest(datapath, hw_addr.asLong, true);
						if (enable != null) {
							enable.waitForReply(ControllerContext.this.getDefaultTimeout());
							if (enable.getNotifyEnabled()) request = enable;
						}
					}
				}
				finally {
					barrier.release();
				}
			}
			return ret_val;
		}
		
		@Override
		public boolean unregisterForPortChangeNotify(final SwitchPortChange cb) {
			final boolean ret_val = super.unregisterForPortChangeNotify(cb);
			final boolean is_empty = notifyListEmpty();
			// Server side notification is only turned off once no callback is left.
			if (is_empty && ControllerContext.this.useServerSwPortChangeNotify() && barrier.lock()) {
				try {
					if (request != null) {
						final SwPortChangeNotifyRequest disable = ControllerContext.this.sendSwPortChangeNotifyRequest(datapath, hw_addr.asLong, false);
						if (disable != null) {
							disable.waitForReply(ControllerContext.this.getDefaultTimeout());
							// Both trackers are marked so that tracker lists drop them on a later
							// response_check pass. If the disable request could not be sent, the
							// old request is kept and a later unregister tries again.
							disable.setRemoveMe();
							request.setRemoveMe();
							request = null;
						}
					}
				}
				finally {
					barrier.release();
				}
			}
			return ret_val;
		}
		
		@Override
		protected void error(final String message, final Throwable exception) {ControllerContext.this.error(message, exception);}
	}
	
	protected class MySwitchInfoList extends SwitchInfoList {
		
		private static final long serialVersionUID = -4780540197375154899L;
		
		@Override
		protected void error(final String message, final Throwable exception) {ControllerContext.this.error(message, exception);}
	}
	
	protected static class NoOpRcvdMsg implements ReceivedMessageCall {
		
		@Override
		public void receivedMessage(final ReceivedMessageEvent event) {}
	}
	
	protected class PingList extends RequestTrackerList<PingRequested> {
		
		private static final long serialVersionUID = 162245090116867374L;
		
		protected PingList() {super();}
		
		public PingRequested newRequest() {
			final PingRequested ret_val = new PingRequested();
			add(ret_val);
			return ret_val;
		}
	}
	
	public class PingRequested extends RequestTracker {
		
		public final long issued = IOThread.ThreadTime();
		/**
		 * Stays -1 until a reply arrives.
		 */
		protected long rt_time = -1L;
		
		public PingRequested() {super();}
		
		public synchronized long getRoundTripTime() {return rt_time;}
		
		public long waitForPingReply() {return waitForPingReply(0L);}
		
		public synchronized long waitForPingReply(final long how_long) {
			waitForReply(how_long);
			return rt_time;
		}
		
		@Override
		protected void response_trigger(final MessagePB message) {
			// A null message means the ping failed, so the round trip time stays -1.
			long rt_time_set = -1L;
			if (message != null) rt_time_set = IOThread.ThreadTime() - issued;
			// rt_time is set under the tracker's lock before the reply is triggered, so a caller
			// woken by the trigger reads the final value.
			synchronized(this) {
				rt_time = rt_time_set;
				super.response_trigger(message);
			}
		}
	}
	
	public static class PriorityRange {
		
		public final int startPriority, midPriority, endPriority;
		
		/**
		 * midPriority is the integer average, rounded toward negative infinity by the arithmetic
		 * shift. For example, start 100 and end 201 give 150.
		 */
		public PriorityRange(final int startPriority, final int endPriority) {this.startPriority = startPriority; this.endPriority = endPriority; midPriority = (startPriority + endPriority) >> 1;}
		
		public String toString() {return new StringBuilder("PriorityRange(start="). append(startPriority).append(",end=").append(endPriority).append(")").toString();}
	}
	
	protected class RcvdARPCall implements ReceivedMessageCall {
		
		@Override
		public void receivedMessage(final ReceivedMessageEvent event) {
			// Learning is skipped when the event has already learned host information, so an ARP
			// packet is not learned twice.
			if (!event.host_info_learned) ControllerContext.this.learnFromPacketIn(event, "ARP");
		}
	}
	
	protected class RcvdMsgToQueue implements ReceivedMessageCall {
		
		@Override
		public void receivedMessage(final ReceivedMessageEvent event) {queue_receive.queue(event.message);}
	}
	
	public class RequestTracker extends MessageTracker {
		
		public final int req_id;
		protected boolean remove_me;
		
		public RequestTracker() {
			super();
			req_id = nextRequestID();
			remove_me = false;
		}
		
		/**
		 * Matched trackers leave the list by default. Overriding this to false keeps a tracker for
		 * further replies with the same ID.
		 */
		public boolean removeWhenMatched() {return true;}
		
		public synchronized boolean removeMe() {return remove_me;}
		
		public synchronized void setRemoveMe() {remove_me = true;}
		
		protected boolean response_clear(final int response_id) {return response_check(response_id, null);}
		
		protected boolean response_check(final int response_id, final MessagePB message) {
			final boolean ret_val = (req_id == response_id);
			if (ret_val) response_trigger(message);
			return ret_val;
		}
		
		@Override
		protected String toStringParams() {return new StringBuilder(String.valueOf(super.toStringParams())).append(",req_id=").append(req_id).toString();}
	}
	

	protected class RequestTrackerList<EL extends RequestTracker> extends Vector<EL> {

		private static final long serialVersionUID = -3008303225139605808L;

		


		@Override
		public synchronized void clear() {
			// Every pending tracker is triggered with a null message before removal, so waiters
			// wake up and see a failure (a ping reports -1) instead of blocking.
			for (EL failed : this) failed.response_trigger(null);
			super.clear();
		}

		
		
		public synchronized boolean response_check(final int response_id, final MessagePB message) {
			boolean ret_val = false;
			final Iterator<EL> iter = iterator();
			
			// The scan stops at the first tracker whose ID matches. Non-matching trackers marked
			// for removal are dropped on the way, but trackers after the match are not visited
			// this time.
			while (iter.hasNext()) {
				EL candidate = iter.next();
				if (!candidate.response_check(response_id, message)) {
					if (candidate.removeMe()) iter.remove();
					continue;
				}
				if (candidate.removeWhenMatched()) iter.remove();
				ret_val = true;
				break;
			}
			return ret_val;					
		}
	}

	
	
	protected class ReaderThread extends IOThread {

		

		
		protected BufferedEndTrackInputStream sock_input = null;
		protected OutputStream sock_output = null;

		@Override
		public void run() {
			
			try {
				ControllerContext.this.info("Starting reader thread.");
				final Socket sock;
				final InputStream ub_in;
				final OutputStream ub_out;

				sock = ControllerContext.this.getSocket();
				ub_in = sock.getInputStream();
				ub_out = sock.getOutputStream();

				// Only the current reader, and only from the Connecting state, moves to
				// Authenticating and creates the streams. Otherwise the streams stay null and the
				// thread ends without sending a hello.
				synchronized(controller_lock) {
					if (reader == this) {
						controller_connection = sock;
						if (connection_state == ConnectState.Connecting) {
							connection_state = ConnectState.Authenticating;
							sock_input = new BufferedEndTrackInputStream(ub_in, buffer_size_input);
							sock_output = new BufferedOutputStream(ub_out, buffer_size_output);
							controller_lock.notifyAll();
						}
					}
				}

				if ((sock_input != null) && (sock_output != null)) {
					connectStateChanged(ConnectState.Authenticating, ConnectState.Connecting);
					// The hello is flushed before the read loop starts, so the server sees it
					// before any reply is awaited.
					writeHelloMessage(sock_output);
					sock_output.flush();
				}
				else super.terminate(); 

				while (!isTerminated()) {
					final MessagePB message;
					message = readMessage(sock_input);
					// A null read ends the thread on disconnect or EOF. Otherwise it is treated as
					// a temporary gap and retried after a one-second wait.
					if (message == null) {
						if (ControllerContext.this.isDisconnected()) return;
						if (sock_input.sawEOF()) {
							ControllerContext.this.info("Reader thread saw EOF");
							return;
						}
						threadWait(1000L);
					} else {
						// Every case that recognises its payload clears failed. A message of an
						// unknown type, or one missing its payload, is logged and never queued.
						boolean failed = true, queue_it = getQueueReceiveEnable();
						try {
							switch (message.getMessageType()) {
							case SBOFMessageType:
								if (!message.hasSbOFMessage()) break;
								final SBOFMessagePB sb_msg = message.getSbOFMessage();
								final long dp_id = sb_msg.getDatapathID();
								final OFMessagePB of_msg = sb_msg.getOfMessage();
								final OFTypePB of_msg_type = of_msg.getOfType();

								failed = false;
								// Switch status messages only update switch_list. The break below
								// leaves the outer switch, so they reach neither callbacks nor the
								// receive queue.
								if (isSwitchStatusSelected() && (of_msg_type == OFTypePB.SWITCH_STATUS) && of_msg.hasOfSwitchStatus()) {
									queue_it = false;
									final OFSwitchStatusPB ss_msg = of_msg.getOfSwitchStatus();
									switch (ss_msg.getStatus()) {
									case ADDED:
									{
										final SwitchInfo dp_info = switch_list.addPathID(dp_id);
										if (dp_info != null) {	
											dp_info.portList.replaceWith(ss_msg.getPortsList());
											ControllerContext.this.debug(new StringBuilder("ADDED: ").append(dp_info.toString("\n  ")).toString());
										}
									}
									break;
								
									case REMOVED:
										switch_list.delPathID(dp_id);
										break;
									
									case PORT_CHANGED:
									{
										// addPathID is used here, so a port change for an unknown
										// datapath also records that datapath.
										final SwitchInfo dp_info = switch_list.addPathID(dp_id);
									
										final org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB.PortChangeTypePB ch_type =	ss_msg.getPortChangeType();
										if (dp_info != null) dp_info.portList.updateFrom(ss_msg.getPortsList(), ch_type);
									}
									break;
									
									default:
										break;
									}
									break;
								}
								final ReceivedMessageEvent event;
								event = new ReceivedMessageEvent(message, of_msg_type, getHostLearnFromPktIn(), ControllerContext.this);
								if (event.host_info_learned && (of_msg_type == OFTypePB.PACKET_IN)) {
									learnFromPacketIn(event, "learnFromPacketIn");
								}
								
								// A callback that handles the event keeps the message out of the
								// receive queue.
								if (sb_msg_calls.notify(event)) queue_it = false;
								break;

							case NBCtrlServiceType:
								if (!message.hasNbCtlService()) break;
								final NBCtlServicePB ctl_reply = message.getNbCtlService();

								final int reply_id = ctl_reply.getRequestID();
								// Only function replies with a positive request ID are matched
								// against pending requests. Other service messages are still
								// queued.
								if ((ctl_reply.getMsgType() == ServiceMsgType.FunctionReply) && ctl_reply.hasFunctionReply() && (reply_id > 0)) {
									if (handleCtlServiceReply(reply_id, ctl_reply.getFunctionReply(), message)) queue_it = false;
								}
								failed = false;
									
								break;

							case NBInternalType:
								// Internal messages are never queued. The writer thread may start
								// after each one, once a welcome has been stored.
								queue_it = false;
								if (message.hasNbInternal()) {
									handleInternalMessage(message);
									checkForWriteThreadStart(sock);
									failed = false;
								}
								break;
								
							case NBExtensionType:
								if (!message.hasNbExtension()) break;
								final NBExtensionPB ext_msg = message.getNbExtension();

								failed = false;
								final int e_reply_id = ext_msg.getRequestID();
								if (controller_ext_list.response_check(e_reply_id, message)) queue_it = false;
								break;
							}
						}
						catch (final Throwable t) {
							ControllerContext.this.error(new StringBuilder("Dispatch error: ").append(message).toString(), t);
						}

						if (failed) ControllerContext.this.error(new StringBuilder("Message error: ").append(message).toString());
						else if (queue_it) queue_receive.queue(message);
					}
				}
			}
			catch (Throwable t) {
				// Exceptions raised after termination was requested are expected from closing the
				// socket, so they are not reported.
				if (!isTerminated()) ControllerContext.this.error("Unexpected reader thread failure: ", t);
			}
			finally {
				ControllerContext.this.info("Terminated reader thread.");
				// Runs on every exit path, including the early returns inside the loop.
				terminationCheck(this, false);
			}
		}

		protected void checkForWriteThreadStart(final Socket sock) {
			WriterThread to_start = null;
			synchronized(controller_lock) {
				// The writer is created at most once, and only after a welcome. It is started
				// outside the lock so the lock is not held during start.
				if ((writer == null) && (welcome != null)) {
					writer = new WriterThread(sock, sock_output);
					to_start = writer;
				}
			}
			if (to_start != null) to_start.start();
		}

	}

	
	
	protected int buffer_size_input = 10240;
	protected int buffer_size_output = 10240;
	protected ConnectState connection_state = ConnectState.Disconnected;
	protected Socket controller_connection;
	protected final ExtRequestList controller_ext_list = new ExtRequestList();
	protected final Object controller_lock = new ControllerConnectionLock();
	protected final MessageQueue queue_receive = new MessageQueue();
	protected ReaderThread reader = null;
	protected final CtxRcvdMsgCalls sb_msg_calls = new CtxRcvdMsgCalls();
	protected final SwitchInfoList switch_list = new MySwitchInfoList();
	protected NBInternalPB.WelcomeMessagePB welcome = null;
	protected WriterThread writer = null;

	public class PortStatsRequest extends StatsRequestTracker {

		public PortStatsRequest(final SwitchInfo sw_info, final long timeout) {super(OFStatisticTypePB.PORT, sw_info, timeout);}
		
		/**
		 * Returns null when no statistics reply is available.
		 */
		public List<OFPortStatisticsReplyPB> getPortStatsReply() {
			List<OFPortStatisticsReplyPB> ret_val = null;
			final OFStatisticsReplyPB stats_reply = getStatsReply();
			if (stats_reply != null) ret_val = stats_reply.getPortStatisticsReplyList();
			return ret_val;
		}
		
	}
	
	public class QueueStatsRequest extends StatsRequestTracker {

		public QueueStatsRequest(final SwitchInfo sw_info, final long timeout) {super(OFStatisticTypePB.QUEUE, sw_info, timeout);}

		/**
		 * Returns null when no statistics reply is available.
		 */
		public List<OFQueueStatisticsReplyPB> getQueueStatsReply() {
			List<OFQueueStatisticsReplyPB> ret_val = null;
			final OFStatisticsReplyPB stats_reply = getStatsReply();
			if (stats_reply != null) ret_val = stats_reply.getQueueStatisticsReplyList();
			return ret_val;
		}
	}
	
}
