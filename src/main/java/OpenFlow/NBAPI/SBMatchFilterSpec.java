/*
 * Keeps an OpenFlow match filter as a protobuf OFMatchPB builder, with null-aware getters and
 * setters over it. The builder's wildcard word records which fields are ignored. Setters set or
 * clear a field's wildcard flag and write its value. Getters return a value only when its flag is
 * clear. The two IP address fields instead keep a prefix length, stored inverted as a count of
 * wild bits in the wildcard word. setFrom loads fields from a received OFMatchPB, the comparison
 * methods test two specs for equal or subset criteria, matchSummary renders a short text and
 * getSBFilter builds the message; all state lives in the one shared builder, and most methods lock
 * on the instance.
 */
package OpenFlow.NBAPI;

import java.net.InetAddress;

import org.galtanix.northboundapi.proto.SBOFMatchesPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

/**
 * A field's presence is kept only in the builder's wildcard word: a set flag bit means the field
 * is ignored, a clear bit means its stored value takes part in matching. Values written earlier
 * stay in the builder after a field is made wild, so the getters and comparison methods check the
 * flag before reading a value.
 */
public class SBMatchFilterSpec
{
  /**
   * Wildcard word with every flag of OFPFW_ALL set; the constructor and reset both write it so
   * that a new or reset spec matches any packet.
   */
  public static final int SBMatchAllWild =
    SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB.OFPFW_ALL.getNumber();

// The builder for the protocol buffer data for the match filter
  public    final OFMatchPB.Builder sbOFMatch;

/**
 * Constructs a new match-filter specification with all of the
 * available match criteria Wild, to match with anything.
 */
  public SBMatchFilterSpec()
  {
    sbOFMatch = OFMatchPB.newBuilder();
	// Start with filter that matches anything
    sbOFMatch.setWildcards(SBMatchAllWild);

  }
  
/**
 * Resets the internal data for this Match-Filter Specification.
 */
  public synchronized void reset()
  {
    // Only the wildcard word is restored; field values already written stay in the builder and are
    // not cleared.
    sbOFMatch.setWildcards(SBMatchAllWild);
	 
  }

/* Individual field getters and setters */
// The get methods return null, if the field is wild (OFPFW_...).
// The set methods set the field to wild, if given null.
// The boolean set methods return false if the new value is a number out of range.

  public synchronized Integer getInputPort()
  {
    Integer ret_val = null;
    // The stored port is read only while its flag is clear, so a wild port yields null even if an
    // old value remains in the builder.
    if ( isSet(OFWildcardFlagsPB.OFPFW_IN_PORT) )
      ret_val = sbOFMatch.getInputPort();
    return ret_val;	 
  }
  public boolean setInputPort( Integer new_value )
  {
    // The range check runs before the lock and before any change, so a rejected value leaves both
    // the flag and the stored port as they were, and false is returned.
    boolean ret_val = ProtoUtil.InRange_Uint16(new_value); //unsigned short
    if ( ret_val )
    {
      synchronized (this)
      {
        // The flag change and the value write happen under one lock, so synchronized readers see
        // either the old pair or the new one. A null argument only sets the flag; the previous
        // port value stays in the builder.
        setWild( OFWildcardFlagsPB.OFPFW_IN_PORT, (new_value==null) );
        if ( new_value != null )
          sbOFMatch.setInputPort( new_value.intValue() );
      }
    }
    return ret_val;	 
  }

