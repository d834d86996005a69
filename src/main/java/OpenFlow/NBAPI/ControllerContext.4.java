package OpenFlow.NBAPI;
import java.util.List;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

/** This class describes a Controller and its context through the NBAPI.
 * <p/>
 * This class also contains common services used for learning about
 * and controlling switches which are connected to the controller.
 *
 */

public class ControllerContext implements NBAPICommonConstants {

  /** This holds the "in-progress" controller service requests which should
   * be matched against asynchronous responses from the controller.
   *
   */

  protected final CtlSvcRequestMap ctl_requests = new CtlSvcRequestMap();

  /** This hold in-progress ping requests so that they can be matched with
   * echo response messages from the controller.
   *
   */

  protected final PingList ping_list = new PingList();

  /** The queue_receive holds messages that were received asynchronously.
   *
   */

  protected final MessageQueue queue_receive = new MessageQueue();

  public class DescriptionStatsRequest extends StatsRequestTracker {
  
    public DescriptionStatsRequest(SwitchInfo sw_info, long timeout) {
      super(SBOFStatisticsPB.OFStatisticTypePB.DESC, sw_info, timeout);
    }

    public SBOFStatisticsPB.OFDescriptionStatisticsPB getDescriptionStatsReply() {
      SBOFStatisticsPB.OFDescriptionStatisticsPB ret_val = null;
      SBOFStatisticsPB.OFStatisticsReplyPB stats_reply = getStatsReply();
      // The result is null until a matching reply has been stored.
      if (stats_reply != null) {
        ret_val = stats_reply.getDescriptionStatistics();
      }
      return ret_val;
    }
  
    @Override
    protected boolean receivedMessageCheck(SBOFStatisticsPB.OFStatisticsReplyPB stats_reply) {
      // Only a reply that carries description statistics completes this request.
      if (stats_reply != null && stats_reply.hasDescriptionStatistics()) {
        return true;
      }
      return false;
    }
  
  }

  public class FlowModListRequest extends StatsRequestTracker {
  
    public FlowModListRequest(SwitchInfo sw_info, long timeout) {
      super(SBOFStatisticsPB.OFStatisticTypePB.FLOW, sw_info, timeout);
    }

    public List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> getFlowStatsReply() {
      List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> ret_val = null;
      SBOFStatisticsPB.OFStatisticsReplyPB stats_reply = getStatsReply();
      if (stats_reply != null) {
        // This is the repeated field of the stored reply, which is empty rather than null when the
        // reply holds no entries.
        ret_val = stats_reply.getFlowStatisticsReplyList();
      }
      return ret_val;
    }
  
  }

  public class GetSwitchPortForMACAddrRequest extends CtlSuppRequestResponse<Integer> {

    public GetSwitchPortForMACAddrRequest(SwitchInfo for_switch) {
      super(for_switch);
    }

    @Override
    protected Integer parse_reply(ValuesPB.ValuePB reply_data, boolean success, NorthboundAPIPB.MessagePB message) {
      Integer ret_val = null;
      // An int32 value is taken as the port. An explicit null value quietly yields null, and any
      // other value type is logged as an error and also yields null.
      if (reply_data.hasAnInt32()) {
        ret_val = Integer.valueOf(reply_data.getAnInt32());
      } else if (!ProtoUtil.IsNullPBValue(reply_data)) {
        ControllerContext.this.error("Unexpected SwitchPortForMACAddr response data: " + reply_data);
      }
      ControllerContext.this.debug("parse_reply on " + message);
      return ret_val;
    }

  }

  /** This class is used to hold a ping and its associated request information
   * so that the round-trip delay time of the ping can be recorded.
   *
   */

  public class PingRequested extends RequestTracker {

    public final long issued;

    protected long rt_time;

    public PingRequested() {
      super();
      // The start time is taken when the tracker is built, before the request is sent, so the
      // round trip includes the send itself.
      issued = IOThread.ThreadTime();
      // -1 means no reply has been recorded yet.
      rt_time = -1;
    }

