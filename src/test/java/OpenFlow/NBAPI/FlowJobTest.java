/*
 * Sends flow mods built with FlowModSpec through ControllerContext to the ControllerStub and reads
 * them back. Each flow mod takes the same two steps, getNextTransactionID and then send, which the
 * send helper wraps. Listed flows are compared as sorted cookie arrays, so the checks do not
 * depend on the order of the replies. One test adds two flows, lists them with an all-wildcard
 * spec, queries one flow and the aggregate count, and deletes one. The other checks that an
 * invalid spec is never sent, and that an overlap error from the switch reaches an ERROR listener
 * carrying the refused flow mod's xid.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFErrorTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFFlowModCommandPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFPFlowModFlagsPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFAggregateStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFFlowStatisticsReplyPB;
import org.junit.Test;

/** Flows with FlowModSpec against the stand-in: add, list, aggregate, delete, refusal and switch errors. */
public class FlowJobTest extends StandInFixture
{
    /**
     * The OpenFlow 1.0 error code OFPFMFC_OVERLAP, used within an OFPET_FLOW_MOD_FAILED error.
     */
    static final int OFPFMFC_OVERLAP = 1;

    /**
     * Builds a spec matching in_port, with cookie 0x100 + in_port so that each input port gives a
     * distinct cookie: for example, in_port 2 gives 0x102.
     */
    static FlowModSpec spec(SwitchInfo sw, OFFlowModCommandPB cmd, int in_port, int out_port, int priority)
    {
        FlowModSpec spec = new FlowModSpec();
        spec.setDatapathID(sw);
        spec.setCommand(cmd);
        spec.setInputPort(in_port);
        spec.setPriority(priority);
        spec.setIdleTimeout(300);
        spec.setCookie(0x100L + in_port);
        spec.addOutputOFAction(out_port);
        return spec;
    }

    static boolean send(ControllerContext c, FlowModSpec spec)
    {
        // The && short-circuits, so a spec that gets no xid is never sent and the result is false.
        return c.getNextTransactionID(spec) && c.send(spec.getRequest());
    }

    static long[] cookies(List<OFFlowStatisticsReplyPB> flows)
    {
        long[] ret_val = new long[flows.size()];
        for (int i = 0; i < ret_val.length; ++i) ret_val[i] = flows.get(i).getCookie();
        // Sorted ascending so that results can be compared with arrays written in cookie order.
        java.util.Arrays.sort(ret_val);
        return ret_val;
    }

    @Test(timeout = 6 * TIMEOUT)
    public void addListDeleteFlows() throws Exception
    {
        ControllerContext c = connected("flows");
        assertTrue(c.waitForSwitches(TIMEOUT));
        SwitchInfo sw = c.getPathIDs().get(0);
        int prio = c.getPriorityRange().midPriority;
        FlowModSpec a = spec(sw, OFFlowModCommandPB.OFPFC_ADD, 1, 2, prio);
        // b differs from a in input port and priority, so both flows coexist, with cookies 0x101
        // and 0x102.
        FlowModSpec b = spec(sw, OFFlowModCommandPB.OFPFC_ADD, 2, 1, prio + 1);
        assertTrue(send(c, a));
        assertTrue(send(c, b));
        // Each flow mod gets its own xid.
        assertNotEquals(a.getXid(), b.getXid());

        FlowModSpec any = new FlowModSpec();   // all fields wild: lists every flow of the switch
        any.setDatapathID(sw);
        List<OFFlowStatisticsReplyPB> flows = c.waitForMatchingFlowMods(any, TIMEOUT);
        // a's cookie 0x101 comes before b's 0x102, matching the sorted order.
        assertArrayEquals(new long[] { a.getCookie(), b.getCookie() }, cookies(flows));
        for (OFFlowStatisticsReplyPB f : flows) {
            // Only two flows exist, so any cookie other than a's must belong to b.
            FlowModSpec s = f.getCookie() == a.getCookie() ? a : b;
            // The switch reports back exactly the match, priority and action list that each spec
            // sent.
            assertEquals(s.getSBFilter(), f.getMatch());
            assertEquals((int) s.getPriority(), f.getPriority());
            assertEquals(s.getRequest().getSbOFMessage().getOfMessage().getOfFlowMod().getActionsList(), f.getActionsList());
        }
        // Using b as the query returns only b's flow, because a's input port differs.
        ControllerContext.FlowModListRequest one = c.getMatchingFlowMods(b, TIMEOUT);
        assertNotNull(one.waitForReply(TIMEOUT));
        assertArrayEquals(new long[] { b.getCookie() }, cookies(one.getFlowStatsReply()));
        ControllerContext.AggregateFlowStatsRequest agg = c.getAggregateFlowStats(any, TIMEOUT);
        assertNotNull(agg.waitForReply(TIMEOUT));
        OFAggregateStatisticsReplyPB totals = agg.getAggregateStatsReply();
        assertEquals(2, totals.getFlowCount());

        // DELETE_STRICT with a's match and priority removes only a, leaving b both in the listing
        // and in the stub's own flow table.
        FlowModSpec del = spec(sw, OFFlowModCommandPB.OFPFC_DELETE_STRICT, 1, 2, prio);
        assertTrue(send(c, del));
        assertArrayEquals(new long[] { b.getCookie() }, cookies(c.waitForMatchingFlowMods(any, TIMEOUT)));
        assertEquals(1, stub.getFlows(sw.datapathID).size());
    }

