/*
 * The controller stand-in: a plain northbound server that plays an OpenFlow controller and the
 * switches and hosts of a small topology file, for the library's tests and example. It is not the
 * real controller and commands no switch; everything it answers is computed from what its clients
 * send and from its topology and state. Started by the README command, or in-process by tests.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBOFMatchPB;
import org.galtanix.northboundapi.proto.NBExtensionsPB.NBExtensionPB;
import org.galtanix.northboundapi.proto.NBInternalPB.AuthenReplyMessagePB.AuthenReplyPB;
import org.galtanix.northboundapi.proto.NBInternalPB.ErrorMessagePB.ErrorType;
import org.galtanix.northboundapi.proto.NBInternalPB.HelloMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.InternalStatusSubtypes;
import org.galtanix.northboundapi.proto.NBInternalPB.NBInternalMsgPB;
import org.galtanix.northboundapi.proto.NBInternalPB.NBInternalMsgPB.InternalMsgType;
import org.galtanix.northboundapi.proto.NBInternalPB.PingMessagePB.PingType;
import org.galtanix.northboundapi.proto.NBInternalPB.SetQueuePolicyMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.SetQueuePolicyReplyMessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB.MessageType;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.StatusReplyPB.StatusEnum;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB.OFActionTypePB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFErrorTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInReasonPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortModPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB.PortChangeTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB.SwitchStatusPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.SBOFMessagePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFFlowStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsReplyPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsRequestPB;
import org.galtanix.northboundapi.proto.ValuesPB.ValuePB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.ProtoUtil.MBOFM_COMP_RETURN;
import org.galtanix.northboundapi.util.SSLSupport;
import org.galtanix.northboundapi.util.Utilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.protobuf.ByteString;

/**
 * The controller stand-in (not the real controller). Construct it with settings, {@link #start()}
 * it, and {@link #close()} it; the public operator methods play what only a network does by
 * itself, and the same commands come one a line on standard input when run by {@link #main}.
 */
public class ControllerStub implements Closeable
{
    static final Logger log = LoggerFactory.getLogger(ControllerStub.class);
    static final String CTL_SUPPORT = ProtoUtil.NBCtlExt_ControllerSupport, SIMPLE_PASSWORD = "simple_password";
    static final String[] SERVICES = { "SwitchStatus", "ReceiveMessage", "IgnoreMessage", "AddMatchFilters",
        "RemoveMatchFilters", "SynchMessages", "QueryPermission" };
    static final String[] FUNCTIONS = { "PriorityRange", "NextTransactionID", "MACAddrForSwitchIPAddr",
        "SwitchPortForMACAddr", "SwPortChangeNotify", "GetIPAddrInfo", "SendARP" };
    static final int OFPP_MAX = 0xff00, OFPP_FLOOD = 0xfffb, OFPP_ALL = 0xfffc, OFPP_NONE = 0xffff;
    static final int FEATURES = 0x20 | 0x80;   // OFPPF_1GB_FD | OFPPF_COPPER
    static final long BROADCAST = ProtoUtil.EthernetAddress_Broadcast;

    static class Port { int number, config, state, advertised = FEATURES; long mac, rxPackets, rxBytes, txPackets, txBytes;
        String name; Switch peer; int peerPort; }
    static class Flow { OFFlowModPB mod; NBOFMatchPB match; long created = now(), used = created, packets, bytes; }
    static class Switch { long dpid; String name; boolean present = true; int nextXid = 1; long lookups, matched;
        final TreeMap<Integer, Port> ports = new TreeMap<Integer, Port>(); final List<Flow> flows = new ArrayList<Flow>(); }
    static class Host { String name; long mac; int ip; Switch sw; int port; long seen = now(); }

    final Properties settings;
    final Map<Long, Switch> switches = new TreeMap<Long, Switch>();
    final List<Host> hosts = new ArrayList<Host>();
    final List<Session> sessions = new Vector<Session>();
    final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    int port = -1, sslPort = -1, goodbyes, pingReplies, nextPing = 1;
    HelloMessagePB lastHello;

    /** Settings as in stubs/stub.properties: port, sslPort, topology, keystore, password.ID, ... */
    public ControllerStub(Properties settings) throws IOException
    {
        this.settings = settings;
        loadTopology(settings.getProperty("topology"));
    }

    /** The settings of stubs/stub.properties with this topology, ports (0 free, -1 none) and passwords (null keeps the file's). */
    public ControllerStub(String topology, int port, int sslPort, Map<String, String> passwords) throws IOException
    {
        this(override(Settings("stubs/stub.properties"), topology, port, sslPort, passwords));
    }

    static Properties override(Properties p, String topology, int port, int sslPort, Map<String, String> passwords)
    {
        if (topology != null) p.setProperty("topology", topology);
        p.setProperty("port", "" + port);
        p.setProperty("sslPort", "" + sslPort);
        if (passwords != null) {
            for (String key : p.stringPropertyNames()) if (key.startsWith("password.")) p.remove(key);
            for (Map.Entry<String, String> e : passwords.entrySet()) p.setProperty("password." + e.getKey(), e.getValue());
        }
        return p;
    }

    /** Loads a settings file; its relative topology and keystore paths are taken from its folder. */
    public static Properties Settings(String path) throws IOException
    {
        Properties p = new Properties();
        File file = new File(path);
        try (FileReader in = new FileReader(file)) { p.load(in); }
        for (String key : new String[] { "topology", "keystore" }) {
            String value = p.getProperty(key);
            if (value != null && !new File(value).isAbsolute())
                p.setProperty(key, new File(file.getAbsoluteFile().getParentFile(), value).getPath());
        }
        return p;
    }