    public synchronized long getRoundTripTime() {
      return rt_time;
    }

    public long waitForPingReply() {
      return waitForPingReply(0);
    }

    public synchronized long waitForPingReply(long how_long) {
      waitForReply(how_long);
      return rt_time;
    }

    @Override
    protected void response_trigger(NorthboundAPIPB.MessagePB message) {
      // rt_time stays -1 when the message is null, as it is when response_clear cancels the
      // request, so -1 means no reply rather than a measured delay.
      long rt_time_set = -1;
      if (message != null) {
        rt_time_set = IOThread.ThreadTime() - issued;
      }
      // rt_time is written under the same lock as waitForPingReply and before
      // super.response_trigger, so a caller woken by the trigger reads the new value, not -1.
      synchronized (this) {
        rt_time = rt_time_set;
        super.response_trigger(message);
      }
    }

  }

  public static class PriorityRange {

    public final int startPriority;
    public final int midPriority;
    public final int endPriority;

    public PriorityRange(final int startPriority, final int endPriority) {
      this.startPriority = startPriority;
      this.endPriority = endPriority;
      // Midpoint by arithmetic shift, which rounds toward negative infinity: start=100, end=201
      // gives 150, and start=-3, end=0 gives -2. A sum beyond the int range wraps before the
      // shift.
      this.midPriority = (endPriority + startPriority) >> 1;
    }

    @Override
    public String toString() {
      return "PriorityRange"
        + "(start=" + startPriority
        + ",end=" + endPriority
        + ")";
    }

  }

  public class RequestTracker extends MessageTracker {

    public final int req_id;

    protected boolean remove_me;

    public RequestTracker() {
      super();
      req_id = ControllerContext.this.nextRequestID();
      remove_me = false;
    }

    /** This method should return "false" to prevent repeated response messages
     * from clearing the request.
     *
     */
    public boolean removeWhenMatched() {
      // Override to return false when one request may receive several responses, so the tracker
      // stays registered after the first match.
      return true;
    }

    /** Returns the remove_me flag.
     *
     */

    public synchronized boolean removeMe() {
      return remove_me;
    }

    public synchronized void setRemoveMe() {
      remove_me = true;
    }

    protected boolean response_clear(int response_id) {
      // A null message goes to response_trigger, which subclasses such as PingRequested treat as
      // "no reply".
      return response_check(response_id, null);
    }

    protected boolean response_check(int response_id, NorthboundAPIPB.MessagePB message) {
      // Matching relies only on the request ID from nextRequestID(), so each tracker must keep its
      // own req_id.
      boolean ret_val = (req_id == response_id);
      if (ret_val) {
        response_trigger(message);
      }
      return ret_val;
    }

    @Override
    protected String toStringParams() {
      return super.toStringParams()
        + ",req_id=" + req_id;
    }

  }

  public RequestTracker sendReceiveMessageRequest(
      List<SBOFMessagesPB.OFMessagePB.OFTypePB> selection, long timeout) {
    RequestTracker ret_val = null;
    if (selection != null && supportedCtlService("ReceiveMessage")) {
      // ReceiveMessage and IgnoreMessage requests share the receive-message slot in ctl_requests.
      // The slot is released below whenever no tracker is returned.
      RequestTracker tracker = ctl_requests.waitForNewReceiveMessageRequest(timeout);
      if (tracker != null) {
        try {
          NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetReceiveMessageRequest(selection, tracker.req_id);
          if (send(message)) {
            ret_val = tracker;
          }
        } catch (Throwable t) {
          error("sendReceiveMessageRequest failed: " + t, t);
        }
      }
      // This covers a failed send, an exception, and a null tracker from the wait, so a failed
      // call never leaves the slot held.
      if (ret_val == null) {
        ctl_requests.clearReceiveMessageRequest();
      }
    }
    return ret_val;
  }

