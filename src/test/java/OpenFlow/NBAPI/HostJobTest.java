/*
 * Checks host discovery in ControllerContext against the hosts listed in the ControllerStub's
 * stubs/topology.txt. Cases cover direct queries, and ARP packet-outs whose replies come back as
 * packet-ins. They also cover learning from packet-ins, ARP suppression, cache expiry, and a
 * controller that lacks GetIPAddrInfo. Host turns a topology line into expected values, and
 * waitForHost polls the context's cache. assertAt then requires exactly one cached entry, whose
 * IP, MAC, datapath and port all equal the topology's.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.galtanix.northboundapi.util.ProtoUtil;
import org.junit.Test;

import stubs.ControllerStub;

/** Packets, ARPs and the host cache against the stand-in's hosts (stubs/topology.txt). */
public class HostJobTest extends StandInFixture
{
    /** A host line of the topology file: name, MAC, IPv4, dpid, port. */
    static class Host
    {
        final long mac, dpid; final int port; final InetAddress ip;
        Host(String[] t) throws IOException
        {
            // Token 0 is the line type, so the name is t[1] and the fields start at t[2]. The MAC
            // is read as hex once its colons are removed, and Long.decode accepts a DPID such as
            // 0x101.
            mac = Long.parseLong(t[2].replace(":", ""), 16); ip = InetAddress.getByName(t[3]);
            dpid = Long.decode(t[4]); port = Integer.parseInt(t[5]);
        }
    }

    static Host host(String name) throws Exception
    {
        // A linear scan by name; an unknown name throws IOException.
        for (String[] t : lines("host")) if (t[1].equals(name)) return new Host(t);
        throw new IOException("no host " + name);
    }

