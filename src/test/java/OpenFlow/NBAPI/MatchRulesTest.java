/*
 * Checks how ProtoUtil compares OpenFlow matches, and the criteria rules of SBMatchFilterSpec. The
 * exact match of a packet, built by packet, is wrapped as a northbound match with an optional
 * datapath id and compared against filters made from specs with wildcarded fields and masked
 * source prefixes. Each comparison gives EQUAL, WIDER, NARROWER, UNEQUAL, UNMUTUAL or
 * UNCOMPARABLE. The second test covers filling a spec from a packet, how a prefix shows up in the
 * mask bits and wildcard flags, and the subset and sameness checks between specs.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;
import static org.galtanix.northboundapi.util.ProtoUtil.MBOFM_COMP_RETURN.*;

import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBOFMatchPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInReasonPB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;
import org.junit.Test;

/** Issue 10: the match rules that packet-in filters rest on. */
public class MatchRulesTest
{
    static int ip(String text) { return Utilities.GetIPv4AddressInteger(text); }

    /** The exact match of a TCP packet from src to dst on in-port 2, as a switch reports it. */
    static OFMatchPB packet(String src, String dst, int tp_dst)
    {
        // Wildcards of 0 and a value for every field make a fully specified match, so any spec
        // that leaves fields wild is at least as wide as it.
        return OFMatchPB.newBuilder().setWildcards(0).setInputPort(2).setDataLayerSource(0x020000000001L)
            .setDataLayerDestination(0x020000000002L).setDataLayerType(0x0800).setDataLayerVirtualLAN(0xffff)
            .setDataLayerVirtualLANPriorityCodePoint(0).setNetworkTypeOfService(0).setNetworkProtocol(6)
            .setNetworkSource(ip(src)).setNetworkDestination(ip(dst)).setTransportSource(1234).setTransportDestination(tp_dst).build();
    }

    /**
     * The packet form carries a NO_MATCH packet-in reason and the spec form carries none; a null
     * dpid leaves the datapath unconstrained, as the spec without one is still WIDER than a packet
     * on 0x101.
     */
    static NBOFMatchPB nb(OFMatchPB m, Long dpid) { return ProtoUtil.GetNBOFMatchPB(m, dpid, OFPacketInReasonPB.NO_MATCH, null); }

    static NBOFMatchPB nb(SBMatchFilterSpec spec, Long dpid) { return ProtoUtil.GetNBOFMatchPB(spec.getSBFilter(), dpid, null, null); }

    @Test
    public void comparesMatchesFieldByField()
    {
        OFMatchPB pkt = packet("10.1.2.3", "10.9.9.9", 80);
        NBOFMatchPB p = nb(pkt, 0x101L);
        SBMatchFilterSpec spec = new SBMatchFilterSpec();
        spec.setDataLayerType(0x0800);
        spec.setNetworkSource(ip("10.1.0.0"), 16);
        NBOFMatchPB f = nb(spec, null);
        // With the strict argument true, containment no longer counts: the filter is WIDER than
        // the packet when it is false but UNEQUAL when it is true.
        assertEquals(EQUAL, ProtoUtil.CompareNBOFMatches(p, p, true));
        assertEquals(WIDER, ProtoUtil.CompareNBOFMatches(f, p, false));
        assertEquals(NARROWER, ProtoUtil.CompareNBOFMatches(p, f, false));
        assertEquals(UNEQUAL, ProtoUtil.CompareNBOFMatches(f, p, true));
        assertEquals(UNEQUAL, ProtoUtil.CompareNBOFMatches(f, nb(packet("10.2.2.3", "10.9.9.9", 80), 0x101L), false));
        // A filter datapath id of 0x102 against a packet from 0x101 is UNEQUAL, while the same id
        // 0x101 keeps the result WIDER.
        assertEquals(UNEQUAL, ProtoUtil.CompareNBOFMatches(nb(spec, 0x102L), p, false));
        assertEquals(WIDER, ProtoUtil.CompareNBOFMatches(nb(spec, 0x101L), p, false));
        // a /24 inside the /16 is narrower; one wider field and one narrower field are unmutual
        SBMatchFilterSpec inner = new SBMatchFilterSpec();
        inner.setDataLayerType(0x0800);
        inner.setNetworkSource(ip("10.1.2.0"), 24);
        assertEquals(NARROWER, ProtoUtil.CompareNBOFMatches(nb(inner, null), nb(spec, null), false));
        // Here spec is narrower on the datapath id that it sets, while inner is narrower on its
        // /24 source prefix.
        assertEquals(UNMUTUAL, ProtoUtil.CompareNBOFMatches(nb(spec, 0x101L), nb(inner, null), false));
        assertEquals(UNEQUAL, ProtoUtil.CompareNBOFMatches(nb(inner, null), nb(packet("10.1.3.1", "10.9.9.9", 80), null), false));

        // the southbound comparison walks the non-address fields alone
        assertEquals(EQUAL, ProtoUtil.CompareOFMatches(pkt, packet("10.7.7.7", "10.8.8.8", 80), true));
        assertEquals(UNEQUAL, ProtoUtil.CompareOFMatches(pkt, packet("10.1.2.3", "10.9.9.9", 443), false));
        // The spec's southbound filter leaves every field but the type wild, so the exact packet
        // is NARROWER than it; with strict true it becomes UNEQUAL, and a null match cannot be
        // compared at all.
        assertEquals(NARROWER, ProtoUtil.CompareOFMatches(pkt, spec.getSBFilter(), false));
        assertEquals(UNEQUAL, ProtoUtil.CompareOFMatches(pkt, spec.getSBFilter(), true));
        assertEquals(UNCOMPARABLE, ProtoUtil.CompareOFMatches(pkt, null, false));
    }