  public RequestTracker sendIgnoreMessageRequest(
    List<SBOFMessagesPB.OFMessagePB.OFTypePB> selection, long timeout) {
    RequestTracker ret_val = null;
    if (selection != null && supportedCtlService("IgnoreMessage")) {
      RequestTracker tracker
        = ctl_requests.waitForNewReceiveMessageRequest(timeout);
      if (tracker != null) {
        try {
          NorthboundAPIPB.MessagePB.Builder message
                = ProtoUtil.GetIgnoreMessageRequest(selection, tracker.req_id);
          if (send(message)) {
            ret_val = tracker;
          }
        } catch (Throwable t) {
          error("sendIgnoreMessageRequest failed: " + t, t);
        }
      }
      if (ret_val == null) {
        ctl_requests.clearReceiveMessageRequest();
      }
    }
    return ret_val;
  }

  public RequestTracker sendAddMatchFiltersRequest(List<NBCtlServicesPB.NBOFMatchPB> selection, long timeout) {
    RequestTracker ret_val = null;
    if (selection != null && supportedCtlService("AddMatchFilters")) {
      // Add and remove filter requests share the match-filter slot. Each failure path below clears
      // the slot before returning null.
      ret_val = ctl_requests.waitForNewMatchFilterRequest(timeout);
      if (ret_val != null) {
        try {
          NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetAddMatchFiltersRequest(selection, ret_val.req_id);
          if (!send(message)) {
            ret_val = null;
            ctl_requests.clearMatchFilterRequest();
          }
        } catch (Throwable t) {
          error("sendAddMatchFiltersRequest failed: " + t, t);
          ret_val = null;
          ctl_requests.clearMatchFilterRequest();
        }
      }
    }
    return ret_val;
  }

  public RequestTracker sendRemoveMatchFiltersRequest(List<NBCtlServicesPB.NBOFMatchPB> selection, long timeout) {
    RequestTracker ret_val = null;
    if (selection != null && supportedCtlService("RemoveMatchFilters")) {
      ret_val = ctl_requests.waitForNewMatchFilterRequest(timeout);
      if (ret_val != null) {
        try {
          NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetRemoveMatchFiltersRequest(selection, ret_val.req_id);
          if (!send(message)) {
            ret_val = null;
            ctl_requests.clearMatchFilterRequest();
          }
        } catch (Throwable t) {
          error("sendRemoveMatchFiltersRequest failed: " + t, t);
          ret_val = null;
          ctl_requests.clearMatchFilterRequest();
        }
      }
    }
    return ret_val;
  }

