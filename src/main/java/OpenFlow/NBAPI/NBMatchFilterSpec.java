package OpenFlow.NBAPI;

import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ProtoUtil;

/** stores a match specification to be turned into a filter.
 */
public class NBMatchFilterSpec extends SBMatchFilterSpec {

    /**
     * Uses a fresh spec, so each call returns a new filter and shares no state.
     */
    public static NBMatchFilter GetNoMatchPktIn () {
        NBMatchFilterSpec no_match_pkt_in_spec = new NBMatchFilterSpec();
        no_match_pkt_in_spec.setPInReason(SBOFMessagesPB.OFPacketInReasonPB.NO_MATCH);
        NBMatchFilter ret_val = no_match_pkt_in_spec.getFilter();
        return ret_val; }

    protected Long datapathID = null;
    protected SBOFMessagesPB.OFPacketInReasonPB pInReason = null;
    protected ValuesPB.ValuePB auxData = null;
    
    /** gets the datapath ID that the filter is to be applied to
     * @return  value of the datapath ID or null if none is specified  */
    public synchronized Long getDatapathID () { return datapathID; }
    
    /** sets the new value of the datapath ID that the filter is to 
     * be applied to 
     * @param new_value   the new value or null to have no datapath ID  */
    public synchronized void setDatapathID (Long new_value) {
        datapathID = new_value; }
    
    /** gets the packet in reason the filter is to have
     * @return  value of the packet in reason the filter is to have
     *          or null if none is specified  */
    public synchronized SBOFMessagesPB.OFPacketInReasonPB getPInReason () {
        return pInReason; }
    
    /** sets the new value of the packet in reason to change
     * 
     * @param new_value   the new value or null to not have one  */
    public synchronized void setPInReason (SBOFMessagesPB.OFPacketInReasonPB new_value) {
        pInReason = new_value; }
    
    /** gets the filter's auxillery data 
     * @return   the value of the filter's auxillery data  */
    public synchronized ValuesPB.ValuePB getAuxData () { return auxData; }

    /** changes the filter's auxillery data 
     * @param  new_value  filter's auxillery data to assign  */
    public synchronized void setAuxData (ValuesPB.ValuePB new_value) {
        auxData = new_value; }

    /** sets the filter's auxillery data for whether actions
     * following this filter should be stopped.
     * @param  newActionStop   new value for the data  */
    public void setAuxData (boolean newActionStop) {
        // Goes through the synchronized setter.
        setAuxData(ProtoUtil.GetNBOFMatchAuxData(newActionStop)); }

    /** clears the datapath ID, packet in reason and auxillery data
     * along with the match specification  */
    public synchronized void reset () {
        datapathID = null;
        pInReason = null;
        auxData = null;
        // This class's fields are cleared before the base class clears its own.
        super.reset(); }

    /** builds a filter from the current specification
     * @return   new filter instance  */
    public synchronized NBMatchFilter getFilter () {
        // A snapshot: later changes to this spec do not affect the built filter.
        return 
            new NBMatchFilter
                (sbOFMatch.build(), datapathID, pInReason, auxData); }

} // end NBMatchFilterSpec
