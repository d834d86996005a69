package OpenFlow.NBAPI;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ProtoUtil;

/**
 * A match, an optional datapath ID and an optional packet-in reason, plus mutable aux data.
 * filterData is the combined protocol buffer that compare, matches and equals use.
 */
public class NBMatchFilter {

    public final SBOFMatchesPB.OFMatchPB sbOFMatch;
    public final Long datapathID;
    public final SBOFMessagesPB.OFPacketInReasonPB pInReason;
    /**
     * Fixed at construction from the final fields only. Changing aux data never changes the hash.
     */
    public final int myHash;

    protected ValuesPB.ValuePB auxData;
    protected NBCtlServicesPB.NBOFMatchPB filterData;

    /**
     * Returns null for null input. Absent optional fields become null, meaning match any. The
     * given buffer is kept as is, not rebuilt.
     */
    public static NBMatchFilter Get(NBCtlServicesPB.NBOFMatchPB filterDataPB) {
        NBMatchFilter ret_val = null;
        if (filterDataPB != null) {
            SBOFMatchesPB.OFMatchPB sbMatch = filterDataPB.getSbOFMatch();
            Long dpid = null;
            SBOFMessagesPB.OFPacketInReasonPB reason = null;
            ValuesPB.ValuePB aux = null;
            if (filterDataPB.hasDatapathID()) {
                dpid = filterDataPB.getDatapathID(); }
            if (filterDataPB.hasPInReason()) {
                reason = filterDataPB.getPInReason(); }
            if (filterDataPB.hasAuxData()) {
                aux = filterDataPB.getAuxData(); }
            ret_val =
                new NBMatchFilter(sbMatch, dpid, reason, aux, filterDataPB); }
        return ret_val; }

    protected boolean has_calls = false;

    /**
     * @param sbOFMatch    match criteria
     * @param datapathID   datapath ID to match or null for any
     * @param pInReason    packet in reason to match or null for any
     * @param auxData      data describing what handling to give messages matching the filter
     */
    public NBMatchFilter(SBOFMatchesPB.OFMatchPB sbOFMatch, Long datapathID, 
            SBOFMessagesPB.OFPacketInReasonPB pInReason, ValuesPB.ValuePB auxData) {
        this(sbOFMatch, datapathID, pInReason, auxData, 
             ProtoUtil.GetNBOFMatchPB
                (sbOFMatch, datapathID, pInReason, auxData)); }

    /** create an independent copy of the given match 
     * @param source   instance to copy
     */
    public NBMatchFilter (NBMatchFilter source) {
        // Protocol buffer messages are immutable, so sharing them gives an independent copy.
        // has_calls is not copied and starts false.
        this(source.sbOFMatch, source.datapathID, source.pInReason,
             source.auxData, source.filterData); }

    private NBMatchFilter(SBOFMatchesPB.OFMatchPB sbOFMatch, Long datapathID, 
                  SBOFMessagesPB.OFPacketInReasonPB pInReason, ValuesPB.ValuePB auxData,
                  NBCtlServicesPB.NBOFMatchPB filterData) {
        this.sbOFMatch = sbOFMatch;
        this.datapathID = datapathID;
        this.pInReason = pInReason;
        // Computed before auxData is assigned; the hash does not depend on it.
        this.myHash = computeHashCode();
        this.auxData = auxData;
        this.filterData = filterData; }
    
    private int computeHashCode () {
        int ret_val = sbOFMatch.hashCode();
        if (datapathID != null) {
            // fold the datapath ID into the hash the same way as
            // LinkLayerAddress does with MAC addresses
            int dpid1 = (int)(datapathID << 8);
            int dpid2 = (int)(datapathID >> 24);
            ret_val ^= dpid1;
            ret_val ^= dpid2; }
        // Only the low two bits of the reason number survive the shift, e.g. number 1 gives
        // 0x40000000.
        if (pInReason != null) ret_val ^= (pInReason.getNumber() << 30);
        return ret_val; }

    /** gets the match filter represented by this object
     * @return   the protocol buffer for the match filter  */
    public synchronized NBCtlServicesPB.NBOFMatchPB getMatchFilter () { return filterData; }
    
    /** gets the filter's auxillery data 
     * @return   the value of the filter's auxillery data  */
    public synchronized ValuesPB.ValuePB getAuxData () {
        return auxData; }

    /** changes the filter's auxillery data. if change created then
     * waits on more change requests for current filter to complete.
     * @return   notification of the change or null if nothing changed  */
    public ChangeRequest setAuxData (ValuesPB.ValuePB newValue) {
        return setAuxData(newValue, 0); }

