/*
 * Represents one switch port. It holds the latest OFPhysicalPortPB and the change type that
 * brought it, and setPortInfo replaces the pair together under the object lock, then notifies
 * registered StateChangeNotify callbacks through ChangeNotifyList. Equality, ordering and hashing
 * use the port number alone, which is what lets PortList keep ports sorted and spot duplicates.
 * port_string is set only for reserved or out-of-range numbers and marks a port as non-physical.
 * The static helpers turn the protobuf port, state, config and feature bits into readable text
 * with enum prefixes trimmed. Errors go to an error hook that MySwitchPortInfo forwards to the
 * owning switch.
 */
package OpenFlow.NBAPI;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB.OFPortConfigPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB.OFPortFeaturesPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB.OFPortStatePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB.PortChangeTypePB;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;

public class SwitchPortInfo implements Comparable<SwitchPortInfo> {

	// ----------------------------------------------------------------------------------------
	// - inner classes for state change notify

	public interface StateChangeNotify {
		public void switchPortStateChange(SwitchPortInfo port);
	}

	public class ChangeNotifyList extends NotifyList<StateChangeNotify, SwitchPortInfo> {

		protected ChangeNotifyList() {
			super(new StateChangeNotify [0]);
		}

		@Override
		protected void issue_call(StateChangeNotify cb, SwitchPortInfo ev) {
			cb.switchPortStateChange(ev);
		}

		@Override
		protected void error(String message, Throwable exception) {
			SwitchPortInfo.this.error(message, exception);
		}
	}

	// ----------------------------------------------------------------------------------------
	// - configuration flags of interest

	public static final int OFPPC_PORT_DOWN = OFPortConfigPB.OFPPC_PORT_DOWN.getNumber();
	public static final int OFPPS_LINK_DOWN = OFPortStatePB.OFPPS_LINK_DOWN.getNumber();

	// ----------------------------------------------------------------------------------------
	// - helpers for mapping int values back to enum names

	static  final String[] EnumPrefixTrimSet =  { "OFPPC_", "OFPPS_", "OFPPF_" };

	/**
	 * Each listed prefix is checked in turn and stripped if present, so "OFPPC_PORT_DOWN" becomes
	 * "PORT_DOWN". A string with none of the prefixes comes back unchanged.
	 */
	public static String EnumStringTrim(String enum_string) {
		String ret_val = enum_string;

		for (String prefix_trim : EnumPrefixTrimSet) {
			if (ret_val.startsWith(prefix_trim)) {
				ret_val = ret_val.substring(prefix_trim.length());
			}
		}

		return (ret_val);
	}

	/**
	 * A number matching an OFPortPB value returns that value's name. Otherwise a number below 1
	 * returns its decimal form, and one above the physical maximum returns 0x plus at least four
	 * uppercase hex digits. Numbers in the physical range return null, which callers read as a
	 * plain physical port.
	 */
	static public String PortStringSpecial(int sw_port) {
		String ret_val = null;

		for (OFPortPB special : OFPortPB.values()) {
			if (special.getNumber() == sw_port) {
				ret_val = special.toString();
				break;
			}
		}

		if (ret_val == null) {
			if (sw_port < 1) {
				ret_val = "" + sw_port;
			} else if (sw_port > ProtoUtil.OFPPPhysPortMaximum) {
				ret_val = String.format("0x%04X", sw_port);
			}
		}

		return (ret_val);
	}

	/**
	 * Output order is name, hardware address, the state string, the set config flags, then each of
	 * the four feature sets. A feature set whose bits are all zero is left out.
	 */
	public static String ToString(OFPhysicalPortPB phys) {
		String ret_val = "name=\"" + phys.getName() + "\",addr=" + 
				ProtoUtil.HardwareAddrString(phys.getHardwareAddress());

		int cur_state = phys.getState();
		ret_val += "," + GetPortStateString(cur_state);

		int config = phys.getConfig();
		if (config != 0) {
			for (OFPortConfigPB config_enum : OFPortConfigPB.values()) {
				int bit_set = config_enum.getNumber();
				// An enum value of zero would pass the mask test for any config, so it is skipped.
				if (bit_set != 0) {
					if ((config & bit_set) == bit_set) {
						ret_val += "," + EnumStringTrim(config_enum.toString());
					}
				}
			}
		}

		int cur_feat = phys.getCurrentFeatures();
		if (cur_feat != 0) {
			ret_val += "," + FeatureToString("features", cur_feat);
		}
		int adv_feat = phys.getAdvertisedFeatures();
		if (adv_feat != 0) {
			ret_val += "," + FeatureToString("advertised", adv_feat);
		}
		int sup_feat = phys.getSupportedFeatures();
		if (sup_feat != 0) {
			ret_val += "," + FeatureToString("supported", sup_feat);
		}
		int peer_feat = phys.getPeerFeatures();
		if (peer_feat != 0) {
			ret_val += "," + FeatureToString("peer", peer_feat);
		}

		return (ret_val);
	}

