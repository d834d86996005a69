/*
 * Tests ping and the controller support services of ControllerContext against the ControllerStub.
 * Expected values come from the stub's settings file, stubs/stub.properties, and from the host
 * lines of its topology. Pings are checked in both directions, including with automatic ping
 * replies turned off. The priority range, transaction ID lists, MAC and switch-port lookups,
 * permission queries and port change notification are checked for their results. They are also
 * checked for refusal when the controller does not list a function. The last test holds the stub's
 * lock, so requests go unanswered and must end at their timeouts.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFFlowModCommandPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.junit.Test;

import stubs.ControllerStub;

/** Issue 14: pings both ways and the controller's support services. */
public class ControllerServicesTest extends StandInFixture
{
    /**
     * The extension name whose function list must equal the functions setting given to the stub.
     */
    static final String SUPPORT = "ControllerSupport";

    /** The host lines of stubs/topology.txt: name, MAC, IPv4, DPID, port. */
    static List<String[]> topologyHosts() throws Exception
    {
        // Drops the first token of each host line and keeps the next five, so index 0 is the name,
        // 1 the MAC, 2 the IPv4 address, 3 the DPID and 4 the port.
        List<String[]> ret_val = new ArrayList<String[]>();
        for (String[] t : lines("host")) ret_val.add(Arrays.copyOfRange(t, 1, 6));
        return ret_val;
    }

    /**
     * Strips the colons and reads the rest as hex: for example, 00:00:00:00:00:0a gives 10.
     */
    static long mac(String text) { return Long.parseLong(text.replace(":", ""), 16); }

    /** Waits until the stand-in has counted this many ping replies. */
    void awaitPingReplies(int count) throws Exception
    {
        // The boolean from within is ignored here; callers assert the count themselves afterwards.
        within(() -> stub.getPingReplyCount() >= count);
    }

    @Test(timeout = 60000)
    public void pingsBothWays() throws Exception
    {
        ControllerContext c = connected("pinger");
        for (int i = 0; i < 2; ++i) {
            long before = System.currentTimeMillis();
            long rtt = c.waitForPing(TIMEOUT);
            // A round trip can be neither negative nor longer than the time the whole call took.
            assertTrue(rtt >= 0 && rtt <= System.currentTimeMillis() - before);
        }
        ControllerContext.PingRequested ping = c.sendPing();
        assertTrue(ping.waitForPingReply(TIMEOUT) >= 0);
        // Waiting again on a ping that already has its reply returns the same stored value that
        // getRoundTripTime reports.
        assertEquals(ping.waitForPingReply(TIMEOUT), ping.getRoundTripTime());

        assertTrue(c.getPingReplyOn());
        // With replies on, one ping from the stub draws exactly one reply from this context.
        assertEquals(1, stub.pingClients());
        awaitPingReplies(1);
        assertEquals(1, stub.getPingReplyCount());
        // With replies off, the stub's next ping must go unanswered, so the count stays at 1.
        c.setPingReplyOn(false);
        stub.pingClients();
        // The stand-in's ping is read before the answers to these two, so by then a reply to it
        // would have reached the stand-in ahead of the second.
        assertTrue(c.waitForPing(TIMEOUT) >= 0 && c.waitForPing(TIMEOUT) >= 0);
        assertEquals(1, stub.getPingReplyCount());
    }

