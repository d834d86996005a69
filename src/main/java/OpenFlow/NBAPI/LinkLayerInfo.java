package OpenFlow.NBAPI;

import org.galtanix.northboundapi.util.NotifyList;

/** stores information regarding a link layer address such as a system's ethernet address
 * and the switch/port it is located on.
 */
public class LinkLayerInfo {
    
    public final SwitchInfo datapath;
    public final LinkLayerAddress hw_addr;
    
    /**
     * Callbacks get the address and the port read at call time, with null as the third argument.
     */
    class SwPortCallList extends NotifyList<SwitchPortChange,LinkLayerInfo> {

        public SwPortCallList () { super(new SwitchPortChange[0]); }

        @Override
        protected void issue_call (SwitchPortChange cb, LinkLayerInfo event) {
            cb.switchPortChanged(event.hw_addr, event.getSwitchPort(), null); }

        @Override
        protected void error (String message, Throwable exception) {
            LinkLayerInfo.this.error(message, exception); }

    } // end SwPortCallList class
    
    /**
     * Created on the first registration and never reset. Null means nothing was ever registered.
     */
    protected SwPortCallList change_calls;
    
    protected int switch_port;
    
    /** constructor
     * @param datapath   SwitchInfo instance identifying the switch to which the address is attached
     * @param hw_addr    hardware address (aka ethernet address) that is attached
     * @param switch_port   switch port to which the hardware address is attached
     */
    public LinkLayerInfo (SwitchInfo datapath, LinkLayerAddress hw_addr, int switch_port) {
        this.datapath = datapath;
        this.hw_addr = hw_addr;
        this.switch_port = switch_port; }

    /** returns the current switch port to which the hardware address is attached
     * @return   switch port number  */
    public synchronized int getSwitchPort () { return switch_port; }

    /**
     * @param new_value   new value for the switch port number
     * @return   true if the value was changed or false if not (it was the same)
     */
    public boolean setSwitchPort (int new_value) {
        // The list is captured under the lock and notified outside it.
        SwPortCallList cb_list = null;
        boolean ret_val = false;
        synchronized (this) {
            if (switch_port != new_value) {
                switch_port = new_value;
                cb_list = change_calls;
                ret_val = true; } }
        // Callbacks read getSwitchPort when they run, so a change made meanwhile by another thread
        // may show the newer port.
        if (cb_list != null) cb_list.notify(this);
        return ret_val; }

    /** checks to see if there are any notify calls registered
     * @return   true if there aren't any notify calls registered or false if there are  */
    public synchronized boolean notifyListEmpty () {
        boolean ret_val = true;
        if (change_calls != null) ret_val = change_calls.isEmpty();
        return ret_val; }

    /** gets the number of callback functions registered for notification of changes
     * @return   number of provider notification calls  */
    public synchronized int notifyListSize () {
        int ret_val = 0;
        if (change_calls != null) ret_val = change_calls.callCount();
        return ret_val; }

    /** registers a callback for notification of switch/port changes
     * @param cb   callback object to add
     * @return   true if the callback was just added or false if it was already there  */
    public synchronized boolean registerForPortChangeNotify (SwitchPortChange cb) {
        if (change_calls == null) change_calls = new SwPortCallList();
        return change_calls.registerForNotify(cb); }

    /** checks to see if the given callback has already been registered
     * @param cb   callback object to test for registration
     * @return   true if registered or false if not  */
    public synchronized boolean isRegisteredForNotify (SwitchPortChange cb) {
        boolean ret_val = false;
        if (change_calls != null) 
            ret_val = change_calls.isRegisteredForNotify(cb);
        return ret_val; }

    /** unregisters a callback for notification of switch/port changes
     * @param cb   callback object to remove
     * @return   true if the callback was just removed or false if it wasn't there  */
    public synchronized boolean unregisterForPortChangeNotify (SwitchPortChange cb) {
        boolean ret_val = false;
        if (change_calls != null) ret_val = change_calls.unregisterForNotify(cb);
        return ret_val; }

    /** returns string representation of this object
     * @return   string description of the object  */
    public String toString () {
        String ret_val = String.format("LinkLayerInfo@%d(%s,sw_port=%d)" ,hashCode(), hw_addr, getSwitchPort());
        return ret_val; }

    /**
     * Hook for subclasses; the default discards callback errors.
     */
    protected void error (String message, Throwable exception) {  }

} // end LinkLayerInfo
