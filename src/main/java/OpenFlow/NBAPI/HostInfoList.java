package OpenFlow.NBAPI;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.NotifyList;

/** list of HostInfo entries that get updated to have one entry per host
 */
public class HostInfoList extends Vector<HostInfo> {
    
    /** serial version identifier  */
    private static final long serialVersionUID = -5917158753372208539L;

    /**
     * Forwards each HostInfo to its callbacks as hardware address, switch port and the HostInfo
     * itself. Errors raised by a callback go to this list's error hook.
     */
    class SwPortCallList extends NotifyList<SwitchPortChange,HostInfo> {

        public SwPortCallList () { super(new SwitchPortChange[0]); }

        @Override
        protected void issue_call (SwitchPortChange cb, HostInfo event) {
            cb.switchPortChanged(event.hw_addr, event.switch_port, event);
        }

        @Override
        protected void error (String message, Throwable exception) {
            HostInfoList.this.error(message, exception); }

    } // end SwPortCallList class

    /**
     * Groups port-change callbacks by host. A host that matches an existing entry shares that
     * entry's call list.
     */
    protected final SwPortChangeRegistry registry = new SwPortChangeRegistry();

    /** register a callback to be called when the switch/port changes for
     * the given HostInfo object
     * @param info   HostInfo object to get change calls for
     * @param cb     Callback to issue call on when the HostInfo object changes
     * @return   true if the callback was added or false if it already exists */
    public synchronized boolean registerForPortChangeNotify (HostInfo info, SwitchPortChange cb) {
        boolean ret_val = false;
        if ((info != null)&&(cb != null)) {
            // A second callback for a host already in the registry joins that entry's call list
            // instead of creating another entry.
            SwPortChangeEntry cb_entry = registry.find(info);
            if (cb_entry == null) {
                cb_entry = new SwPortChangeEntry(info, cb);
                ret_val = registry.add(cb_entry); }
            else {
                ret_val = cb_entry.call_list.registerForNotify(cb); }
        } // end if
        return ret_val; }

    /** unregister a previously registered callback
     * @param info   HostInfo object to unregister
     * @param cb     Callback to unregister
     * @return   true if unregistered and false if it wasn't registered in the first place */
    public synchronized boolean unregisterForPortChangeNotify (HostInfo info, SwitchPortChange cb) {
        boolean ret_val = false;
        if (cb != null) {
            // With a non-null info, the callback is removed only from the first matching registry
            // entry.
            ret_val = registry.remove(info, cb); }
        return ret_val; }

    /** Returns a printable representation of this list
     * @return the resulting string  */
    public synchronized String toString () {
        String ret_val = getClass().getSimpleName() + "@" + hashCode() + "[" + size() + "]: {";
        for (HostInfo element : this) {
            ret_val += " " + element; }
        ret_val +=  " }";
        return ret_val; }

    /** utility function to find all HostInfo matches for the gvien Internet address 
     * @param host   Internet address of the host to search for
     * @return   HostInfoList of all HostInfo entries for the given host */
    public synchronized HostInfoList findAllHostMatches (InetAddress host) {
        HostInfoList ret_val = new HostInfoList();
        if (host != null) {
            for (HostInfo entry : this) {
                if (host.equals(entry.host)) {
                    ret_val.add(entry); } }
        } // end if
        return ret_val; }

    /** gets all non-expired HostInfo entries matching the given parameters
     * @param host   Internet address value for matching entries
     * @param switch_info   value to match against or null for any value
     * @param switchPort   value to match against or null for any value
     * @param excludePort   If != null then specifies a switch port to exclude if switchPort not specified 
     * @param list   HostInfoList instance to add to and return or null to create one. 
     * @param now    time used to test for expired entries or 0 to use current thread time 
     * @return   value of list or a new instance of HostInfoList that contains
     *           all matching entries  */
    public synchronized HostInfoList getHostInfo (InetAddress host, SwitchInfo switch_info,
                                                  Integer switchPort, Integer excludePort,
                                                  HostInfoList list, long now) {
        HostInfoList ret_val = list;
        if (size() > 0) {
            Iterator<HostInfo> iter = iterator();
            while (iter.hasNext()) {
                HostInfo entry = iter.next();
                // A now of 0 means read the thread clock. It is read once, on the first entry,
                // unless that clock itself returns 0.
                if (now == 0) now = IOThread.ThreadTime();
                // A lookup also prunes expired entries, so this query changes the list.
                if (entry.expired(now)) iter.remove();
                else {
                    if (entry.matches(host, switch_info, switchPort, excludePort)) {
                        // The result stays null when list was null and nothing matched, including
                        // when this list is empty.
                        if (ret_val == null) ret_val = new HostInfoList();
                        ret_val.add(entry); } }
            } // end while
        } // end if
        return ret_val; }

    /** gets all non-expired HostInfo entries matching the given parameters
     * @param link_addr   LinkLayerAddress instance for the host
     * @param switch_info   value to match against or null for any value
     * @param list   HostInfoList instance to add to and return or null to create one
     * @param now    time used to test for expired entries or 0 to use current thread time
     * @return   value of list or a new instance of HostInfoList that contains
     *           all matching entries  */
    public synchronized HostInfoList getHostInfo (LinkLayerAddress link_addr, SwitchInfo switch_info,
                                                  HostInfoList list, long now) {
        HostInfoList ret_val = list;
        if (size() > 0) {
            Iterator<HostInfo> iter = iterator();
            while (iter.hasNext()) {
                HostInfo entry = iter.next();
                // Same lazy clock read as the address lookup above.
                if (now == 0) now = IOThread.ThreadTime();
                if (entry.expired(now)) iter.remove();
                else {
                    if (entry.matches(link_addr, switch_info)) {
                        if (ret_val == null) ret_val = new HostInfoList();
                        ret_val.add(entry); } }
            } // end while
        } // end if
        return ret_val; }