    @Test
    public void specCriteriaFollowWildcardsMasksAndStrictness()
    {
        SBMatchFilterSpec web = new SBMatchFilterSpec(), any_tcp = new SBMatchFilterSpec(), from = new SBMatchFilterSpec();
        assertEquals("anything", web.matchSummary());
        // Filled with false, the spec leaves the in-port unset but keeps the transport port and a
        // full 32-bit source.
        web.setFrom(packet("10.1.2.3", "10.9.9.9", 80), false);
        assertNull(web.getInputPort());
        assertEquals(80, (int) web.getTransportDestination());
        assertEquals(32, web.getNetworkSourceBits());
        any_tcp.setDataLayerType(0x0800);
        any_tcp.setNetworkProtocol(6);
        from.setNetworkSource(ip("10.1.2.3"), 24);
        assertEquals(24, from.getNetworkSourceBits());
        // A /24 source leaves 32 - 24 = 8 wildcard mask bits in the southbound wildcards.
        assertEquals(8, ProtoUtil.GetSBMatchWildSrcMaskBits(from.getSBFilter().getWildcards()));
        assertTrue(from.isWild(OFWildcardFlagsPB.OFPFW_NW_DST_ALL) && !from.isSet(OFWildcardFlagsPB.OFPFW_NW_SRC_MASK));
        // The cast selects the Integer overload of setNetworkSource; passing null clears the
        // source.
        from.setNetworkSource((Integer) null);
        assertNull(from.getNetworkSource());

        // subset: the more specific spec covers the criteria of the wider one, not the reverse
        assertTrue(web.criteriaMatch(any_tcp, true));
        assertFalse(any_tcp.criteriaMatch(web, true));
        // With false, web's extra criteria are not allowed beyond any_tcp's, so the check fails.
        assertFalse(web.criteriaMatch(any_tcp, false));
        SBMatchFilterSpec same = new SBMatchFilterSpec();
        same.setFrom(packet("10.1.2.3", "10.9.9.9", 80), true);
        assertFalse(web.sameMatchCriteria(same, false));   // the in-port, VLAN and TOS flags differ
        // Clearing the four fields that setFrom with true kept makes same carry exactly web's
        // criteria.
        same.setInputPort(null);
        same.setDataLayerVirtualLAN(null);
        same.setDataLayerVirtualLANPriorityCodePoint(null);
        same.setNetworkTypeOfService(null);
        assertTrue(web.sameMatchCriteria(same) && web.criteriaMatch(same, false));
        // A different transport port breaks both the sameness check and the subset check.
        same.setTransportDestination(443);
        assertFalse(web.sameMatchCriteria(same));
        assertFalse(web.criteriaMatch(same, true));
        // The spec compares equal to its own southbound filter.
        assertTrue(web.isEqual(web.getSBFilter()));
    }
}