    /** changes the filter's auxillery data. waits as long as the
     * timeout period on more change requests for current filter to
     * complete. if change created then waits on more change requests
     * for current filter to complete
     * @param timeout   value to pass along to a wait function in waiting
     *                  for the change to be fully installed
     * @return   notification of the change or null if nothing changed  */
    public ChangeRequest setAuxData (ValuesPB.ValuePB newValue, long timeout) {
        // A negative result means the wait failed. No change is made and null is returned. The
        // default hook passes the timeout through, so a negative timeout has the same effect.
        long expires = waitForPriorCompletion(timeout);
        boolean changed = false;
        if (expires >= 0) {
            synchronized (this) {
                if (!ProtoUtil.Equal(auxData, newValue)) {
                    auxData = newValue;
                    // filterData is rebuilt so compare, matches and equals see the new aux data.
                    filterData = 
                        ProtoUtil.GetNBOFMatchPB
                            (sbOFMatch, datapathID, pInReason, auxData);
                    changed = true; } } }
        // auxDataChanged runs outside the lock.
        return changed ? auxDataChanged(expires) : null; }
    
    /** changes the filter's auxillery data merely by setting the 
     * stop field.
     * @param newActionStop   new value for the stop field  */
    public void setAuxData (boolean newActionStop) {
        // The change request is discarded.
        setAuxData(ProtoUtil.GetNBOFMatchAuxData(newActionStop)); }
    
    /** compares this filter with another match filter
     * @param other   another match filter to compare with
     * @param fIsStrict   if true only consider exactly equivalent matches equal
     * @return  comparison of the two matches  */
    public ProtoUtil.MBOFM_COMP_RETURN compare 
                        (NBMatchFilter other, boolean fIsStrict) {
        return ProtoUtil.CompareNBOFMatches
                        (filterData, other.filterData, fIsStrict); }
    
    /** checks whether the filter covers the given match
     * @param message   match to test against the filter
     * @return  true if the given NBOFMatchPB should be processed  */
    public boolean matches (NBCtlServicesPB.NBOFMatchPB message) {
        boolean ret_val = false;
        if (message != null) {
            ProtoUtil.MBOFM_COMP_RETURN result =
                ProtoUtil.CompareNBOFMatches(filterData, message,false);
            // Non-strict: a message is accepted when this filter is equal to it or wider.
            ret_val = ((result == ProtoUtil.MBOFM_COMP_RETURN.EQUAL)||
                       (result == ProtoUtil.MBOFM_COMP_RETURN.WIDER)); }
        return ret_val; }

    public boolean equals (Object other_obj) {
        // Strict comparison of the full filter buffers, including aux data.
        boolean ret_val = (this == other_obj);
        if ((!ret_val)&&(other_obj instanceof NBMatchFilter)) {
            ProtoUtil.MBOFM_COMP_RETURN result = 
                compare((NBMatchFilter)other_obj, true);
            if (result == ProtoUtil.MBOFM_COMP_RETURN.EQUAL) 
                ret_val = true; }
        return ret_val; }
    
    public int hashCode () { return myHash; }
    
    public String toString () {
        // The identity hash separates distinct objects that share myHash.
        String ret_val = getClass().getSimpleName() + "@" + myHash +
                         "/" + super.hashCode();
        ret_val += ": " + filterData;
        return ret_val; }
    
    public String simpleString () {
        String ret_val = getClass().getSimpleName() + "@" + myHash +
                         "(dpid=0x" + (datapathID == null ? "null" : Long.toHexString(datapathID)) +
                         ",pInReason=" + pInReason +
                         ",match=<" + sbOFMatch.toString().replaceAll("\\s+", " ").trim() + ">)";
        return ret_val; }

    /** boolean accessor for the has calls attribute 
     * @return  true if has calls or false if it doesn't  */
    public synchronized boolean hasCalls () { return has_calls; }

    /** boolean setter for the has calls attribute 
     * @param new_value   value to change has calls state to  */
    public synchronized void setHasCalls (boolean new_value) {
        has_calls = new_value; }

    /**
     * Default hook: no wait, so the timeout passes through unchanged.
     */
    protected long waitForPriorCompletion (long timeout) { return timeout; }
    
    /**
     * Default change request reports a completed change with no reply.
     */
    protected ChangeRequest auxDataChanged (long expires) { return 
        new ChangeRequest(); }
    
    /** class which allows tracking of individual change requests
     */
    public class ChangeRequest {
        
        public boolean wasChanged () { return true; }
        
        public boolean isActive () { return false; }
        
        public boolean waitForCompletion (long timeout) { return true; }
        
        public NorthboundAPIPB.MessagePB getReply () { return null; }
        
    } // end ChangeRequest class
    
} // end NBMatchFilter
