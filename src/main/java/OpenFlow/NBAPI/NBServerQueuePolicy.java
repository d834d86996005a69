package OpenFlow.NBAPI;

import org.galtanix.northboundapi.util.ProtoUtil;

/**
 * Queue limits and a drop sequence. Each may be unset independently.
 */
public class NBServerQueuePolicy {
    
    /**
     * limit and drop_to read 0 until setLimits succeeds; check initializedLimits first.
     */
    protected boolean initialized_limits = false;
    protected int drop_to;
    protected int limit;
    
    protected ProtoUtil.OFTypePBList dropPolicy = null;
    
    public synchronized boolean hasSettings () { 
        // True once either limits or a drop sequence has been set.
        return (initialized_limits||(dropPolicy != null)); }
    
    public synchronized boolean initializedLimits () { 
        return initialized_limits; }
    
    /**
     * gets the queue limit value set in the object
     * @return   The maximum number of messages to hold in a queue
     */
    public synchronized int getLimit () { return limit; }

    /**
     * gets the queue drop to value set in the object
     * @return   The number of messages to drop to if the queue limit is exceeded
     */
    public synchronized int getDropTo () { return drop_to; }

    /** sets the new queue limits for the policy to the given values 
     * @param new_limit   maximum number of messages to hold in the queue, must be >= new_drop_to
     * @param new_drop_to   number of messages to drop to if the limit is exceeded, must be >= 0
     * @return  true if change was accepted or false if it wasn't because of bad values  */
    public synchronized boolean setLimits (int new_limit, int new_drop_to) {
        boolean ret_val = false;
        // E.g. (100, 80) and (0, 0) are accepted. (10, 20) and (10, -1) are rejected, and the
        // previous values are kept.
        if ((new_drop_to >= 0)&&(new_drop_to <= new_limit)) {
            drop_to = new_drop_to;
            limit = new_limit;
            ret_val = true;
            initialized_limits = true; }
        return ret_val; }

    /**
     * gets a copy of the drop sequence set in the object
     * @return   copy of the drop sequence or null if none is set
     */
    public synchronized ProtoUtil.OFTypePBList getDropSequence () {
        ProtoUtil.OFTypePBList ret_val = null;
        // Returns a copy so callers cannot alter the stored sequence.
        if (dropPolicy != null) ret_val = dropPolicy.dup();
        return ret_val; }

    /**
     * gets the drop sequence set in the object as a string
     * @return   string form of the drop sequence or null if none is set
     */
    public synchronized String getDropSequenceString () {
        String ret_val = null;
        if (dropPolicy != null) ret_val = dropPolicy.toString();
        return ret_val; }

    /** sets the new drop sequence for the policy to the given values 
     * @param new_drop_list   sequence of types to drop from the input queue
     *                        as it starts to exceed the queue's limit.
     * @return  true if change was accepted or false if it wasn't because of bad values  */
    public boolean setDropSequence (ProtoUtil.OFTypePBList new_drop_list) {
        // The input is validated into a fresh list. A rejected input leaves the stored sequence
        // untouched, and the caller's list is never stored.
        ProtoUtil.OFTypePBList checked_list = new ProtoUtil.OFTypePBList();
        boolean ret_val = checked_list.setFrom(new_drop_list);
        if (ret_val) ret_val = setDropSequenceDirect(checked_list);
        return ret_val; }

    /** sets the new drop sequence for the policy to the given values 
     * @param spec   text form of the sequence of types to drop from the input queue
     *               as it starts to exceed the queue's limit.
     * @return  true if change was accepted or false if it wasn't because of bad values  */
    public boolean setDropSequence (String spec) {
        ProtoUtil.OFTypePBList checked_list = new ProtoUtil.OFTypePBList();
        // A parse failure keeps the previous sequence.
        boolean ret_val = ProtoUtil.ParseOFTypePBList(spec, checked_list);
        if (ret_val) ret_val = setDropSequenceDirect(checked_list);
        return ret_val; }

    protected synchronized boolean 
    setDropSequenceDirect (ProtoUtil.OFTypePBList checked_list) {
        // The list is stored by reference, so callers hand it over and must not change it
        // afterwards.
        dropPolicy = checked_list;
        return true; }

} // end NBServerQueuePolicy
