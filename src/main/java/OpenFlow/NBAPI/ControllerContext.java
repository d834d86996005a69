package OpenFlow.NBAPI;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB.ServiceMsgType;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB;
import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NBExtensionsPB.NBExtensionPB;
import org.galtanix.northboundapi.proto.NBInternalPB.ExtensionMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.SBOFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFFlowStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFPortStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFQueueStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFTableStatisticsPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB.NameValPB;
import org.galtanix.northboundapi.proto.ValuesPB.ValuePB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ARPSuppressEntry;
import org.galtanix.northboundapi.util.ARPSuppressList;
import org.galtanix.northboundapi.util.BufferedEndTrackInputStream;
import org.galtanix.northboundapi.util.ConfigParameters;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.SSLSupport;
import org.galtanix.northboundapi.util.ThreadBarrier;
import org.galtanix.northboundapi.util.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context for a connection to a controller. Holds the connection parameters,
 * the connection state and the callbacks used while processing messages.
 * <p/>
 * It also contains common services used for learning about and controlling
 * switches which are connected to the controller.
 * <p/>
 * Connection state and the current socket are guarded by controller_lock. The
 * SwitchStatus selection and its pending tracker are guarded by the switch_list
 * monitor. Request IDs are guarded by queue_send.
 */
public class ControllerContext implements NBAPICommonConstants
{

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

    //</editor-fold>

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="notification support types">

    //<editor-fold defaultstate="collapsed" desc="NBServerQueuePolicy override">

    protected class CCQueuePolicy extends NBServerQueuePolicy
        {
        @Override
        public boolean setLimits(int new_limit, int new_drop_to)
            {
            boolean ret_val;

            // While disconnected, the limits are only stored locally. While connected, a request
            // goes to the server and local values change only when the reply reaches
            // setFromProtocol(). The return value then reports whether the send succeeded, not
            // whether the server applied it.
            if (isDisconnected())
                { ret_val=super.setLimits(new_limit,new_drop_to); }
            else if (new_drop_to<0 || new_drop_to>new_limit) { ret_val=false; }
            else
                {
                NorthboundAPIPB.MessagePB.Builder message=ProtoUtil.GetSetQueuePolicyMessage();
                NBInternalPB.SetQueuePolicyMessagePB.Builder request=message.getNbInternalBuilder().getSetQueuePolicyMessageBuilder();

                request.setQueueLimit(new_limit);
                request.setDropTo(new_drop_to);
                request.setRequestID(nextRequestID());

                ret_val=send(message);
                }

            return(ret_val);
            }

        @Override
        protected synchronized boolean setDropSequenceDirect(ProtoUtil.OFTypePBList checked_list)
            {
            boolean ret_val;

            if (isDisconnected())
                { ret_val=super.setDropSequenceDirect(checked_list); }
            else if (dropPolicy==null) { ret_val=false; }
            else
                {
                NorthboundAPIPB.MessagePB.Builder message=ProtoUtil.GetSetQueuePolicyMessage();
                NBInternalPB.SetQueuePolicyMessagePB.Builder request=message.getNbInternalBuilder().getSetQueuePolicyMessageBuilder();

                checked_list.setPolicy(request.getDropPolicyBuilder());
                request.setRequestID(nextRequestID());

                ret_val=send(message);
                }

            return(ret_val);
            }

        // stores the queue policy given in a reply

        public synchronized void setFromProtocol
                ( NBInternalPB.SetQueuePolicyReplyMessagePB policy_reply )
            {
            // Replaces the whole policy from the reply, including a fresh drop list, so earlier
            // local edits are overwritten.
            initialized_limits=true;

            limit=policy_reply.getQueueLimit();
            drop_to=policy_reply.getDropTo();
            dropPolicy=new ProtoUtil.OFTypePBList();
            dropPolicy.setFrom(policy_reply.getDropPolicy());
            }

        // fills in a SetQueuePolicy message from the stored policy

