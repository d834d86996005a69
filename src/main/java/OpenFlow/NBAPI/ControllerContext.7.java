package OpenFlow.NBAPI;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;

public class ControllerContext implements NBAPICommonConstants
    {
    /**
     * Shared empty list, sent with a remove request to clear every match filter. Callers must not
     * add to it.
     */
    public static final List<NBCtlServicesPB.NBOFMatchPB> EmptyFilterList=new Vector<NBCtlServicesPB.NBOFMatchPB>();
    /**
     * Single-element selection used to start or stop PacketIn delivery as match filters come and
     * go.
     */
    public static final List<SBOFMessagesPB.OFMessagePB.OFTypePB> SelectPacketIn=ProtoUtil.ListFromSingle(SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN);
    protected final DroppedMsgCalls drop_calls=new DroppedMsgCalls();

    //=============
    // inner types
    //=============

    public static interface InternalErrorRecieved
        {
        public abstract boolean errorReceived
                ( NorthboundAPIPB.MessagePB msg,
                  ControllerContext context );
        }

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="request tracking types">

    public class RequestTracker extends MessageTracker
        {
        public final int req_id;

        protected boolean remove_me;

        public RequestTracker()
            {
            super();

            // Every tracker takes a new id from nextRequestID(), and replies are matched against
            // this id.
            this.req_id=nextRequestID();
            this.remove_me=false;
            }

        // whether a request list removes this request in
        // response_check() once it has matched

        public boolean removeWhenMatched()
            { return(true); }

        // used by request list objects to decide whether an
        // unmatched request is removed from the list in
        // response_check()

        public synchronized boolean removeMe()
            { return(remove_me); }

        public synchronized void setRemoveMe()
            { remove_me=true; }

        // triggers the response without a message if the id matches

        protected boolean response_clear(int response_id)
            { return(response_check(response_id,null)); }

        protected boolean response_check(int response_id, NorthboundAPIPB.MessagePB message)
            {
            // Matching is by id alone. A match triggers the response even when message is null, as
            // with response_clear().
            boolean ret_val=(req_id==response_id);

            if (ret_val) { response_trigger(message); }

            return(ret_val);
            }

        protected String toStringParams()
            { return(super.toStringParams()+",req_id="+req_id); }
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

    //</editor-fold>

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="authentication types">

    // Controller authentication interface

    public static interface Authentication
        {
        // processes an authentication request received from the
        // controller, filling in the reply message to send

        public abstract boolean authenReply
                ( NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB controller_request,
                  NorthboundAPIPB.MessagePB.Builder auth_reply_to_fill,
                  ControllerContext context );

        // resets the authentication state for the context

        public abstract void resetAuthenData( ControllerContext context );
        }

    protected class AuthenticationMap
        extends Hashtable<String,Authentication>
        {
        private static final long serialVersionUID=6405789312528012382L;

        public synchronized void resetAuthenData()
            {
            for(Authentication element : values())
                {
                // One failing authentication handler is logged and does not stop the reset of the
                // others.
                try { element.resetAuthenData(ControllerContext.this); }
                catch (Throwable t)
                    { error("resetAuthenData failure",t); }
                }
            }
        } // end class AuthenticationMap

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

                dropPolicy.setPolicy(request.getDropPolicyBuilder());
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

    //</editor-fold>

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ConnectState related types">

    public enum ConnectState
        {
        Disconnected,
        Connecting,
        Authenticating,
        Initializing,
        Connected,
        Closing
        }

    public static interface ConnectStateChange
        {
        public abstract void connectStateChanged( ConnectStateChangeEvent event_data );
        }

    public class ConnectStateChangeEvent
        {
        /**
         * Events always refer to the context that created them.
         */
        public final ControllerContext context= ControllerContext.this;
        public final ConnectState new_state;
        public final ConnectState old_state;

        public ConnectStateChangeEvent
                ( ConnectState new_state,
                  ConnectState old_state )
            {
            this.new_state=new_state;
            this.old_state=old_state;
            }

        public String toString()
            {
            return("Connection state changed to "+new_state+" from "
                    +old_state+" for "+context);
            }
        }

    //</editor-fold>

    //------------------------------------------------------------------------------------------
    // object lock types

    protected static class ControllerConnectionLock
        {
        }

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
            super("ControllerSupport");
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
            { clearRequest("ReceiveMessage"); }

        public RequestTracker getCurrentReceiveMessageRequest()
            { return(getCurrentRequest("ReceiveMessage")); }

        public RequestTracker waitForNewReceiveMessageRequest(long how_long)
            { return(waitForNewRequest("ReceiveMessage",how_long)); }

        public void clearMatchFilterRequest()
            { clearRequest("AddMatchFilters"); }

        public RequestTracker getCurrentMatchFilterRequest()
            { return(getCurrentRequest("AddMatchFilters")); }

        public RequestTracker waitForNewMatchFilterRequest(long how_long)
            { return(waitForNewRequest("AddMatchFilters",how_long)); }

        public void clearSynchMessagesRequest()
            { clearRequest("SynchMessages"); }

        public RequestTracker getCurrentSynchMessagesRequest()
            { return(getCurrentRequest("SynchMessages")); }

        public RequestTracker waitForNewSynchMessagesRequest(long how_long)
            { return(waitForNewRequest("SynchMessages",how_long)); }

        public void clearQueryPermissionRequest()
            { clearRequest("QueryPermission"); }

        public RequestTracker getCurrentQueryPermissionRequest()
            { return(getCurrentRequest("QueryPermission")); }

        public RequestTracker waitForNewQueryPermissionRequest(long how_long)
            { return(waitForNewRequest("QueryPermission",how_long)); }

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
            if (!supportedCtlService("AddMatchFilters") || !hasCalls())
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

    public interface DroppedMsgNotification
        {
        void droppedMsgNotify( DroppedMsgSummary drop_info );
        }

    protected class DroppedMsgCalls
        extends NotifyList<DroppedMsgNotification,DroppedMsgSummary>
        {
        /**
         * The empty array supplies the element type to NotifyList.
         */
        public DroppedMsgCalls() { super(new DroppedMsgNotification[0]); }

        @Override
        protected void issue_call( DroppedMsgNotification cb, DroppedMsgSummary ev )
            { cb.droppedMsgNotify(ev); }

        @Override
        protected void error( String message, Throwable exception )
            { ControllerContext.this.error(message,exception); }
        } // end class DroppedMsgCalls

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

    //</editor-fold>

    //------------------------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="types not yet organized">

    protected static class ExtFuncNameListMap
        extends Hashtable<String,List<String>>
        {
        private static final long serialVersionUID=-7674561254342025486L;
        }

    protected class ExtRequestList
        extends RequestTrackerList<ExtensionRequest>
        {
        private static final long serialVersionUID=-6487584610535535401L;

        protected ExtRequestList()
            { super(); }
        }

    protected class ErrorCalls
        extends NotifyList<InternalErrorRecieved,NorthboundAPIPB.MessagePB>
        {
        public ErrorCalls()
            { super(new InternalErrorRecieved[0]); }

        @Override
        protected void issue_call( InternalErrorRecieved cb, NorthboundAPIPB.MessagePB ev )
            { cb.errorReceived(ev,ControllerContext.this); }

        @Override
        protected void error( String message, Throwable exception )
            { ControllerContext.this.error(message,exception); }
        } // end class ErrorCalls

    //</editor-fold>

    public class DescriptionStatsRequest extends StatsRequestTracker
        {
        public DescriptionStatsRequest(SwitchInfo sw_info,long timeout)
            { super(SBOFStatisticsPB.OFStatisticTypePB.DESC,sw_info,timeout); }

        public SBOFStatisticsPB.OFDescriptionStatisticsPB getDescriptionStatsReply()
            {
            SBOFStatisticsPB.OFDescriptionStatisticsPB ret_val=null;
            SBOFStatisticsPB.OFStatisticsReplyPB stats_reply=getStatsReply();

            // Stays null until a statistics reply has arrived.
            if (stats_reply!=null)
                { ret_val=stats_reply.getDescriptionStatistics(); }

            return(ret_val);
            }

        @Override
        protected boolean receivedMessageCheck(SBOFStatisticsPB.OFStatisticsReplyPB stats_reply)
            {
            // Only replies that carry description statistics are accepted for this request.
            if (stats_reply!=null && stats_reply.hasDescriptionStatistics())
                { return(true); }

            return(false);
            }
        } // end class DescriptionStatsRequest


    } // end class ControllerContext
