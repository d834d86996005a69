/*
 * Tests how a connected ControllerContext chooses which OpenFlow messages to receive. Messages are
 * selected by type and delivered to a ReceivedMessageCall or left in the input queue, or selected
 * by packet-in match filter. Echo requests sent through the stub come back as ECHO_REPLY, or as
 * ERROR for an unknown switch, and host traffic made by the stub produces PACKET_IN events that
 * the filters pick out. Each count is taken after settle; the tests also cover removing
 * selections, contention for a request slot, and selections being sent again after a reconnect.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.util.MessageQueue;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.junit.Test;

/** Issue 10: OpenFlow messages received by type and by packet-in match filter. */
public class ReceiveMessageTest extends StandInFixture
{
    /**
     * Switches the stub knows and answers for; 0x999 serves as an unknown switch.
     */
    static final long S1 = 0x101, S2 = 0x102;

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list; Vector
     * keeps concurrent adds from callbacks consistent.
     */
    final List<ReceivedMessageEvent> events = new Vector<ReceivedMessageEvent>();
    final ReceivedMessageCall collect = e -> events.add(e);

    /** Waits until the stand-in has handled what was sent before and the type's calls have run. */
    static void settle(ControllerContext context, OFTypePB type)
    {
        // The ping makes sure everything sent earlier has been answered; the marker then waits for
        // the callbacks of that type to run.
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        context.waitForReceiveMessageStreamMarker(type, TIMEOUT);
    }

    static void settle(ControllerContext context, NBMatchFilter filter)
    {
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        context.waitForReceiveMessageStreamMarker(filter, TIMEOUT);
    }

    /**
     * The one-byte payload holds the xid, so each reply can be matched to its request through
     * byteAt(0).
     */
    static MessagePB.Builder echo(long dpid, int xid) { return ProtoUtil.GetSBOFSwitchEchoRequest(dpid, new byte[] { (byte) xid }, xid); }

    @Test(timeout = 30000)
    public void receivesByTypeThroughCallbackAndQueue() throws Exception
    {
        ControllerContext context = connected("bytype");
        assertTrue(context.addReceiveMessageType(OFTypePB.ECHO_REPLY, collect, TIMEOUT));
        // With no callback, ERROR messages stay in the input queue.
        assertTrue(context.addReceiveMessageType(OFTypePB.ERROR, TIMEOUT));
        assertTrue(context.send(echo(S1, 11)) && context.send(echo(S2, 12)) && context.send(echo(0x999, 13)));
        settle(context, OFTypePB.ECHO_REPLY);
        // Only the two known switches reply: index 0 is S1 with payload 11, index 1 is S2 with
        // payload 12.
        assertEquals(2, events.size());
        for (int i = 0; i < 2; ++i) {
            MessagePB m = events.get(i).message;
            assertEquals(OFTypePB.ECHO_REPLY, events.get(i).of_type);
            assertEquals(i == 0 ? S1 : S2, m.getSbOFMessage().getDatapathID());
            assertEquals(11 + i, m.getSbOFMessage().getOfMessage().getOfEchoReply().getPayload().byteAt(0));
        }
        // the echo to an unknown switch comes back as an ERROR in the receive queue
        settle(context, OFTypePB.ERROR);
        // Extracting removes the matched message from the queue, which is why the search that
        // follows finds nothing.
        MessageQueue errors = context.extractFromInputQueue(m -> m.getSbOFMessage().getOfMessage().getOfType() == OFTypePB.ERROR);
        assertEquals(1, errors.size());
        assertEquals(13, errors.get(0).getSbOFMessage().getOfMessage().getXid());
        assertNull(context.searchInputQueue(m -> true));

        // removed selections send IgnoreMessage and may be made again
        assertTrue(context.removeAllReceiveMessageType(OFTypePB.ECHO_REPLY, TIMEOUT));
        assertTrue(context.removeReceiveMessageType(OFTypePB.ERROR, TIMEOUT));
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        assertTrue(context.send(echo(S1, 14)) && context.send(echo(0x999, 15)));
        settle(context, OFTypePB.ECHO_REPLY);
        // With both selections gone, neither the reply to xid 14 nor the error for xid 15 arrives,
        // so the count stays at 2.
        assertEquals(2, events.size());
        assertNull(context.searchInputQueue(m -> true));
        // A removed type can be selected again, and the next reply brings the count to 3.
        assertTrue(context.addReceiveMessageType(OFTypePB.ECHO_REPLY, collect, TIMEOUT));
        assertTrue(context.send(echo(S2, 16)));
        settle(context, OFTypePB.ECHO_REPLY);
        assertEquals(3, events.size());
    }

    @Test(timeout = 30000)
    public void aRequestThatCannotGetTheSlotLeavesItToItsHolder() throws Exception
    {
        ControllerContext context = connected("slot");
        List<OFTypePB> types = java.util.Arrays.asList(OFTypePB.ECHO_REPLY);
        ControllerContext.RequestTracker first;
        synchronized (stub) {   // the stand-in answers nothing while this is held
            first = context.sendReceiveMessageRequest(types, TIMEOUT);
            assertNotNull(first);
            // While the first request for ECHO_REPLY is still pending, an ignore request for the
            // same type cannot take the slot and returns null.
            assertNull(context.sendIgnoreMessageRequest(types, 300));
        }
        // Once the lock is released, the first request still gets its reply.
        assertNotNull(first.waitForReply(TIMEOUT));
    }