	// ------------------------------------------------------------------------------

	static final OFPortStatePB[] OFPPS_STATE_FLAG_BITS_LIST = new OFPortStatePB[] {
		OFPortStatePB.OFPPS_LINK_DOWN, };

	public static final int OFPPS_STP_MASK_BITS = OFPortStatePB.OFPPS_STP_MASK.getNumber();

	/**
	 * The STP states share a multi-bit field under OFPPS_STP_MASK, so they are matched by equality
	 * with the masked value rather than by bit test.
	 */
	static final OFPortStatePB[] OFPPS_STATE_MASKED_ENUM_LIST = new OFPortStatePB[] 
			{ OFPortStatePB.OFPPS_STP_LISTEN, OFPortStatePB.OFPPS_STP_LEARN, 
				OFPortStatePB.OFPPS_STP_FORWARD, OFPortStatePB.OFPPS_STP_BLOCK, };

	/**
	 * Produces "state=<decimal>", followed by bracketed names only if any match. Flag bits come
	 * first, then at most one STP state, thanks to the break. The STP check runs even when the
	 * state is zero, so an STP value numbered zero is still named.
	 */
	public static String GetPortStateString(int cur_state) {
		String ret_val = "state=" + cur_state;
		boolean cur_state_add = false;

		if (cur_state != 0) {
			for (OFPortStatePB state_enum : OFPPS_STATE_FLAG_BITS_LIST) {
				int bit_set = state_enum.getNumber();
				if (bit_set != 0) {
					if ((cur_state & bit_set) == bit_set) {
						if (cur_state_add) {
							ret_val += ",";
						} else { 
							cur_state_add = true;
							ret_val += "["; 
						}
						ret_val += EnumStringTrim(state_enum.toString());
					}
				}
			}
		}

		int masked_state = cur_state & OFPPS_STP_MASK_BITS;

		for (OFPortStatePB state_enum : OFPPS_STATE_MASKED_ENUM_LIST) {
			if (masked_state == state_enum.getNumber()) {
				if (cur_state_add) {
					ret_val += ",";
				} else { 
					cur_state_add = true;
					ret_val += "["; 
				}
				ret_val += EnumStringTrim(state_enum.toString());
				break;
			}
		}

		if (cur_state_add) {
			ret_val += "]";
		}

		return (ret_val);
	}

	/**
	 * The brackets are always written, even when no feature bit matches, e.g. "peer=N[]". Names
	 * appear in enum declaration order, separated by commas.
	 */
	public static String FeatureToString(String what, int feature_bits) {
		String ret_val = what + "=" + feature_bits + "[";
		boolean delim = false;

		for (OFPortFeaturesPB feat_enum : OFPortFeaturesPB.values()) {
			int bit_set = feat_enum.getNumber();
			if (bit_set != 0) {
				if ((bit_set & feature_bits) == bit_set) {
					if (delim) {
						ret_val += ",";
					} else {
						delim = true;
					}
					ret_val += EnumStringTrim(feat_enum.toString());
				}
			}
		}

		ret_val += "]";
		return (ret_val);
	}

	// ----------------------------------------------------------
	// - field definitions

	public final SwitchInfo parent;
	/**
	 * Fixed at construction; setPortInfo never changes it, so the port's place in a sorted
	 * PortList stays valid.
	 */
	public final int port_number;
	/**
	 * Non-null marks a reserved or out-of-range port. summaryString skips such ports, and
	 * identString and contentString print this text instead of the number.
	 */
	public final String port_string;

	protected final ChangeNotifyList change_notify = new ChangeNotifyList();
	/**
	 * When this is DELETE, isPortDown reports false and isLinkDown reports true, whatever
	 * port_info holds.
	 */
	protected PortChangeTypePB last_change;
	protected OFPhysicalPortPB port_info;