  public synchronized Integer getDataLayerVirtualLAN()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN) )
      ret_val = sbOFMatch.getDataLayerVirtualLAN();
    return ret_val;	 
  }
  public boolean setDataLayerVirtualLAN( Integer new_value )
  {
    // Same pattern as setInputPort: the unsigned 16-bit range check gates the whole change, and
    // its result is returned.
    boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
    if ( ret_val )
    {
      synchronized (this)
      {
        setWild( OFWildcardFlagsPB.OFPFW_DL_VLAN, (new_value==null) );
        if ( new_value != null )
          sbOFMatch.setDataLayerVirtualLAN( new_value.intValue() );
      }
    }
    return ret_val;	 
  }

  public synchronized Long getDataLayerSource()
  {
    Long ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_DL_SRC) )
      ret_val = sbOFMatch.getDataLayerSource();
    return ret_val;
  }
  public synchronized  void   setDataLayerSource( Long new_value )
  {
    // Unlike the port and VLAN setters, no range check is made here; any long is stored as given
    // and nothing is returned.
    setWild( OFWildcardFlagsPB.OFPFW_DL_SRC, (new_value==null) );
    if ( new_value != null )
		
      sbOFMatch.setDataLayerSource( new_value.longValue() );
  }
  public synchronized  void   setDataLayerSource( LinkLayerAddress link_addr )
  {
    // A null address makes the source wild through the Long overload; otherwise the address's
    // asLong value is stored.
    Long new_value = null;
    if ( link_addr != null )
      new_value = link_addr.asLong;
    setDataLayerSource(new_value);
  }

  public synchronized Long getDataLayerDestination()
  {
    Long ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_DL_DST) )
      ret_val = sbOFMatch.getDataLayerDestination();
    return ret_val;	
  } 
  public synchronized  void   setDataLayerDestination( Long new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_DL_DST, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setDataLayerDestination( new_value.longValue() );
  }
  public synchronized  void   setDataLayerDestination( LinkLayerAddress link_addr )
  {
    // A null address makes the destination wild through the Long overload, as for the source.
    Long new_value = null;
    if ( link_addr != null )
      new_value = link_addr.asLong;
    setDataLayerDestination(new_value);
  }

  public synchronized Integer getDataLayerType()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE) )
      ret_val = sbOFMatch.getDataLayerType();
    return ret_val;
  }
  public synchronized  void   setDataLayerType( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_DL_TYPE, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setDataLayerType( new_value.intValue() );
  }

  public synchronized Integer getNetworkProtocol()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO) )
      ret_val = sbOFMatch.getNetworkProtocol();
    return ret_val;
  }
  public synchronized  void   setNetworkProtocol( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_NW_PROTO, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setNetworkProtocol( new_value.intValue() );
  }

  public synchronized Integer getTransportSource()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_TP_SRC) )
      ret_val = sbOFMatch.getTransportSource();
    return ret_val;
  }
  public synchronized  void   setTransportSource( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_TP_SRC, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setTransportSource( new_value.intValue() );
  }

  public synchronized Integer getTransportDestination()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_TP_DST) )
      ret_val = sbOFMatch.getTransportDestination();
    return ret_val;
  }
  public synchronized  void   setTransportDestination( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_TP_DST, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setTransportDestination( new_value.intValue() );
  }

  // The network source mask bits start at bit 8 of the wildcards
  public synchronized int getNetworkSourceBits()
  {
	// The wildcard word holds, at SBMatchNetSrcShift, a count of wild address bits; inverting it
	// gives the prefix length. With 32 address bits, a stored 8 gives 24, and a stored 32 gives 0,
	// which means the address is fully wild.
	int sb_bits = ProtoUtil.GetSBMatchWildMaskBits(sbOFMatch.getWildcards(), ProtoUtil.SBMatchNetSrcShift);
    return invertMaskBits(sb_bits);
  }
  public synchronized Integer getNetworkSource()
  {
    Integer ret_val = null;
    // A prefix length of zero means no address bits are matched, so null is returned. Any length
    // above zero returns the full stored address, not one masked to the prefix.
    if ( getNetworkSourceBits() > 0 )
      ret_val = sbOFMatch.getNetworkSource();
    return ret_val;
  }
  public synchronized  void   setNetworkSource( Integer new_value )
  {
    // Defaults to a full-length prefix, so the whole address is matched.
    setNetworkSource(new_value,ProtoUtil.IPV4_ADDR_BITS);
  }
  public synchronized  void   setNetworkSource( Integer new_value, int maskBits )
  {
    // A null address forces a zero-length prefix, which makes every source bit wild; the old
    // address value is left in the builder.
    if (new_value == null)
      maskBits = 0;
    // maskBits is a prefix length and is clamped before inversion. With 32 address bits, 24 is
    // stored as 8 wild bits, 40 is stored as 0 and -3 is stored as 32.
    int sb_bits = invertMaskBits(maskBits);
    int new_wildcards =
       ProtoUtil.SetSBMatchWildMaskBits(sbOFMatch.getWildcards(),
                          ProtoUtil.SBMatchNetSrcShift, sb_bits);
	// The wildcard word is written before the address, and the address is written only when one
	// was given, so clearing the mask never touches the stored address.
	sbOFMatch.setWildcards(new_wildcards);
    if (new_value != null)
      sbOFMatch.setNetworkSource(new_value.intValue());
  }
  public synchronized  void   setNetworkSource( InetAddress new_value, int maskBits )
  {
    // The InetAddress becomes an Integer through Utilities.GetIPv4AddressInteger; if that returns
    // null, the field ends up wild.
    setNetworkSource(Utilities.GetIPv4AddressInteger(new_value), maskBits);
  }
  public synchronized  void   setNetworkSource( InetAddress new_value )
  {
    setNetworkSource(Utilities.GetIPv4AddressInteger(new_value), ProtoUtil.IPV4_ADDR_BITS);
  }

  // The network destination mask bits start at bit 14 of the wildcards
  public synchronized int getNetworkDestinationBits()
  {
    // Mirrors getNetworkSourceBits, reading the wild-bit count at SBMatchNetDstShift instead.
    int sb_bits = ProtoUtil.GetSBMatchWildMaskBits(sbOFMatch.getWildcards(), ProtoUtil.SBMatchNetDstShift);
    return invertMaskBits(sb_bits);
  }
  public synchronized Integer getNetworkDestination()
  {
    Integer ret_val = null;
    // As for the source, only a prefix length above zero returns the stored address, and it is
    // returned unmasked.
    if ( getNetworkDestinationBits() > 0 )
      ret_val = sbOFMatch.getNetworkDestination();
    return ret_val;
  }
  public synchronized  void   setNetworkDestination( Integer new_value )
  {
    setNetworkDestination(new_value,ProtoUtil.IPV4_ADDR_BITS);
  }
  public synchronized  void   setNetworkDestination( Integer new_value, int maskBits )
  {
    // A null address forces a zero-length prefix, making the whole destination wild while the old
    // value stays in the builder.
    if (new_value == null)
    {
      maskBits = 0;
    }
    // Same clamping and inversion as the source: with 32 address bits, a /16 is stored as 16 wild
    // bits.
    int sb_bits = invertMaskBits(maskBits);
    int new_wildcards =
        ProtoUtil.SetSBMatchWildMaskBits(sbOFMatch.getWildcards(),
                           ProtoUtil.SBMatchNetDstShift, sb_bits);
    sbOFMatch.setWildcards(new_wildcards);
	
    if (new_value != null)
      sbOFMatch.setNetworkDestination(new_value.intValue());
  }
  public synchronized  void   setNetworkDestination( InetAddress new_value, int maskBits )
  {
    setNetworkDestination(Utilities.GetIPv4AddressInteger(new_value), maskBits);
  }
  public synchronized  void   setNetworkDestination( InetAddress new_value )
  {
    setNetworkDestination(Utilities.GetIPv4AddressInteger(new_value), ProtoUtil.IPV4_ADDR_BITS);
  }

  public synchronized Integer getDataLayerVirtualLANPriorityCodePoint()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP) )
      ret_val = sbOFMatch.getDataLayerVirtualLANPriorityCodePoint();
    return ret_val;
  }
  public synchronized  void   setDataLayerVirtualLANPriorityCodePoint( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setDataLayerVirtualLANPriorityCodePoint( new_value.intValue() );
  }

  public synchronized Integer getNetworkTypeOfService()
  {
    Integer ret_val = null;
    if ( isSet(OFWildcardFlagsPB.OFPFW_NW_TOS) )
      ret_val = sbOFMatch.getNetworkTypeOfService();
    return ret_val;
  }
  public synchronized  void   setNetworkTypeOfService( Integer new_value )
  {
    setWild( OFWildcardFlagsPB.OFPFW_NW_TOS, (new_value==null) );
    if ( new_value != null )
      sbOFMatch.setNetworkTypeOfService( new_value.intValue() );
  }


