/*
 * A synchronized Vector of SwitchInfo used as a set keyed by datapath ID. addPathID creates
 * entries through newSwitchInfo and wakes threads waiting on the list. delPathID and clearUnlocked
 * remove only unlocked switches. Copies and set tests share the same SwitchInfo objects and
 * compare by datapath ID. Errors from member switches reach this list's error hook through
 * MySwitchInfo.
 */
package OpenFlow.NBAPI;

import java.util.Iterator;
import java.util.Vector;

public class SwitchInfoList extends Vector<SwitchInfo> {
	private static final long serialVersionUID = 6497693702526328988L;

	public SwitchInfoList() {
		super();
	}

	public SwitchInfo addPathID(long datapath_id) {
		return addPathID(datapath_id, false);
	}

	/**
	 * Returns the existing entry for the ID, or a new one. The lock flag can only be raised here:
	 * passing false to an existing locked switch leaves it locked. notifyAll wakes any thread
	 * blocked in wait() on this list once a switch is added.
	 */
	public synchronized SwitchInfo addPathID(long datapath_id, boolean _locked) {
		SwitchInfo ret_val = findPathID(datapath_id);

		if (ret_val == null) {
			ret_val = newSwitchInfo(datapath_id, _locked);
			add(ret_val);
			notifyAll();
		} else if (_locked) {
			ret_val.setLocked(_locked);
		}

		return (ret_val);
	}

	/**
	 * Returns the removed switch, or null when the ID is absent or the switch is locked, in which
	 * case it stays in the list.
	 */
	public synchronized SwitchInfo delPathID(long datapath_id) {
		Iterator<SwitchInfo> iter = iterator();
		SwitchInfo ret_val = null;

		while (iter.hasNext()) {
			SwitchInfo candidate = iter.next();

			if ((candidate.datapathID == datapath_id) && !candidate.isLocked()) {
				ret_val = candidate;
				iter.remove();
				break;
			}
		}

		return (ret_val);
	}

	public synchronized SwitchInfo findPathID(long datapath_id) {
		SwitchInfo ret_val = null;

		for (SwitchInfo candidate : this) {
			if (candidate.datapathID == datapath_id) {
				ret_val = candidate;
				break;
			}
		}

		return ret_val;
	}

	public SwitchInfoList dup() {
		return dup(false);
	}

	/**
	 * The copy is shallow: it holds the same SwitchInfo objects, so lock and port changes show in
	 * both lists.
	 */
	public SwitchInfoList dup(boolean skip_ignored) {
		SwitchInfoList ret_val = new SwitchInfoList();
		copyTo(ret_val, skip_ignored);
		return ret_val;
	}

	/**
	 * Appends to dest without clearing it first, so an entry dest already has can end up there
	 * twice.
	 */
	public synchronized void copyTo(SwitchInfoList dest, boolean skip_ignored) {
		if (skip_ignored) {
			for (SwitchInfo candidate : this) {
				if (!candidate.isIgnored()) {
					dest.add(candidate);
				}
			}
		} else {
			dest.addAll(this);
		}
	}

	/**
	 * Drops every entry whose datapath ID appears in the given list. A null or empty list changes
	 * nothing.
	 */
	public synchronized void removeMatching(SwitchInfoList list) {
		if ((list != null) && (list.size() > 0)) {
			Iterator<SwitchInfo> iter = this.iterator();
			while (iter.hasNext()) {
				SwitchInfo candidate = iter.next();
				if (list.findPathID(candidate.datapathID) != null) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * True as soon as one datapath ID is in both lists; a null other gives false.
	 */
	public synchronized boolean intersection(SwitchInfoList other) {
		boolean ret_val = false;

		if (other != null) {
			Iterator<SwitchInfo> iter = this.iterator();
			while (iter.hasNext()) {
				SwitchInfo entry = iter.next();
				SwitchInfo found = other.findPathID(entry.datapathID);
				if (found != null) {
					ret_val = true;
					break;
				}
			}
		}

		return ret_val;
	}

	/**
	 * A smaller or null other fails at once. An empty list is a subset of any non-null list.
	 */
	public synchronized boolean subsetOf(SwitchInfoList other) {
		boolean ret_val = true;

		if ((other == null) || (other.size() < this.size())) {
			ret_val = false;
		} else {
			Iterator<SwitchInfo> iter = this.iterator();
			while (iter.hasNext()) {
				SwitchInfo entry = iter.next();
				SwitchInfo found = other.findPathID(entry.datapathID);
				if (found == null) {
					ret_val = false;
					break;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Locked switches survive; all others are removed.
	 */
	public synchronized void clearUnlocked() {
		Iterator<SwitchInfo> iter = iterator();

		while (iter.hasNext()) {
			SwitchInfo candidate = iter.next();

			if (!candidate.isLocked()) {
				iter.remove();
			}
		}
	}

	/**
	 * Comma-joined dpid strings, with an empty string for an empty list.
	 */
	@Override
	synchronized public String toString() {
		String ret_val = "";

		for (SwitchInfo entry : this) {
			if (ret_val.length() > 0) {
				ret_val += ",";
			}
			ret_val += entry.datapathIDString;
		}

		return ret_val;
	}

	/**
	 * addPathID creates every new entry through this factory.
	 */
	protected SwitchInfo newSwitchInfo(long datapath_id, boolean _locked) {
		return (new MySwitchInfo(datapath_id, _locked));
	}

	protected void error(String message, Throwable exception) {
		// hook for subclasses to report errors
	}

	// ----------------------------------------------------------------------------------------------
	// - Override this inner class if newSwitchInfo() is overridden.  The inner class connects
	// the SwitchInfo class back to its parent SwitchInfoList class.

	public class MySwitchInfo extends SwitchInfo {
		public MySwitchInfo(long datapath_id, boolean _locked) {
			super(datapath_id, _locked);
		}

		@Override
		protected void error(String message, Throwable exception) {
			SwitchInfoList.this.error(message, exception);
		}
	}
}
