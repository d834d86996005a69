/*
 * Tests FlowModSpec on its own, with no connection. A spec yields a request only once it has both
 * a datapath ID and a command. Each setter is checked by reading the built OFFlowModPB back
 * through getRequest. The tests cover validity and reset, flag bits, adding and removing actions,
 * and match comparison together with the filter derived from a spec. The spec helper builds a
 * valid IPv4 ADD spec with a /24 network source, which most of the cases start from.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB.OFActionTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFFlowModCommandPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFPFlowModFlagsPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInReasonPB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.junit.Test;

/** The rules of FlowModSpec that a caller relies on before a flow mod is sent. */
public class FlowModSpecTest
{
    /**
     * The address is a numeric literal, so getByName parses it; an UnknownHostException becomes an
     * AssertionError.
     */
    static FlowModSpec spec(long dpid, String nw_src)
    {
        FlowModSpec spec = new FlowModSpec();
        spec.setDatapathID(dpid);
        spec.setCommand(OFFlowModCommandPB.OFPFC_ADD);
        spec.setDataLayerType(ProtoUtil.EthernetType_IPv4);
        try { spec.setNetworkSource(InetAddress.getByName(nw_src), 24); }
        catch (java.net.UnknownHostException e) { throw new AssertionError(e); }
        return spec;
    }

    /**
     * Only for valid specs, since getRequest returns null otherwise.
     */
    static OFFlowModPB mod(FlowModSpec spec) { return spec.getRequest().getSbOFMessage().getOfMessage().getOfFlowMod(); }

    @Test
    public void validNeedsDatapathAndCommand()
    {
        FlowModSpec spec = new FlowModSpec();
        assertFalse(spec.valid());
        spec.setDatapathID(0x101L);
        assertFalse(spec.valid());
        assertNull(spec.getRequest());
        // Without a command, getMatchFilter returns null as well.
        assertNull(spec.getMatchFilter(null, false));
        spec.setCommand(OFFlowModCommandPB.OFPFC_DELETE);
        assertTrue(spec.valid());
        assertEquals(OFFlowModCommandPB.OFPFC_DELETE.getNumber(), mod(spec).getCommand());
        assertEquals(0x101L, spec.getRequest().getSbOFMessage().getDatapathID());
        // 0x10000 is one past the largest 16-bit priority, 0xFFFF, so it is refused and no
        // priority is kept.
        assertFalse(spec.setPriority(0x10000));
        assertNull(spec.getPriority());
        assertFalse(mod(spec).hasPriority());

        // reset leaves nothing of the last flow mod for the next one
        spec.setCookie(7L);
        spec.setVersion(1);
        spec.setXid(9);
        // reset clears the datapath and command as well, so both must be set again before the spec
        // is valid.
        spec.reset();
        spec.setDatapathID(0x101L);
        spec.setCommand(OFFlowModCommandPB.OFPFC_ADD);
        assertFalse(mod(spec).hasCookie());
        assertFalse(spec.getRequest().getSbOFMessage().getOfMessage().hasVersion());
        assertFalse(spec.getRequest().getSbOFMessage().getOfMessage().hasXid());
    }

    @Test
    public void flags()
    {
        FlowModSpec spec = spec(0x101L, "192.0.2.0");
        assertFalse(spec.isFlagSet(OFPFlowModFlagsPB.OFPFF_SEND_FLOW_REM));
        spec.addFlag(OFPFlowModFlagsPB.OFPFF_SEND_FLOW_REM);
        spec.addFlag(OFPFlowModFlagsPB.OFPFF_EMERG);
        // Flags combine as the bitwise OR of their enum numbers.
        int both = OFPFlowModFlagsPB.OFPFF_SEND_FLOW_REM.getNumber() | OFPFlowModFlagsPB.OFPFF_EMERG.getNumber();
        assertEquals(both, mod(spec).getFlags());
        assertTrue(spec.isFlagSet(OFPFlowModFlagsPB.OFPFF_EMERG));
        assertFalse(spec.isFlagSet(OFPFlowModFlagsPB.OFPFF_CHECK_OVERLAP));
        spec.removeFlag(OFPFlowModFlagsPB.OFPFF_EMERG);
        assertEquals(OFPFlowModFlagsPB.OFPFF_SEND_FLOW_REM.getNumber(), (int) spec.getFlags());
        spec.removeFlag(OFPFlowModFlagsPB.OFPFF_SEND_FLOW_REM);
        // Removing the last flag leaves no flags value at all rather than zero, and the flow mod
        // then has no flags field.
        assertNull(spec.getFlags());
        assertFalse(mod(spec).hasFlags());
    }