/* Match distinction methods */
/**
 * Determines if the passed-in specification matches this one exactly.
 * 
 * @param other The specification to compare to
 * @return true, if the two specifications are equivalent
 */
  public synchronized boolean sameMatchCriteria( SBMatchFilterSpec other )
  {
    // Passing false leaves out the values of input port, VLAN, VLAN priority and type of service.
    // Their wild flags are still compared, because the whole wildcard words must be equal.
    return sameMatchCriteria(other, false);
  }
 
/**
 * Determines if the passed-in filter matches this one exactly.
 * 
 * @param other The specification to compare to
 * @param unrestricted Optionally, use all possible filter fields in 
 *          the comparison, such as port, etc.
 * @return true, if the two specifications are equivalent
 */
  public synchronized boolean sameMatchCriteria( SBMatchFilterSpec other, 
                                                 boolean unrestricted )
  {
	boolean ret_val = false;
    if ( other != null )
    {
      // Equal wildcard words mean both specs have the same fields wild and the same prefix
      // lengths, including the flags of the fields whose values are compared only when
      // unrestricted. After that, calling isSet on this spec alone covers the other spec too.
      ret_val = sbOFMatch.getWildcards() == other.sbOFMatch.getWildcards();
      // Each later check runs only while ret_val is still true, so the first mismatch decides the
      // result.
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE) )
        ret_val = sbOFMatch.getDataLayerType() == other.sbOFMatch.getDataLayerType();
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_DL_SRC) )
        ret_val = sbOFMatch.getDataLayerSource() == other.sbOFMatch.getDataLayerSource();
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_DL_DST) )
        ret_val = sbOFMatch.getDataLayerDestination() == other.sbOFMatch.getDataLayerDestination();
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO) )
        ret_val = sbOFMatch.getNetworkProtocol() == other.sbOFMatch.getNetworkProtocol();
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_TP_SRC) )
        ret_val = sbOFMatch.getTransportSource() == other.sbOFMatch.getTransportSource();
      if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_TP_DST) )
        ret_val = sbOFMatch.getTransportDestination() == other.sbOFMatch.getTransportDestination();

      // Addresses are compared in full, not masked to the prefix. Two specs with equal prefix
      // lengths whose addresses differ only in host bits compare unequal.
      if ( ret_val && (getNetworkSourceBits() > 0) )
        ret_val = sbOFMatch.getNetworkSource() == other.sbOFMatch.getNetworkSource();
      if ( ret_val && (getNetworkDestinationBits() > 0) )
        ret_val = sbOFMatch.getNetworkDestination() == other.sbOFMatch.getNetworkDestination();

		
      // Only with unrestricted set are the values of these four fields compared.
      if ( unrestricted )
      {
        if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_IN_PORT) )
          ret_val = sbOFMatch.getInputPort() == other.sbOFMatch.getInputPort();
        if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN) )
          ret_val = sbOFMatch.getDataLayerVirtualLAN() == other.sbOFMatch.getDataLayerVirtualLAN();
        if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP) )
          ret_val = sbOFMatch.getDataLayerVirtualLANPriorityCodePoint() == other.sbOFMatch.getDataLayerVirtualLANPriorityCodePoint();
 
        if ( ret_val && isSet(OFWildcardFlagsPB.OFPFW_NW_TOS) )
          ret_val = sbOFMatch.getNetworkTypeOfService() == other.sbOFMatch.getNetworkTypeOfService();
      }
    }
    return ret_val;
  }

  
  /**
   * With subset_match, the source, destination and unrestricted checks run in that order, each in
   * subset mode, and the first false stops the chain. Without it, the restricted sameMatchCriteria
   * is used rather than those checks in exact mode, so transport ports are compared whenever they
   * are set, whatever the protocol.
   */
  public synchronized boolean criteriaMatch( SBMatchFilterSpec other, boolean subset_match )
  {
	boolean ret_val = false;
    if ( other != null )
    {
      if ( subset_match )
      {
        ret_val = this.sameSourceMatchCriteria(other,true);
        if (ret_val)
          ret_val = this.sameDestMatchCriteria(other,true);
        if (ret_val)
          ret_val = this.unrestrictedMatchCriteria(other,true);
      }
      else
      {
        ret_val = this.sameMatchCriteria(other,false);
      }
    }
    return ret_val;
  }

  /**
   * Checks, in order, data-layer type, network protocol, data-layer source, network source and,
   * for TCP or UDP, transport source; the first failing field ends the checks. Each flag-based
   * field follows one rule. If both specs set it, the values must be equal. In subset mode, a
   * field that is wild in other passes and one set only in other fails. In exact mode, both must
   * be set or both wild. For example, if this spec names a data-layer type and other leaves it
   * wild, subset mode passes and exact mode fails.
   */
  public synchronized boolean sameSourceMatchCriteria( SBMatchFilterSpec other, boolean subset_match )
  {
	// A null other gives false.
	boolean ret_val = false;
    if ( other != null )
    {
      ret_val = true;
      if ( ret_val )
      { // check Data Layer type
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerType() == other.sbOFMatch.getDataLayerType();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      boolean compare_tr_fields = false;
      if ( ret_val )
      { // check Network protocol
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO);
        // When this spec leaves the protocol wild, -1 is what IsTCPorUDP receives. Transport ports
        // are compared only when it accepts this spec's protocol; other's protocol plays no part
        // in that choice.
        int nw_proto = -1;
        if ( have_mine )
          nw_proto = sbOFMatch.getNetworkProtocol();
        compare_tr_fields = ProtoUtil.IsTCPorUDP(nw_proto);
        if ( have_mine && have_other )
          ret_val = nw_proto == other.sbOFMatch.getNetworkProtocol();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val )
      { // check Data Layer source
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_SRC);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_SRC);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerSource() == other.sbOFMatch.getDataLayerSource();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val ) // check network source
      {
        // For the network source, prefix lengths are compared instead of flags. Equal lengths
        // above zero require equal full addresses, and equal zero lengths pass. Unequal lengths
        // pass only in subset mode with other fully wild, so a /24 here against a /16 in other
        // fails even in subset mode.
        int have_mine = getNetworkSourceBits();
        int have_other = other.getNetworkSourceBits();
        if ( have_mine == have_other )
        {
          if ( have_mine > 0 )
            ret_val = sbOFMatch.getNetworkSource() == other.sbOFMatch.getNetworkSource();
        }
        else if ( subset_match )
          ret_val = have_other == 0;
        else
          ret_val = false;
      }

      // Skipped unless compare_tr_fields is true, so for protocols other than TCP or UDP a
      // differing transport source never fails the check.
      if ( ret_val && compare_tr_fields )
      { // check Transport Source 
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_TP_SRC);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_TP_SRC);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getTransportSource() == other.sbOFMatch.getTransportSource();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }
    }
    return ret_val;
  }

  /**
   * Same steps and rules as sameSourceMatchCriteria, applied to data-layer type, network protocol,
   * data-layer destination, network destination and, for TCP or UDP, transport destination.
   * Through criteriaMatch, type and protocol are therefore checked in both calls.
   */
  public synchronized boolean sameDestMatchCriteria( SBMatchFilterSpec other, boolean subset_match )
  {
	boolean ret_val = false;
    if ( other != null )
    {
      ret_val = true;
      if ( ret_val )
      { // check Data Layer type
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_TYPE);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerType() == other.sbOFMatch.getDataLayerType();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      boolean compare_tr_fields = false;
      if ( ret_val )
      { // check Network protocol
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_NW_PROTO);

        int nw_proto = -1;
        if ( have_mine )
          nw_proto = sbOFMatch.getNetworkProtocol();
        // As in the source check, only this spec's protocol decides whether the transport
        // destination is compared.
        compare_tr_fields = ProtoUtil.IsTCPorUDP(nw_proto);
        if ( have_mine && have_other )
          ret_val = nw_proto == other.sbOFMatch.getNetworkProtocol();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val )
      { // check Data Layer destination
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_DST);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_DST);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerDestination() == other.sbOFMatch.getDataLayerDestination();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val ) // check network destination
      {
        // Prefix lengths decide here as well: unequal lengths fail unless subset mode is on and
        // other's destination is fully wild.
        int have_mine = getNetworkDestinationBits();
        int have_other = other.getNetworkDestinationBits();
        if ( have_mine == have_other )
        {
          if ( have_mine > 0 )
            ret_val = sbOFMatch.getNetworkDestination() == other.sbOFMatch.getNetworkDestination();
        }
        else if ( subset_match )
          ret_val = have_other == 0;
        else
          ret_val = false;
      }

      if ( ret_val && compare_tr_fields )
      { // check Transport Destination 
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_TP_DST);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_TP_DST);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getTransportDestination() == other.sbOFMatch.getTransportDestination();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }
    }
    return ret_val;
  }

  /**
   * Applies the same per-field rule to input port, VLAN, VLAN priority and type of service, the
   * fields the source and destination checks leave out. No protocol condition applies here.
   */
  public synchronized boolean unrestrictedMatchCriteria( SBMatchFilterSpec other, boolean subset_match )
  {
	boolean ret_val = false;
    if ( other != null )
    {
      ret_val = true;
      if ( ret_val )
      { // check input port
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_IN_PORT);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_IN_PORT);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getInputPort() == other.sbOFMatch.getInputPort();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val )
      { // check Virtual Lan
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerVirtualLAN() == other.sbOFMatch.getDataLayerVirtualLAN();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val )
      { // check Virtual Lan Priority
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getDataLayerVirtualLANPriorityCodePoint() == other.sbOFMatch.getDataLayerVirtualLANPriorityCodePoint();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }

      if ( ret_val )
      { // check Net T.O.S.
        boolean have_mine = isSet(OFWildcardFlagsPB.OFPFW_NW_TOS);
        boolean have_other = other.isSet(OFWildcardFlagsPB.OFPFW_NW_TOS);
        if ( have_mine && have_other )
          ret_val = sbOFMatch.getNetworkTypeOfService() == other.sbOFMatch.getNetworkTypeOfService();
        else if ( subset_match )
          ret_val = !have_other;
        else
          ret_val = have_mine == have_other;
      }
    }
    return ret_val;
  }