    /** The packet-in events of a host: its switch, in-port and source address in the frame. */
    static void assertFrom(String[] host, ReceivedMessageEvent e, int ether_type)
    {
        assertEquals(OFTypePB.PACKET_IN, e.of_type);
        // Long.decode also accepts hex text with a 0x prefix.
        assertEquals(Long.decode(host[4]).longValue(), e.packet_data.getDatapathID());
        assertEquals(Integer.parseInt(host[5]), e.packet_data.getSbOFMatch().getInputPort());
        byte[] frame = e.message.getSbOFMessage().getOfMessage().getOfPacketIn().getPacketData().toByteArray();
        assertEquals(ether_type, Utilities.BytesToUShort(frame, 12));
        assertEquals((int) Utilities.GetIPv4AddressInteger(host[3]), Utilities.BytesToInt(frame, ether_type == 0x0806 ? 28 : 26));
    }

    @Test(timeout = 30000)
    public void receivesPacketInsThatMatchAFilter() throws Exception
    {
        ControllerContext context = connected("byfilter");
        List<String[]> hosts = lines("host");
        String[] h1 = hosts.get(0), h2 = hosts.get(1), h3 = hosts.get(2);
        final List<ReceivedMessageEvent> ipv4 = new Vector<ReceivedMessageEvent>();
        NBMatchFilter arp = context.addReceiveMessageFilter(ControllerContext.NBFilterARP, collect, TIMEOUT);
        NBMatchFilterSpec spec = new NBMatchFilterSpec();
        spec.setDataLayerType(0x0800);
        // The filter also fixes h1's switch, so only h1's IPv4 packets can match.
        spec.setNetworkSource(Utilities.GetIPv4AddressInteger(h1[3]), 31);   // h1, not h2 next to it
        spec.setDatapathID(Long.decode(h1[4]));
        NBMatchFilter ip = context.addReceiveMessageFilter(spec.getFilter(), e -> ipv4.add(e), TIMEOUT);
        assertNotNull(arp);
        assertNotNull(ip);
        // Adding a filter that is already selected returns null.
        assertNull(context.addReceiveMessageFilter(spec.getFilter(), null, TIMEOUT));
        assertTrue(context.waitForPing(TIMEOUT) >= 0);

        // Of these five packets, the ARP packets from h1 and h3 pass the ARP filter, and only h1's
        // IPv4 packet passes the IPv4 filter.
        stub.hostArp(h1[1], h3[3]);
        stub.hostIPv4(h1[1], h3[1]);
        stub.hostIPv4(h2[1], h3[1]);
        stub.hostIPv4(h3[1], h1[1]);
        stub.hostArp(h3[1], h2[3]);
        settle(context, arp);
        settle(context, ip);
        assertEquals(2, events.size());
        assertFrom(h1, events.get(0), 0x0806);
        assertFrom(h3, events.get(1), 0x0806);
        assertSame(arp, events.get(0).filter);
        assertEquals(1, ipv4.size());
        assertFrom(h1, ipv4.get(0), 0x0800);

        // after RemoveMatchFilters the IPv4 filter hears nothing, the ARP filter still does
        assertFalse(context.removeReceiveMessageFilter(ip, ipv4::add, TIMEOUT));
        // removeAll drops the filter whatever callbacks it has.
        assertTrue(context.removeAllReceiveMessageFilter(ip, TIMEOUT));
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        stub.hostIPv4(h1[1], h3[1]);
        stub.hostArp(h2[1], h1[3]);
        settle(context, arp);
        settle(context, ip);
        assertEquals(1, ipv4.size());
        assertEquals(3, events.size());
        assertFrom(h2, events.get(2), 0x0806);
        // Removing the ARP filter with the same collect object succeeds, after which neither
        // filter records anything.
        assertTrue(context.removeReceiveMessageFilter(arp, collect, TIMEOUT));
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        stub.hostArp(h2[1], h1[3]);
        stub.hostIPv4(h1[1], h3[1]);
        settle(context, arp);
        settle(context, ip);
        assertEquals(3, events.size());
        assertEquals(1, ipv4.size());

        // the no-match filter alone brings packet-ins back, here seen through host learning
        context.setHostLearnFromPktIn(true);
        context.setNoMatchPktIn(true);
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        stub.hostIPv4(h3[1], h1[1]);
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        HostInfoList learned = context.lookupHostInfo(java.net.InetAddress.getByName(h3[3]));
        // One learned entry for h3's address, carrying the port from its host line.
        assertEquals(1, learned.size());
        assertEquals(Integer.parseInt(h3[5]), learned.get(0).switch_port);
    }

    @Test(timeout = 30000)
    public void selectionsAreSentAgainAfterAReconnect() throws Exception
    {
        final ControllerContext context = connected("again");
        String[] h1 = lines("host").get(0);
        assertTrue(context.addReceiveMessageType(OFTypePB.ECHO_REPLY, collect, TIMEOUT));
        NBMatchFilter arp = context.addReceiveMessageFilter(ControllerContext.NBFilterARP, collect, TIMEOUT);
        // closeClients drops the connection from the server side, and the test waits until the
        // context sees it.
        stub.closeClients(false);
        assertTrue(within(() -> context.isDisconnected()));
        // After the reconnect, the type selection and the ARP filter work without being added
        // again.
        assertTrue(context.connect(TIMEOUT));
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        stub.hostArp(h1[1], h1[3]);
        assertTrue(context.send(echo(S1, 21)));
        settle(context, arp);
        settle(context, OFTypePB.ECHO_REPLY);
        // The ARP packet-in, made before the echo, is recorded first.
        assertEquals(2, events.size());
        assertFrom(h1, events.get(0), 0x0806);
        assertEquals(OFTypePB.ECHO_REPLY, events.get(1).of_type);
    }
}
