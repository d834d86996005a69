package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.junit.Test;

/** Issue 9: the context mirrors the stand-in's switches and ports. */
public class SwitchMirrorTest extends StandInFixture
{
    static boolean within(Callable<Boolean> check) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!check.call()) { if (System.currentTimeMillis() > end) return false; Thread.sleep(20); }
        return true;
    }

    /** The lines of stubs/topology.txt that start with kind, split into words. */
    static List<String[]> lines(String kind) throws Exception
    {
        List<String[]> ret_val = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/topology.txt"))) {
            for (String line; (line = in.readLine()) != null; )
                if (line.trim().split("\\s+")[0].equals(kind)) ret_val.add(line.trim().split("\\s+"));
        }
        return ret_val;
    }

    /** The port numbers of each switch in stubs/topology.txt. */
    static Map<Long, TreeSet<Integer>> topology() throws Exception
    {
        Map<Long, TreeSet<Integer>> ret_val = new TreeMap<Long, TreeSet<Integer>>();
        for (String[] t : lines("switch")) ret_val.put(Long.decode(t[1]), new TreeSet<Integer>());
        for (String[] t : lines("port")) ret_val.get(Long.decode(t[1])).add(Integer.parseInt(t[2]));
        return ret_val;
    }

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
        assertEquals(ProtoUtil.SwitchStatusSelect.PortChanged, context.getSwitchStatusSelect());
        assertTrue(context.waitForSwitches(TIMEOUT));
        final Map<Long, TreeSet<Integer>> topo = topology();
        assertTrue(within(() -> context.getPathIDs().size() == topo.size()));
        for (Map.Entry<Long, TreeSet<Integer>> e : topo.entrySet()) {
            SwitchInfo sw = context.findPathID(e.getKey());
            assertEquals(e.getValue(), ports(sw));
            for (SwitchPortInfo p : sw.portList) {
                assertEquals(stub.getPortInfo(e.getKey(), p.port_number), p.getPortInfo());
                assertFalse(p.isPortDown() || p.isLinkDown());
                assertTrue(p.toString().contains(p.getPortInfo().getName()));
            }
            assertEquals("switch " + SwitchInfo.makeDatapathIDString(e.getKey()) + " physical port min: "
                + e.getValue().first() + " max: " + e.getValue().last(), sw.summaryString());
        }
    }

    @Test(timeout = 30000)
    public void portChangeUpdatesPortAndCallsListeners() throws Exception
    {
        final ControllerContext context = connected("ports");
        final long dpid = topology().keySet().iterator().next();
        final int number = topology().get(dpid).first();
        assertTrue(within(() -> context.findPathID(dpid) != null && context.findPathID(dpid).find(number) != null));
        final SwitchPortInfo port = context.findPathID(dpid).find(number);
        final AtomicInteger calls = new AtomicInteger();
        assertTrue(port.registerForChangeNotify(p -> calls.incrementAndGet()));
        assertTrue(context.send(ProtoUtil.GetOFPortModEnable(dpid, 7, port.getPortInfo(), false)));
        assertTrue(within(() -> port.isPortDown() && calls.get() == 1));
        assertTrue(context.findPathID(dpid).summaryString().endsWith(" down ports:1"));
        stub.setLinkUp(dpid, number, false);
        assertTrue(within(() -> port.isLinkDown() && calls.get() == 2));
        assertEquals(stub.getPortInfo(dpid, number), port.getPortInfo());
    }

    @Test(timeout = 30000)
    public void switchThatLeavesIsRemoved() throws Exception
    {
        final ControllerContext context = connected("leave");
        final Map<Long, TreeSet<Integer>> topo = topology();
        final long gone = ((TreeMap<Long, TreeSet<Integer>>) topo).lastKey();
        assertTrue(within(() -> context.getPathIDs().size() == topo.size()));
        stub.setSwitchPresent(gone, false);
        assertTrue(within(() -> context.findPathID(gone) == null));
        assertEquals(topo.size() - 1, context.getPathIDs().size());
        stub.setSwitchPresent(gone, true);
        assertTrue(within(() -> context.findPathID(gone) != null && ports(context.findPathID(gone)).equals(topo.get(gone))));
        assertTrue(context.setSwitchStatusSelect(null, TIMEOUT));
        assertFalse(context.isSwitchStatusSelected());
        stub.setSwitchPresent(gone, false);
        stub.setLinkUp(gone, topo.get(gone).first(), false);
        assertTrue(context.waitForPing(TIMEOUT) >= 0);
        assertNotNull(context.findPathID(gone));
    }
}