	/**
	 * new_value must be non-null, since its port number is read here.
	 */
	protected SwitchPortInfo(SwitchInfo parent, OFPhysicalPortPB new_value, 
			PortChangeTypePB new_changed)									{
		this.parent = parent;
		this.port_info = new_value;
		this.port_number = new_value.getPortNumber();
		this.port_string = PortStringSpecial(port_number);
		this.last_change = new_changed;
	}	

	// ------------------------------------------------------------
	// - methods

	public boolean registerForChangeNotify(StateChangeNotify cb) {
		return (change_notify.registerForNotify(cb));
	}

	public boolean unregisterForChangeNotify(StateChangeNotify cb) {
		return (change_notify.unregisterForNotify(cb));
	}

	public synchronized OFPhysicalPortPB getPortInfo() {
		return (port_info);
	}

	public synchronized PortChangeTypePB getLastChange() {
		return (last_change);
	}

	/**
	 * True only when the port info exists, the port is not deleted, and the config PORT_DOWN bit
	 * is set.
	 */
	public synchronized boolean isPortDown() {
		boolean ret_val = false;

		if ((port_info != null) && (last_change != PortChangeTypePB.DELETE)) {
			ret_val = ((port_info.getConfig() & OFPPC_PORT_DOWN) == OFPPC_PORT_DOWN);
		}

		return (ret_val);
	}

	/**
	 * Defaults to true, so a port with no info or a deleted port counts as link down;
	 * summaryString counts it among the down ports.
	 */
	public synchronized boolean isLinkDown() {
		boolean ret_val = true;

		if ((port_info != null) && (last_change != PortChangeTypePB.DELETE)) {
			ret_val = ((port_info.getState() & OFPPS_LINK_DOWN) == OFPPS_LINK_DOWN);
		}

		return (ret_val);
	}

	/**
	 * Both fields change in one synchronized block, so getters never see new info paired with an
	 * old change type. Callbacks fire after the lock is released.
	 */
	protected void setPortInfo(OFPhysicalPortPB new_value, PortChangeTypePB new_changed) {
		synchronized(this) {
			this.port_info = new_value;
			this.last_change = new_changed;
		}
		change_notify.notify(this);
	}

	/**
	 * Example: port 3 named eth3 gives "3 (eth3)". A reserved port shows its special name instead
	 * of the number.
	 */
	public synchronized String identString() {
		String ret_val = (port_string != null) ? port_string : ("" + port_number);

		if (port_info != null) {
			ret_val += " (" + port_info.getName() + ")";
		}

		return (ret_val);
	}

	// ------------------------------------------------------------
	// - comparable interface methods

	@Override
	public int compareTo(SwitchPortInfo other) {
		// A null argument yields -1, placing this port before null. Otherwise the result follows
		// the port number, matching equals.
		int ret_val = -1;

		if (other != null) {
			ret_val = 0;
			if (this.port_number < other.port_number) {
				ret_val = -1;
			} else if (this.port_number > other.port_number) {
				ret_val = 1;
			}
		}

		return ret_val;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret_val = false;

		if (obj instanceof SwitchPortInfo) {
			ret_val = (((SwitchPortInfo)obj).port_number == this.port_number);
		}

		return ret_val;
	}

	@Override
	public int hashCode() {
		// The port number serves as the hash, consistent with equals.
		return this.port_number;
	}

	// ------------------------------------------------------------
	// - string helpers

	@Override
	public String toString() {
		return ("SwitchPort(" + contentString() + ")");
	}

	/**
	 * Reads port_info through the synchronized getter. The result is the number or special name,
	 * then the rendered port info if present, then any status suffix from addStatus.
	 */
	public String contentString() {
		String ret_val = "";

		if (port_string != null) {
			ret_val += port_string;
		} else {
			ret_val += port_number;
		}

		OFPhysicalPortPB phys = getPortInfo();
		if (phys != null) {
			ret_val += "," + ToString(phys);
		}

		String add_on = addStatus();
		if (add_on != null) {
			ret_val += add_on;
		}

		return ret_val;
	}

	/**
	 * Returns "," plus the change type for anything other than ADD, for example ",DELETE". ADD or
	 * a null change adds nothing.
	 */
	protected String addStatus() {
		String ret_val = null;

		PortChangeTypePB ch_stat = getLastChange();
		if ((ch_stat != null) && (ch_stat != PortChangeTypePB.ADD)) {
			ret_val = "," + ch_stat;
		}

		return ret_val;
	}

	protected void error(String message, Throwable exception) {
		// overridden by SwitchInfo.MySwitchPortInfo
	}

}