    /** Waits until the context's cache knows the host, or the deadline passes. */
    static HostInfoList waitForHost(ControllerContext c, InetAddress ip) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        HostInfoList ret_val;
        while ((ret_val = c.lookupHostInfo(ip)) == null && System.currentTimeMillis() < deadline) Thread.sleep(20);
        return ret_val;
    }

    static void assertAt(Host h, HostInfoList list)
    {
        assertNotNull(list);
        assertEquals(1, list.size());
        HostInfo info = list.get(0);
        assertEquals(h.ip, info.host);
        assertEquals(h.mac, info.hw_addr.asLong);
        assertEquals(h.dpid, info.datapath.datapathID);
        assertEquals(h.port, info.switch_port);
    }

    SwitchInfo sw(ControllerContext c, long dpid)
    {
        for (SwitchInfo s : c.getPathIDs()) if (s.datapathID == dpid) return s;
        throw new AssertionError("no switch " + dpid);
    }

    @Test(timeout = 6 * TIMEOUT)
    public void queryArpSendAndLearn() throws Exception
    {
        Host h2 = host("h2"), h3 = host("h3"), h4 = host("h4"), h1 = host("h1");
        ControllerContext c = connected("hosts");
        assertTrue(c.waitForSwitches(TIMEOUT));
        // Once queryHostInfo has answered, the cache answers lookups of the same host both by IP
        // and by MAC on the host's switch.
        assertAt(h3, c.queryHostInfo(h3.ip));
        assertAt(h3, c.lookupHostInfo(h3.ip));
        assertAt(h3, c.lookupHostInfo(new LinkLayerAddress(h3.mac), sw(c, h3.dpid)));

        // an ARP broadcast and a packet-out to one port: the replies come back as packet-ins
        assertTrue(c.sendARPPacketOut(sw(c, h4.dpid), h4.ip));
        assertAt(h4, waitForHost(c, h4.ip));
        // An ARP request for h2's address, using the context's own ARP source link address as
        // sender.
        byte[] arp = c.generateARPPacket(h2.ip.getAddress(), c.getActualARPSourceLinkAddr());
        assertFalse(c.sendPacketOut(h2.dpid, h2.port, h1.port, arp));
        assertTrue(c.sendPacketOut(h2.dpid, h2.port, null, arp));
        assertAt(h2, waitForHost(c, h2.ip));

        // with HostLearnFromPktIn, any packet-in teaches a host
        ControllerContext learner = newContext("learner");
        learner.setHostLearnFromPktIn(true);
        learner.setNoMatchPktIn(true);
        assertTrue(learner.connect(TIMEOUT));
        assertTrue(learner.waitForSwitches(TIMEOUT));
        // As with the ARP filter elsewhere, a completed ping lets the learner's setup reach the
        // stub before h1 sends.
        assertTrue(learner.waitForPing(TIMEOUT) >= 0);
        stub.hostIPv4("h1", "h3");
        assertAt(h1, waitForHost(learner, h1.ip));
    }

    @Test(timeout = 6 * TIMEOUT)
    public void arpSuppressionAndExpiry() throws Exception
    {
        Host h3 = host("h3");
        ControllerContext watch = connected("watch");
        final List<ReceivedMessageEvent> replies = new Vector<ReceivedMessageEvent>();
        // Matches ARPs sent from h3's MAC, so the watcher counts each ARP reply h3 gives.
        NBMatchFilterSpec from_h3 = new NBMatchFilterSpec();
        from_h3.setDataLayerSource(h3.mac);
        from_h3.setDataLayerType(ProtoUtil.EthernetType_ARP);
        assertNotNull(watch.addReceiveMessageFilter(from_h3.getFilter(), new ReceivedMessageCall() {
            public void receivedMessage(ReceivedMessageEvent event) { replies.add(event); }
        }, TIMEOUT));
        ControllerContext c = connected("hosts");
        assertTrue(c.waitForSwitches(TIMEOUT));
        // ARPs are held back for 1500 ms after a query, and cache entries live for 600 ms.
        int suppress = 1500, ttl = 600;
        c.setARPSupressTime(suppress);
        c.setHostEntryTTL(ttl);

        long before = System.currentTimeMillis();
        HostInfoList first = c.queryHostInfo(h3.ip, null, null, null, 100, TIMEOUT, null);
        long after = System.currentTimeMillis();
        assertAt(h3, first);
        // expires is the learning time plus the TTL, so it lies between before + 600 and after +
        // 600.
        assertTrue(first.get(0).expires >= before + ttl && first.get(0).expires <= after + ttl);
        c.queryHostInfo(h3.ip, null, null, null, 100, TIMEOUT, null);   // held back: within ARPSupressTime
        while (System.currentTimeMillis() < after + suppress) Thread.sleep(50);
        assertNull(c.lookupHostInfo(h3.ip));                             // expired after HostEntryTTL
        assertAt(h3, c.queryHostInfo(h3.ip, null, null, null, 100, TIMEOUT, null));
        // Polls up to TIMEOUT for two ARP replies, one from the first query and one from the
        // third.
        for (long end = after + TIMEOUT; replies.size() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // The ping round trip gives a reply to the held-back query, if there were one, time to
        // arrive before the count.
        assertTrue(watch.waitForPing(TIMEOUT) >= 0);
        assertEquals(2, replies.size());                                 // the held-back query sent no ARP

        // harmless mistakes the call checks: a port together with an excluded port, an IPv6 address
        assertNull(c.queryHostInfo(h3.ip, null, 1, 2, 100, TIMEOUT, null));
        assertNull(c.queryHostInfo(InetAddress.getByName("::1")));
    }

    /** A controller without GetIPAddrInfo: queryHostInfo ARPs itself and learns from the reply packet-in. */
    @Test(timeout = 6 * TIMEOUT)
    public void queryByOwnArpAndNoAnswer() throws Exception
    {
        Host h2 = host("h2"), h3 = host("h3");
        // The default stub is closed, and one listing fewer functions takes its place in stub.
        stub.close();
        Properties settings = ControllerStub.Settings("stubs/stub.properties");
        settings.setProperty("port", "0");
        settings.setProperty("sslPort", "-1");
        // This functions list leaves out GetIPAddrInfo.
        settings.setProperty("functions", "PriorityRange,NextTransactionID,MACAddrForSwitchIPAddr,SwitchPortForMACAddr,SwPortChangeNotify,SendARP");
        stub = new ControllerStub(settings);
        stub.start();
        ControllerContext c = connected("hosts");
        assertTrue(c.waitForSwitches(TIMEOUT));
        assertFalse(c.supportedCtlSuppExtFunction("GetIPAddrInfo"));
        assertAt(h3, c.queryHostInfo(h3.ip, null, null, null, 300, TIMEOUT, null));
        // This time the query is narrowed to h2's switch and port.
        assertAt(h2, c.queryHostInfo(h2.ip, sw(c, h2.dpid), h2.port, null, 300, TIMEOUT, null));

        // nobody has this address: an empty answer once the ARP time is over, no hang
        long before = System.currentTimeMillis();
        HostInfoList none = c.queryHostInfo(InetAddress.getByName("192.0.2.200"), null, null, null, 300, TIMEOUT, null);
        long took = System.currentTimeMillis() - before;
        assertTrue(none == null || none.isEmpty());
        // The call lasts at least the 300 ms ARP time and ends before TIMEOUT.
        assertTrue(took >= 300 && took < TIMEOUT);
    }
}
