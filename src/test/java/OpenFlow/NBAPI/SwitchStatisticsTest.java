package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFPortStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFQueueStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFTableStatisticsPB;
import org.junit.Test;

/** Issue 13: switch statistics and echo, matched to their requests by transaction ID. */
public class SwitchStatisticsTest extends StandInFixture
{
    /** The port numbers of a switch, as stubs/topology.txt lists them. */
    static TreeSet<Integer> topologyPorts(long dpid) throws Exception
    {
        TreeSet<Integer> ret_val = new TreeSet<Integer>();
        // Long.decode reads hex such as 0x101; the Long it returns is unboxed before == compares
        // it with dpid, so values are compared.
        for (String[] t : lines("port")) if (Long.decode(t[1]) == dpid) ret_val.add(Integer.valueOf(t[2]));
        return ret_val;
    }

    @Test(timeout = 60000)
    public void statisticsOfEachKind() throws Exception
    {
        ControllerContext c = connected("stats");
        assertTrue(c.waitForSwitches(TIMEOUT));
        stub.hostArp("h1", "192.0.2.2");   // one frame into 0x101 port 1: one table lookup, one packet received
        for (long dpid : new long[] { 0x101, 0x102 }) {
            SwitchInfo sw = c.findPathID(dpid);
            // Only 0x101 received the frame, so it expects 1 lookup and 0x102 expects 0.
            int lookups = dpid == 0x101 ? 1 : 0;
            ControllerContext.DescriptionStatsRequest desc = c.getDescriptionStats(sw, TIMEOUT);
            assertEquals(Long.toHexString(dpid), desc.getDescriptionStatsReply().getSerialNumber());

            List<OFTableStatisticsPB> tables = c.getFlowTableStats(sw, TIMEOUT).getAggregateStatsReply();
            assertEquals(1, tables.size());
            assertEquals(stub.getFlows(dpid).size(), tables.get(0).getActiveCount());
            assertEquals(lookups, tables.get(0).getLookupCount());

            TreeSet<Integer> ports = new TreeSet<Integer>();
            for (OFPortStatisticsReplyPB p : c.getPortStats(sw, TIMEOUT).getPortStatsReply()) {
                ports.add(p.getPortNumber());
                // Only port 1 of 0x101 received the frame; every other port must show 0 packets.
                assertEquals(p.getPortNumber() == 1 ? lookups : 0, p.getReceivePackets());
            }
            assertEquals(topologyPorts(dpid), ports);
            // The extra argument limits the reply to port 2.
            List<OFPortStatisticsReplyPB> one = c.getPortStats(sw, TIMEOUT, 2).getPortStatsReply();
            assertEquals(1, one.size());
            assertEquals(2, one.get(0).getPortNumber());

            ports.clear();
            for (OFQueueStatisticsReplyPB q : c.getQueueStats(sw, TIMEOUT).getQueueStatsReply()) ports.add(q.getPortNumber());
            assertEquals(topologyPorts(dpid), ports);
            // Limiting to port 3 yields exactly one queue entry, for that port.
            List<OFQueueStatisticsReplyPB> queue = c.getQueueStats(sw, TIMEOUT, 3, null).getQueueStatsReply();
            assertEquals(1, queue.size());
            assertEquals(3, queue.get(0).getPortNumber());
        }
        // A switch the controller does not have, right after an answered request: the request ends
        // with the switch's error and no reply.
        for (int i = 0; i < 2; ++i) {
            // Running twice shows that a failed request does not disturb the next good one.
            assertNotNull(c.getDescriptionStats(c.findPathID(0x101), TIMEOUT).getDescriptionStatsReply());
            ControllerContext.DescriptionStatsRequest none = c.getDescriptionStats(c.addPathID(0x999), TIMEOUT);
            assertNull(none.getDescriptionStatsReply());
            assertNotNull(none.getErrorReply());
        }
    }

    @Test(timeout = 60000)
    public void echoCarriesItsData() throws Exception
    {
        ControllerContext c = connected("echo");
        assertTrue(c.waitForSwitches(TIMEOUT));
        // One payload per switch, raw bytes for the first and ASCII text for the second, each
        // echoed back unchanged.
        byte[][] data = { { 1, 2, 3 }, "second echo".getBytes("US-ASCII") };
        long[] dpids = { 0x101, 0x102 };
        for (int i = 0; i < dpids.length; ++i) {
            long before = System.currentTimeMillis();
            ControllerContext.SwitchEchoTracker echo = c.sendSwitchEchoRequest(c.findPathID(dpids[i]), TIMEOUT, data[i]);
            long took = System.currentTimeMillis() - before;
            assertArrayEquals(data[i], echo.getEchoReply().getPayload().toByteArray());
            // The duration is measured inside the call, so it cannot exceed the wall time the call
            // took.
            assertTrue(echo.getDuration() >= 0 && echo.getDuration() <= took);
        }
        SwitchInfo leaving = c.findPathID(0x102);
        stub.setSwitchPresent(0x102, false);
        // The SwitchInfo was taken before the switch left; the echo gets no reply, and the
        // duration stays -1.
        ControllerContext.SwitchEchoTracker gone = c.sendSwitchEchoRequest(leaving, TIMEOUT, data[0]);
        assertNull(gone.getEchoReply());
        assertEquals(-1, gone.getDuration());
    }

    /**
     * While the stand-in is held (its sessions answer under its lock) two port requests time out
     * unanswered; once it answers, both replies reach both trackers and each takes only its own XID's.
     */
    @Test(timeout = 60000)
    public void timeoutThenEachReplyByItsXid() throws Exception
    {
        ControllerContext c = connected("xid");
        assertTrue(c.waitForSwitches(TIMEOUT));
        SwitchInfo sw = c.findPathID(0x101);
        // The XID cache is filled and the reply types selected before the stand-in is held.
        assertTrue(c.getNextXID(sw, TIMEOUT) != 0);
        assertTrue(c.addReceiveMessageType(OFTypePB.STATS_REPLY, TIMEOUT) && c.addReceiveMessageType(OFTypePB.ERROR, TIMEOUT));
        List<ControllerContext.PortStatsRequest> requests = new ArrayList<ControllerContext.PortStatsRequest>();
        synchronized (stub) {
            for (int port = 1; port <= 2; ++port) {
                long before = System.currentTimeMillis();
                // Each request waits 500 ms; the 450 to 5000 ms bounds allow for timer slack.
                ControllerContext.PortStatsRequest r = c.getPortStats(sw, 500, port);
                long took = System.currentTimeMillis() - before;
                assertTrue("took " + took, took >= 450 && took < 5000);
                assertNull(r.getPortStatsReply());
                requests.add(r);
            }
        }
        // Distinct XIDs are what let each tracker tell its own reply from the other's.
        assertTrue(requests.get(0).xid != requests.get(1).xid);
        for (int port = 1; port <= 2; ++port) {
            ControllerContext.PortStatsRequest r = requests.get(port - 1);
            // waitForReply after the timeout still picks up the reply that arrived late.
            assertNotNull(r.waitForReply(TIMEOUT));
            assertEquals(1, r.getPortStatsReply().size());
            // The port number in the reply matches the request, so each tracker took its own XID's
            // reply.
            assertEquals(port, r.getPortStatsReply().get(0).getPortNumber());
        }
    }
}