    @Test
    public void addAndRemoveActions()
    {
        FlowModSpec spec = spec(0x101L, "192.0.2.0");
        spec.addSetVlanIDOFAction(7);
        spec.addSetDataLayerDestinationOFAction(new LinkLayerAddress(0x020000000002L));
        spec.addSetNetworkLayerSourceOFAction(Utilities.GetIPv4AddressInteger("192.0.2.99") );
        spec.addOutputOFAction(2);
        spec.addOutputToControllerOFAction();
        OFFlowModPB mod = mod(spec);
        // There is one action per add call, kept in the order added: VLAN, dl_dst, nw_src, output
        // to 2, then output to the controller.
        assertEquals(5, mod.getActionsCount());
        OFActionPB vlan = mod.getActions(0), dl_dst = mod.getActions(1), nw_src = mod.getActions(2);
        assertEquals(OFActionTypePB.SET_VLAN_ID, vlan.getActionType());
        assertEquals(7, vlan.getActionVirtualLanIdentifier().getVirtualLanIdentifier());
        assertEquals(OFActionTypePB.SET_DL_DST, dl_dst.getActionType());
        assertEquals(0x020000000002L, dl_dst.getActionDataLayerDestination().getDataLayerAddress());
        assertEquals(OFActionTypePB.SET_NW_SRC, nw_src.getActionType());
        assertEquals((int) Utilities.GetIPv4AddressInteger("192.0.2.99"), nw_src.getActionNetworkLayerSource().getNetworkAddress());
        assertEquals(2, mod.getActions(3).getActionOutput().getPort());

        assertTrue(spec.hasOutputToPortOFAction(2));
        assertTrue(spec.hasOutputToControllerOFAction());
        // Removal returns true only if something was removed; the second call finds nothing.
        assertTrue(spec.removeOutputToPortOFAction(2));
        assertFalse(spec.hasOutputToPortOFAction(2));
        assertFalse(spec.removeOutputToPortOFAction(2));
        // Both calls return how many actions they dropped. Once the port 2 output is gone, the
        // controller output is the only output left, so two actions remain: dl_dst and nw_src.
        assertEquals(1, spec.removeActionsByType(OFActionTypePB.SET_VLAN_ID));
        assertEquals(1, spec.removeOutputOFActions());
        assertFalse(spec.hasOutputToControllerOFAction());
        assertEquals(OFActionTypePB.SET_DL_DST, mod(spec).getActions(0).getActionType());
        assertEquals(2, mod(spec).getActionsCount());
    }

    @Test
    public void sameMatchCriteriaAndMatchFilter()
    {
        FlowModSpec a = spec(0x101L, "192.0.2.0"), b = spec(0x101L, "192.0.2.0");
        b.setPriority(2000);
        b.addOutputOFAction(1);
        // Priority and actions are not match criteria, so b still matches a.
        assertTrue(a.sameMatchCriteria(b));
        assertFalse(a.sameMatchCriteria(spec(0x102L, "192.0.2.0")));
        assertFalse(a.sameMatchCriteria(spec(0x101L, "198.51.100.0")));
        // The transport destination is a match field, so setting it on b alone ends the match.
        b.setTransportDestination(80);
        assertFalse(a.sameMatchCriteria(b));
        // null compares as unequal rather than throwing.
        assertFalse(a.sameMatchCriteria(null));

        // The filter takes the spec's match and datapath, the given packet-in reason, and aux data
        // built from the boolean.
        NBMatchFilter filter = a.getMatchFilter(OFPacketInReasonPB.NO_MATCH, true);
        assertEquals(a.getSBFilter(), filter.sbOFMatch);
        assertEquals(a.getDatapathID(), filter.datapathID);
        assertEquals(OFPacketInReasonPB.NO_MATCH, filter.pInReason);
        assertEquals(ProtoUtil.GetNBOFMatchAuxData(true), filter.getAuxData());
        assertEquals(24, a.getNetworkSourceBits());
        assertEquals(a.getSBFilter(), mod(a).getMatch());
    }
}