/**
 * Determines if the passed-in filter specification equals this one
 * 
 * @param  other The specification to compare to
 * @return true, if the two are equal
 */
  public boolean isEqual( OFMatchPB other )
  {
	// Builds a message from the current builder, under the lock taken in getSBFilter, and hands it
	// with other to ProtoUtil.Equal; this method takes no lock of its own.
	return ProtoUtil.Equal(this.getSBFilter(),other);
  }

/**
 * Sets the values of the specification from the given SBOFMatchPB,
 * based on the various OFPFW_ values. 
 */
  public synchronized void setFrom( OFMatchPB pkt_data, boolean unrestricted )
  {
	// Only fields present in pkt_data are copied; fields it lacks keep whatever state this spec
	// already had, so a spec built from the message alone needs reset first. Input port, VLAN,
	// VLAN priority and type of service are copied only when unrestricted is true.
	if (unrestricted && pkt_data.hasInputPort())
      setInputPort( pkt_data.getInputPort() );

	if (pkt_data.hasDataLayerSource())
      setDataLayerSource( pkt_data.getDataLayerSource() );

	if (pkt_data.hasDataLayerDestination())
      setDataLayerDestination(pkt_data.getDataLayerDestination());
	
	if (unrestricted && pkt_data.hasDataLayerVirtualLAN())
      setDataLayerVirtualLAN( pkt_data.getDataLayerVirtualLAN() );
	
	if (unrestricted && pkt_data.hasDataLayerVirtualLANPriorityCodePoint())
      setDataLayerVirtualLANPriorityCodePoint( pkt_data.getDataLayerVirtualLANPriorityCodePoint() );

    boolean is_ipv4 = false;
	// The data-layer type is handled before the network protocol because is_ipv4 is needed there
	// to decide whether transport fields are copied.
	if (pkt_data.hasDataLayerType())
    {
      int dl_type = pkt_data.getDataLayerType();
      setDataLayerType(dl_type);
      is_ipv4 = (dl_type == ProtoUtil.EthernetType_IPv4);
    }
	
	if (unrestricted && pkt_data.hasNetworkTypeOfService())
      setNetworkTypeOfService(pkt_data.getNetworkTypeOfService());

    // Transport ports are copied when unrestricted is true, or when the type is IPv4 and the
    // protocol passes IsICMP_TCP_or_UDP. For example, an IPv4 ICMP message has its transport
    // fields copied even in restricted mode, while the same protocol number under another type
    // does not.
    boolean use_tr_fields = unrestricted; 
	if (pkt_data.hasNetworkProtocol())
    {
      int nw_proto = pkt_data.getNetworkProtocol();
      setNetworkProtocol( nw_proto );
      if ( is_ipv4 && ProtoUtil.IsICMP_TCP_or_UDP(nw_proto) )
         use_tr_fields = true;
    }

	// Addresses are copied with a full-length prefix; the message's own wildcards field is never
	// read, so no mask from it is carried over.
	if (pkt_data.hasNetworkSource())
      setNetworkSource( pkt_data.getNetworkSource(),ProtoUtil.IPV4_ADDR_BITS );
	if (pkt_data.hasNetworkDestination())
      setNetworkDestination( pkt_data.getNetworkDestination(),ProtoUtil.IPV4_ADDR_BITS );

	if (use_tr_fields && pkt_data.hasTransportSource())
      setTransportSource(pkt_data.getTransportSource());
	if (use_tr_fields && pkt_data.hasTransportDestination())
      setTransportDestination(pkt_data.getTransportDestination());
  }

  public static String AddrString( int nw_addr, Long dl_addr, boolean add_link_layer )
  {
	// When add_link_layer is true and a link-layer value is given, the result is the link-layer
	// string, a slash, then the network address string.
	String ret_val = Utilities.GetInetAddressString(nw_addr);
    if ( add_link_layer && (dl_addr != null) )
      ret_val = LinkLayerAddress.ToString(dl_addr) + "/" + ret_val;
    return ret_val;
  }