        public synchronized void setMessageData
                ( NBInternalPB.SetQueuePolicyMessagePB.Builder policy_request )
            {
            // Limits are written only once a policy has been set or received. Otherwise the
            // request leaves them unset.
            if (initialized_limits)
                {
                policy_request.setQueueLimit(limit);
                policy_request.setDropTo(drop_to);
                }

            if (dropPolicy!=null)
                { dropPolicy.setPolicy(policy_request.getDropPolicyBuilder()); }

            // Every fill takes a new request id, so reusing a builder gives a distinct request.
            policy_request.setRequestID(nextRequestID());
            }
        } // end class CCQueuePolicy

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
            return "Connection state changed to " + new_state + " from " + old_state + " for " + context;
        }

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

    //------------------------------------------------------------------------------------------
    // extension request types

    protected abstract class CtlSuppRequestResponse<R> extends ExtensionRequest
        {
        public final SwitchInfo for_switch;

        protected R response;

        public CtlSuppRequestResponse( SwitchInfo for_switch )
            {
            super(ProtoUtil.NBCtlExt_ControllerSupport);
            this.for_switch=for_switch;
            }

        public synchronized R getResponse()
            { return(response); }

        public R waitForResponse()
            { return(waitForResponse(0L)); }

        public synchronized R waitForResponse(long how_long)
            {
            waitForReply(how_long);
            return(response);
            }

        protected abstract R parse_reply
                ( ValuesPB.ValuePB reply_data,
                  boolean success,
                  NorthboundAPIPB.MessagePB reply_msg );

        @Override
        protected boolean extension_reply
                ( ValuesPB.ValuePB reply_data,
                  boolean success,
                  NorthboundAPIPB.MessagePB message)
            {
            R to_store=null;

            // With no reply data, parse_reply() is skipped and the stored response is reset to
            // null.
            if (reply_data!=null)
                { to_store=parse_reply(reply_data,success,message); }

            // Stored under the lock that getResponse() and waitForResponse() use.
            synchronized(this) { response=to_store; }

            // Returns false only when the reply failed and nothing could be parsed. A failed reply
            // with parseable data still counts as handled.
            if (!success && to_store==null) { return(false); }

            return(true);
            }
        } // end class CtlSuppRequestResponse<R>

    protected class CtlSvcRequestMap
        extends Hashtable<String,RequestTracker>
        {
        private static final long serialVersionUID=-2125441607418875680L;

        public void clearReceiveMessageRequest()
            { clearRequest(ProtoUtil.ReceiveMessageRequestName); }

        public RequestTracker getCurrentReceiveMessageRequest()
            { return(getCurrentRequest(ProtoUtil.ReceiveMessageRequestName)); }

        public RequestTracker waitForNewReceiveMessageRequest(long how_long)
            { return(waitForNewRequest(ProtoUtil.ReceiveMessageRequestName,how_long)); }

        public void clearMatchFilterRequest()
            { clearRequest(ProtoUtil.AddMatchFiltersName); }

        public RequestTracker getCurrentMatchFilterRequest()
            { return(getCurrentRequest(ProtoUtil.AddMatchFiltersName)); }

        public RequestTracker waitForNewMatchFilterRequest(long how_long)
            { return(waitForNewRequest(ProtoUtil.AddMatchFiltersName,how_long)); }

        public void clearSynchMessagesRequest()
            { clearRequest(ProtoUtil.SynchMessagesRequestName); }

        public RequestTracker getCurrentSynchMessagesRequest()
            { return(getCurrentRequest(ProtoUtil.SynchMessagesRequestName)); }

        public RequestTracker waitForNewSynchMessagesRequest(long how_long)
            { return(waitForNewRequest(ProtoUtil.SynchMessagesRequestName,how_long)); }

        public void clearQueryPermissionRequest()
            { clearRequest(ProtoUtil.QueryPermissionRequestName); }

        public RequestTracker getCurrentQueryPermissionRequest()
            { return(getCurrentRequest(ProtoUtil.QueryPermissionRequestName)); }

        public RequestTracker waitForNewQueryPermissionRequest(long how_long)
            { return(waitForNewRequest(ProtoUtil.QueryPermissionRequestName,how_long)); }

        @Override
        public synchronized void clear()
            {
            // Same release rule as RequestTrackerList.clear(): waiters on every entry are
            // triggered before the map is emptied.
            for(RequestTracker entry : values())
                { entry.response_trigger(null); }

            super.clear();
            }

        public void clearRequest( String request_type )
            {
            RequestTracker entry=remove(request_type);

            // A removed request is triggered with no message so its waiters return.
            if (entry!=null) { entry.response_trigger(null); }
            }

        public synchronized RequestTracker getCurrentRequest( String request_type )
            {
            RequestTracker ret_val=get(request_type);

            // Finished trackers are dropped lazily when looked up, so callers only ever get an
            // active request or null.
            if (ret_val!=null && !ret_val.isActive())
                { remove(request_type); ret_val=null; }

            return(ret_val);
            }

        /**
         * Returns a new tracker registered under request_type. If an active tracker already holds
         * the slot, this waits for it and retries until how_long runs out, then returns null. An
         * inactive or missing tracker is replaced at once.
         */
        public RequestTracker waitForNewRequest( String request_type, long how_long )
            {
            RequestTracker ret_val=null;
            RequestTracker prior=null;
            long expires=IOThread.ExpirationTime(how_long);

            // The loop ends as soon as ret_val has been set inside the synchronized block.
            while (ret_val==null)
                {
                synchronized(this)
                    {
                    prior=get(request_type);

                    if (prior==null || !prior.isActive())
                        { put(request_type,ret_val=new RequestTracker()); }
                    }

                // With no prior entry the new tracker is already installed, so there is nothing to
                // wait for.
                if (prior==null) { break; }

                long wait_time=IOThread.WaitForTerminationInterval(expires);

                if (wait_time<=0L) { break; }

                // Waits outside the map's lock, so replies can still reach response_check() while
                // this thread waits.
                prior.waitForReply(wait_time);
                }

            return(ret_val);
            }

        public synchronized boolean response_check(int reply_id, NorthboundAPIPB.MessagePB message)
            {
            boolean ret_val=false;

            for(Iterator<RequestTracker> iter=values().iterator(); iter.hasNext(); )
                {
                RequestTracker entry=iter.next();

                // Unlike RequestTrackerList, a matched entry is always removed here, and only the
                // first match is handled.
                if (ret_val=entry.response_check(reply_id,message))
                    { iter.remove(); break; }
                }

            return(ret_val);
            }
        } // end class CtlSvcRequestMap

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="internal call types">

    protected class CtxNBMatchFilter extends NBMatchFilter
        {
        protected CtxMFChangeRequest prior;

        public CtxNBMatchFilter( NBMatchFilter source )
            { super(source); }

        @Override
        protected long waitForPriorCompletion(long timeout)
            {
            long expires=IOThread.ExpirationTime(timeout);
            long ret_val=-1L;

            // Returns the expiry time once no change request is pending, or -1 when the
            // stable-state wait times out. A pending request that has finished is cleared here.
            while (waitForStableState(expires)!=null)
                { synchronized(this)
                    {
                    if (prior==null) { ret_val=expires; }
                    else if (!prior.isActive())
                        { ret_val=expires; prior=null; }
                    else if (!IOThread.ObjectWait(this,ret_val=expires)) { continue; }

                    break;
                    }
                }

            return(ret_val);
            }

        @Override
        protected ChangeRequest auxDataChanged(long expires)
            {
            // Falls back to the base behaviour when the server lacks AddMatchFilters, when nothing
            // is registered, or when the request could not be sent.
            if (!supportedCtlService(ProtoUtil.AddMatchFiltersName) || !hasCalls())
                { return(super.auxDataChanged(expires)); }

            List<NBCtlServicesPB.NBOFMatchPB> pkt_filter=ProtoUtil.ListFromSingle(getMatchFilter());
            RequestTracker tracker=sendAddMatchFiltersRequest(pkt_filter,expires);

            if (tracker==null) { return(super.auxDataChanged(expires)); }

            // Set under the filter's lock so that waitForPriorCompletion() sees the pending
            // request.
            synchronized(this)
                { prior=new CtxMFChangeRequest(tracker); return(prior); }
            }

        protected class CtxMFChangeRequest extends ChangeRequest
            {
            protected final RequestTracker tracker;

            public CtxMFChangeRequest( RequestTracker tracker ) { this.tracker=tracker; }

            @Override
            public boolean wasChanged()
                { return(tracker.hasSuccessfulReply()); }

            @Override
            public boolean isActive()
                { return(tracker.isActive()); }

            @Override
            public boolean waitForCompletion(long timeout)
                { return(tracker.waitForReply(timeout)!=null); }

            @Override
            public NorthboundAPIPB.MessagePB getReply()
                { return(tracker.getReply()); }
            } // end class CtxNBMatchFilter.CtxMFChangeRequest
        } // end class CtxNBMatchFilter

    protected class CtxRcvdMsgCalls extends ReceivedMessageByTypeCalls
        {
        @Override
        protected long can_modify(long timeout)
            {
            long expires=IOThread.ExpirationTime(timeout);
            long ret_val=-1L;

            if ((waitForStableState(expires))!=null) { ret_val=expires; }

            return(ret_val);
            }

        @Override
        protected void handle_state_updated
                ( boolean add,
                  SBOFMessagesPB.OFMessagePB.OFTypePB for_type,
                  long expires )
            {
            if (sendEnabled())
                {
                List<SBOFMessagesPB.OFMessagePB.OFTypePB> pkt_select=null;

                // A null type on add sends nothing. A null type on remove ignores every known
                // type.
                if (for_type!=null) { pkt_select=ProtoUtil.ListFromSingle(for_type); }
                else if (!add) { pkt_select=getKnownOFTypeList(); }

                if (pkt_select!=null)
                    {
                    if (add) { sendReceiveMessageRequest(pkt_select,expires); }
                    else { sendIgnoreMessageRequest(pkt_select,expires); }
                    }
                }
            }

        @Override
        protected void handle_state_updated
                ( boolean add,
                  NBMatchFilter filter,
                  long expires )
            {
            if (sendEnabled())
                {
                // The count is taken before sending. On add, a count of 1 means this is the first
                // active filter, so PacketIn delivery is requested. On remove, a count of 0 means
                // none are left, so PacketIn is ignored.
                int count=activeFilterCount();
                List<NBCtlServicesPB.NBOFMatchPB> pkt_filter=null;

                if (filter!=null) { pkt_filter=ProtoUtil.ListFromSingle(filter.getMatchFilter()); }
                else if (!add) { pkt_filter=EmptyFilterList; }

                if (pkt_filter!=null)
                    {
                    if (add)
                        {
                        sendAddMatchFiltersRequest(pkt_filter,expires);

                        if (count==1)
                            {
                            debug("sending ReceiveMessage request for PacketIn");
                            sendReceiveMessageRequest(SelectPacketIn,expires);
                            }
                        }
                    else
                        {
                        sendRemoveMatchFiltersRequest(pkt_filter,expires);

                        if (count==0)
                            { sendIgnoreMessageRequest(SelectPacketIn,expires); }
                        }
                    }
                }
            }

        @Override
        protected NBMatchFilter newInternalFilter( NBMatchFilter source )
            {
            // Already wrapped filters are returned as they are, so a filter is never wrapped
            // twice.
            if (source instanceof CtxNBMatchFilter) { return(source); }

            return(new CtxNBMatchFilter(source));
            }

        @Override
        protected void error( String message, Throwable exception )
            { ControllerContext.this.error(message,exception); }
        } // end class CtxRcvdMsgCalls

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

    //</editor-fold>

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="dropped message support types">

    public static class DroppedMessageCounter
        {
        public final SBOFMessagesPB.OFMessagePB.OFTypePB of_type;

        protected long drops;

        public DroppedMessageCounter( SBOFMessagesPB.OFMessagePB.OFTypePB of_type )
            {
            this.drops=0L;
            this.of_type=of_type;
            }

        public synchronized long getCount()
            { return(drops); }

        protected synchronized void update( int count )
            {
            // Non-positive counts leave the total unchanged.
            if (count>0) { drops+=count; }
            }
        } // end class DroppedMessageCounter

    public static class DroppedMessageMap
        extends Hashtable<SBOFMessagesPB.OFMessagePB.OFTypePB,DroppedMessageCounter>
        {
        private static final long serialVersionUID=-6196924254770018458L;

        public synchronized void update( SBOFMessagesPB.OFMessagePB.OFTypePB of_type, int count )
            {
            // Counters are created only for positive counts, so the map never holds a type with
            // zero drops.
            if (count>0)
                {
                DroppedMessageCounter counter=get(of_type);

                if (counter==null)
                    { put(of_type,counter=new DroppedMessageCounter(of_type)); }

                counter.update(count);
                }
            }
        } // end class DroppedMessageMap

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

    /**
     * Notification callback for dropped message summaries.
     */
    public static interface DroppedMsgNotification {

        /**
         * Dropped message notification function
         */
        public void droppedMsgNotify(DroppedMsgSummary original_summary);
    }

    public class DroppedMsgSummary
        {
        protected long total_drops;
        protected long update_count;

        public final DroppedMessageMap detail_map;

        public DroppedMsgSummary()
            {
            this.total_drops=0L;
            this.update_count=0L;
            this.detail_map=new DroppedMessageMap();
            }

        public ControllerContext getContext()
            { return(ControllerContext.this); }

        public synchronized long getTotalCount()
            { return(total_drops); }

        public synchronized long getUpdateCount()
            { return(update_count); }

        public synchronized long getCount(SBOFMessagesPB.OFMessagePB.OFTypePB of_type)
            {
            long ret_val=0L;
            // A type with no recorded drops yields 0.
            DroppedMessageCounter counter=detail_map.get(of_type);

            if (counter!=null) { ret_val=counter.getCount(); }

            return(ret_val);
            }

        /**
         * Returns a snapshot vector. Later updates do not change its membership.
         */
        public synchronized Vector<DroppedMessageCounter> getDetails()
            { return(new Vector<DroppedMessageCounter>(detail_map.values())); }

        @Override
        public String toString()
            {
            String ret_val=getClass().getSimpleName()+"@"+hashCode()+"(drops="+total_drops;
            // With a single type, its count equals the total, so only the type name is shown.
            boolean singlet=(detail_map.size()==1);

            for(DroppedMessageCounter counter : detail_map.values())
                {
                if (singlet) { ret_val+=(",of_type="+counter.of_type); }
                else { ret_val+=(","+counter.of_type+"="+counter.getCount()); }
                }

            // The update count is shown only when more than one drop message was merged.
            if (update_count>1L) { ret_val+=",updates="+update_count; }

            return(ret_val+")");
            }

        protected synchronized void reset()
            {
            this.total_drops=0L;
            this.update_count=0L;
            detail_map.clear();
            }

        protected void update( NBInternalPB.OFMsgsDroppedInfoPB drop_msg )
            {
            boolean updated=false;

            if (drop_msg!=null)
                {
                synchronized(this)
                    {
                    // update_count grows once per drop message, even when every count is zero. For
                    // example, counts {3,0,2} add 5 to total_drops and 1 to update_count, and
                    // touch two types.
                    ++update_count;

                    for(NBInternalPB.OFMsgsDroppedInfoPB.OFMsgsCountPB counter : drop_msg.getOfMsgsCountList())
                        {
                        int count=counter.getCount();

                        // Zero and negative counts are skipped, so they neither mark an update nor
                        // create map entries.
                        if (count>0)
                            {
                            updated=true;
                            total_drops+=count;
                            detail_map.update(counter.getOfType(),count);
                            }
                        }
                    }
                }

            // Listeners are notified after the lock is released, and only when some count was
            // positive.
            if (updated) { drop_calls.notify(this); }
            }
        } // end class DroppedMsgSummary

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

    public class FlowTableStatsRequest extends StatsRequestTracker
    {
        public FlowTableStatsRequest(SwitchInfo sw_info, long timeout) {
            super(OFStatisticTypePB.TABLE, sw_info, timeout);
        }
        public List<OFTableStatisticsPB> getAggregateStatsReply() {
            List<OFTableStatisticsPB>   ret_val = null;
            OFStatisticsReplyPB stats_reply = this.getStatsReply();
            if(stats_reply != null) {
                ret_val = stats_reply.getTableStatisticsList();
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
                    int         for_gateway = 0;
                    Long        hw_addr = null;
                    long        last_seen = 0L;
                    SwitchInfo  switch_info = null;
                    Integer     switch_port = null;
                    for(NameValPB entry : element.getDictList()) {
                        String entry_name = ProtoUtil.GetDictEntryNameString(entry);
                        if(entry_name == null) {
                            error("Bad entry format: " + entry);
                        } else if(entry_name.equals(ProtoUtil.NBCtlSuppExtNVMap_macAddr)) {
                            hw_addr = ProtoUtil.GetDictEntryValueLong(entry);
                        } else if(entry_name.equals(ProtoUtil.NBCtlSuppExtNVMap_dpid)) {
                            long dpid = ProtoUtil.GetDictEntryValueLong(entry);
                            switch_info = addPathID(dpid);
                        } else if(entry_name.equals(ProtoUtil.NBCtlSuppExtNVMap_swPort)) {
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
                int size = reply_data.getAValueCount();
                if(size > 0) {
                    ret_val = new int[size];
                    for(int i = 0; i < size; ++i) {
                        ValuePB element = reply_data.getAValue(i);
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

    public class GetPriorityRangeRequest extends CtlSuppRequestResponse<PriorityRange>
    {
        public GetPriorityRangeRequest() {
            super(null);
        }
        protected PriorityRange parse_reply(ValuePB reply_data, boolean success, MessagePB message)
        {
            PriorityRange ret_val = null;
            ValuePB min_pb = ProtoUtil.FindDictEntryValue(reply_data, "startPriority");
            ValuePB max_pb = ProtoUtil.FindDictEntryValue(reply_data, "endPriority");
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
                ret_val = reply_data.getAnInt32();
            } else if (!ProtoUtil.IsNullPBValue(reply_data)) {
                ControllerContext.this.error("Unexpected SwitchPortForMACAddr response data: " + reply_data);
            }
            ControllerContext.this.debug("parse_reply on " + message);
            return ret_val;
        }

    }

        /** Handles initial contact from controller */
    protected class InitializerThread
            extends IOThread
    {
        public final Socket sock;

        /** Creates a thread to initialize the interface to a connected controller.
         * @param sock                          The established TCP socket to and from the controller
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

    public static interface InternalErrorRecieved {

        /**
         * Custom function to handle received error messages.
         * Return 'true' to indicate successful handling, 'false' otherwise.
         */
        public boolean errorReceived(NorthboundAPIPB.MessagePB error_message, ControllerContext context);
    }

    public interface InternalExtension {
        public void receivedMessage(ExtensionMessagePB ext_message, MessagePB message, ControllerContext context);
        public void connectionEvent(boolean supported, boolean opening_connection, ControllerContext context);
    }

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
            Vector<MyLinkInfo>  list = null;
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
            String  ret_val = "failed";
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

    protected class MyHostInfoList extends HostInfoList
    {
        private static final long serialVersionUID = 811471915069106555L;

        @Override
        protected void error(String message, Throwable exception)
        {
            ControllerContext.this.error(message, exception);
        }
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
            return "PriorityRange(start=" + startPriority + ",end=" + endPriority + ")";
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

    protected class ReaderThread extends IOThread {

        protected BufferedEndTrackInputStream sock_input = null;
        protected OutputStream sock_output = null;

        @Override
        public void run() {

            try {
                ControllerContext.this.info("Starting reader thread.");
                final Socket sock = ControllerContext.this.getSocket();
                final InputStream ub_in = sock.getInputStream();
                final OutputStream ub_out = sock.getOutputStream();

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
                    final MessagePB message = readMessage(sock_input);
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
                                            ControllerContext.this.debug("ADDED: " + dp_info.toString("\n  "));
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

                                        final OFSwitchStatusPB.PortChangeTypePB ch_type = ss_msg.getPortChangeType();
                                        if (dp_info != null) dp_info.portList.updateFrom(ss_msg.getPortsList(), ch_type);
                                    }
                                    break;

                                    default:
                                        break;
                                    }
                                    break;
                                }
                                final ReceivedMessageEvent event = new ReceivedMessageEvent(message, of_msg_type, getHostLearnFromPktIn(), ControllerContext.this);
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
                            ControllerContext.this.error("Dispatch error: " + message, t);
                        }

                        if (failed) ControllerContext.this.error("Message error: " + message);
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

    protected class RequestTrackerList<EL extends RequestTracker>
        extends Vector<EL>
        {
        private static final long serialVersionUID=-3008303225139605808L;

        @Override
        public synchronized void clear()
            {
            // Each pending tracker is triggered with no message before the list empties, so
            // threads waiting on it are released.
            for(EL failed : this)
                { failed.response_trigger(null); }

            super.clear();
            }

        public synchronized boolean response_check(int response_id, NorthboundAPIPB.MessagePB message)
            {
            boolean ret_val=false;

            for(Iterator<EL> iter=iterator(); iter.hasNext(); )
                {
                EL candidate=iter.next();

                // Stops at the first tracker whose id matches. Unmatched trackers flagged by
                // setRemoveMe() are pruned only if they come before the match, so flagged entries
                // after it stay until a later scan.
                if (ret_val=candidate.response_check(response_id,message))
                    { if (candidate.removeWhenMatched()) { iter.remove(); } break; }
                else if (candidate.removeMe()) { iter.remove(); }
                }

            return(ret_val);
            }
        } // end class RequestTrackerList<EL extends RequestTracker>

    //
    //  CONNECTION STATE
    //
    ////////////
    ////////////
    //
    //  MESSAGE HANDLING
    //
        /** Base class for tracking OpenFlow requests sent to a switch and matching
         * their replies by transaction ID.
         */
    public abstract class SBOFRequestTracker
            extends     MessageTracker
            implements  ReceivedMessageCall, ConnectStateChange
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
         * @param timeout                       A wait period of milliseconds for expiration
         */
        public void cancel(long timeout) {
            done(null, timeout);
        } //cancel

        /** Returns an error reply if specified by the switch
         * @return NorthboundAPIPB.MessagePB    The error reply or null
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
         * @see ReceivedMessageCall#receivedMessage(ReceivedMessageEvent)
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
                    debug(my_classname + " malformed message: " + ev_msg);
                    return;
                }
                SBOFMessagesPB.OFMessagePB.OFTypePB msg_of_type = of_message.getOfType();
                // ERROR handlers are registered by every outstanding tracker, so errors for other
                // requests arrive here too; they are dropped without logging.
                if (!of_message.hasXid() || (of_message.getXid() != xid)) {
                    if (msg_of_type != SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR) {
                        debug(my_classname + " no reply match: " + of_message);
                    }
                    return;
                }
                // Any message with this request's XID ends the request. A reply that fails the
                // subclass check, or an error reply, finishes it with no result.
                if (msg_of_type == of_reply_type && receivedMessageCheck(of_message)) {
                    done(ev_msg, initial_timeout);
                    return;
                } else if (msg_of_type == SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR) {
                    warn(my_classname + " error response from switch: " + event);
                    synchronized(this) {
                        // Kept so callers can see the switch's error after the waiting thread is
                        // released with a null result.
                        error_reply = ev_msg;
                    }
                } else {
                    error(my_classname + " unexpected mismatch: " + ev_msg);
                }
                done(null, initial_timeout);
            } else {
                // Messages for another switch or message type only reach this branch if a handler
                // was registered more broadly than this tracker expects.
                error("SBOFRequestTracker unexpected message: " + ev_msg);
            }
        } //receivedMessage

        /** Test callback required to be implemented by user
         * @param of_message    The received reply message
         * @return boolean      Must be true if the message is accepted as the reply to this request
         */
        protected abstract boolean receivedMessageCheck(SBOFMessagesPB.OFMessagePB of_message);

        protected void done(NorthboundAPIPB.MessagePB message, long timeout) {
                // remove callbacks, since we are done with this request
            long expires = IOThread.ExpirationTime(timeout);
            removeReceiveMessageType(of_reply_type, this, expires);
            removeReceiveMessageType(SBOFMessagesPB.OFMessagePB.OFTypePB.ERROR, this, expires);
            unregisterForStateChangeNotify(this);
            // Waiting threads are released once the handlers are removed, so the caller's next
            // request cannot select its reply type before this one's deselection is sent.
            response_trigger(message);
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
            String ret_val = super.toStringParams() + ",of-type=" + of_reply_type + ",xid=" + xid;
            if (error_reply != null) {
                // The prefix marks trackers that received an error reply from the switch.
                ret_val = "error," + ret_val;
            }
            return ret_val;
        } //toStringParams
    } //abstract class SBOFRequestTracker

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
                info("SSL handshake completed, peer chain: " + Utilities.ToString(chain));
            } catch (Throwable t)
            {
                error("Handshake completion failure: " + t, t);
            }
        }
    }

    //
    //  TRANSACTION ID HANDLING
    //
    ////////////
    /////////////
    //
    //  CONNECTION METHODS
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

        /** Tracks a switch statistics request and its matching reply */
    public class StatsRequestTracker
            extends     SBOFRequestTracker
    {
        public final SBOFStatisticsPB.OFStatisticTypePB stats_type;

        public StatsRequestTracker(SBOFStatisticsPB.OFStatisticTypePB stats_type,
                                         SwitchInfo sw_info, long timeout)
        {
            super(SBOFMessagesPB.OFMessagePB.OFTypePB.STATS_REPLY, sw_info, timeout);
            this.stats_type = stats_type;
        } //constructor

        /** Return the stats reply returned from the switch
         * @return SBOFStatisticsPB.OFStatisticsReplyPB     The stats reply returned by the switch or null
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
         * @param stats_reply               The stats reply to be tested for use
         * @return boolean                  True to accept the message for this test.
         */
        protected boolean receivedMessageCheck(SBOFStatisticsPB.OFStatisticsReplyPB stats_reply) {
            return true;
        } //receivedMessageCheck

        protected String toStringParams() {
            return super.toStringParams() + ",stats-type=" + stats_type;
        } //toStringParams
    } //class StatsRequestTracker

        /** Registers for port change notify calls from supporting controllers */
    public class SwPortChangeNotifyRequest
            extends     CtlSuppRequestResponse<Integer>
    {
        public boolean notify_enabled = false;

        public SwPortChangeNotifyRequest(SwitchInfo for_switch)
        {
            super(for_switch);
        } //constructor

        /** Returns the enabled state indicated by the port notify callback
         * @return boolean          The enabled state indicated by the port notify callback; initial value is false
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
            Long dpid = ControllerContext.this.findLongDictEntry(reply_data, ProtoUtil.NBCtlSuppExtNVMap_dpid);
            Long macAddr = ControllerContext.this.findLongDictEntry(reply_data, ProtoUtil.NBCtlSuppExtNVMap_macAddr);
            Integer ret_val = ControllerContext.this.findIntDictEntry(reply_data, ProtoUtil.NBCtlSuppExtNVMap_swPort);
            Boolean enabled = ControllerContext.this.findBooleanDictEntry(reply_data, ProtoUtil.NBCtlSuppExtNVMap_enabled);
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
                SwitchInfo sw_info = ControllerContext.this.addPathID(dpid);
                if (ProtoUtil.OFPPPhysPortCheck(ret_val) && sw_info != null) {
                    LinkLayerInfo ll_info = link_info_list
                                                .update(sw_info, macAddr, ret_val, "SwPortChangeNotify");
                    debug("SwPortChangeNotify link-info update: " + ll_info);
                }
            }
            return ret_val;
        } //parse_reply
    } //class SwPortChangeNotifyRequest

        ////////////
        //
        //  Retrieve echo reply time from switch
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
         * @return long                         Returns the echo duration in milliseconds or -1
         */
        public synchronized long getDuration() {
            // Example: requested at 1000 and replied at 1025 gives 25; with no reply it stays -1.
            return (replied > 0 ? (replied - requested) : -1);
        } //getDuration

        /** Returns the echo reply message from the switch
         * @return SBOFMessagesPB.OFEchoReplyPB The echo reply message from the switch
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
    //  CONNECTION METHODS
    //
    /////////////
    /////////////
    //
    //  PRIMARY THREADS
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
    //  PRIMARY THREADS
    //
    /////////////

    //
    //  MESSAGE HANDLING
    //
    ////////////
    ////////////
        //
        //  TRANSACTION ID HANDLING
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
         * @param timeout               Timeout passed to the XID request
         * @return int                  The next XID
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
                        wait(LockPollInterval);
                    } catch (InterruptedException e) {
                        // The interrupt is kept for the caller, which gets a random XID as when
                        // a request fails.
                        Thread.currentThread().interrupt();
                        synchronized(RandomValueGenerator) { return RandomValueGenerator.nextInt(); }
                    }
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
     * 120 * 1000 ms, i.e. two minutes.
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
     * Time in milliseconds for ARP suppression.
     */
    protected int arp_suppress_time = ARPSuppressEntry.DefaultARPSuppressTime;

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
        String ssl_proto = params.getNullTrim(CCCP_SSL_PROTO, SSLSupport.DefaultContextProtocol);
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
                error("Problem setting SSL context with " + CCCP_SSL_ID_PATH + "=" + id_path
                        + " " + CCCP_SSL_TM_PATH + "=" + tm_path + " " + CCCP_SSL_PROTO + "=" + ssl_proto);
            }
        }

        param_string = params.getNullTrim(CCCP_CONTROLLER_ADDRESS, null);
        // Without the address parameter, an address already set is kept; with none set, the null
        // spec goes to the parser, which gives the default host and port.
        if ((param_string != null || getControllerAddress() == null)
                && !setControllerAddress(param_string))
        {
            error("Problem setting " + CCCP_CONTROLLER_ADDRESS + " with " + param_string);
        }

        param_string = params.getNullTrim(CCCP_CLIENT_ID, null);
        // A missing client ID leaves the current one unchanged. A rejected one is only a warning,
        // not an error.
        if (param_string != null && !setClientID(param_string))
        {
            warn("Problem setting " + CCCP_CLIENT_ID + " with " + param_string);
        }

        // Update proto versions
        setProtoVersion(
                params.getLong(CCCP_PROTO_VERSION_NB,
                        getVersionNB()),
                params.getLong(CCCP_PROTO_VERSION_SB,
                        getVersionSB()));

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
                getHostEntryTTL()));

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
                        getXIDListStale()));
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
            return controller_context != null ? DefaultNBServerPortSSL : DefaultNBServerPort;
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
        return setControllerSSLContext(id_path, id_pwd, tm_path, SSLSupport.DefaultContextProtocol);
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
            error("setControllerSSLContext failure: " + t, t);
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
        boolean ret_val;
        synchronized(parameter_lock) {
            ret_val = host_learn_from_pktin;
        }
        return ret_val;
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
        boolean ret_val;
        synchronized(parameter_lock) {
            ret_val = no_match_pktin;
        }
        return ret_val;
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
        boolean ret_val;
        synchronized(parameter_lock) {
            ret_val = queue_receive_enable;
        }
        return ret_val;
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
        long ret_val;
        synchronized(parameter_lock) {
            ret_val = host_entry_ttl;
        }
        return ret_val;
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
        int ret_val;
        synchronized(parameter_lock) {
            ret_val = arp_suppress_time;
        }
        return ret_val;
    }

    public void setARPSupressTime(int value) {
        synchronized(parameter_lock) {
            // Zero or negative values fall back to the 5000 ms default rather than turning
            // suppression off.
            arp_suppress_time = value > 0 ? value : ARPSuppressEntry.DefaultARPSuppressTime;
        }
    }

    // MAC address to use as the source MAC
    // for IP-to-MAC requests.  Will be null if one
    // has not been set.
    public LinkLayerAddress getARPSourceLinkAddr() {
        LinkLayerAddress ret_val;
        synchronized(parameter_lock) {
            ret_val = arp_source_mac;
        }
        return ret_val;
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
        LinkLayerAddress mac = (value != null) ? new LinkLayerAddress(value) : null;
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
        int ret_val;
        // XID parameters are guarded by the xid_cache monitor, not parameter_lock.
        synchronized(xid_cache) {
            ret_val = xid_get_count;
        }
        return ret_val;
    }

    public void setXIDListCount(int value) {
        synchronized(xid_cache) {
            // Zero or negative counts fall back to the default of 32.
            xid_get_count = value > 0 ? value : DefaultXIDCount;
        }
    }

    // How long to track XID get messages.
    public long getXIDListStale() {
        long ret_val;
        synchronized(xid_cache) {
            ret_val = xid_get_stale;
        }
        return ret_val;
    }

    public void setXIDListStale(long value) {
        synchronized(xid_cache) {
            // Zero is kept, but a negative value falls back to 3600000 ms (one hour).
            xid_get_stale = value >= 0L ? value : DefaultXIDStale;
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
            connectStateChanged(ConnectState.Connecting, ConnectState.Disconnected);
            to_start.start();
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
        return supportedCtlExtensionFunction(ProtoUtil.NBCtlExt_ControllerSupport, func_name);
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
        return queryHostInfo(host, null, null, null, DefaultARPTime, this.getDefaultTimeout(), null);
    }

    public HostInfoList queryHostInfo(InetAddress host, SwitchInfo switch_info) {
        return queryHostInfo(host, switch_info, null, null, DefaultARPTime, this.getDefaultTimeout(), null);
    }

    public HostInfoList queryHostInfo(InetAddress host, int arp_time) {
        return queryHostInfo(host, null, null, null, arp_time, this.getDefaultTimeout(), null);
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
        if ((ipv4addr = Utilities.GetIPv4Address(host)) == Utilities.InvalidIPv4Address) {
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
        boolean ctl_sup = supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_GetIPAddrInfo);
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
                    int sw_port = (switchPort != null) ? switchPort : 0;
                    ARPSuppressEntry entry = arp_suppress_list.get(ipv4addr, candidate.datapathID, sw_port);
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
                            ARPSuppressEntry entry = arp_suppress_list.get(ipv4addr, candidate.datapathID, sw_port);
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
            GetHostInfoRequest tracker = new GetHostInfoRequest(host, switch_info);
            Long dpid = (switch_info != null) ? Long.valueOf(switch_info.datapathID) : null;
            NorthboundAPIPB.MessagePB.Builder request = ProtoUtil.GetCtlSuppGetIPAddrInfoRequest(ipv4addr, arp_time, dpid, switchPort, excludePort, tracker.req_id);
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
            NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetOFPacketSend(dpid, to_port, ex_port, packet_data);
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
        if ((switch_info != null) && supportedCtlService(ProtoUtil.SynchMessagesRequestName)) {
            RequestTracker tracker;
            if ((tracker = ctl_requests.waitForNewSynchMessagesRequest(timeout)) != null) {
                try {
                    NorthboundAPIPB.MessagePB.Builder message = ProtoUtil.GetSynchMessagesRequest(switch_info.datapathID, tracker.req_id);
                    if (send(message))
                        ret_val = tracker;
                } catch (Throwable t) {
                    error("sendSynchMessagesRequest failed: " + t, t);
                }
            }
            // The pending request is cleared on a failed send or a thrown error. With no tracker
            // the slot belongs to another request and is left alone.
            if ((tracker != null) && (ret_val == null))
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
        if ((proto_set != null) && !proto_set.isEmpty() && supportedCtlService(ProtoUtil.QueryPermissionRequestName)) {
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
            // The pending request is cleared on a failed send or a thrown error. With no tracker
            // the slot belongs to another request and is left alone.
            if ((tracker != null) && (ret_val == null))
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

    public RequestTracker sendReceiveMessageRequest(
            List<SBOFMessagesPB.OFMessagePB.OFTypePB> selection, long timeout) {
        RequestTracker ret_val = null;
        if (selection != null && supportedCtlService(ProtoUtil.ReceiveMessageRequestName)) {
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
            // This covers a failed send and an exception, so a failed call never leaves the slot
            // held. A wait that got no tracker leaves the slot to the request that holds it.
            if ((tracker != null) && (ret_val == null)) {
                ctl_requests.clearReceiveMessageRequest();
            }
        }
        return ret_val;
    }

    public RequestTracker sendIgnoreMessageRequest(
        List<SBOFMessagesPB.OFMessagePB.OFTypePB> selection, long timeout) {
        RequestTracker ret_val = null;
        if (selection != null && supportedCtlService(ProtoUtil.IgnoreMessageRequestName)) {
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
            if ((tracker != null) && (ret_val == null)) {
                ctl_requests.clearReceiveMessageRequest();
            }
        }
        return ret_val;
    }

    public RequestTracker sendAddMatchFiltersRequest(List<NBCtlServicesPB.NBOFMatchPB> selection, long timeout) {
        RequestTracker ret_val = null;
        if (selection != null && supportedCtlService(ProtoUtil.AddMatchFiltersName)) {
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
        if (selection != null && supportedCtlService(ProtoUtil.RemoveMatchFiltersName)) {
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
        if (switch_info != null && ipV4Addr != 0 && supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_MACAddrForSwitchIPAddr)) {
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
        if (supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_SwPortChangeNotify)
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
                && supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_SwPortChangeNotify)) {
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
        if (switch_info != null && count > 0 && supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_NextTransactionID)) {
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
                SwitchInfo sw_info = addPathID(spec.getDatapathID());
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
        if (supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_PriorityRange)) {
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
        if (switch_info != null && supportedCtlSuppExtFunction(ProtoUtil.NBCtlSuppExt_SwitchPortForMACAddr)) {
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
        SwitchInfo sw_info = dpid != null ? addPathID(dpid) : null;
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
        SwitchInfo sw_info = dpid != null ? addPathID(dpid) : null;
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

//////////////////////////////////////////////////////////////////////////////
////////    ControllerContext methods
//////////////////////////////////////////////////////////////////////////////

    public boolean registerForDroppedMsgNotify(DroppedMsgNotification cb) {
        return drop_calls.registerForNotify(cb);
    }

    public boolean unregisterForDroppedMsgNotify(DroppedMsgNotification cb) {
        return drop_calls.unregisterForNotify(cb);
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
                        warn("Unable to get function list for " + extension);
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
                    error("Automatic switch status request " + selection + " failed, timeout=" + sel_timeout);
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
        if (supportedCtlService(ProtoUtil.SwitchStatusRequestName)) {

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
                        debug("requestSwitchStatus: received reply: " + reply);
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
                error("message build failed: " + t, t);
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
                        error("Received error: " + error_msg);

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
                    info("received welcome: " + message);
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
            info("Server close: " + internal);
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
                            error("Authentication " + req_element + " handler " + handler + " exception:", t);
                        }

                    }

                    // Check the success status of this entry
                    if (!mandatory) {
                        ++opt_count;
                        if (failed) {
                            warn("Failed optional authentication for " + req_element);
                            continue;
                        }
                        ++opt_reply;
                        continue;
                    }

                    // A failed mandatory element rejects the whole request, including an element
                    // with no registered handler. Remaining elements are not processed.
                    if (failed) {
                        error("Failed mandatory authentication for " + req_element);
                        reply = null;
                        break;
                    }
                }

                // Not successful if ALL optional entries fail
                if ((reply != null) && (opt_count > 0) && (opt_reply <= 0)) {
                    error("All " + opt_count + " optional authentication request elements failed.");
                    reply = null;
                }
            }

            // No acceptable reply: give up on the connection
            if (reply == null) {
                info("Unable to satisfy authentication request: " + message);
                terminate();
            }
            // The writer starts only after the Welcome, so the reply is written here, as the Hello.
            else try {
                writeMessage(reader.sock_output, reply);
                reader.sock_output.flush();
            } catch (Throwable t) {
                error("Authentication reply write failure", t);
                terminate();
            }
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
                                error(extensionID + " extension failure on " + message,
                                    t);
                            }
                        }
                    }
                }
            }

            if (ignored) {
                // handle generically
                info("Extension message not handled: " + message);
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

    // Tears down the controller connection when forced or when one of its I/O threads has finished.
    protected void terminationCheck(IOThread done_thread, boolean force_termination)
    {
        KillList kill_list = new KillList();
        IOThread last_writer = null;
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

                if (writer != null) kill_list.add(last_writer = writer);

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
        // The writer ends after writing what it already took from queue_send, such as the Goodbye
        // that close() waited for, so the socket is closed after it.
        if ((last_writer != null) && (last_writer != Thread.currentThread())) {
            try { last_writer.join(1000L); } catch (InterruptedException e) { }
        }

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

        if ((eth_src == null) || (eth_src.length != ProtoUtil.ETHERNET_ADDRESS_LENGTH)) eth_src = EtherBroadcastAddress;

        if ((ipv4_src == null) || (ipv4_src.length != ProtoUtil.IPV4_ADDR_LENGTH)) ipv4_src = AnyIPv4Address;

        if ((ipv4addr != null) && (ipv4addr.length == ProtoUtil.IPV4_ADDR_LENGTH))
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

                short tci = vlan_tci;

                // The TCI is written high byte first, so 0x0064 is written as 0x00 then 0x64.
                ret_val[packet_index++] = (byte) (tci >> 8);
                ret_val[packet_index++] = (byte) tci;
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
                                if ((sw_port >= ProtoUtil.OFPPPhysPortMinimum) && (sw_port <= SwitchPortMax) && ProtoUtil.IsAssignableDataLayerAddress(dl_addr))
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
                                                if ((dl_type == ProtoUtil.EthernetType_ARP) || (dl_type == ProtoUtil.EthernetType_IPv4))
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
                                    debug(what + " invalid in-port or MAC src: " + event.getPacketDataString());
                                }
                            }
                            else
                            {
                                debug(what + " invalid in-port or MAC src: " + event.getPacketDataString());
                            }
                        }
                        else
                        {
                            error(what + " no wildcards, in-port, or MAC src: " + event.getPacketDataString());
                        }
                    }
                    else
                    {
                        error(what + " sb_match is null for " + event.getMessageString());
                    }
                }
                else
                {
                    error(what + " sw_info is null for " + event.getMessageString());
                }
            }
            else
            {
                error(what + " no DatapathID or OFMatch: " + event.getMessageString());
            }
        }
        else
        {
            error(what + " null event or packet data.");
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
                error(key + " expected a boolean, got: " + entry);
            }
        }
        else
        {
            error(key + " not found in " + dict);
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
                if ((Integer.MIN_VALUE <= value) && (value <= Utilities.UINT32_MAX)) ret_val = (int) value;
                else error(key + " out of range for int: " + value);
            }
            else
            {
                error(key + " expected an int, got: " + entry);
            }
        }
        else
        {
            error(key + " not found in " + dict);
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
                error(key + " expected a long, got: " + entry);
            }
        }
        else
        {
            error(key + " not found in " + dict);
        }

        return ret_val;
    }
}