    @Test(timeout = 6 * TIMEOUT)
    public void invalidSpecRefusedAndSwitchErrorReachesCaller() throws Exception
    {
        ControllerContext c = connected("flows");
        assertTrue(c.waitForSwitches(TIMEOUT));
        SwitchInfo sw = c.getPathIDs().get(0);
        int prio = c.getPriorityRange().midPriority;
        final LinkedBlockingQueue<MessagePB> errors = new LinkedBlockingQueue<MessagePB>();
        assertTrue(c.addReceiveMessageType(OFTypePB.ERROR, new ReceivedMessageCall() {
            public void receivedMessage(ReceivedMessageEvent event) { errors.add(event.message); }
        }, TIMEOUT));

        FlowModSpec no_command = spec(sw, OFFlowModCommandPB.OFPFC_ADD, 1, 2, prio);
        // Without a command the spec is invalid: it gets no xid, builds no request, and send of
        // that null request returns false.
        no_command.setCommand(null);
        assertFalse(c.getNextTransactionID(no_command));
        assertNull(no_command.getRequest());
        assertFalse(c.send(no_command.getRequest()));

        FlowModSpec first = spec(sw, OFFlowModCommandPB.OFPFC_ADD, 1, 2, prio);
        // This spec has the same match and priority as first but a different output port; with
        // CHECK_OVERLAP set, the switch refuses it.
        FlowModSpec overlap = spec(sw, OFFlowModCommandPB.OFPFC_ADD, 1, 3, prio);
        overlap.addFlag(OFPFlowModFlagsPB.OFPFF_CHECK_OVERLAP);
        assertTrue(send(c, first));
        assertTrue(send(c, overlap));
        // poll waits up to TIMEOUT and returns null if no error has arrived by then.
        MessagePB error = errors.poll(TIMEOUT, TimeUnit.MILLISECONDS);
        assertNotNull(error);
        assertEquals(sw.datapathID, error.getSbOFMessage().getDatapathID());
        // The error carries the xid of the refused flow mod, which ties it to that request.
        assertEquals((int) overlap.getXid(), error.getSbOFMessage().getOfMessage().getXid());
        assertEquals(OFErrorTypePB.OFPET_FLOW_MOD_FAILED.getNumber(), error.getReplyStatus(0).getSubtype());
        assertEquals(OFPFMFC_OVERLAP, error.getReplyStatus(0).getCode());
        FlowModSpec any = new FlowModSpec();
        any.setDatapathID(sw);
        // Only the first flow was installed; the refused one left no flow behind.
        assertArrayEquals(new long[] { first.getCookie() }, cookies(c.waitForMatchingFlowMods(any, TIMEOUT)));
    }
}
