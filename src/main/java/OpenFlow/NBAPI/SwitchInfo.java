/*
 * Holds one switch, identified by a 64-bit datapath ID, together with the ports it reports. The
 * ports are kept in a PortList sorted by port number. Equality and hashing depend on the datapath
 * ID alone, so two objects built for the same ID compare equal. The locked and ignored flags are
 * read and written under this object's monitor. Each port entry is created through
 * newSwitchPortInfo as a MySwitchPortInfo, so a port's errors reach this switch's error hook.
 */
package OpenFlow.NBAPI;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB.PortChangeTypePB;
import org.galtanix.northboundapi.util.ProtoUtil;

public class SwitchInfo {

	// ----------------------------------------------------------------------------------------------
	// - SwitchInfo class constants

	static public String makeDatapathIDString(long datapath_id) {
		// Always yields 0x followed by 16 uppercase hex digits, e.g. 1 gives 0x0000000000000001. A
		// negative ID prints as its two's-complement bits rather than with a minus sign.
		return String.format("0x%016X", datapath_id);
	}

	public final long datapathID;
	public final String datapathIDString;
	public final int my_hash;		// precalc hash

	public final PortList portList = new PortList();

	/**
	 * Set on switches that SwitchInfoList.delPathID and clearUnlocked must not remove.
	 */
	protected boolean locked = false;
	/**
	 * SwitchInfoList.copyTo and dup(true) leave ignored switches out of the copy.
	 */
	protected boolean ignored = false;

	public SwitchInfo(long datapath_id) {
		this(datapath_id, false);
	}

	public SwitchInfo(long datapath_id, boolean _locked) {
		datapathID = datapath_id;
		datapathIDString = makeDatapathIDString(datapath_id);
		// Folds bits 32 to 55 into the low 32 kept by the int cast; bits above 55 are lost and
		// IDs can still collide. Example: 1 gives 256, 0x100000000 gives 256 too. Equal IDs always
		// hash equal, matching equals().
		my_hash = (int)((datapath_id << 8) | (datapath_id >> 24));
		locked = _locked;
	}

	@Override
	public int hashCode() {
		return my_hash;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret_val = false;

		if (obj instanceof SwitchInfo) {
			SwitchInfo other = (SwitchInfo)obj;
			ret_val = (this.datapathID == other.datapathID);
		}

		return ret_val;
	}

	@Override
	public String toString() {
		return toString(",");
	}

	/**
	 * The result joins objectID, the dpid and each port's toString, with the separator placed
	 * before every port. A switch with no ports yields just the ID part and the dpid in
	 * parentheses.
	 */
	public String toString(String port_separator) {
		String ret_val;

		ret_val = objectID() + "(dpid=" + datapathIDString;

		for (SwitchPortInfo port_info : portList) {
			ret_val += port_separator + port_info;
		}

		ret_val += ")";
		return ret_val;
	}

	public synchronized boolean isLocked() {
		return (locked);
	}

	public synchronized void setLocked(boolean _locked) {
		locked = _locked;
	}

	public synchronized boolean isIgnored() {
		return (ignored);
	}

	public synchronized void setIgnored(boolean _ignored) {
		ignored = _ignored;
	}

	public SwitchPortInfo find(int sw_port) {
		return (portList.find(sw_port));
	}

	/**
	 * Only physical ports are counted: entries with a port_string are reserved or out-of-range
	 * numbers and are skipped. Example: ports 1, 3 and 7, with 3's link down, give "switch 0x...
	 * physical port min: 1 max: 7 down ports:1".
	 */
	public String summaryString() {
		int max_p = 0;
		// Starts above any physical port, so if no port is counted min_p stays greater than max_p
		// and the "no physical ports" branch below is taken.
		int min_p = ProtoUtil.OFPPPhysPortMaximum + 1;
		int downs = 0;

		String ret_val = "switch " + datapathIDString;

		synchronized(portList) {
			for (SwitchPortInfo entry : portList) {
				if (entry.port_string != null) {
					continue;
				}

				if (entry.isLinkDown() || entry.isPortDown()) {
					downs += 1;
				}
				if (min_p > entry.port_number) {
					min_p = entry.port_number;
				}
				if (max_p < entry.port_number) {
					max_p = entry.port_number;
				}
			}
		}

		if (min_p <= max_p) {
			ret_val += " physical port min: " + min_p + " max: " + max_p;
		} else {
			ret_val += " no physical ports detected";
		}

		if (downs > 0) {
			ret_val += " down ports:" + downs;
		}

		return (ret_val);
	}