    @Test(timeout = 60000)
    public void supportServicesFromTheTopology() throws Exception
    {
        ControllerContext c = newContext("support");
        // Each transaction ID request fetches a list of 3 IDs, and a list counts as stale after 1
        // ms.
        c.setXIDListCount(3);
        c.setXIDListStale(1);
        assertTrue(c.connect(TIMEOUT));
        assertTrue(c.waitForSwitches(TIMEOUT));
        SwitchInfo s1 = c.findPathID(0x101);
        long s1dpid = s1.datapathID;

        Properties settings = ControllerStub.Settings("stubs/stub.properties");
        ControllerContext.PriorityRange range = c.getPriorityRange();
        assertEquals(Integer.parseInt(settings.getProperty("priorityStart")), range.startPriority);
        assertEquals(Integer.parseInt(settings.getProperty("priorityEnd")), range.endPriority);
        // Passing -1 returns the cached object, the very same instance, rather than making a new
        // request.
        assertSame(range, c.getPriorityRange(-1));   // cached

        // Past XIDListStale (1 ms) each call takes a new list of XIDListCount (3).
        int fresh = c.getNextXID(s1, TIMEOUT);
        for (int i = 1; i <= 2; ++i) {
            Thread.sleep(20);
            // With fresh = f, each call after a 20 ms sleep starts a new list of three, so the
            // first ID of the second list is f + 3 and of the third f + 6.
            assertEquals(fresh + 3 * i, c.getNextXID(s1, TIMEOUT));
        }
        // Three lists covered f to f + 8, so two IDs requested directly come next: f + 9 and f +
        // 10.
        assertArrayEquals(new int[] { fresh + 9, fresh + 10 }, c.sendNextTransactionIDRequest(s1, 2, TIMEOUT));
        FlowModSpec spec = new FlowModSpec();
        spec.setDatapathID(s1dpid);
        assertFalse(c.getNextTransactionID(spec));   // no command: not a valid spec
        spec.setCommand(OFFlowModCommandPB.OFPFC_ADD);
        Thread.sleep(20);
        // After another stale period the valid spec receives f + 11, the ID right after the two-ID
        // request.
        assertTrue(c.getNextTransactionID(spec));
        assertEquals(Integer.valueOf(fresh + 11), spec.getXid());
        // Asking for zero IDs returns null.
        assertNull(c.sendNextTransactionIDRequest(s1, 0, TIMEOUT));

        for (String[] h : topologyHosts()) {
            // From 0x101 a host is on its own port there, or behind the link port 3 on 0x102.
            int expected_port = Long.decode(h[3]) == s1dpid ? Integer.parseInt(h[4]) : 3;
            // The MAC lookup by IPv4 address returns a single-element array that holds the host's
            // MAC.
            assertArrayEquals(h[0], new long[] { mac(h[1]) },
                c.sendMACAddrForSwitchIPAddrRequest(s1, Utilities.GetIPv4AddressInteger(h[2]), TIMEOUT));
            assertEquals(h[0], Integer.valueOf(expected_port), c.sendSwitchPortForMACAddrRequest(s1, mac(h[1]), TIMEOUT));
        }
        assertNull(c.sendMACAddrForSwitchIPAddrRequest(s1, 0, TIMEOUT));   // no address: nothing sent

        assertTrue(c.sendSynchMessagesAndWait(s1));
        EnumSet<OFTypePB> asked = EnumSet.of(OFTypePB.FLOW_MOD, OFTypePB.PACKET_IN, OFTypePB.PORT_MOD, OFTypePB.ECHO_REQUEST);
        // queryPermission returns the subset of the asked types that the client may use: all four
        // for this client.
        assertEquals(asked, c.queryPermission(asked));
        EnumSet<OFTypePB> permitted = EnumSet.copyOf(asked);
        permitted.removeAll(ProtoUtil.ParseOFTypePBList(settings.getProperty("denied.readonly")));
        // The client named readonly loses the types listed under denied.readonly in the stub's
        // settings.
        assertEquals(permitted, connected("readonly").queryPermission(asked));
        // An empty request returns null rather than an empty set.
        assertNull(c.queryPermission(EnumSet.noneOf(OFTypePB.class)));
    }