    void loadTopology(String path) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                if (t[0].isEmpty() || t[0].startsWith("#")) continue;
                if (t[0].equals("switch")) {
                    Switch sw = new Switch(); sw.dpid = num(t[1]); sw.name = t[2]; switches.put(sw.dpid, sw);
                } else if (t[0].equals("port")) {
                    Port p = new Port(); p.number = (int) num(t[2]); p.mac = num(t[3]); p.name = t[4];
                    sw(t[1]).ports.put(p.number, p);
                } else if (t[0].equals("link")) {
                    Port a = sw(t[1]).ports.get((int) num(t[2])), b = sw(t[3]).ports.get((int) num(t[4]));
                    a.peer = sw(t[3]); a.peerPort = b.number; b.peer = sw(t[1]); b.peerPort = a.number;
                } else if (t[0].equals("host")) {
                    Host h = new Host(); h.name = t[1]; h.mac = num(t[2]); h.ip = Utilities.GetIPv4AddressInteger(t[3]);
                    h.sw = sw(t[4]); h.port = (int) num(t[5]); hosts.add(h);
                } else throw new IOException("Bad topology line: " + line);
            }
        }
    }

    static long num(String text)
    {
        Long value = Utilities.ParseLong(text, null, Long.MIN_VALUE, Long.MAX_VALUE, "number", null);
        if (value == null) throw new IllegalArgumentException("Not a number: " + text);
        return value;
    }

    static long now() { return System.currentTimeMillis(); }

    Switch sw(String dpid) { return switches.get(num(dpid)); }

    // ----------------------------------------------------------------------------------------
    // listening

    /** Binds 127.0.0.1 on the plain port and, unless it is -1, the SSL port; 0 takes a free one. */
    public synchronized void start() throws IOException
    {
        int plain = Integer.parseInt(settings.getProperty("port", "29979"));
        int ssl = Integer.parseInt(settings.getProperty("sslPort", "34029"));
        if (plain >= 0) port = listen(new ServerSocket(plain, 50, InetAddress.getLoopbackAddress()));
        if (ssl >= 0) {
            try {
                SSLContext context = SSLSupport.GetSSLContext("TLS", new SSLSupport.KeyStoreData(null,
                    settings.getProperty("keystore"), settings.getProperty("keystorePassword").toCharArray(), null, false));
                sslPort = listen(context.getServerSocketFactory().createServerSocket(ssl, 50, InetAddress.getLoopbackAddress()));
            } catch (java.security.GeneralSecurityException e) { throw new IOException(e); }
        }
    }

    int listen(final ServerSocket server)
    {
        listeners.add(server);
        daemon(new Runnable() { public void run() {
            try { while (true) new Session(server.accept()).start(); }
            catch (IOException e) { log.debug("Listener closed: " + e); }
        } }, "stub-listen-" + server.getLocalPort());
        return server.getLocalPort();
    }

    static void daemon(Runnable r, String name) { Thread t = new Thread(r, name); t.setDaemon(true); t.start(); }

    public int getPort() { return port; }
    public int getSSLPort() { return sslPort; }

    /** Stops listening and closes every client's socket. */
    public void close()
    {
        synchronized (this) {
            for (ServerSocket s : listeners) try { s.close(); } catch (IOException e) { }
            listeners.clear();
        }
        closeClients(false);
    }

    // ----------------------------------------------------------------------------------------
    // getters for tests

    public synchronized int getClientCount() { return sessions.size(); }
    public synchronized HelloMessagePB getLastHello() { return lastHello; }
    public synchronized int getGoodbyeCount() { return goodbyes; }
    public synchronized int getPingReplyCount() { return pingReplies; }
    public synchronized List<Long> getDatapathIDs()
    {
        List<Long> ret_val = new ArrayList<Long>();
        for (Switch s : switches.values()) if (s.present) ret_val.add(s.dpid);
        return ret_val;
    }
    /** The flow table of a switch, each entry as its FLOW_MOD installed it. */
    public synchronized List<OFFlowModPB> getFlows(long dpid)
    {
        List<OFFlowModPB> ret_val = new ArrayList<OFFlowModPB>();
        for (Flow f : switches.get(dpid).flows) ret_val.add(f.mod);
        return ret_val;
    }
    public synchronized OFPhysicalPortPB getPortInfo(long dpid, int number) { return portPB(switches.get(dpid).ports.get(number)); }

    // ----------------------------------------------------------------------------------------
    // operator events: what only a network does by itself

    /** Host sends an ARP request (who-has target IPv4) into its switch port. */
    public synchronized void hostArp(String host, String targetIPv4)
    {
        Host h = host(host);
        hostSends(h, arpFrame(ProtoUtil.ARP_Request, h.mac, h.ip, 0L, Utilities.GetIPv4AddressInteger(targetIPv4)));
    }

    /** Host sends an IPv4 ICMP echo request to another host (or to an IPv4 address, by broadcast). */
    public synchronized void hostIPv4(String host, String target)
    {
        Host h = host(host), to = null;
        for (Host o : hosts) if (o.name.equals(target)) to = o;
        int ip = (to != null) ? to.ip : Utilities.GetIPv4AddressInteger(target);
        hostSends(h, icmpFrame(h.mac, h.ip, (to != null) ? to.mac : BROADCAST, ip));
    }

    /** A port's link goes down or comes up: SWITCH_STATUS PORT_CHANGED. */
    public synchronized void setLinkUp(long dpid, int number, boolean up)
    {
        Port p = switches.get(dpid).ports.get(number);
        p.state = up ? (p.state & ~1) : (p.state | 1);   // OFPPS_LINK_DOWN
        portChanged(switches.get(dpid), p);
    }

    /** A switch leaves (SWITCH_STATUS REMOVED) or comes back (ADDED). */
    public synchronized void setSwitchPresent(long dpid, boolean present)
    {
        Switch sw = switches.get(dpid);
        sw.present = present;
        if (!present) sw.flows.clear();
        for (Session s : sessions) s.switchStatus(sw, present ? SwitchStatusPB.ADDED : SwitchStatusPB.REMOVED);
    }

    /** A host moves to another switch port; SwPortChangeNotify watchers of its MAC hear of it. */
    public synchronized void moveHost(String host, long dpid, int number)
    {
        Host h = host(host);
        h.sw = switches.get(dpid); h.port = number; h.seen = now();
        for (Session s : sessions) s.portMoved(h);
    }

    /** Every client hears that the server dropped these many messages of each type. */
    public synchronized void dropped(Map<OFTypePB, Integer> counts)
    {
        MessagePB.Builder m = ProtoUtil.GetErrorMessageBuilder(ErrorType.DroppedOFMsgs);
        for (Map.Entry<OFTypePB, Integer> e : counts.entrySet())
            m.getNbInternalBuilder().getErrorMessageBuilder().getOfMsgsDroppedInfoBuilder().addOfMsgsCountBuilder()
                .setOfType(e.getKey()).setCount(e.getValue());
        for (Session s : sessions) s.send(m);
    }

    /** Every client gets an internal Extension message for this extension ID. */
    public synchronized void extensionMessage(String extensionID)
    {
        MessagePB.Builder m = ProtoUtil.GetInternalMessageBuilder(InternalMsgType.Extension);
        m.getNbInternalBuilder().getExtensionMessageBuilder().setExtensionID(extensionID);
        for (Session s : sessions) s.send(m);
    }

    /** Pings every client; returns how many were pinged. Replies count in getPingReplyCount(). */
    public synchronized int pingClients()
    {
        for (Session s : sessions) { s.pings.add(nextPing); s.send(ProtoUtil.GetPingRequestMessageBuilder(nextPing++)); }
        return sessions.size();
    }

    /** Closes every client: with a Close message first, or by cutting the socket. */
    public void closeClients(boolean with_message)
    {
        List<Session> list;
        synchronized (this) { list = new ArrayList<Session>(sessions); }
        for (Session s : list) {
            if (with_message) s.send(ProtoUtil.GetInternalMessageBuilder(InternalMsgType.Close));
            s.shut();
        }
    }

    Host host(String name)
    {
        for (Host h : hosts) if (h.name.equals(name)) return h;
        throw new IllegalArgumentException("No host " + name);
    }

    // ----------------------------------------------------------------------------------------
    // the network: frames through switches, flow tables and hosts

    static byte[] arpFrame(int op, long src_mac, int src_ip, long dst_mac, int dst_ip)
    {
        byte[] f = new byte[42];
        Utilities.LongToBytes(op == ProtoUtil.ARP_Request ? BROADCAST : dst_mac, f, 0, 6);
        Utilities.LongToBytes(src_mac, f, 6, 6);
        Utilities.LongToBytes(0x0806000108000604L, f, 12, 8);
        Utilities.LongToBytes(op, f, 20, 2);
        Utilities.LongToBytes(src_mac, f, 22, 6);
        Utilities.IntToBytes(src_ip, f, 28);
        Utilities.LongToBytes(op == ProtoUtil.ARP_Request ? 0L : dst_mac, f, 32, 6);
        Utilities.IntToBytes(dst_ip, f, 38);
        return f;
    }

    static byte[] icmpFrame(long src_mac, int src_ip, long dst_mac, int dst_ip)
    {
        byte[] f = new byte[42];
        Utilities.LongToBytes(dst_mac, f, 0, 6);
        Utilities.LongToBytes(src_mac, f, 6, 6);
        Utilities.LongToBytes(0x08004500001c0000L, f, 12, 8);   // IPv4, header length 20, total 28
        f[22] = 64; f[23] = ProtoUtil.IPv4_NW_PROTO_ICMP;
        Utilities.IntToBytes(src_ip, f, 26);
        Utilities.IntToBytes(dst_ip, f, 30);
        Utilities.LongToBytes(ProtoUtil.ComputeChecksum(f, 14, 20), f, 24, 2);
        f[34] = 8;   // echo request
        Utilities.LongToBytes(ProtoUtil.ComputeChecksum(f, 34, 8), f, 36, 2);
        return f;
    }

    /** The exact OpenFlow 1.0 match of a frame that came in on in_port. */
    static OFMatchPB matchOf(int in_port, byte[] f)
    {
        OFMatchPB.Builder m = OFMatchPB.newBuilder().setWildcards(0).setInputPort(in_port)
            .setDataLayerDestination(Utilities.BytesToMAC(f, 0)).setDataLayerSource(Utilities.BytesToMAC(f, 6))
            .setDataLayerVirtualLAN(0xffff).setDataLayerVirtualLANPriorityCodePoint(0).setNetworkTypeOfService(0)
            .setNetworkProtocol(0).setNetworkSource(0).setNetworkDestination(0).setTransportSource(0).setTransportDestination(0);
        int type = Utilities.BytesToUShort(f, 12), o = ProtoUtil.ETHERNET_HEADER_LENGTH;
        if (type == 0x8100 && f.length >= 18) {
            m.setDataLayerVirtualLAN(Utilities.BytesToUShort(f, 14) & 0xfff).setDataLayerVirtualLANPriorityCodePoint((f[14] >> 5) & 7);
            type = Utilities.BytesToUShort(f, 16); o = 18;
        }
        m.setDataLayerType(type);
        if (type == ProtoUtil.EthernetType_ARP && f.length >= o + 28) {
            m.setNetworkProtocol(f[o + 7] & 0xff).setNetworkSource(Utilities.BytesToInt(f, o + 14))
                .setNetworkDestination(Utilities.BytesToInt(f, o + 24));
        } else if (type == ProtoUtil.EthernetType_IPv4 && f.length >= o + 20) {
            int proto = f[o + 9] & 0xff, t = o + (f[o] & 15) * 4;
            m.setNetworkTypeOfService(f[o + 1] & 0xfc).setNetworkProtocol(proto)
                .setNetworkSource(Utilities.BytesToInt(f, o + 12)).setNetworkDestination(Utilities.BytesToInt(f, o + 16));
            if (proto == ProtoUtil.IPv4_NW_PROTO_ICMP && f.length >= t + 2)
                m.setTransportSource(f[t] & 0xff).setTransportDestination(f[t + 1] & 0xff);
            else if (ProtoUtil.IsTCPorUDP(proto) && f.length >= t + 4)
                m.setTransportSource(Utilities.BytesToUShort(f, t)).setTransportDestination(Utilities.BytesToUShort(f, t + 2));
        }
        return m.build();
    }

    static NBOFMatchPB nb(OFMatchPB m) { return ProtoUtil.GetNBOFMatchPB(m, null, null, null); }

    /** A is EQUAL to B or WIDER: every packet B matches, A matches. */
    static boolean covers(NBOFMatchPB a, NBOFMatchPB b)
    {
        MBOFM_COMP_RETURN r = ProtoUtil.CompareNBOFMatches(a, b, false);
        return r == MBOFM_COMP_RETURN.EQUAL || r == MBOFM_COMP_RETURN.WIDER;
    }

    static boolean down(Port p) { return p == null || ((p.config | p.state) & 1) != 0; }

    void hostSends(Host h, byte[] frame)
    {
        h.seen = now();
        if (h.sw.present && !down(h.sw.ports.get(h.port))) switchGets(h.sw, h.port, frame, 0);
    }

    void hostGets(Host h, byte[] f)
    {
        OFMatchPB m = matchOf(0, f);
        // Hosts in this stub answer only ARP requests for their own address and ignore all else,
        // including ICMP echo requests, which an IPv4 host normally answers.
        if (m.getDataLayerType() == ProtoUtil.EthernetType_ARP && m.getNetworkProtocol() == ProtoUtil.ARP_Request
                && m.getNetworkDestination() == h.ip)
            hostSends(h, arpFrame(ProtoUtil.ARP_Reply, h.mac, h.ip, Utilities.BytesToMAC(f, 22), m.getNetworkSource()));
    }

    /** A frame comes into a switch: the best flow forwards it, or the controller gets a packet-in. */
    void switchGets(Switch sw, int in_port, byte[] frame, int depth)
    {
        Port in = sw.ports.get(in_port);
        in.rxPackets++; in.rxBytes += frame.length;
        expire(sw);
        sw.lookups++;
        OFMatchPB m = matchOf(in_port, frame);
        NBOFMatchPB key = nb(m);
        Flow best = null;
        for (Flow f : sw.flows)
            if ((best == null || f.mod.getPriority() > best.mod.getPriority()) && covers(f.match, key)) best = f;
        if (best == null) {
            MessagePB.Builder pi = ProtoUtil.GetSBOFMessage(sw.dpid, OFTypePB.PACKET_IN);
            pi.getSbOFMessageBuilder().getOfMessageBuilder().getOfPacketInBuilder()
                .setReason(OFPacketInReasonPB.NO_MATCH).setOfMatch(m).setPacketData(ByteString.copyFrom(frame));
            MessagePB msg = pi.build();
            NBOFMatchPB pkt = ProtoUtil.GetNBOFMatchPB(msg);
            for (Session s : sessions) if (s.wants(OFTypePB.PACKET_IN, null, pkt)) s.send(msg);
            return;
        }
        sw.matched++; best.packets++; best.bytes += frame.length; best.used = now();
        // Only OUTPUT actions are carried out here; an OpenFlow 1.0 switch also applies the other
        // actions in the list, such as VLAN or address rewrites, before it sends the frame.
        for (OFActionPB a : best.mod.getActionsList())
            if (a.getActionType() == OFActionTypePB.OUTPUT) output(sw, in_port, a.getActionOutput().getPort(), frame, depth);
    }

    void output(Switch sw, int in_port, int out_port, byte[] frame, int depth)
    {
        for (Port p : sw.ports.values()) {
            // FLOOD and ALL both mean every up port but the input port here, whereas OpenFlow 1.0
            // leaves ports with OFPPC_NO_FLOOD out of a flood; other reserved numbers such as
            // CONTROLLER, IN_PORT, LOCAL, TABLE or NORMAL match no port, so the frame goes nowhere
            // instead of being handled as OpenFlow 1.0 defines, and config bits other than
            // port-down, such as NO_FWD and NO_RECV, are ignored.
            if (down(p) || (out_port == OFPP_ALL || out_port == OFPP_FLOOD ? p.number == in_port : p.number != out_port)) continue;
            p.txPackets++; p.txBytes += frame.length;
            for (Host h : new ArrayList<Host>(hosts)) if (h.sw == sw && h.port == p.number) hostGets(h, frame);
            if (p.peer != null && p.peer.present && depth < 4 && !down(p.peer.ports.get(p.peerPort)))
                switchGets(p.peer, p.peerPort, frame, depth + 1);
        }
    }

    /** The controller itself asks for an IPv4 address: an ARP flood from the switch (or every switch). */
    void controllerArp(int ip, Switch only, Integer ex_port)
    {
        byte[] frame = arpFrame(ProtoUtil.ARP_Request, num(settings.getProperty("controllerMAC", "02:00:00:00:00:fe")), 0, 0L, ip);
        for (Switch sw : switches.values())
            if (sw.present && (only == null || only == sw)) output(sw, ex_port != null ? ex_port : OFPP_NONE, OFPP_ALL, frame, 0);
    }

    /** The port of sw that leads to host h: its own port, or the port of a link to its switch. */
    static Integer toward(Switch sw, Host h)
    {
        if (h.sw == sw) return h.port;
        for (Port p : sw.ports.values()) if (p.peer == h.sw) return p.number;
        return null;
    }

    /** Idle and hard timeouts, checked whenever the table is used. */
    static void expire(Switch sw)
    {
        // Timeouts are enforced only when a table is used, and expired flows vanish silently; an
        // OpenFlow 1.0 switch expires flows on its own and sends FLOW_REMOVED for those added with
        // OFPFF_SEND_FLOW_REM.
        long t = now();
        for (Iterator<Flow> i = sw.flows.iterator(); i.hasNext(); ) {
            Flow f = i.next();
            if ((f.mod.getIdleTimeout() > 0 && t - f.used > f.mod.getIdleTimeout() * 1000L)
                    || (f.mod.getHardTimeout() > 0 && t - f.created > f.mod.getHardTimeout() * 1000L)) i.remove();
        }
    }

    static OFPhysicalPortPB portPB(Port p)
    {
        return OFPhysicalPortPB.newBuilder().setPortNumber(p.number).setHardwareAddress(p.mac).setName(p.name)
            .setConfig(p.config).setState(p.state).setCurrentFeatures(FEATURES).setAdvertisedFeatures(p.advertised)
            .setSupportedFeatures(FEATURES).setPeerFeatures(p.peer != null ? FEATURES : 0).build();
    }

    void portChanged(Switch sw, Port p)
    {
        MessagePB.Builder m = ProtoUtil.GetSBOFMessage(sw.dpid, OFTypePB.SWITCH_STATUS);
        m.getSbOFMessageBuilder().getOfMessageBuilder().getOfSwitchStatusBuilder().setStatus(SwitchStatusPB.PORT_CHANGED)
            .setPortChangeType(PortChangeTypePB.ADD).addPorts(portPB(p));
        for (Session s : sessions) if (s.wants(OFTypePB.SWITCH_STATUS, SwitchStatusPB.PORT_CHANGED, null)) s.send(m);
    }

    // ----------------------------------------------------------------------------------------
    // one client connection

    class Session extends Thread
    {
        final Socket sock;
        OutputStream out;
        String clientID;
        boolean welcomed;
        final EnumSet<OFTypePB> types = EnumSet.noneOf(OFTypePB.class), denied = EnumSet.noneOf(OFTypePB.class);
        final EnumSet<SwitchStatusPB> status = EnumSet.noneOf(SwitchStatusPB.class);
        final List<NBOFMatchPB> filters = new ArrayList<NBOFMatchPB>();
        final List<long[]> watches = new ArrayList<long[]>();   // {requestID, dpid, mac}
        final List<Integer> pings = new ArrayList<Integer>();
        int queueLimit, dropTo;
        ProtoUtil.OFTypePBList dropOrder;

        Session(Socket sock)
        {
            super("stub-client-" + sock.getPort());
            setDaemon(true);
            this.sock = sock;
            queueLimit = Integer.parseInt(settings.getProperty("queueLimit", "1000"));
            dropTo = Integer.parseInt(settings.getProperty("queueDropTo", "800"));
            dropOrder = ProtoUtil.ParseOFTypePBList(settings.getProperty("queueDropOrder", "PACKET_IN"));
        }

        public void run()
        {
            try {
                out = sock.getOutputStream();
                if (handshake()) {
                    synchronized (ControllerStub.this) { sessions.add(this); welcomed = true; send(welcome()); }
                    log.info("Client " + clientID + " connected from port " + sock.getPort());
                    for (MessagePB m; (m = MessagePB.parseDelimitedFrom(sock.getInputStream())) != null; )
                        synchronized (ControllerStub.this) { if (!handle(m)) break; }
                }
            } catch (IOException e) {
                log.debug("Client " + clientID + ": " + e);
            } finally {
                synchronized (ControllerStub.this) { sessions.remove(this); }
                shut();
                log.info("Client " + clientID + " gone");
            }
        }

        /** Hello, then a simple_password check when the settings give this client ID a password. */
        boolean handshake() throws IOException
        {
            MessagePB m = MessagePB.parseDelimitedFrom(sock.getInputStream());
            if (m == null) return false;
            if (!m.getNbInternal().hasHelloMessage()) { send(ProtoUtil.GetUnexpectedProtocolMessage(m)); return false; }
            HelloMessagePB hello = m.getNbInternal().getHelloMessage();
            synchronized (ControllerStub.this) {
                lastHello = hello;
                clientID = hello.getClientID();
                String deny = settings.getProperty("denied." + clientID);
                if (deny != null) denied.addAll(ProtoUtil.ParseOFTypePBList(deny));
                if (hello.hasInitialPolicy()) setPolicy(hello.getInitialPolicy());
            }
            String password = settings.getProperty("password." + clientID);
            if (password == null) return true;
            MessagePB.Builder request = ProtoUtil.GetAuthenRequestMessageBuilder();
            ProtoUtil.GetAuthenRequestElementBuilder(request, 0).setAuthenType(SIMPLE_PASSWORD).setFieldID(1)
                .setMandatory(true).setAuthenData(ProtoUtil.GetValuePBForString(clientID));
            int n = 1;   // authenOptional.CLIENT_ID=TYPE,... adds optional elements the stand-in does not check
            for (String type : settings.getProperty("authenOptional." + clientID, "").split("\\s*,\\s*"))
                if (!type.isEmpty()) ProtoUtil.GetAuthenRequestElementBuilder(request, n).setAuthenType(type).setFieldID(++n).setMandatory(false);
            send(request);
            MessagePB reply = MessagePB.parseDelimitedFrom(sock.getInputStream());
            if (reply == null) return false;
            for (AuthenReplyPB r : reply.getNbInternal().getAuthenReplyMessage().getAuthenReplyList())
                if (SIMPLE_PASSWORD.equals(r.getAuthenType()) && password.equals(r.getAuthenData().getAString())) return true;
            MessagePB.Builder refuse = ProtoUtil.GetErrorMessageBuilder(ErrorType.AUTHENTICATION_FAILURE);
            refuse.getNbInternalBuilder().getErrorMessageBuilder().setAuthenErrorCode(1);
            ProtoUtil.AddInternalErrorStatus(refuse, InternalStatusSubtypes.AUTHENTICATION, 1, reply);
            send(refuse);
            send(ProtoUtil.GetInternalMessageBuilder(InternalMsgType.Close));
            log.info("Client " + clientID + " refused: wrong password");
            return false;
        }

        MessagePB.Builder welcome()
        {
            MessagePB.Builder m = ProtoUtil.GetInternalMessageBuilder(InternalMsgType.Welcome);
            m.getNbInternalBuilder().getWelcomeMessageBuilder().addAllCtlCapabilities(Arrays.asList(SERVICES))
                .addControllerExtensionIDs(CTL_SUPPORT).setCurrentQueuePolicy(policy());
            String internal = settings.getProperty("internalExtensions", "").trim();
            if (!internal.isEmpty())
                m.getNbInternalBuilder().getWelcomeMessageBuilder().addAllInternalExtensionIDs(Arrays.asList(internal.split("\\s*,\\s*")));
            return m;
        }

        synchronized void send(MessagePB.Builder m) { send(m.build()); }

        synchronized void send(MessagePB m)
        {
            if (out == null || sock.isClosed()) return;
            try { m.writeDelimitedTo(out); out.flush(); }
            catch (IOException e) { log.debug("Send to " + clientID + " failed: " + e); shut(); }
        }

        void shut() { try { sock.close(); } catch (IOException e) { } }

        /** Whether this client selected a message of this type (or switch status, or matching packet-in). */
        boolean wants(OFTypePB type, SwitchStatusPB st, NBOFMatchPB pkt)
        {
            if (!welcomed || denied.contains(type)) return false;
            if (type == OFTypePB.SWITCH_STATUS && status.contains(st)) return true;
            if (!types.contains(type)) return false;
            if (pkt == null || filters.isEmpty()) return true;
            for (NBOFMatchPB f : filters) if (covers(f, pkt)) return true;
            return false;
        }

        void switchStatus(Switch sw, SwitchStatusPB st)
        {
            MessagePB.Builder m = ProtoUtil.GetSBOFMessage(sw.dpid, OFTypePB.SWITCH_STATUS);
            m.getSbOFMessageBuilder().getOfMessageBuilder().getOfSwitchStatusBuilder().setStatus(st);
            if (st == SwitchStatusPB.ADDED)
                for (Port p : sw.ports.values()) m.getSbOFMessageBuilder().getOfMessageBuilder().getOfSwitchStatusBuilder().addPorts(portPB(p));
            if (wants(OFTypePB.SWITCH_STATUS, st, null)) send(m);
        }

        void portMoved(Host h)
        {
            for (long[] w : watches)
                if (w[2] == h.mac) send(extensionReply((int) w[0], portNotice(switches.get(w[1]), h.mac, true), true));
        }

        boolean handle(MessagePB m)
        {
            switch (m.getMessageType()) {
            case NBCtrlServiceType: service(m.getNbCtlService()); return true;
            case NBExtensionType: extension(m.getNbExtension()); return true;
            case SBOFMessageType: openflow(m); return true;
            default: return internal(m);
            }
        }

        // ---- internal messages

        boolean internal(MessagePB m)
        {
            NBInternalMsgPB in = m.getNbInternal();
            switch (in.getMsgType()) {
            case Ping:
                if (in.getPingMessage().getPingType() == PingType.PingRequest)
                    send(ProtoUtil.GetPingReplyMessageBuilder(in.getPingMessage()));
                else if (pings.remove(Integer.valueOf(in.getPingMessage().getRequestID()))) pingReplies++;
                return true;
            case SetQueuePolicy: {
                boolean ok = setPolicy(in.getSetQueuePolicyMessage());
                MessagePB.Builder r = ProtoUtil.GetInternalMessageBuilder(InternalMsgType.SetQueuePolicyReply);
                r.getNbInternalBuilder().setSetQueuePolicyReplyMessage(policy());
                send(status(r, MessageType.NBInternalType, ok));
                return true;
            }
            case Goodbye: goodbyes++; return false;
            case Close: return false;
            case Error: log.warn("Client " + clientID + " error: " + in.getErrorMessage()); return true;
            default: send(ProtoUtil.GetUnexpectedProtocolMessage(m)); return true;
            }
        }

        boolean setPolicy(SetQueuePolicyMessagePB q)
        {
            int limit = q.hasQueueLimit() ? q.getQueueLimit() : queueLimit, to = q.hasDropTo() ? q.getDropTo() : dropTo;
            if (to < 0 || to > limit) return false;
            queueLimit = limit; dropTo = to;
            if (q.hasDropPolicy()) dropOrder.setFrom(q.getDropPolicy());
            return true;
        }

        SetQueuePolicyReplyMessagePB policy()
        {
            SetQueuePolicyReplyMessagePB.Builder p = SetQueuePolicyReplyMessagePB.newBuilder().setQueueLimit(queueLimit).setDropTo(dropTo);
            dropOrder.setPolicy(p.getDropPolicyBuilder());
            return p.build();
        }

        // ---- control services

        void service(NBCtlServicePB s)
        {
            if (s.getMsgType() != NBCtlServicePB.ServiceMsgType.FunctionRequest) return;
            String type = s.getFunctionRequest().getRequestType();
            ValuePB value = s.getFunctionRequest().getValue();
            byte[] bytes = value.getByteArray().toByteArray();
            ValuePB.Builder out = null;
            boolean ok = true;
            if (type.equals("SwitchStatus")) {
                status.clear();
                for (byte b : bytes) if (SwitchStatusPB.valueOf(b) != null) status.add(SwitchStatusPB.valueOf(b));
                for (Switch sw : switches.values()) if (sw.present) switchStatus(sw, SwitchStatusPB.ADDED);
            } else if (type.equals("ReceiveMessage") || type.equals("IgnoreMessage")) {
                for (byte b : bytes) {
                    OFTypePB t = OFTypePB.valueOf(b);
                    if (t == null || (denied.contains(t) && type.equals("ReceiveMessage"))) ok = false;
                    else if (type.equals("ReceiveMessage")) types.add(t);
                    else types.remove(t);
                }
            } else if (type.equals("AddMatchFilters")) {
                for (NBOFMatchPB f : s.getFunctionRequest().getMatchFilterList()) if (find(f) < 0) filters.add(f);
            } else if (type.equals("RemoveMatchFilters")) {
                if (s.getFunctionRequest().getMatchFilterCount() == 0) filters.clear();
                for (NBOFMatchPB f : s.getFunctionRequest().getMatchFilterList()) if (find(f) >= 0) filters.remove(find(f));
            } else if (type.equals("SynchMessages")) {
                Switch sw = switches.get(value.getAnInt64());
                ok = sw != null && sw.present;
            } else if (type.equals("QueryPermission")) {
                ByteString.Output permitted = ByteString.newOutput();
                for (byte b : bytes) if (OFTypePB.valueOf(b) != null && !denied.contains(OFTypePB.valueOf(b))) permitted.write(b);
                out = ValuePB.newBuilder().setByteArray(permitted.toByteString());
            } else ok = false;
            MessagePB.Builder r = ProtoUtil.GetMessagePBBuilder(MessageType.NBCtrlServiceType);
            r.getNbCtlServiceBuilder().setMsgType(NBCtlServicePB.ServiceMsgType.FunctionReply).setRequestID(s.getRequestID());
            if (out != null) r.getNbCtlServiceBuilder().getFunctionReplyBuilder().setValue(out);
            else r.getNbCtlServiceBuilder().getFunctionReplyBuilder();
            send(status(r, MessageType.NBCtrlServiceType, ok));
        }

        int find(NBOFMatchPB f)
        {
            for (int i = 0; i < filters.size(); ++i)
                if (ProtoUtil.CompareNBOFMatches(filters.get(i), f, true) == MBOFM_COMP_RETURN.EQUAL) return i;
            return -1;
        }

        // ---- the ControllerSupport extension

        void extension(NBExtensionPB e)
        {
            ValuePB v = e.getValue();
            ValuePB fn = ProtoUtil.FindDictEntryValue(v, ProtoUtil.NBCtlSuppExtNVMap_request);
            String name = (fn != null && CTL_SUPPORT.equals(e.getExtensionType())) ? fn.getAString() : "";
            Long dpid = ProtoUtil.FindDictEntryLongValue(v, ProtoUtil.NBCtlSuppExtNVMap_dpid);
            Integer ip = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_ipV4Addr);
            Long mac = ProtoUtil.FindDictEntryLongValue(v, ProtoUtil.NBCtlSuppExtNVMap_macAddr);
            Switch sw = (dpid != null && switches.containsKey(dpid) && switches.get(dpid).present) ? switches.get(dpid) : null;
            ValuePB.Builder out = ValuePB.newBuilder();
            boolean ok = true;
            if (name.equals(ProtoUtil.ExtensionFunctionListRequest)) {
                for (String f : settings.getProperty("functions", String.join(",", FUNCTIONS)).split(",")) out.addAValueBuilder().setAString(f);
            } else if (name.equals("PriorityRange")) {
                ProtoUtil.AddDictNameValuePBEntry(out, "startPriority").setAnInt32(Integer.parseInt(settings.getProperty("priorityStart", "1000")));
                ProtoUtil.AddDictNameValuePBEntry(out, "endPriority").setAnInt32(Integer.parseInt(settings.getProperty("priorityEnd", "32767")));
            } else if (name.equals("NextTransactionID")) {
                Integer count = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_count);
                ok = sw != null && count != null && count > 0;
                for (int i = 0; ok && i < count; ++i) out.addAValueBuilder().setAnInt32(sw.nextXid++);
            } else if (name.equals("MACAddrForSwitchIPAddr")) {
                ok = sw != null && ip != null;
                for (Host h : hosts) if (ok && h.ip == ip && toward(sw, h) != null) out.addAValueBuilder().setAnInt64(h.mac);
            } else if (name.equals("SwitchPortForMACAddr")) {
                ok = sw != null && mac != null;
                for (Host h : hosts) if (ok && h.mac == mac && toward(sw, h) != null) out.setAnInt32(toward(sw, h));
            } else if (name.equals("SwPortChangeNotify")) {
                ValuePB enable = ProtoUtil.FindDictEntryValue(v, ProtoUtil.NBCtlSuppExtNVMap_enable);
                ok = sw != null && mac != null && enable != null;
                if (ok) {
                    for (Iterator<long[]> i = watches.iterator(); i.hasNext(); ) { long[] w = i.next(); if (w[1] == dpid && w[2] == mac) i.remove(); }
                    if (enable.getABool()) watches.add(new long[] { e.getRequestID(), dpid, mac });
                    out = portNotice(sw, mac, enable.getABool());
                }
            } else if (name.equals("GetIPAddrInfo")) {
                Integer arp = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_ARP);
                Integer at = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_swPort);
                Integer ex = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_exPort);
                ok = ip != null && (dpid == null || sw != null);
                if (ok && arp != null && arp > 0) controllerArp(ip, sw, ex);
                for (Host h : hosts) {
                    Switch from = (sw != null) ? sw : h.sw;
                    Integer p = ok && h.ip == ip ? toward(from, h) : null;
                    if (p == null || (at != null && !at.equals(p)) || (ex != null && ex.equals(p))) continue;
                    ValuePB.Builder d = out.addAValueBuilder();
                    ProtoUtil.AddDictNameValuePBEntry(d, "macAddr").setAnInt64(h.mac);
                    ProtoUtil.AddDictNameValuePBEntry(d, "dpid").setAnInt64(from.dpid);
                    ProtoUtil.AddDictNameValuePBEntry(d, "switchPort").setAnInt32(p);
                    ProtoUtil.AddDictNameValuePBEntry(d, "age").setAnInt64(now() - h.seen);
                }
            } else if (name.equals("SendARP")) {
                Integer in_port = ProtoUtil.FindDictEntryIntValue(v, ProtoUtil.NBCtlSuppExtNVMap_inPort);
                ok = sw != null && ip != null;
                if (ok) controllerArp(ip, sw, in_port);
                out.setABool(ok);
            } else ok = false;
            send(extensionReply(e.getRequestID(), out, ok));
        }

        /** The SwPortChangeNotify answer: where the MAC now is as seen from the switch. */
        ValuePB.Builder portNotice(Switch sw, long mac, boolean enabled)
        {
            Integer p = null;
            for (Host h : hosts) if (h.mac == mac) p = toward(sw, h);
            ValuePB.Builder out = ValuePB.newBuilder();
            ProtoUtil.AddDictNameValuePBEntry(out, "dpid").setAnInt64(sw.dpid);
            ProtoUtil.AddDictNameValuePBEntry(out, "macAddr").setAnInt64(mac);
            ProtoUtil.AddDictNameValuePBEntry(out, "switchPort").setAnInt32(p != null ? p : OFPP_NONE);
            ProtoUtil.AddDictNameValuePBEntry(out, "enabled").setABool(enabled);
            return out;
        }

        MessagePB.Builder extensionReply(int requestID, ValuePB.Builder value, boolean ok)
        {
            MessagePB.Builder r = ProtoUtil.GetNBExtensionRequest(CTL_SUPPORT, requestID);
            if (!ProtoUtil.IsNullPBValue(value.build())) r.getNbExtensionBuilder().setValue(value);
            return status(r, MessageType.NBExtensionType, ok);
        }

        // ---- OpenFlow messages to a switch

        void openflow(MessagePB msg)
        {
            SBOFMessagePB sb = msg.getSbOFMessage();
            OFMessagePB of = sb.getOfMessage();
            Switch sw = switches.get(sb.getDatapathID());
            int xid = of.getXid();
            OFTypePB type = of.getOfType();
            if (sw == null || !sw.present) { ofError(msg, OFErrorTypePB.OFPET_HELLO_FAILED, 0); return; }   // no such switch
            if (denied.contains(type)) {
                ofError(msg, type == OFTypePB.FLOW_MOD ? OFErrorTypePB.OFPET_FLOW_MOD_FAILED : OFErrorTypePB.OFPET_BAD_REQUEST,
                        type == OFTypePB.FLOW_MOD ? 2 : 5);   // OFPFMFC_EPERM, OFPBRC_EPERM
                return;
            }
            MessagePB.Builder r = ProtoUtil.GetSBOFMessage(sw.dpid, type);
            OFMessagePB.Builder reply = r.getSbOFMessageBuilder().getOfMessageBuilder().setXid(xid);
            switch (type) {
            case ECHO_REQUEST:
                reply.setOfType(OFTypePB.ECHO_REPLY).getOfEchoReplyBuilder().setPayload(of.getOfEchoRequest().getPayload());
                if (wants(OFTypePB.ECHO_REPLY, null, null)) send(r);
                break;
            case STATS_REQUEST:
                reply.setOfType(OFTypePB.STATS_REPLY).setOfStatisticsReply(stats(sw, of.getOfStatisticsRequest()));
                if (wants(OFTypePB.STATS_REPLY, null, null)) send(r);
                break;
            case FLOW_MOD: flowMod(msg, sw, of.getOfFlowMod()); break;
            case PORT_MOD: {
                OFPortModPB pm = of.getOfPortMod();
                Port p = sw.ports.get(pm.getPortNumber());
                if (p == null || p.mac != pm.getHardwareAddress()) { ofError(msg, OFErrorTypePB.OFPET_PORT_MOD_FAILED, p == null ? 0 : 1); break; }
                p.config = (p.config & ~pm.getMask()) | (pm.getConfig() & pm.getMask());
                if (pm.getAdvertise() != 0) p.advertised = pm.getAdvertise();
                portChanged(sw, p);
                break;
            }
            // Only the packet data in the message and its OUTPUT actions are used; an OpenFlow 1.0
            // switch can also send a packet it buffered earlier and applies every action in the
            // list.
            case PACKET_OUT:
                for (OFActionPB a : of.getOfPacketOut().getActionsList())
                    if (a.getActionType() == OFActionTypePB.OUTPUT)
                        output(sw, of.getOfPacketOut().getInPort(), a.getActionOutput().getPort(), of.getOfPacketOut().getPacketData().toByteArray(), 0);
                break;
            default: ofError(msg, OFErrorTypePB.OFPET_BAD_REQUEST, 1);   // OFPBRC_BAD_TYPE
            }
        }

        /** An OFPT_ERROR with the request's XID; its OpenFlow type and code ride in the reply status. */
        void ofError(MessagePB offender, OFErrorTypePB type, int code)
        {
            SBOFMessagePB sb = offender.getSbOFMessage();
            MessagePB.Builder r = ProtoUtil.GetSBOFMessage(sb.getDatapathID(), OFTypePB.ERROR);
            r.getSbOFMessageBuilder().getOfMessageBuilder().setXid(sb.getOfMessage().getXid());
            r.addReplyStatusBuilder().setStatus(StatusEnum.ERROR).setMessageType(MessageType.SBOFMessageType)
                .setSubtype(type.getNumber()).setCode(code).setSource(offender);
            if (wants(OFTypePB.ERROR, null, null)) send(r);
        }

        void flowMod(MessagePB msg, Switch sw, OFFlowModPB fm)
        {
            int cmd = fm.getCommand(), flags = fm.getFlags();
            if (!fm.hasMatch() || cmd > 4) { ofError(msg, OFErrorTypePB.OFPET_FLOW_MOD_FAILED, 4); return; }   // OFPFMFC_BAD_COMMAND
            for (OFActionPB a : fm.getActionsList()) {
                int p = a.getActionOutput().getPort();
                if (a.getActionType() == OFActionTypePB.OUTPUT && !sw.ports.containsKey(p) && p <= OFPP_MAX) {
                    ofError(msg, OFErrorTypePB.OFPET_BAD_ACTION, 4);   // OFPBAC_BAD_OUT_PORT
                    return;
                }
            }
            Flow add = new Flow();
            add.mod = fm.toBuilder().setPriority(fm.hasPriority() ? fm.getPriority() : 0x8000).build();
            add.match = nb(fm.getMatch());
            int prio = add.mod.getPriority();
            expire(sw);
            List<Flow> hit = new ArrayList<Flow>();
            for (Flow f : sw.flows) {
                boolean strict = cmd == 0 || cmd == 2 || cmd == 4;
                if (strict ? (f.mod.getPriority() == prio && ProtoUtil.CompareNBOFMatches(add.match, f.match, true) == MBOFM_COMP_RETURN.EQUAL)
                           : covers(add.match, f.match)) {
                    if (cmd < 3 || !fm.hasOutPort() || fm.getOutPort() == OFPP_NONE || outputsTo(f, fm.getOutPort())) hit.add(f);
                }
            }
            // Deleted flows are dropped without the FLOW_REMOVED message OpenFlow 1.0 sends for
            // flows added with OFPFF_SEND_FLOW_REM.
            if (cmd >= 3) { sw.flows.removeAll(hit); return; }
            if (cmd > 0 && !hit.isEmpty()) {
                for (Flow f : hit) f.mod = f.mod.toBuilder().clearActions().addAllActions(fm.getActionsList()).build();
                return;
            }
            // An emergency flow that passes this check goes into the normal table and matches
            // traffic at once, whereas OpenFlow 1.0 keeps emergency entries apart and uses them
            // only after the switch loses its controller connection.
            if ((flags & 4) != 0 && (fm.getIdleTimeout() != 0 || fm.getHardTimeout() != 0)) {   // OFPFF_EMERG
                ofError(msg, OFErrorTypePB.OFPET_FLOW_MOD_FAILED, 3);   // OFPFMFC_BAD_EMERG_TIMEOUT
                return;
            }
            if ((flags & 2) != 0)   // OFPFF_CHECK_OVERLAP
                for (Flow f : sw.flows) {
                    MBOFM_COMP_RETURN r = ProtoUtil.CompareNBOFMatches(add.match, f.match, false);
                    if (f.mod.getPriority() == prio && r != MBOFM_COMP_RETURN.UNEQUAL && r != MBOFM_COMP_RETURN.UNCOMPARABLE) {
                        ofError(msg, OFErrorTypePB.OFPET_FLOW_MOD_FAILED, 1);   // OFPFMFC_OVERLAP
                        return;
                    }
                }
            sw.flows.removeAll(hit);
            if (sw.flows.size() >= Integer.parseInt(settings.getProperty("maxFlows", "64"))) {
                ofError(msg, OFErrorTypePB.OFPET_FLOW_MOD_FAILED, 0);   // OFPFMFC_ALL_TABLES_FULL
                return;
            }
            sw.flows.add(add);
        }

        boolean outputsTo(Flow f, int port)
        {
            for (OFActionPB a : f.mod.getActionsList())
                if (a.getActionType() == OFActionTypePB.OUTPUT && a.getActionOutput().getPort() == port) return true;
            return false;
        }

        OFStatisticsReplyPB stats(Switch sw, OFStatisticsRequestPB q)
        {
            OFStatisticsReplyPB.Builder r = OFStatisticsReplyPB.newBuilder().setStatisticType(q.getStatisticType());
            expire(sw);
            switch (q.getStatisticType()) {
            case DESC:
                r.getDescriptionStatisticsBuilder().setManufacturerDescription("Controller stand-in")
                    .setHardwareDescription("stand-in switch").setSoftwareDescription(ControllerStub.class.getName())
                    .setSerialNumber(Long.toHexString(sw.dpid)).setDatapathDescription(sw.name);
                break;
            case FLOW: case AGGREGATE: {
                boolean flow = q.getStatisticType() == OFStatisticTypePB.FLOW;
                OFMatchPB match = flow ? q.getFlowStatisticsRequest().getMatch() : q.getAggregateStatisticsRequest().getMatch();
                int out_port = flow ? q.getFlowStatisticsRequest().getOutPort() : q.getAggregateStatisticsRequest().getOutPort();
                long packets = 0, bytes = 0, t = now();
                int count = 0;
                for (Flow f : sw.flows) {
                    if (!covers(nb(match), f.match) || (out_port != OFPP_NONE && !outputsTo(f, out_port))) continue;
                    ++count; packets += f.packets; bytes += f.bytes;
                    if (flow) r.addFlowStatisticsReply(OFFlowStatisticsReplyPB.newBuilder().setTableId(0).setMatch(f.mod.getMatch())
                        .setDurationSec((int) ((t - f.created) / 1000)).setDurationNsec((int) ((t - f.created) % 1000) * 1000000)
                        .setPriority(f.mod.getPriority()).setIdleTimeout(f.mod.getIdleTimeout()).setHardTimeout(f.mod.getHardTimeout())
                        .setCookie(f.mod.getCookie()).setPacketCount(f.packets).setByteCount(f.bytes).addAllActions(f.mod.getActionsList()));
                }
                if (!flow) r.getAggregateStatisticsReplyBuilder().setPacketCount(packets).setByteCount(bytes).setFlowCount(count);
                break;
            }
            case TABLE:
                r.addTableStatisticsBuilder().setTableId(0).setName("stand-in").setWildcards(OFMatchPB.OFWildcardFlagsPB.OFPFW_ALL.getNumber())
                    .setMaxEntries(Integer.parseInt(settings.getProperty("maxFlows", "64"))).setActiveCount(sw.flows.size())
                    .setLookupCount(sw.lookups).setMatchedCount(sw.matched);
                break;
            case PORT: case QUEUE: {
                boolean port = q.getStatisticType() == OFStatisticTypePB.PORT;
                int want = port ? q.getPortStatisticsRequest().getPortNumber() : q.getQueueStatisticsRequest().getPortNumber();
                boolean all_queues = !q.getQueueStatisticsRequest().hasQueueId() || q.getQueueStatisticsRequest().getQueueId() == ProtoUtil.OFPQ_ALL
                    || q.getQueueStatisticsRequest().getQueueId() == 0;
                for (Port p : sw.ports.values()) {
                    if (want != 0 && want <= OFPP_MAX && want != p.number) continue;   // 0, OFPP_ALL, OFPP_NONE: every port
                    if (port) r.addPortStatisticsReplyBuilder().setPortNumber(p.number).setReceivePackets(p.rxPackets)
                        .setTransmitPackets(p.txPackets).setReceiveBytes(p.rxBytes).setTransmitBytes(p.txBytes);
                    else if (all_queues) r.addQueueStatisticsReplyBuilder().setPortNumber(p.number).setQueueId(0)   // one queue a port
                        .setTransmitPackets(p.txPackets).setTransmitBytes(p.txBytes).setTransmitErrors(0);
                }
                break;
            }
            }
            return r.build();
        }
    }

    static MessagePB.Builder status(MessagePB.Builder m, MessageType type, boolean ok)
    {
        m.addReplyStatusBuilder().setStatus(ok ? StatusEnum.SUCCESS : StatusEnum.ERROR).setMessageType(type);
        return m;
    }

    // ----------------------------------------------------------------------------------------
    // the README command

    /**
     * Arguments: [SETTINGS_FILE] [key=value ...], e.g. port=29980 sslPort=-1; the settings file
     * defaults to stubs/stub.properties. Then one operator command a line on standard input.
     */
    public static void main(String[] args) throws Exception
    {
        int first = (args.length > 0 && !args[0].contains("=")) ? 1 : 0;
        Properties p = Settings(first > 0 ? args[0] : "stubs/stub.properties");
        for (int i = first; i < args.length; ++i) p.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        ControllerStub stub = new ControllerStub(p);
        stub.start();
        System.out.println("Controller stand-in (not the real controller) listening on 127.0.0.1 port " + stub.getPort()
            + (stub.getSSLPort() >= 0 ? ", SSL port " + stub.getSSLPort() : "") + "; " + stub.switches.size() + " switches, "
            + stub.hosts.size() + " hosts from " + p.getProperty("topology") + "\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) { stub.close(); return; }
            try { System.out.println(stub.command(line.trim().split("\\s+"))); }
            catch (RuntimeException e) { System.out.println("? " + e.getMessage() + "\n" + HELP); }
        }
        Thread.sleep(Long.MAX_VALUE);   // no console: serve until killed
    }

    static final String HELP = "commands: arp HOST IPV4 | ip HOST HOST|IPV4 | link DPID PORT up|down | leave DPID | join DPID"
        + " | move HOST DPID PORT | drop TYPE=COUNT... | ext ID | ping | close | cut | flows DPID | quit";

    String command(String[] t)
    {
        String c = t[0];
        if (c.equals("arp")) hostArp(t[1], t[2]);
        else if (c.equals("ip")) hostIPv4(t[1], t[2]);
        else if (c.equals("link")) setLinkUp(num(t[1]), (int) num(t[2]), t[3].equals("up"));
        else if (c.equals("leave") || c.equals("join")) setSwitchPresent(num(t[1]), c.equals("join"));
        else if (c.equals("move")) moveHost(t[1], num(t[2]), (int) num(t[3]));
        else if (c.equals("ext")) extensionMessage(t[1]);
        else if (c.equals("ping")) return "pinged " + pingClients() + " client(s); replies so far " + getPingReplyCount();
        else if (c.equals("close") || c.equals("cut")) closeClients(c.equals("close"));
        else if (c.equals("flows")) return getFlows(num(t[1])).toString();
        else if (c.equals("drop")) {
            Map<OFTypePB, Integer> counts = new EnumMap<OFTypePB, Integer>(OFTypePB.class);
            for (int i = 1; i < t.length; ++i) counts.put(ProtoUtil.ParseOFTypePB(t[i].split("=")[0]), Integer.parseInt(t[i].split("=")[1]));
            dropped(counts);
        } else throw new IllegalArgumentException("unknown command " + c);
        return "ok";
    }
}