/**
 * Returns a short summary string of this match-filter spec,
 * describing only the fields that are specified.
 * 
 * @return A summary description of the filter 
 */
  public String matchSummary()
  {
    // Link-layer addresses are included by default.
    return matchSummary(true);
  }

/**
 * Returns a short summary string of this filter specification,
 * describing only the fields that are specified.
 * 
 * @param  add_link_layer Optionally, include the Link Layer (MAC) addresses.
 * @return A summary description of the filter
 */
  public String matchSummary( boolean add_link_layer )
  {
    // add_ll_data controls the trailing src and dst link-layer parts. It is cleared for IPv4 with
    // a protocol set and for ARP, where AddrString can place the link-layer address next to the
    // network address instead.
    boolean add_ll_data = true;
	String ret_val = null;

    // Values come through the getters, so wild fields arrive as null. This method holds no lock of
    // its own; each getter locks separately.
    Integer dl_type = getDataLayerType();
    Long    dl_src  = getDataLayerSource();
    Long    dl_dst  = getDataLayerDestination();

    Integer nw_type = getNetworkProtocol();
    Integer nw_src  = getNetworkSource();
    Integer nw_dst  = getNetworkDestination();

    Integer tp_src  = getTransportSource();
    Integer tp_dst  = getTransportDestination();

	// With a data-layer type set, known types get a name and any other is printed as four hex
	// digits; for example, 35 becomes EtherType[0x0023].
	if (dl_type != null) // got link?
	{
      if (dl_type == ProtoUtil.EthernetType_IPv4)
      {
        // The IPv4 text starts from ProtoUtil.GetProtocolString. If no protocol is set, nothing
        // more is added in this branch, and the link-layer parts still follow.
        ret_val = ProtoUtil.GetProtocolString(nw_type);
        if ( nw_type != null )
        {
          add_ll_data = false;
		  if ( ProtoUtil.IsTCPorUDP(nw_type) )
          {
			// For TCP or UDP, address and port are joined as address/port. With no address, the
			// port is shown alone, so a wild source with port 80 adds " from port 80".
			if ( nw_src != null )
            {
              ret_val += " from "+AddrString(nw_src, dl_src, add_link_layer);
              if ( tp_src != null )
                ret_val += "/" + tp_src;
            }
            else if ( tp_src != null )
              ret_val += " from port " + tp_src;

            if ( nw_dst != null )
            {
              ret_val += " to "+AddrString(nw_dst, dl_dst, add_link_layer);
              if ( tp_dst != null )
                ret_val += "/" + tp_dst;
            }
            else if ( tp_dst != null )
              ret_val += " to port " + tp_dst;
          }
          else
          {
            // posible icmp
            if ( nw_type == ProtoUtil.IPv4_NW_PROTO_ICMP )
            {
              // For ICMP, the transport source value picks the suffix: ICMP_UNREACHABLE gives
              // -unreachable, 0 gives -ping-reply, 8 gives -ping, and any other n gives [n].
              if ( tp_src != null )
              {
                if ( tp_src == ProtoUtil.ICMP_UNREACHABLE )
                  ret_val += "-unreachable";
                else if ( tp_src == 0 )
                  ret_val += "-ping-reply";
                else if ( tp_src == 8 )
                  ret_val += "-ping";
                else
                  ret_val += "["+tp_src+"]";
              }
            }
            // Protocols other than TCP or UDP show their addresses without ports.
            if (nw_src != null)
            {
              ret_val += " from "+AddrString(nw_src, dl_src, add_link_layer);
            }
            if (nw_dst != null)
            {
              ret_val += " to "+AddrString(nw_dst, dl_dst, add_link_layer);
            }
          }
        }
      }
      else if ( dl_type == ProtoUtil.EthernetType_ARP )
      {
        add_ll_data = false;
        ret_val = "ARP";
        if ( nw_type != null )
        {
          // The network protocol field is compared against ARP_Request and ARP_Reply here; any
          // other value prints as [n].
          if ( nw_type == ProtoUtil.ARP_Request )
            ret_val += "-request";
          else if ( nw_type == ProtoUtil.ARP_Reply )
            ret_val += "-reply";
          else
            ret_val += "["+nw_type+"]";
        }
        if ( nw_src != null )
          ret_val += " from "+AddrString(nw_src,dl_src, add_link_layer);
        if ( nw_dst != null )
          ret_val += " to "+AddrString(nw_dst,dl_dst, add_link_layer);
      }
      else if ( dl_type == ProtoUtil.EthernetType_RARP )
        ret_val = "RARP";
      else if ( dl_type == ProtoUtil.EthernetType_LLDP )
        ret_val = "LLDP";
      else if ( dl_type == ProtoUtil.EthernetType_IPv6 )
        ret_val = "IPv6";
      else
        ret_val = String.format("EtherType[0x%04X]",dl_type);
	}

    // When ret_val is still null because no data-layer type was set, the link-layer part starts
    // the string with no leading space.
    if ( add_ll_data && (dl_src != null) )
    {
      if (ret_val == null)
        ret_val = "";
      else
        ret_val += " ";
      ret_val += "src "+LinkLayerAddress.ToString(dl_src);
    }
    if ( add_ll_data && (dl_dst != null) )
    {
      if (ret_val == null)
        ret_val = "";
      else
        ret_val += " ";
      ret_val += "dst "+LinkLayerAddress.ToString(dl_dst);
    }
    // A spec with no data-layer type and no link-layer addresses is described as anything, even if
    // other fields such as ports are set.
    if (ret_val == null)
      ret_val = "anything";

    return ret_val;
  }

 