    @Test(timeout = 60000)
    public void portChangeNotifyFollowsAHost() throws Exception
    {
        ControllerContext c = newContext("watcher");
        // Host learning from packet-ins lets the context record h1 when the stub reports h1's ARP.
        c.setHostLearnFromPktIn(true);
        assertTrue(c.connect(TIMEOUT));
        assertTrue(c.waitForSwitches(TIMEOUT));
        assertNotNull(c.addReceiveMessageFilter(ControllerContext.NBFilterARP, TIMEOUT));
        assertTrue(c.waitForPing(TIMEOUT) >= 0);   // the stand-in has the filter before the host sends
        SwitchInfo s1 = c.findPathID(0x101);
        String[] h1 = topologyHosts().get(0);
        stub.hostArp(h1[0], topologyHosts().get(1)[2]);
        // Learning happens apart from this thread, so this polls until findLinkInfo knows h1's MAC
        // as seen from 0x101.
        within(() -> c.findLinkInfo(s1, mac(h1[1])) != null);
        assertEquals(Integer.parseInt(h1[4]), c.findLinkInfo(s1, mac(h1[1])).getSwitchPort());

        final List<Integer> heard = new Vector<Integer>();
        assertTrue(c.registerForPortChangeNotify(s1, mac(h1[1]), new SwitchPortChange() {
            public void switchPortChanged(LinkLayerAddress mac_addr, int sw_port, HostInfo host_info) { heard.add(sw_port); }
        }));
        stub.moveHost(h1[0], 0x102, 4);   // seen from 0x101 it is now behind the link port 3
        within(() -> !heard.isEmpty());
        // Exactly one notification, carrying port 3.
        assertEquals(Arrays.asList(3), heard);
        assertEquals(3, c.findLinkInfo(s1, mac(h1[1])).getSwitchPort());
    }

    /** A controller that lists only some functions: the others are refused without a request. */
    @Test(timeout = 60000)
    public void unlistedFunctionsAreRefused() throws Exception
    {
        // One list carries PriorityRange and SwitchPortForMACAddr, the other NextTransactionID and
        // MACAddrForSwitchIPAddr, so range alone decides which of the four requests below must
        // give a non-null result.
        String[][] lists = { { "PriorityRange", "SwitchPortForMACAddr" }, { "NextTransactionID", "MACAddrForSwitchIPAddr" } };
        for (String[] functions : lists) {
            Properties settings = ControllerStub.Settings("stubs/stub.properties");
            // Port 0 lets the system choose a free port, which getPort reads back for the client
            // address.
            settings.setProperty("port", "0");
            settings.setProperty("sslPort", "-1");
            settings.setProperty("functions", String.join(",", functions));
            ControllerStub other = new ControllerStub(settings);
            other.start();
            try {
                ControllerContext c = newContext("refused");
                c.setControllerAddress("127.0.0.1:" + other.getPort());
                assertTrue(c.connect(TIMEOUT));
                assertTrue(c.waitForSwitches(TIMEOUT));
                assertEquals(Arrays.asList(functions), c.supportedCtlExtensionFunctions(SUPPORT));
                boolean range = c.supportedCtlSuppExtFunction("PriorityRange");
                assertEquals(functions[0].equals("PriorityRange"), range);
                assertEquals(range, c.sendPriorityRangeRequest() != null);
                assertEquals(range, c.getPriorityRange() != null);
                SwitchInfo s1 = c.findPathID(0x101);
                assertEquals(!range, c.sendNextTransactionIDRequest(s1, 1) != null);
                assertEquals(range, c.sendSwitchPortForMACAddrRequest(s1, 2L) != null);
                assertEquals(!range, c.sendMACAddrForSwitchIPAddrRequest(s1, 1) != null);
                c.close(1000);
            } finally {
                // The second stub is closed even when an assertion in the try block fails.
                other.close();
            }
        }
    }

    /** A held stand-in answers nothing: each request ends at its timeout with no reply. */
    @Test(timeout = 60000)
    public void unansweredRequestsEndAtTheirTimeout() throws Exception
    {
        ControllerContext c = connected("patient");
        assertTrue(c.waitForSwitches(TIMEOUT));
        SwitchInfo s1 = c.findPathID(0x101);
        // While this block holds the stub's lock, the stub answers nothing, so each call runs to
        // its 300 ms timeout.
        synchronized (stub) {
            long before = System.currentTimeMillis();
            assertEquals(-1, c.waitForPing(300));
            assertNull(c.sendSwitchPortForMACAddrRequest(s1, 2L, 300));
            assertNull(c.sendPriorityRangeRequest(300));
            long took = System.currentTimeMillis() - before;
            // Three 300 ms timeouts add up to at least 900 ms; the 850 ms floor allows 50 ms of
            // timer slack, and 5000 ms caps the total.
            assertTrue("took " + took, took >= 850 && took < 5000);
        }
    }
}
