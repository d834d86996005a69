package OpenFlow.NBAPI;

import java.util.LinkedHashMap;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.ProtoUtil;

/**
 * One received message as handed to calls. A packet-in event is copied per matching filter, and
 * all copies share one app_map.
 */
public class ReceivedMessageEvent {
	public static class AppDataMap extends LinkedHashMap<Object, Object> {
		private static final long serialVersionUID = -5138408204786035159L;
	}

	/**
	 * The controller supplies the {@link ControllerContext} of received
	 * {@link NorthboundAPIPB.MessagePB} objects so the caller can respond.
	 */
	public final ControllerContext context;
	/**
	 * The non-'null' {@link NBMatchFilter} if this notification matches, 'null'
	 * otherwise.
	 */
	public final NBMatchFilter filter;
	/**
	 * True if this is the notification only for learning new host info, false
	 * otherwise.
	 */
	public final boolean host_info_learned;
	/**
	 * The event {@link MessagePB} received from the controller to pass to the
	 * {@link ReceivedMessageCall#receivedMessage(ReceivedMessageEvent)} call.
	 */
	public final NorthboundAPIPB.MessagePB message;
	/**
	 * The {@link OFTypePB} of the {@link #message}.
	 */
	public final SBOFMessagesPB.OFMessagePB.OFTypePB of_type;
	/**
	 * The {@link NBOFMatchPB} extracted from the {@link #message} for fast
	 * access in {@link PacketInFilterMap} checking. This field is 'null', in all
	 * cases except where {@link #of_type} is {@link OFTypePB#PACKET_IN}, in
	 * which case it has a filled out {@link NBOFMatchPB} from the
	 * {@link #message} packet data fields.
	 */
	public final NBCtlServicesPB.NBOFMatchPB packet_data;
	/**
	 * The time stamp for the received message.
	 */
	public final long timestamp;
	/**
	 * Map shared by all copies of an event for application data. Entries
	 * with a {@link Thread} value are started when all {@link ReceivedMessageCall} objects
	 * have been notified.
	 */
	public final AppDataMap app_map;

	/**
	 * Setup a notification event.
	 * 
	 * @param message is the received {@link NorthboundAPIPB.MessagePB}.
	 * @param of_type is the {@link OFTypePB} for {@code message}.
	 * @param is_info is true if the event is only for host/port learning, false if a regular event.
	 * @param context is the {@link ControllerContext} returned by controller.
	 */
	public ReceivedMessageEvent(
			NorthboundAPIPB.MessagePB message,
			SBOFMessagesPB.OFMessagePB.OFTypePB of_type,
			boolean is_info,
			ControllerContext context) {
		// A new map per received message. Filter copies share it rather than making their own.
		this.app_map = new AppDataMap();
		this.context = context;
		this.filter = null;
		this.host_info_learned = is_info;
		this.message = message;
		this.of_type = of_type;
		// The time is taken once here. Filter copies keep it, so all copies of one message report
		// the same time.
		this.timestamp = IOThread.ThreadTime();
		// Packet data is only extracted for packet-in messages
		this.packet_data 
		= (of_type == SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN)
				? ProtoUtil.GetNBOFMatchPB(message)
						: null;
	}

	/**
	 * Copy of an event for a matching {@link NBMatchFilter}.
	 */
	public ReceivedMessageEvent(ReceivedMessageEvent event, NBMatchFilter filter) {
		this.app_map = event.app_map;
		this.context = event.context;
		this.filter = filter;
		this.host_info_learned = event.host_info_learned;
		this.message = event.message;
		this.of_type = event.of_type;
		this.timestamp = event.timestamp;
		this.packet_data 
		= event.packet_data;
	}

	/**
	 * Falls back to the whole message text when no packet data was extracted, which is every
	 * non-packet-in event.
	 */
	public String getPacketDataString() {
		String ret_val = "";
		if (packet_data != null) {
			ret_val = ProtoUtil.GetNBOFMatchPBString(packet_data, true);
		} else {
			ret_val = getMessageString();
		}
		return ret_val;
	}

	public String getMessageString() {
		String ret_val = "null message";
		if (message != null) {
			// Collapses line breaks and runs of whitespace to single spaces, so the multi-line
			// protobuf text fits on one line.
			ret_val = message.toString().replaceAll("\\s+", " ").trim();
		}
		return ret_val;
	}
}