    /** duplicate this object
     * @return  duplicate HostInfoList instance  */
    public synchronized HostInfoList dup () {
        HostInfoList ret_val = new HostInfoList();
        // Shallow copy: both lists hold the same HostInfo objects. addAll also goes through add,
        // so entries are filtered the same way.
        ret_val.addAll(this);
        return ret_val; }

    /** remove all expired elements from this object.
     * @return  number of items removed  */
    public synchronized int removeExpired () {
        int ret_val = 0;
        if (size() > 0) {
            Iterator<HostInfo> iter = iterator();
            // One timestamp for the whole sweep, so every entry is tested against the same
            // instant.
            long now = IOThread.ThreadTime();
            while (iter.hasNext()) {
                HostInfo entry = iter.next();
                if (entry.expired(now)) {
                    iter.remove();
                    ret_val++; } }
        } // end if
        return ret_val; }

    /** add a HostInfo to the list. if the added entry supersedes an existing one
     * the old one is removed. if this entry matches an existing one
     * then it is discarded.
     * @param element  HostInfo instance to consider adding to the list
     * @return  true if did what it was supposed to do else false */
    public boolean add (HostInfo element) {
        boolean ret_val = false;
        if ((element != null)&&element.valid()) {
            SwPortChangeEntry cb_entry = null;
            // Scan and insert under the lock. Callbacks are issued after leaving it, so they don't
            // hold up other threads using this list.
            synchronized (this) {
                boolean add_it = true;
                Iterator<HostInfo> iter = iterator();
                while (iter.hasNext()) {
                    HostInfo entry = iter.next();
                    // Supersedes is tested before matches. Superseded entries already removed stay
                    // removed even if a later entry matches and the element is discarded. Entries
                    // after the first match are never checked.
                    if (element.supersedes(entry)) {
                        iter.remove(); }
                    else if (element.matches(entry)) {
                        add_it = false;
                        break; }
                } // end while
                if (add_it) {
                    // super.add is needed because add is overridden here; calling add would
                    // recurse.
                    ret_val = super.add(element);
                    // The registry is consulted only when the element was actually added. Only the
                    // first entry whose port changed is notified.
                    cb_entry = registry.portChanged(element); }
                // Wakes every waitForAdd caller even when nothing was added.
                notifyAll(); }
            if (cb_entry != null) cb_entry.call_list.notify(element);
        } // end if
        return ret_val; }

    /** wait some amount of time for new data to be added before exiting 
     * @param timeout   how long to wait in milliseconds before exiting 
     */
    public synchronized void waitForAdd (long timeout) {
        try {
            // An interrupt just ends the wait early, and the thread's interrupt status is cleared.
            // A timeout of 0 waits until notified.
            wait(timeout); }
        catch (InterruptedException ex) {} }

    /**
     * Hook for subclasses; the default discards errors.
     */
    protected void error (String message, Throwable exception) {}

    /**
     * Holds the newest known HostInfo for one host, plus its callbacks. latest_key moves forward
     * on each port change, so later comparisons use the current location.
     */
    class SwPortChangeEntry {
        protected final SwPortCallList call_list;
        protected HostInfo latest_key;

        public SwPortChangeEntry (HostInfo top_key, SwitchPortChange cb) {
            call_list = new SwPortCallList();
            latest_key = top_key;
            call_list.registerForNotify(cb); }

        protected synchronized boolean portChanged (HostInfo other) {
            boolean ret_val = latest_key.portChanged(other);
            if (ret_val) latest_key = other;
            return ret_val; }

        protected synchronized boolean matches (HostInfo other) {
            return latest_key.matches(other, false); } }

    static class SwPortChangeRegistry extends Vector<SwPortChangeEntry> {

        /** serial version identifier  */
        private static final long serialVersionUID = -6053339520794492128L;

        public synchronized SwPortChangeEntry find (HostInfo selection) {
            SwPortChangeEntry ret_val = null;
            for (SwPortChangeEntry entry : this) {
                if (entry.matches(selection)) {
                    ret_val = entry;
                    break; } }
            return ret_val; }

        /**
         * A null selection removes cb from every entry. Any entry left with no callbacks is
         * dropped.
         */
        public synchronized boolean remove (HostInfo selection, SwitchPortChange cb) {
            Iterator<SwPortChangeEntry> iter = iterator();
            boolean ret_val = false;
            while (iter.hasNext()) {
                SwPortChangeEntry entry = iter.next();
                if (((selection == null)||entry.matches(selection))&&
                    entry.call_list.unregisterForNotify(cb)) {
                    ret_val = true;
                    if (entry.call_list.callCount() < 1) iter.remove();
                    if (selection != null) break; } }
            return ret_val; }

        /**
         * Stops at the first entry whose port changed. Only that entry's latest_key is advanced.
         */
        public synchronized SwPortChangeEntry portChanged (HostInfo new_data) {
            SwPortChangeEntry ret_val = null;
            for (SwPortChangeEntry entry : this) {
                if (entry.portChanged(new_data)) {
                    ret_val = entry;
                    break; } }
            return ret_val; } }

} // end HostInfoList
