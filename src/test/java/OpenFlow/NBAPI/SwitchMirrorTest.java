package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.junit.Test;

/** Issue 9: the context mirrors the stand-in's switches and ports. */
public class SwitchMirrorTest extends StandInFixture
{
    /** The port numbers of each switch in stubs/topology.txt. */
    static Map<Long, TreeSet<Integer>> topology() throws Exception
    {
        // A TreeMap keeps datapath IDs sorted, so iterator().next() gives the smallest switch and
        // lastKey() the largest.
        Map<Long, TreeSet<Integer>> ret_val = new TreeMap<Long, TreeSet<Integer>>();
        // Each switch gets an empty set first, so a switch with no port lines still appears;
        // Long.decode accepts hex such as 0x101.
        for (String[] t : lines("switch")) ret_val.put(Long.decode(t[1]), new TreeSet<Integer>());
        // A port line needs an earlier switch line for the same ID, or get returns null and the
        // add throws NullPointerException.
        for (String[] t : lines("port")) ret_val.get(Long.decode(t[1])).add(Integer.parseInt(t[2]));
        return ret_val;
    }

    /**
     * Port numbers are collected into a sorted set, so the comparison with a topology() entry does
     * not depend on portList order.
     */
    static TreeSet<Integer> ports(SwitchInfo sw)
    {
        TreeSet<Integer> ret_val = new TreeSet<Integer>();
        for (SwitchPortInfo p : sw.portList) ret_val.add(p.port_number);
        return ret_val;
    }

    @Test(timeout = 30000)
    public void mirrorsSwitchesAndPorts() throws Exception
    {
        final ControllerContext context = connected("mirror");
        // A fresh connection is expected to select PortChanged status updates without the test
        // asking for them.
        assertEquals(ProtoUtil.SwitchStatusSelect.PortChanged, context.getSwitchStatusSelect());
        assertTrue(context.waitForSwitches(TIMEOUT));
        final Map<Long, TreeSet<Integer>> topo = topology();
        // The switch count is polled as well, so the test does not rely on waitForSwitches having
        // seen every switch.
        assertTrue(within(() -> context.getPathIDs().size() == topo.size()));
        for (Map.Entry<Long, TreeSet<Integer>> e : topo.entrySet()) {
            SwitchInfo sw = context.findPathID(e.getKey());
            assertEquals(e.getValue(), ports(sw));
            for (SwitchPortInfo p : sw.portList) {
                assertEquals(stub.getPortInfo(e.getKey(), p.port_number), p.getPortInfo());
                assertFalse(p.isPortDown() || p.isLinkDown());
                assertTrue(p.toString().contains(p.getPortInfo().getName()));
            }
            // With ports {1, 2, 3} this reads "switch <dpid> physical port min: 1 max: 3"; unlike
            // the port-change test, no down-ports suffix is expected while every port is up.
            assertEquals("switch " + SwitchInfo.makeDatapathIDString(e.getKey()) + " physical port min: "
                + e.getValue().first() + " max: " + e.getValue().last(), sw.summaryString());
        }
    }

    @Test(timeout = 30000)
    public void portChangeUpdatesPortAndCallsListeners() throws Exception
    {
        final List<String> errors = new java.util.Vector<String>();
        // The anonymous subclass records each error() report so the test can see the throwing
        // listener; calling super keeps the normal handling.
        final ControllerContext context = new ControllerContext() {
            @Override public void error(String message, Throwable t) { errors.add(message + " " + t); super.error(message, t); } };
        // The context is built by hand rather than with newContext so error() can be overridden;
        // adding it to contexts lets the fixture close it.
        context.setControllerAddress("127.0.0.1:" + stub.getPort());
        context.setDefaultTimeout(TIMEOUT);
        contexts.add(context);
        assertTrue(context.connect(TIMEOUT));
        // This is the smallest datapath ID, in TreeMap order, and the lowest port on that switch.
        final long dpid = topology().keySet().iterator().next();
        final int number = topology().get(dpid).first();
        assertTrue(within(() -> context.findPathID(dpid) != null && context.findPathID(dpid).find(number) != null));
        final SwitchPortInfo port = context.findPathID(dpid).find(number);
        final AtomicInteger calls = new AtomicInteger();
        // One listener counts and one throws, showing that a failing listener neither stops the
        // other nor goes unreported.
        assertTrue(port.registerForChangeNotify(p -> calls.incrementAndGet()));
        assertTrue(port.registerForChangeNotify(p -> { throw new IllegalStateException("listener fails"); }));
        // a PORT_MOD naming another hardware address is refused with an ERROR and changes nothing
        assertTrue(context.addReceiveMessageType(OFTypePB.ERROR, TIMEOUT));
        // XID 6 lets the refusal be found in the input queue later; false asks for the port to be
        // disabled.
        assertTrue(context.send(ProtoUtil.GetOFPortModEnable(dpid, 6,
            port.getPortInfo().toBuilder().setHardwareAddress(port.getPortInfo().getHardwareAddress() + 1).build(), false)));
        // With the real hardware address under XID 7 the mod takes effect and the port goes down.
        assertTrue(context.send(ProtoUtil.GetOFPortModEnable(dpid, 7, port.getPortInfo(), false)));
        // A count of exactly 1 shows that the refused mod caused no change notification.
        assertTrue(within(() -> port.isPortDown() && calls.get() == 1));
        assertTrue(within(() -> errors.toString().contains("listener fails")));   // a failing listener is reported
        // The ERROR reaches the input queue only because its type was added to the received types
        // above.
        assertTrue(within(() -> context.searchInputQueue(m -> m.getSbOFMessage().getOfMessage().getXid() == 6) != null));
        assertTrue(context.findPathID(dpid).summaryString().endsWith(" down ports:1"));
        // Link state is separate from port state, and its change notifies the counting listener a
        // second time.
        stub.setLinkUp(dpid, number, false);
        assertTrue(within(() -> port.isLinkDown() && calls.get() == 2));
        assertEquals(stub.getPortInfo(dpid, number), port.getPortInfo());
    }