/* Internal Processing Methods */
  public synchronized OFMatchPB getSBFilter()
  {
    // Each call builds a new message from the current builder state, so later setter calls do not
    // change a message already returned.
    return sbOFMatch.build();//build method inherited from the message builder
  }

/**
 * Returns true if the given match criteria is wild, in other words, 
 * if it must be ignored in the matching (OFPFW_).
 * 
 * @param flag The match criteria to compare to
 * @return true if the field specified by the flag is wild
 */
  public synchronized boolean isWild( OFWildcardFlagsPB flag )
  {
    int mask = flag.getNumber();
    // True only when every bit of the flag's mask is set. For a flag spanning several bits, a
    // partly set mask makes both isWild and isSet false.
    if ( (sbOFMatch.getWildcards() & mask) == mask )
      return true;
    return false;
  }
 
/**
 * Returns true if the given match criteria must be set, in other words, 
 * if it is not wild, and so must be used in the matching (OFPFW_).
 * 
 * @param flag The match criteria to compare to
 * @return true if the field specified by the flag must be set
 */
  public synchronized boolean isSet( OFWildcardFlagsPB flag )
  {
    int mask = flag.getNumber();
    // True only when no bit of the mask is set. The getters and comparison methods use this test,
    // not !isWild, to decide whether a value counts.
    if ( (sbOFMatch.getWildcards() & mask) == 0 )
      return true;
    return false;
  }

  /**
   * is_wild true marks the field wild by setting its bits. False clears them, so the field's value
   * takes part in matching.
   */
  protected synchronized void setWild( OFWildcardFlagsPB flag, boolean is_wild )
  {
    // Only the flag's bits change; the stored field value is untouched, so clearing a flag without
    // writing a value exposes whatever value the builder already holds.
    int mask = flag.getNumber();
    int wild = sbOFMatch.getWildcards();
    if ( is_wild )
      wild |= mask;
    else
      wild &= ~mask;
    sbOFMatch.setWildcards(wild);
  }

/* Subnet-mask fields are reversed (0x-1-- --> 32..0). */
  protected int invertMaskBits( int mask_bits )
  {
    // Clamping to 0..IPV4_ADDR_BITS keeps the result in that same range. The mapping is its own
    // inverse, so the same method turns prefix lengths into stored wild-bit counts and back; with
    // 32 address bits, 24 maps to 8 and 8 maps back to 24.
    if ( mask_bits > ProtoUtil.IPV4_ADDR_BITS )
      mask_bits = ProtoUtil.IPV4_ADDR_BITS;
    if ( mask_bits < 0 )
      mask_bits = 0;
    return ProtoUtil.IPV4_ADDR_BITS - mask_bits;
  }
}