	/**
	 * PortList.add builds every entry through this factory, which lets a subclass supply its own
	 * port type.
	 */
	protected SwitchPortInfo newSwitchPortInfo(OFPhysicalPortPB new_value, PortChangeTypePB what_changed) {
		return (new MySwitchPortInfo(new_value, what_changed));
	}

	protected void error(String message, Throwable exception) {
		// overridden by SwitchInfoList.MySwitchInfo
	}

	// ------------------------------------------------------------------------------
	// - internal helpers

	private String objectID() {
		// Combines the dpid-derived hash with Object's identity hash, so two distinct objects for
		// the same switch still print differently.
		return getClass().getSimpleName() + "@" + hashCode() + "/" + super.hashCode();
	}

	// -------------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------
	// - PortList class

	public class PortList extends Vector<SwitchPortInfo> {
		private static final long serialVersionUID = 1819511547201345977L;

		/**
		 * Linear scan under the list lock; returns the first entry with that port number, or null
		 * if there is none.
		 */
		public synchronized SwitchPortInfo find(int sw_port) {
			SwitchPortInfo ret_val = null;

			for (SwitchPortInfo entry : this) {
				if (entry.port_number == sw_port) { ret_val = entry; break; }
			}

			return ret_val;
		}

		/**
		 * Binary search uses SwitchPortInfo.compareTo, which orders by port number, so the list
		 * must already be sorted. Adding into the gap keeps it sorted: with [1,5], adding 3 gives
		 * index -2, ins_index 1, and [1,3,5]. If the port number already exists, the new data is
		 * dropped and the old entry stays.
		 */
		public synchronized void add(OFPhysicalPortPB phys_info, PortChangeTypePB what_changed) {
			SwitchPortInfo entry = newSwitchPortInfo(phys_info, what_changed);
			int index = Collections.binarySearch(this, entry);
			if (index < 0) {
				int ins_index = -1 - index;
				super.add(ins_index, entry);
			}
		}

		/**
		 * Rebuilds the whole list with each port marked ADD. A null list leaves the list empty,
		 * and a port repeated in the input keeps its first occurrence.
		 */
		public synchronized void replaceWith(List<OFPhysicalPortPB> list) {
			clear();
			if (list != null) {
				for (OFPhysicalPortPB entry : list) {
					add(entry, PortChangeTypePB.ADD);
				}
			}
			return;
		}

		/**
		 * A port number not yet present is added with the given change type. A port already
		 * present is updated in place through setPortInfo, which runs, along with the callbacks it
		 * fires, after this list's lock is released.
		 */
		public void updateFrom(List<OFPhysicalPortPB> list, PortChangeTypePB what_changed) {
			if (list == null) {
				return;
			}

			for (OFPhysicalPortPB changed : list) {
				int port_number = changed.getPortNumber();
				SwitchPortInfo update = null;
				synchronized(this) {
					for (SwitchPortInfo entry : this) {
						if (entry.port_number == port_number) { update = entry; break; }
					}
					if (update == null) {
						add(changed, what_changed);
					}
				}
				if (update != null) {
					update.setPortInfo(changed, what_changed);
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------
	// - This inner class connects the SwitchPortInfo class back to its parent SwitchInfo class
	// so that errors are reported through the parent.

	protected class MySwitchPortInfo extends SwitchPortInfo {
		/**
		 * The enclosing SwitchInfo becomes the port's parent.
		 */
		protected MySwitchPortInfo(OFPhysicalPortPB new_value, PortChangeTypePB new_changed) {
			super(SwitchInfo.this, new_value, new_changed);
		}

		@Override
		protected void error(String message, Throwable exception) {
			SwitchInfo.this.error(message, exception);
		}
	}
}