    @Test(timeout = 30000)
    public void switchThatLeavesIsRemoved() throws Exception
    {
        final ControllerContext context = connected("leave");
        final Map<Long, TreeSet<Integer>> topo = topology();
        // The cast is valid because topology() returns a TreeMap; it gives access to lastKey().
        final long gone = ((TreeMap<Long, TreeSet<Integer>>) topo).lastKey();
        assertTrue(within(() -> context.getPathIDs().size() == topo.size()));
        stub.setSwitchPresent(gone, false);
        assertTrue(within(() -> context.findPathID(gone) == null));
        assertEquals(topo.size() - 1, context.getPathIDs().size());
        stub.setSwitchPresent(gone, true);
        assertTrue(within(() -> context.findPathID(gone) != null && ports(context.findPathID(gone)).equals(topo.get(gone))));
        // Passing null deselects status updates, so the removal and link change that follow are
        // not mirrored.
        assertTrue(context.setSwitchStatusSelect(null, TIMEOUT));
        assertFalse(context.isSwitchStatusSelected());
        stub.setSwitchPresent(gone, false);
        stub.setLinkUp(gone, topo.get(gone).first(), false);
        // The answered ping serves as a barrier: once it returns, the switch still being present
        // shows the removal was not mirrored.
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        assertNotNull(context.findPathID(gone));
        // selecting again rebuilds the mirror from what the controller has now
        assertTrue(context.setSwitchStatusSelect(ProtoUtil.SwitchStatusSelect.PortChanged, TIMEOUT));
        assertTrue(within(() -> context.getPathIDs().size() == topo.size() - 1));
        assertNull(context.findPathID(gone));
    }

    @Test(timeout = 30000)
    public void hostAndLinkCallbacksFollowAMovedHost() throws Exception
    {
        final ControllerContext context = connected("moves");
        // Host line fields used: [1] name, [2] MAC with colons, [3] IP address, [4] datapath ID,
        // [5] port; h3 only supplies the ARP target address.
        final String[] h1 = lines("host").get(0), h3 = lines("host").get(2);
        // The MAC is read as hex once the colons are removed, e.g. 00:00:00:00:00:01 becomes 1, to
        // compare with m.asLong in the callbacks.
        final long dpid = Long.decode(h1[4]), mac = Long.parseLong(h1[2].replace(":", ""), 16);
        // away is the switch's highest port; the move below is only seen if it differs from home.
        final int home = Integer.parseInt(h1[5]), away = topology().get(dpid).last();
        final java.net.InetAddress addr = java.net.InetAddress.getByName(h1[3]);
        final List<String> calls = new java.util.Vector<String>();
        // The label depends on whether info is non-null; the test expects host registrations to
        // receive it and switch-and-MAC registrations not to.
        SwitchPortChange cb = (m, port, info) -> calls.add((info != null ? "host " : "link ") + m.asLong + ":" + port);
        SwitchPortChange sentinel = (m, port, info) -> calls.add("sentinel " + port);
        // Hosts are learned from packet-ins, and the ARP filter is added so the ARP frames reach
        // the context; its handler does nothing.
        context.setHostLearnFromPktIn(true);
        assertNotNull(context.addReceiveMessageFilter(ControllerContext.NBFilterARP, e -> { }, TIMEOUT));
        // The answered ping ensures the filter is in place before the first ARP is sent.
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        stub.hostArp(h1[1], h3[3]);
        assertTrue(within(() -> context.lookupHostInfo(addr) != null));
        assertTrue(context.registerForPortChangeNotify(context.lookupHostInfo(addr).get(0), cb));
        assertTrue(context.registerForPortChangeNotify(context.findPathID(dpid), mac, cb));
        // Registering for a MAC the switch has not seen is refused.
        assertFalse(context.registerForPortChangeNotify(context.findPathID(dpid), mac + 1, cb));

        stub.moveHost(h1[1], dpid, away);
        stub.hostArp(h1[1], h3[3]);
        // Both registrations fire for the move, each reporting the new port.
        assertTrue(within(() -> calls.contains("link " + mac + ":" + away) && calls.contains("host " + mac + ":" + away)));
        assertEquals(away, context.findLinkInfo(context.findPathID(dpid), mac).getSwitchPort());

        // after unregisterAll only callbacks registered later hear of the next move
        assertTrue(context.unregisterAllForPortChangeNotify(cb));
        calls.clear();
        // The sentinel is registered on the host entry found by address, switch and its new port.
        assertTrue(context.registerForPortChangeNotify(context.lookupHostInfo(addr, context.findPathID(dpid), away, null, null).get(0), sentinel));
        stub.moveHost(h1[1], dpid, home);
        stub.hostArp(h1[1], h3[3]);
        assertTrue(within(() -> calls.contains("sentinel " + home)));
        // The list holds only the sentinel's entry, so cb heard nothing after
        // unregisterAllForPortChangeNotify.
        assertEquals(java.util.Arrays.asList("sentinel " + home), calls);
    }
}