  public ExtensionFunctionListRequest sendExtensionFunctionListRequest(String extension) {
    ExtensionFunctionListRequest ret_val = null;
    final String extensionType = Utilities.NullTrim(extension);
    // NullTrim may yield null for a missing extension name, and that skips the request. The
    // tracker is built only when sending is enabled and the extension is supported.
    if (extensionType != null && sendEnabled() && supportedCtlExtension(extensionType)) {
      ExtensionFunctionListRequest tracker = new ExtensionFunctionListRequest(extensionType);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetExtensionFunctionList(extensionType, tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public GetMACAddrForSwitchIPAddrRequest sendMACAddrForSwitchIPAddrRequest(final SwitchInfo switch_info, final int ipV4Addr) {
    GetMACAddrForSwitchIPAddrRequest ret_val = null;
    // A zero IPv4 address is rejected without sending anything.
    if (switch_info != null && ipV4Addr != 0 && supportedCtlSuppExtFunction("MACAddrForSwitchIPAddr")) {
      GetMACAddrForSwitchIPAddrRequest tracker = new GetMACAddrForSwitchIPAddrRequest(switch_info);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetCtlSuppMACAddrForSwitchIPAddrRequest(switch_info.datapathID, ipV4Addr, tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  protected boolean useServerSwPortChangeNotify() {
    // The controller-side notification is used only when the function is supported and at least
    // one packet-in source (host learning or no-match) is turned off.
    if (supportedCtlSuppExtFunction("SwPortChangeNotify")
        && (!getHostLearnFromPktIn() || !getNoMatchPktIn())) {
      return true;
    }
    return false;
  }

  protected SwPortChangeNotifyRequest sendSwPortChangeNotifyRequest(final SwitchInfo switch_info, final long macAddr, final boolean enable) {
    SwPortChangeNotifyRequest ret_val = null;
    // Only an assignable data-layer address is accepted. Otherwise null is returned and nothing is
    // sent.
    if (switch_info != null && ProtoUtil.IsAssignableDataLayerAddress(macAddr)
        && supportedCtlSuppExtFunction("SwPortChangeNotify")) {
      SwPortChangeNotifyRequest tracker = new SwPortChangeNotifyRequest(switch_info);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetCtlSuppSwPortChangeNotifyRequest(switch_info.datapathID, macAddr, enable, tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public long[] sendMACAddrForSwitchIPAddrRequest(SwitchInfo switch_info, int ipV4Addr, long timeout) {
    long[] ret_val = null;
    GetMACAddrForSwitchIPAddrRequest request = sendMACAddrForSwitchIPAddrRequest(switch_info, ipV4Addr);
    // A null result here means the request could not be built or sent.
    if (request != null) {
      ret_val = request.waitForResponse(timeout);
    }
    return ret_val;
  }

  public GetNextTransactionIDRequest sendNextTransactionIDRequest(final SwitchInfo switch_info, int count) {
    GetNextTransactionIDRequest ret_val = null;
    // count must be positive, or no request is sent.
    if (switch_info != null && count > 0 && supportedCtlSuppExtFunction("NextTransactionID")) {
      GetNextTransactionIDRequest tracker = new GetNextTransactionIDRequest(switch_info);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetCtlSuppNextTransactionIDRequest(switch_info.datapathID, count, tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public int[] sendNextTransactionIDRequest(SwitchInfo switch_info, int count, long timeout) {
    int[] ret_val = null;
    GetNextTransactionIDRequest request = sendNextTransactionIDRequest(switch_info, count);
    if (request != null) {
      ret_val = request.waitForResponse(timeout);
    }
    return ret_val;
  }

  public boolean getNextTransactionID(FlowModSpec spec) {
    return getNextTransactionID(spec, getDefaultTimeout());
  }

  public boolean getNextTransactionID(FlowModSpec spec, long timeout) {
    boolean ret_val = false;
    try {
      if (spec != null && spec.valid()) {
        // addPathID returns the SwitchInfo for the spec's datapath ID. A null result leaves spec
        // unchanged and returns false.
        SwitchInfo sw_info = addPathID(spec.getDatapathID().longValue());
        if (sw_info != null) {
          int xid = getNextXID(sw_info, timeout);
          spec.setXid(xid);
          ret_val = true;
        }
      }
    } catch (Throwable t) {
      error("getNextTransactionID for FlowModSpec failed: " + t, t);
    }
    return ret_val;
  }

  public GetPriorityRangeRequest sendPriorityRangeRequest() {
    GetPriorityRangeRequest ret_val = null;
    if (supportedCtlSuppExtFunction("NextTransactionID")) {
      GetPriorityRangeRequest tracker = new GetPriorityRangeRequest();
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetCtlSuppPriorityRangeRequest(tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public PriorityRange sendPriorityRangeRequest(long timeout) {
    PriorityRange ret_val = null;
    GetPriorityRangeRequest request = sendPriorityRangeRequest();
    if (request != null) {
      ret_val = request.waitForResponse(timeout);
    }
    return ret_val;
  }

  public GetSwitchPortForMACAddrRequest sendSwitchPortForMACAddrRequest(final SwitchInfo switch_info, final long macAddr) {
    GetSwitchPortForMACAddrRequest ret_val = null;
    if (switch_info != null && supportedCtlSuppExtFunction("SwitchPortForMACAddr")) {
      GetSwitchPortForMACAddrRequest tracker = new GetSwitchPortForMACAddrRequest(switch_info);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetCtlSuppSwitchPortForMACAddrRequest(switch_info.datapathID, macAddr, tracker.req_id);
      if (send(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public Integer sendSwitchPortForMACAddrRequest(SwitchInfo switch_info, long macAddr, long timeout) {
    Integer ret_val = null;
    GetSwitchPortForMACAddrRequest request = sendSwitchPortForMACAddrRequest(switch_info, macAddr);
    if (request != null) {
      ret_val = request.waitForResponse(timeout);
    }
    return ret_val;
  }

  public long waitForPing() {
    return waitForPing(0);
  }

  public long waitForPing(long how_long) {
    long ret_val = -1;
    PingRequested request = sendPing();
    // -1 is returned when not connected or when the ping could not be sent.
    if (request != null) {
      ret_val = request.waitForPingReply(how_long);
    }
    return ret_val;
  }

  public PingRequested sendPing() {
    PingRequested ret_val = null;
    // send the actual Ping request and record the transmission time.
    if (isConnected()) {
      // The tracker is registered before sending, so a fast echo reply can already be matched.
      PingRequested tracker = ping_list.newRequest();
      NorthboundAPIPB.MessagePB.Builder ping_request
        = ProtoUtil.GetPingRequestMessageBuilder(tracker.req_id);
      if (send(ping_request)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }  

  public DescriptionStatsRequest getDescriptionStats(SwitchInfo sw_info, long timeout) {
    DescriptionStatsRequest ret_val = null;
    if (sw_info != null) {
      DescriptionStatsRequest tracker = new DescriptionStatsRequest(sw_info, timeout);
      // Southbound requests are matched by the tracker's xid, not req_id, and are sent through the
      // tracker's send_request.
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFDescriptionStatsRequest(sw_info.datapathID, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> waitForMatchingFlowMods(FlowModSpec spec) {
    return waitForMatchingFlowMods(spec, getDefaultTimeout());
  }

  public List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> waitForMatchingFlowMods(FlowModSpec spec, long timeout) {
    List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> ret_val = null;
    // One absolute deadline is used both for the tracker and for the wait, so the total wait is
    // bounded by a single timeout.
    long expires = IOThread.ExpirationTime(timeout);
    FlowModListRequest request = getMatchingFlowMods(spec, expires, null);
    if (request != null) {
      request.waitForReply(expires);
      // A request that is still active after the wait has timed out. Any replies gathered so far
      // are still returned.
      if (request.isActive()) {
        warn("waitForMatchingFlowMods: timed-out for " + spec);
      }
      ret_val = request.getFlowStatsReply();
    }
    return ret_val;
  }

  /** This call wraps the generation and sending of a request to list the
   * installed OpenFlow entries matching the specified FlowModSpec. The
   * corresponding replies are linked to the returned FlowModListRequest.
   * <br>&nbsp;<br>The optional table_id parameter of the three-argument form
   * is passed on to the generated request.
   *
   */

  public FlowModListRequest getMatchingFlowMods(FlowModSpec spec, long timeout) {
    return getMatchingFlowMods(spec, timeout, null);
  }

  public FlowModListRequest getMatchingFlowMods(FlowModSpec spec, long timeout, Integer table_id) {
    FlowModListRequest ret_val = null;
    Long dpid = spec != null ? spec.getDatapathID() : null;
    // A null spec or a spec without a datapath ID yields null and sends nothing.
    SwitchInfo sw_info = dpid != null ? addPathID(dpid.longValue()) : null;
    if (sw_info != null) {
      FlowModListRequest tracker = new FlowModListRequest(sw_info, timeout);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFFlowStatsRequest(
        dpid, spec.getSBFilter(), spec.getOutPort(), table_id, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  /** This call wraps the generation and sending of a request to produce
   * statistics for the installed OpenFlow entries matching the specified
   * FlowModSpec.
   * <br>&nbsp;<br>The optional table_id parameter of the three-argument form
   * is passed on to the generated request.
   *
   */

  public AggregateFlowStatsRequest getAggregateFlowStats(FlowModSpec spec, long timeout) {
    return getAggregateFlowStats(spec, timeout, null);
  }

  public AggregateFlowStatsRequest getAggregateFlowStats(FlowModSpec spec, long timeout, Integer table_id) {
    AggregateFlowStatsRequest ret_val = null;
    Long dpid = spec != null ? spec.getDatapathID() : null;
    // A null spec or a spec without a datapath ID yields null and sends nothing.
    SwitchInfo sw_info = dpid != null ? addPathID(dpid.longValue()) : null;
    if (sw_info != null) {
      AggregateFlowStatsRequest tracker = new AggregateFlowStatsRequest(sw_info, timeout);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFAggregateStatsRequest(
        dpid, spec.getSBFilter(), spec.getOutPort(), table_id, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }  

  public FlowTableStatsRequest getFlowTableStats(SwitchInfo sw_info, long timeout) {
    FlowTableStatsRequest ret_val = null;
    if (sw_info != null) {
      FlowTableStatsRequest tracker = new FlowTableStatsRequest(sw_info, timeout);
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFTableStatsRequest(sw_info.datapathID, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public PortStatsRequest getPortStats(SwitchInfo sw_info, long timeout) {
    return getPortStats(sw_info, timeout, null);
  }

  public PortStatsRequest getPortStats(SwitchInfo sw_info, long timeout, Integer portNumber) {
    PortStatsRequest ret_val = null;
    if (sw_info != null) {
      PortStatsRequest tracker = new PortStatsRequest(sw_info, timeout);
      // A null portNumber is passed through to the request builder.
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFPortStatsRequest(sw_info.datapathID, portNumber, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  public QueueStatsRequest getQueueStats(SwitchInfo sw_info, long timeout) {
    return getQueueStats(sw_info, timeout, null, null);
  }

  public QueueStatsRequest getQueueStats(SwitchInfo sw_info, long timeout, Integer portNumber, Integer queueID) {
    QueueStatsRequest ret_val = null;
    if (sw_info != null) {
      QueueStatsRequest tracker = new QueueStatsRequest(sw_info, timeout);
      // Null portNumber and queueID are passed through to the request builder.
      NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSBOFQueueStatsRequest(
        sw_info.datapathID, portNumber, queueID, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  /** This call generates a southbound OpenFlow echo request and sends it to
   * the specified switch.
   *
   */

  public SwitchEchoTracker sendSwitchEchoRequest(SwitchInfo sw_info, long timeout, byte[] data) {
    SwitchEchoTracker ret_val = null;
    if (sw_info != null) {
      SwitchEchoTracker tracker = new SwitchEchoTracker(sw_info, timeout);
      NorthboundAPIPB.MessagePB.Builder message = 
        ProtoUtil.GetSBOFSwitchEchoRequest(sw_info.datapathID, data, tracker.xid);
      if (tracker.send_request(message)) {
        ret_val = tracker;
      }
    }
    return ret_val;
  }

  /** This call can be used to search the receive queue for a received message
   * matching the specified criteria.
   *
   */

  public NorthboundAPIPB.MessagePB searchInputQueue(MessageQueue.Search matcher) {
    // This returns a single matching entry, or whatever MessageQueue yields when nothing matches.
    return queue_receive.getQueueEntry(matcher);
  }

  /**
   * All matching entries are gathered into a MessageQueue for the caller.
   */
  public MessageQueue extractFromInputQueue(MessageQueue.Search matcher) {
    return queue_receive.gatherQueueEntries(matcher);
  }
  
}
