/*
 * Static helpers for the protobuf messages of a northbound controller API. It builds internal
 * messages (error, goodbye, ping, authentication), control-service and extension requests, and
 * southbound OpenFlow messages, actions and statistics requests. It also constructs, compares and
 * searches ValuePB values, and reads Ethernet, IPv4 and TCP fields from raw packet bytes. It
 * compares OpenFlow match filters field by field through the CompareNBOFMatchFields table. Every
 * message builder starts from GetMessagePBBuilder and fills nested sub-builders in place, so the
 * returned builder carries all changes. The only shared state is static final constants, that
 * table and the OFTypePBList type.
 */
package org.galtanix.northboundapi.util;

import static org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortPB.OFPP_ALL;
import static org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortPB.OFPP_MAX;
import static org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortPB.OFPP_NONE;

import com.google.protobuf.ByteString;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBCtlServicesPB.FunctionRequestPB;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBCtlServicePB.ServiceMsgType;
import org.galtanix.northboundapi.proto.NBCtlServicesPB.NBOFMatchPB;
import org.galtanix.northboundapi.proto.NBInternalPB.AuthenReplyMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.AuthenReplyMessagePB.AuthenReplyPB;
import org.galtanix.northboundapi.proto.NBInternalPB.AuthenRequestMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB;
import org.galtanix.northboundapi.proto.NBInternalPB.ErrorMessagePB.ErrorType;
import org.galtanix.northboundapi.proto.NBInternalPB.GoodbyeMessagePB.Reason;
import org.galtanix.northboundapi.proto.NBInternalPB.InternalStatusSubtypes;
import org.galtanix.northboundapi.proto.NBInternalPB.NBInternalMsgPB.InternalMsgType;
import org.galtanix.northboundapi.proto.NBInternalPB.PingMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.PingMessagePB.PingType;
import org.galtanix.northboundapi.proto.NBInternalPB.ProtocolErrorInfoPB.ProtocolErrorType;
import org.galtanix.northboundapi.proto.NBInternalPB.QueueDropPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB.MessageType;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.StatusReplyPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.StatusReplyPB.StatusEnum;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB.OFActionTypePB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB;
import org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.OFWildcardFlagsPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFBadActionCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFBadRequestCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFErrorTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFFlowModFailedCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFHelloFailedCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFPortModFailedCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFErrorPB.OFQueueOpFailedCodePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInReasonPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketOutPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPhysicalPortPB.OFPortConfigPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFSwitchStatusPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.SBOFMessagePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticTypePB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB.OFStatisticsRequestPB;
import org.galtanix.northboundapi.proto.ValuesPB.AddrInfoPB;
import org.galtanix.northboundapi.proto.ValuesPB.HostEntPB;
import org.galtanix.northboundapi.proto.ValuesPB.InetSockAddrPB;
import org.galtanix.northboundapi.proto.ValuesPB.NameValPB;
import org.galtanix.northboundapi.proto.ValuesPB.ValuePB;

/**
 * Holds only static members and nested types, so there is no instance state. Callers use the
 * static methods directly and get back fresh builders they may extend before building.
 */
public class ProtoUtil {

	/**
	 * Separator that ParseOFTypePBList splits on and that OFTypePBList.toString joins with, so the
	 * text form of a list parses back into the same list.
	 */
	public static final String QUEUE_DROP_SEQ_DELIMITER = ",";
	/**
	 * Text that an empty OFTypePBList prints as. ParseOFTypePBList reads the same text, compared
	 * case-sensitively after trimming, as an empty list.
	 */
	public static final String EmptyQueueDropSequenceSpec = "EMPTY";

	public static final String SwitchStatusRequestName = "SwitchStatus";
	/**
	 * Each byte is a SwitchStatusPB enum number cast to byte, so numbers above 127 would wrap
	 * negative. The array becomes the byte payload of SwitchStatusReqPresent.
	 */
	static final byte[] SwitchStatusReqPresentBytes = { (byte) OFSwitchStatusPB.SwitchStatusPB.ADDED.getNumber(),
			(byte) OFSwitchStatusPB.SwitchStatusPB.REMOVED.getNumber() };
	/**
	 * Same as the array above, with PORT_CHANGED added as a third byte. It becomes the payload of
	 * SwitchStatusPortChanged.
	 */
	static final byte[] SwitchStatusPortChangedBytes = { (byte) OFSwitchStatusPB.SwitchStatusPB.ADDED.getNumber(),
			(byte) OFSwitchStatusPB.SwitchStatusPB.REMOVED.getNumber(),
			(byte) OFSwitchStatusPB.SwitchStatusPB.PORT_CHANGED.getNumber() };
	/**
	 * Built during static initialization, which runs in text order. The byte arrays must stay
	 * declared above these fields: otherwise they would still be null here, and GetValuePBForBytes
	 * would leave the byte array unset.
	 */
	public static final ValuePB SwitchStatusReqPresent = ProtoUtil.GetValuePBForBytes(ProtoUtil.SwitchStatusReqPresentBytes).build();
	public static final ValuePB SwitchStatusPortChanged = ProtoUtil.GetValuePBForBytes(ProtoUtil.SwitchStatusPortChangedBytes).build();

	/**
	 * Request-type names written into FunctionRequestPB.requestType by GetReceiveMessageRequest
	 * and GetIgnoreMessageRequest.
	 */
	public static final String ReceiveMessageRequestName = "ReceiveMessage";
	public static final String IgnoreMessageRequestName = "IgnoreMessage";

	/**
	 * Request-type names for GetAddMatchFiltersRequest and GetRemoveMatchFiltersRequest, which
	 * send NBOFMatchPB lists as match filters.
	 */
	public static final String AddMatchFiltersName = "AddMatchFilters";
	public static final String RemoveMatchFiltersName = "RemoveMatchFilters";

	public static final int ETHERNET_ADDRESS_LENGTH = 6;

	/**
	 * Two 6-byte addresses plus the 2-byte EtherType. GetIPv4HeaderOffset starts its EtherType
	 * scan two bytes before this length.
	 */
	public static final int ETHERNET_HEADER_LENGTH = 14;
	public static final int ETHERNET_802_1Q_VLAN_TAG_SIZE = 4;
	public static final int ETHERNET_802_1ad_VLAN_TAG_SIZE = 4;
	public static final int EthernetType_IPv4 = 0x0800;
	public static final int EthernetType_ARP = 0x0806;
	public static final int EthernetType_RARP = 0x8035;

	public static final int EthernetType_IPv6 = 0x86DD;
	public static final int EthernetType_LLDP = 0x88CC;
	/**
	 * All 48 address bits set, held in the low bits of a long as this class packs hardware
	 * addresses (see HardwareAddrString).
	 */
	public static final long EthernetAddress_Broadcast = 0x0000FFFFFFFFFFFFL;
	/**
	 * Only bit 40 is set, the low bit of the top octet of the 48-bit value. Broadcast and every
	 * multicast address have this bit.
	 */
	public static final long EthernetAddress_BroadcastBit = 0x000010000000000L;

	public static final int ARP_Request = 1;
	public static final int ARP_Reply = 2;

	public static final String SynchMessagesRequestName = "SynchMessages";

	public static final String QueryPermissionRequestName = "QueryPermission";

	public static final int IPV4_ADDR_BITS = 32;
	/**
	 * 32 / 8 = 4 bytes, the step used when swapping and copying IPv4 addresses in packet buffers.
	 */
	public static final int IPV4_ADDR_LENGTH = IPV4_ADDR_BITS / 8;
	public static final byte IPv4_NW_PROTO_ICMP = 1;
	public static final byte IPv4_NW_PROTO_TCP = 6;
	public static final byte IPv4_NW_PROTO_UDP = 17;
	/**
	 * A header shorter than this is rejected by GetIPv4HeaderLength, and GetIPv4HeaderOffset
	 * requires this many bytes after the EtherType.
	 */
	public static final int IPV4_MIN_HEADER_LENGTH = 20;
	public static final int TCP_MIN_HEADER_LENGTH = 20;
	/**
	 * Twelve serves two uses here: the size of the pseudo-header built by GetTCPHeaderPrefix, and
	 * the offset of the data-offset byte read by GetTCPDataLength.
	 */
	public static final int TCP_PREFIX_HEADER_LENGTH = 12;
	/**
	 * Keeps the low six flag bits of the TCP flags byte. GetTCPFlags applies it, so the individual
	 * TCP_FLAG_ values below can be tested with a bitwise and.
	 */
	public static final byte TCP_FLAG_MASK = (byte) 0x3F;
	public static final byte TCP_FLAG_FIN = (byte) 0x01;
	public static final byte TCP_FLAG_SYN = (byte) 0x02;
	public static final byte TCP_FLAG_RST = (byte) 0x04;
	public static final byte TCP_FLAG_PSH = (byte) 0x08;
	public static final byte TCP_FLAG_ACK = (byte) 0x10;
	public static final byte TCP_FLAG_URG = (byte) 0x20;

	public static final int UDP_HEADER_SIZE = 8;
	public static final int DHCP_HEADER_SIZE = 236;
	public static final byte DHCP_BOOTREQUEST = 0x1;
	public static final byte DHCP_BOOTREPLY = 0x2;

	public static final int DHCP_YOUR_IP_OFFSET = 16;
	public static final int DHCP_SNAME_OFFSET = 36;
	public static final int DHCP_SNAME_LENGTH = 64;

	/**
	 * 36 + 64 = 100, the offset where the file field starts, right after the sname field.
	 */
	public static final int DHCP_FILE_OFFSET = DHCP_SNAME_OFFSET + DHCP_SNAME_LENGTH;
	public static final int DHCP_FILE_LENGTH = 128;

	public static final int DHCP_OPT_SUBNET_MASK = 1;
	public static final int DHCP_OPT_ROUTERS = 3;
	public static final int DHCP_OPT_ROUTES_BY_CLASS = 33;
	public static final int DHCP_OPT_OPTION_OVERLOAD = 52;
	public static final int DHCP_OPT_MSG_TYPE = 53;
	public static final int DHCP_OPT_SERVER_ID = 54;
	public static final int DHCP_OPT_CLASSLESS_ROUTE = 121;
	public static final int DHCP_OMT_DHCPDISCOVER = 0x01;
	public static final int DHCP_OMT_DHCPOFFER = 0x02;
	public static final int DHCP_OMT_DHCPREQUEST = 0x03;
	public static final int DHCP_OMT_DHCPDECLINE = 0x04;
	public static final int DHCP_OMT_DHCPACK = 0x05;
	public static final int DHCP_OMT_DHCPNAK = 0x06;
	public static final int DHCP_OMT_DHCPRELEASE = 0x07;
	public static final int DHCP_OMT_DHCPINFORM = 0x08;
	public static final int ICMP_UNREACHABLE_ADD = 8;
	public static final int ICMP_PACKET_BASE = 8;
	public static final int ICMP_UNREACHABLE_LENGTH = 36;
	public static final int ICMP_MIN_PACKET_LENGTH = 28;
	public static final byte ICMP_UNREACHABLE = 3;

	/**
	 * The source and destination mask-bit counts are 6-bit fields inside OFMatchPB wildcards,
	 * starting at bit 8 and bit 14. SBMatchWildNetMask selects one such field once it is shifted
	 * down. Any count of 32 or more means the whole address is wild.
	 */
	public static final int SBMatchNetSrcShift = 8;
	public static final int SBMatchNetDstShift = 14;
	public static final int SBMatchWildNetMask = 0x3F;

	/**
	 * Wraps one value in a new Vector. A null value gives an empty list, not a list holding null.
	 */
	public static List<OFTypePB> ListFromSingle(OFTypePB value) {

		List<OFTypePB> ret_val = new Vector<OFTypePB>();

		if (value != null) {
			ret_val.add(value);
		}
		return ret_val;
	}
	
	/**
	 * Same as the OFTypePB overload, for match filters, as used with GetAddMatchFiltersRequest.
	 */
	public static List<NBOFMatchPB> ListFromSingle(NBOFMatchPB value) {

		List<NBOFMatchPB> ret_val = new Vector<NBOFMatchPB>();

		if (value != null) {
			ret_val.add(value);
		}
		return ret_val;
	}

	/**
	 * Prints at least 12 upper-case hex digits, zero padded, so 0x001122334455L becomes
	 * "0x001122334455".
	 */
	public static String HardwareAddrString(long value) {
		return String.format("0x%012X", value);
	}

	/**
	 * A null reply is unsuccessful. A reply with no status entries, or whose entries are all
	 * non-ERROR or have no status, counts as successful. The first ERROR entry ends the scan with
	 * false. Messages that went through AddInternalErrorStatus therefore always test false.
	 */
	public static boolean IsSuccessfulReply(MessagePB reply) {

		boolean ret_val = false;

		if (reply != null) {

			ret_val = true;

			for (StatusReplyPB reply_status : reply.getReplyStatusList()) {

				if (reply_status.hasStatus()) {

					StatusEnum status_enum = reply_status.getStatus();

					if (status_enum == StatusEnum.ERROR) {
						ret_val = false;
						return ret_val;
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * A null type leaves messageType unset on the new builder, so the caller must set it before
	 * the message is usable.
	 */
	public static MessagePB.Builder GetMessagePBBuilder(MessagePB.MessageType forType) {

		MessagePB.Builder ret_val = MessagePB.newBuilder();

		if (forType != null) {
			ret_val.setMessageType(forType);
		}
		return ret_val;
	}

	/**
	 * The outer type is always NBInternalType. Calling getNbInternalBuilder creates the internal
	 * sub-message inside the parent even when forType is null, in which case its msgType stays
	 * unset.
	 */
	public static MessagePB.Builder GetInternalMessageBuilder(InternalMsgType forType) {

		MessagePB.Builder ret_val = GetMessagePBBuilder(MessageType.NBInternalType);
		if (forType != null) {
			ret_val.getNbInternalBuilder().setMsgType(forType);
		}
		return ret_val;
	}

	/**
	 * Marks the internal message as Error and stores errorType in its error sub-message. No reply
	 * status is added; the goodbye variants below add one only when they have an offender.
	 */
	public static MessagePB.Builder GetErrorMessageBuilder(ErrorType errorType) {

		MessagePB.Builder ret_val = GetInternalMessageBuilder(InternalMsgType.Error);

		ret_val.getNbInternalBuilder().getErrorMessageBuilder().setErrorType(errorType);
		return ret_val;
	}

	public static MessagePB.Builder GetAuthenRequestMessageBuilder() {
		return GetInternalMessageBuilder(InternalMsgType.AuthenRequest);
	}

	/**
	 * Returns the nested authentication-request sub-builder. Edits to it land in the passed
	 * message builder, which must already be the internal kind the caller wants.
	 */
	public static AuthenRequestMessagePB.Builder GetAuthenRequestBuilder(MessagePB.Builder builder) {
		return builder.getNbInternalBuilder().getAuthenRequestMessageBuilder();
	}

	/**
	 * Pads the repeated authenRequest field with empty builders until index exists, then returns
	 * that element. For example, with zero entries and index 2, three builders are added and the
	 * third is returned. A negative index adds nothing and goes straight to the indexed get.
	 */
	public static AuthenRequestPB.Builder GetAuthenRequestElementBuilder(MessagePB.Builder builder, int index) {

		AuthenRequestMessagePB.Builder request = builder.getNbInternalBuilder().getAuthenRequestMessageBuilder();
		while (request.getAuthenRequestCount() <= index) {
			request.addAuthenRequestBuilder();
		}
		return (request.getAuthenRequestBuilder(index));
	}

	public static MessagePB.Builder GetAuthenReplyMessageBuilder() {
		return GetInternalMessageBuilder(InternalMsgType.AuthenReply);
	}

	public static AuthenReplyMessagePB.Builder GetAuthenReplyBuilder(MessagePB.Builder builder) {
		return builder.getNbInternalBuilder().getAuthenReplyMessageBuilder();
	}

	/**
	 * Same padding rule as GetAuthenRequestElementBuilder, for the repeated authenReply field of
	 * the internal message.
	 */
	public static AuthenReplyPB.Builder GetAuthenReplyElementBuilder(MessagePB.Builder builder, int index) {

		AuthenReplyMessagePB.Builder reply = builder.getNbInternalBuilder().getAuthenReplyMessageBuilder();
		while (reply.getAuthenReplyCount() <= index) {
			reply.addAuthenReplyBuilder();
		}
		return (reply.getAuthenReplyBuilder(index));
	}

	/**
	 * Always appends a new reply element, even if one for the same request exists. With a request,
	 * its type and field ID are copied. Protobuf getters return defaults for unset fields, so the
	 * reply gets those fields set explicitly either way.
	 */
	public static AuthenReplyPB.Builder AddAuthenReplyElementBuilder(MessagePB.Builder builder, AuthenRequestPB request) {

		AuthenReplyPB.Builder ret_val = builder.getNbInternalBuilder().getAuthenReplyMessageBuilder().addAuthenReplyBuilder();

		if (request != null) {
			ret_val.setAuthenType(request.getAuthenType());
			ret_val.setFieldID(request.getFieldID());
		}
		return ret_val;
	}

	/**
	 * A goodbye carrying Reason.NONE, for a normal close.
	 */
	public static MessagePB.Builder GetGoodbyeMessageBuilder() {
		return GetGoodbyeMessageBuilder(Reason.NONE);
	}

	/**
	 * Sets the internal type to Goodbye and stores the reason in the goodbye sub-message of the
	 * same internal message.
	 */
	public static MessagePB.Builder GetGoodbyeMessageBuilder(Reason reason) {

		MessagePB.Builder ret_val = GetInternalMessageBuilder(InternalMsgType.Goodbye);

		ret_val.getNbInternalBuilder().getGoodbyeMessageBuilder().setReason(reason);

		return ret_val;
	}

	/**
	 * Produces one internal message that has both a goodbye sub-message with Reason.ERROR and an
	 * error sub-message. Its internal type stays Goodbye, so receivers must look for the error
	 * part inside a goodbye.
	 */
	public static MessagePB.Builder GetGoodbyeErrorMessageBuilder(ErrorType errorType) {

		MessagePB.Builder ret_val = GetGoodbyeMessageBuilder(Reason.ERROR);

		ret_val.getNbInternalBuilder().getErrorMessageBuilder().setErrorType(errorType);

		return ret_val;
	}

	/**
	 * No offending message is passed, so the result carries the protocol error type but no reply
	 * status.
	 */
	public static MessagePB.Builder GetStreamDecodeFailure() {
		return GetInvalidProtocolBuilder(null, ProtocolErrorType.STREAM_DECODE_FAILURE);
	}

	public static MessagePB.Builder GetBadProtocolMessage(MessagePB offender) {
		return GetInvalidProtocolBuilder(offender, ProtocolErrorType.BAD_MESSAGE);
	}

	public static MessagePB.Builder GetUnexpectedProtocolMessage(MessagePB offender) {
		return GetInvalidProtocolBuilder(offender, ProtocolErrorType.UNEXPECTED_MESSAGE);
	}

	/**
	 * Uses MESSAGE_DISPATCH as the status subtype for protocol errors that do not name their own
	 * subtype.
	 */
	public static MessagePB.Builder GetInvalidProtocolBuilder(MessagePB offender, ProtocolErrorType error_type) {
		return GetInvalidProtocolBuilder(offender, InternalStatusSubtypes.MESSAGE_DISPATCH, error_type);
	}

	/**
	 * Builds an error goodbye with PROTOCOL_ERROR and records error_type in the protocol-error
	 * info. When an offender is given, it also appends an ERROR reply status whose code is
	 * error_type's enum number and whose source is the offending message.
	 */
	public static MessagePB.Builder GetInvalidProtocolBuilder(MessagePB offender, InternalStatusSubtypes subtype,
			ProtocolErrorType error_type) {

		MessagePB.Builder ret_val = GetGoodbyeErrorMessageBuilder(ErrorType.PROTOCOL_ERROR);
		ret_val.getNbInternalBuilder().getErrorMessageBuilder().getProtocolErrorInfoBuilder().setProtocolErrorType(error_type);

		if (offender != null) {
			AddInternalErrorStatus(ret_val, subtype, error_type.getNumber(), offender);
		}
		return ret_val;
	}

	/**
	 * status_code is stored twice: as the authentication error code in the error sub-message, and,
	 * when an offender is given, as the code of an ERROR reply status with subtype AUTHENTICATION.
	 */
	public static MessagePB.Builder GetAuthenFailureBuilder(MessagePB offender, int status_code) {

		MessagePB.Builder ret_val = GetGoodbyeErrorMessageBuilder(ErrorType.AUTHENTICATION_FAILURE);
		ret_val.getNbInternalBuilder().getErrorMessageBuilder().setAuthenErrorCode(status_code);
		if (offender != null) {

			AddInternalErrorStatus(ret_val, InternalStatusSubtypes.AUTHENTICATION, status_code, offender);
		}
		return ret_val;
	}

	/**
	 * Appends a new reply status on every call, so repeated calls give several entries. Status is
	 * always ERROR, so IsSuccessfulReply reports the built message as failed. The subtype is
	 * stored as its enum number, and source is attached only when non-null.
	 */
	public static void AddInternalErrorStatus(MessagePB.Builder msg_builder, InternalStatusSubtypes subtype, int status_code,
			MessagePB source) {

		StatusReplyPB.Builder reply_status = msg_builder.addReplyStatusBuilder();
		reply_status.setStatus(StatusEnum.ERROR);
		reply_status.setMessageType(MessageType.NBInternalType);
		reply_status.setSubtype(subtype.getNumber());
		reply_status.setCode(status_code);
		if (source != null) {
			reply_status.setSource(source);
		}
	}

	public static MessagePB.Builder GetPingMessageBuilder() {
		return GetInternalMessageBuilder(InternalMsgType.Ping);
	}

	/**
	 * Sets PingRequest when is_request is true, otherwise PingReply; no request ID is set here.
	 */
	public static MessagePB.Builder GetPingMessageBuilder(boolean is_request) {

		MessagePB.Builder ret_val = GetPingMessageBuilder();

		SetPingMessageType(ret_val, is_request);

		return ret_val;
	}

	/**
	 * Request ID pairs the reply with this request; GetPingReplyMessageBuilder copies it back.
	 */
	public static MessagePB.Builder GetPingRequestMessageBuilder(int requestID) {

		MessagePB.Builder ret_val = GetPingMessageBuilder(true);

		SetPingMessageRequestID(ret_val, requestID);

		return ret_val;
	}

	/**
	 * request must not be null, since it is read directly. The request ID is copied only if the
	 * request had one, so a request without an ID gets a reply without one.
	 */
	public static MessagePB.Builder GetPingReplyMessageBuilder(PingMessagePB request) {

		MessagePB.Builder ret_val = GetPingMessageBuilder(false);

		if (request.hasRequestID()) {

			SetPingMessageRequestID(ret_val, request.getRequestID());
		}
		return ret_val;
	}

	public static void SetPingMessageType(MessagePB.Builder message, boolean is_request) {
		message.getNbInternalBuilder().getPingMessageBuilder().setPingType(is_request ? PingType.PingRequest : PingType.PingReply);
	}

	public static void SetPingMessageRequestID(MessagePB.Builder message, int requestID) {
		message.getNbInternalBuilder().getPingMessageBuilder().setRequestID(requestID);
	}

	/**
	 * Returns only the typed internal shell; the caller fills in the policy, for example through
	 * OFTypePBList.setPolicy.
	 */
	public static MessagePB.Builder GetSetQueuePolicyMessage() {
		return GetInternalMessageBuilder(InternalMsgType.SetQueuePolicy);
	}

	/**
	 * Trims the spec through Utilities.NullTrim, then scans the enum constants and returns the
	 * first whose name matches ignoring case. For example, " packet_in " gives PACKET_IN. A null
	 * result means the trimmed spec was null or no name matched.
	 */
	public static OFTypePB ParseOFTypePB(String spec) {

		OFTypePB ret_val = null;
		String trim_spec = Utilities.NullTrim(spec);

		if (trim_spec != null) {

			for (OFTypePB candidate : OFTypePB.values()) {

				String name = candidate.toString();
				if (name.equalsIgnoreCase(trim_spec)) {
					ret_val = candidate;
					return ret_val;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Returns the list when every element parsed, or when at least one did. For example,
	 * "PACKET_IN,bogus" reports a failure but still returns a list holding PACKET_IN. Null is
	 * returned only when nothing usable came out.
	 */
	public static OFTypePBList ParseOFTypePBList(String spec) {

		OFTypePBList ret_val = null;

		OFTypePBList list = new OFTypePBList();
		boolean parsed = ParseOFTypePBList(spec, list);
		if (parsed || !list.isEmpty()) {
			ret_val = list;
		}
		return ret_val;
	}

	/**
	 * Clears the list only once spec and list are both non-null, so a null spec leaves the list as
	 * it was. Unknown names and repeats are rejected by OFTypePBList.add and set the result to
	 * false, but parsing goes on. "PACKET_IN,PACKET_IN" thus gives one element and false, while
	 * "EMPTY" gives an empty list and true.
	 */
	public static boolean ParseOFTypePBList(String spec, OFTypePBList list) {

		boolean ret_val = false;

		String trim_spec = Utilities.NullTrim(spec);
		if (trim_spec != null && list != null) {

			list.clear();
			ret_val = true;

			if (!EmptyQueueDropSequenceSpec.equals(trim_spec)) {

				for (String spec_element : trim_spec.split(QUEUE_DROP_SEQ_DELIMITER)) {

					OFTypePB element = ParseOFTypePB(spec_element);
					if (!list.add(element)) {
						ret_val = false;
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * The overloads without a builder wrap a new ValuePB builder. The overloads taking one set the
	 * field on it and return the same builder, so nested value builders can be filled in place.
	 */
	public static ValuePB.Builder GetValuePBForBoolean(boolean value) {
		return GetValuePBForBoolean(value, ValuePB.newBuilder());
	}

	public static ValuePB.Builder GetValuePBForBoolean(boolean value, ValuePB.Builder builder) {
		builder.setABool(value);
		return builder;
	}

	public static ValuePB.Builder GetValuePBForBytes(byte[] values) {
		return GetValuePBForBytes(values, ValuePB.newBuilder());
	}

	/**
	 * A null array leaves the builder untouched. The bytes are copied into a ByteString, so later
	 * changes to the array do not reach the value. Any exception from the copy is swallowed and
	 * the builder is returned without a byte array.
	 */
	public static ValuePB.Builder GetValuePBForBytes(byte[] values, ValuePB.Builder builder) {

		if (values != null) {
			try {
				builder.setByteArray(ByteString.copyFrom(values));
			} catch (Throwable e) {
			}
		}
		return builder;
	}

	public static ValuePB.Builder GetValuePBForInt(int value) {
		return GetValuePBForInt(value, ValuePB.newBuilder());
	}

	public static ValuePB.Builder GetValuePBForInt(int value, ValuePB.Builder builder) {
		builder.setAnInt32(value);
		return builder;
	}

	public static ValuePB.Builder GetValuePBForLong(long value) {
		return GetValuePBForLong(value, ValuePB.newBuilder());
	}

	public static ValuePB.Builder GetValuePBForLong(long value, ValuePB.Builder builder) {
		builder.setAnInt64(value);
		return builder;
	}

	public static ValuePB.Builder GetValuePBForString(String value) {
		return GetValuePBForString(value, ValuePB.newBuilder());
	}

	public static ValuePB.Builder GetValuePBForString(String value, ValuePB.Builder builder) {
		builder.setAString(value);
		return builder;
	}

	/**
	 * Appends a new dictionary entry whose name is a string value and returns its value builder
	 * for the caller to fill. Names are not checked for repeats; FindDictEntryValue returns the
	 * first matching entry that has a value.
	 */
	public static ValuePB.Builder AddDictNameValuePBEntry(ValuePB.Builder builder, String map_entry_name) {

		NameValPB.Builder entry = builder.addDictBuilder();

		ValuePB.Builder name_builder = entry.getNameBuilder();
		name_builder.setAString(map_entry_name);

		return entry.getValueBuilder();
	}

	/**
	 * A null value counts as empty. Otherwise the result is true only when none of the single
	 * fields listed is set and the addrInfo, aValue and dict lists are all empty.
	 */
	public static boolean IsNullPBValue(ValuePB value) {

		boolean ret_val = true;

		if (value != null) {

			ret_val = (!value.hasAnInt32()
					&& !value.hasAnInt64() && !value.hasABool() && !value.hasAString() && !value.hasByteArray() && !value.hasISockAddr()
					&& !value.hasHostEnt() && value.getAddrInfoCount() <= 0 && value.getAValueCount() <= 0 && value.getDictCount() <= 0
					&& !value.hasOfAction() && !value.hasOfMatch());
		}
		return ret_val;
	}

	/**
	 * Field-by-field equality: for each field, presence must agree and, where present, the
	 * contents must agree. The same reference or two nulls are equal, and one null alone is not.
	 * Byte arrays are compared by content, and the repeated lists in order through Equal(List).
	 * The ofMatch field goes through Equal(OFMatchPB), which uses the match-field table rather
	 * than plain protobuf equality.
	 */
	public static boolean Equal(ValuePB one, ValuePB two) {

		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			boolean one_has = one.hasAnInt32();
			if (one_has ^ two.hasAnInt32()) {
				return false;
			}
			if (one_has && one.getAnInt32() != two.getAnInt32()) {
				return false;
			}

			one_has = one.hasAnInt64();
			if (one_has ^ two.hasAnInt64()) {
				return false;
			}
			if (one_has && one.getAnInt64() != two.getAnInt64()) {
				return false;
			}

			one_has = one.hasABool();
			if (one_has ^ two.hasABool()) {
				return false;
			}
			if (one_has && one.getABool() != two.getABool()) {
				return false;
			}

			one_has = one.hasAString();
			if (one_has ^ two.hasAString()) {
				return false;
			}
			if (one_has && !one.getAString().equals(two.getAString())) {
				return false;
			}

			one_has = one.hasByteArray();
			if (one_has ^ two.hasByteArray()) {
				return false;
			}
			if (one_has && !one.getByteArray().equals(two.getByteArray())) {
				return false;
			}

			one_has = one.hasISockAddr();
			if (one_has ^ two.hasISockAddr()) {
				return false;
			}
			if (one_has && !Equal(one.getISockAddr(), two.getISockAddr())) {
				return false;
			}

			one_has = one.hasHostEnt();
			if (one_has ^ two.hasHostEnt()) {
				return false;
			}
			if (one_has && !Equal(one.getHostEnt(), two.getHostEnt())) {
				return false;
			}

			List<AddrInfoPB> one_addrInfo = one.getAddrInfoList();
			List<AddrInfoPB> two_addrInfo = two.getAddrInfoList();
			if (!Equal(one_addrInfo, two_addrInfo)) {
				return false;
			}

			List<ValuePB> one_aValue = one.getAValueList();
			List<ValuePB> two_aValue = two.getAValueList();
			if (!Equal(one_aValue, two_aValue)) {
				return false;
			}

			List<NameValPB> one_dict = one.getDictList();
			List<NameValPB> two_dict = two.getDictList();
			if (!Equal(one_dict, two_dict)) {
				return false;
			}

			one_has = one.hasOfAction();
			if (one_has ^ two.hasOfAction()) {
				return false;
			}
			if (one_has && !Equal(one.getOfAction(), two.getOfAction())) {
				return false;
			}

			one_has = one.hasOfMatch();
			if (one_has ^ two.hasOfMatch()) {
				return false;
			}
			if (one_has && !Equal(one.getOfMatch(), two.getOfMatch())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Equal when rawIP presence and bytes match and port presence and value match. Two nulls or
	 * the same reference give true.
	 */
	public static boolean Equal(InetSockAddrPB one, InetSockAddrPB two) {

		boolean ret_val = true;
		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			boolean one_has = one.hasRawIP();
			if (one_has ^ two.hasRawIP()) {
				return false;
			}
			if (one_has && !one.getRawIP().equals(two.getRawIP())) {
				return false;
			}

			one_has = one.hasPort();
			if (one_has ^ two.hasPort()) {
				return false;
			}
			if (one_has && one.getPort() != two.getPort()) {
				return false;
			}
		}
		return ret_val;
	}

	/**
	 * Canonical name must match in presence and text. The alias and raw address lists must match
	 * element by element in order, as List.equals decides.
	 */
	public static boolean Equal(HostEntPB one, HostEntPB two) {

		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			boolean one_has = one.hasCanonname();
			if (one_has ^ two.hasCanonname()) {
				return false;
			}
			if (one_has && !one.getCanonname().equals(two.getCanonname())) {
				return false;
			}

			List<String> one_alias = one.getAliasList();
			List<String> two_alias = two.getAliasList();
			if (!one_alias.equals(two_alias)) {
				return false;
			}

			List<ByteString> one_rawIP = one.getRawIPList();
			List<ByteString> two_rawIP = two.getRawIPList();
			if (!one_rawIP.equals(two_rawIP)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order-sensitive: lists of different size differ, and equal-size lists are compared at each
	 * index. Pairs of AddrInfoPB, ValuePB, NameValPB or InetSockAddrPB use the typed Equal above,
	 * so nested values recurse. Any other pair, including mixed types, goes to Utilities.Equal.
	 */
	public static boolean Equal(List<?> one, List<?> two) {

		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			int count = two.size();
			if (one.size() != count) {
				return false;
			}
			for (int i = 0; i < count; ++i) {

				Object el_one = one.get(i);
				Object el_two = two.get(i);
				if (el_one instanceof AddrInfoPB && el_two instanceof AddrInfoPB) {
					if (!Equal((AddrInfoPB) el_one, (AddrInfoPB) el_two)) {
						return false;
					}

				} else if (el_one instanceof ValuePB && el_two instanceof ValuePB) {
					if (!Equal((ValuePB) el_one, (ValuePB) el_two)) {
						return false;
					}

				} else if (el_one instanceof NameValPB && el_two instanceof NameValPB) {
					if (!Equal((NameValPB) el_one, (NameValPB) el_two)) {
						return false;
					}

				} else if (el_one instanceof InetSockAddrPB && el_two instanceof InetSockAddrPB) {
					if (!Equal((InetSockAddrPB) el_one, (InetSockAddrPB) el_two)) {
						return false;
					}

				} else if (!Utilities.Equal(el_one, el_two)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares the five scalar getaddrinfo-style fields with presence checks, then the socket
	 * address lists through Equal(List), which sends each element to Equal(InetSockAddrPB).
	 */
	public static boolean Equal(AddrInfoPB one, AddrInfoPB two) {

		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			boolean one_has = one.hasAiFlags();
			if (one_has ^ two.hasAiFlags()) {
				return false;
			}
			if (one_has && one.getAiFlags() != two.getAiFlags()) {
				return false;
			}

			one_has = one.hasAiFamily();
			if (one_has ^ two.hasAiFamily()) {
				return false;
			}
			if (one_has && one.getAiFamily() != two.getAiFamily()) {
				return false;
			}

			one_has = one.hasAiSocktype();
			if (one_has ^ two.hasAiSocktype()) {
				return false;
			}
			if (one_has && one.getAiSocktype() != two.getAiSocktype()) {
				return false;
			}

			one_has = one.hasAiProtocol();
			if (one_has ^ two.hasAiProtocol()) {
				return false;
			}
			if (one_has && one.getAiProtocol() != two.getAiProtocol()) {
				return false;
			}

			one_has = one.hasAiCanonname();
			if (one_has ^ two.hasAiCanonname()) {
				return false;
			}
			if (one_has && !one.getAiCanonname().equals(two.getAiCanonname())) {
				return false;
			}

			List<InetSockAddrPB> one_addrs = one.getSockaddrList();
			List<InetSockAddrPB> two_addrs = two.getSockaddrList();
			if (!Equal(one_addrs, two_addrs)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The name is a ValuePB, not a string, so both name and value go back through Equal(ValuePB).
	 */
	public static boolean Equal(NameValPB one, NameValPB two) {

		if (one != two) {

			if (one == null || two == null) {
				return false;
			}

			boolean one_has = one.hasName();
			if (one_has ^ two.hasName()) {
				return false;
			}
			if (one_has && !Equal(one.getName(), two.getName())) {
				return false;
			}

			one_has = one.hasValue();
			if (one_has ^ two.hasValue()) {
				return false;
			}
			if (one_has && !Equal(one.getValue(), two.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When both are non-null and distinct, the result is the protobuf equals of the two actions.
	 */
	public static boolean Equal(OFActionPB one, OFActionPB two) {

		if (one != null && two != null && one != two) {
			if (!one.equals(two)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the name only when it holds a string value; any other name type gives null.
	 */
	public static String GetDictEntryNameString(NameValPB entry) {

		String ret_val = null;

		if (entry != null) {
			ValuePB name = entry.getName();
			if (name != null) {

				if (name.hasAString()) {
					ret_val = name.getAString();
				}
			}
		}
		return ret_val;
	}

	/**
	 * Returns the value only when it holds a string; integer or other values give null.
	 */
	public static String GetDictEntryValueString(NameValPB entry) {

		String ret_val = null;

		if (entry != null) {
			ValuePB value = entry.getValue();
			if (value != null) {

				if (value.hasAString()) {
					ret_val = value.getAString();
				}
			}
		}
		return ret_val;
	}

	/**
	 * Prefers the 64-bit field, then the 32-bit field widened. It gives -1 when neither is set,
	 * which callers cannot tell apart from a stored -1.
	 */
	public static long GetDictEntryValueLong(NameValPB entry) {

		long ret_val = -1;

		if (entry != null) {
			ValuePB value = entry.getValue();
			if (value != null) {

				if (value.hasAnInt64()) {
					ret_val = value.getAnInt64();

				} else if (value.hasAnInt32()) {
					ret_val = value.getAnInt32();
				}
			}
		}
		return ret_val;
	}

	/**
	 * Reads only the 32-bit field. An entry holding just a 64-bit value gives -1, unlike
	 * GetDictEntryValueLong.
	 */
	public static int GetDictEntryValueInt(NameValPB entry) {

		int ret_val = -1;

		if (entry != null) {
			ValuePB value = entry.getValue();
			if (value != null) {

				if (value.hasAnInt32()) {
					ret_val = value.getAnInt32();
				}
			}
		}
		return ret_val;
	}

	/**
	 * Linear scan matching names case-sensitively with String.equals. An entry with the right name
	 * but no value is skipped and the search goes on, so a later entry with the same name and a
	 * value can still win.
	 */
	public static ValuePB FindDictEntryValue(ValuePB dict, String name) {

		ValuePB ret_val = null;

		if (dict != null && name != null) {
			for (NameValPB entry : dict.getDictList()) {
				String entry_name = GetDictEntryNameString(entry);
				if (entry_name != null) {
					if (entry_name.equals(name)) {
						if (entry.hasValue()) {
							ret_val = entry.getValue();
							break;
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * The 32-bit field is returned as is. A 64-bit value is narrowed only inside the range: for
	 * example, 0xFFFFFFFF gives -1, while 0x100000000 gives null. Null is also returned when the
	 * name is missing or the value is not an integer.
	 */
	public static Integer FindDictEntryIntValue(ValuePB dict, String name) {

		Integer ret_val = null;

		ValuePB entry = FindDictEntryValue(dict, name);
		if (entry != null) {

			if (entry.hasAnInt32()) {
				ret_val = entry.getAnInt32();

			} else if (entry.hasAnInt64()) {

				// accepts both signed and unsigned 32-bit values
				long value = entry.getAnInt64();
				if (Integer.MIN_VALUE <= value && value <= 0xFFFFFFFFL) {
					ret_val = (int) value;
				}
			}
		}
		return ret_val;
	}

	/**
	 * The 32-bit field is sign-extended, so a stored -1 gives -1L. The 64-bit field is returned
	 * unchanged.
	 */
	public static Long FindDictEntryLongValue(ValuePB dict, String name) {

		Long ret_val = null;

		ValuePB entry = FindDictEntryValue(dict, name);
		if (entry != null) {

			if (entry.hasAnInt32()) {
				ret_val = (long) entry.getAnInt32();

			} else if (entry.hasAnInt64()) {
				ret_val = entry.getAnInt64();
			}
		}
		return ret_val;
	}

	/**
	 * Unlike FindDictEntryLongValue, the 32-bit field is read as unsigned: a stored -1 gives
	 * 4294967295L. The 64-bit field is returned unchanged.
	 */
	public static Long FindDictEntryULongValue(ValuePB dict, String name) {

		Long ret_val = null;

		ValuePB entry = FindDictEntryValue(dict, name);
		if (entry != null) {

			if (entry.hasAnInt32()) {
				ret_val = (long) entry.getAnInt32() & 0xFFFFFFFFL;

			} else if (entry.hasAnInt64()) {
				ret_val = entry.getAnInt64();
			}
		}
		return ret_val;
	}

	/**
	 * Sets the outer type to NBCtrlServiceType and the service type to FunctionRequest with the
	 * given ID. The function body is left for the callers below to fill.
	 */
	public static MessagePB.Builder GetNBCtlServiceRequest(int requestID) {

		MessagePB.Builder ret_val = GetMessagePBBuilder(MessageType.NBCtrlServiceType);

		ret_val.getNbCtlServiceBuilder().setMsgType(ServiceMsgType.FunctionRequest).setRequestID(requestID);
		return ret_val;
	}

	/**
	 * SwitchStatusSelect.None has null request data, so the request goes out with no value.
	 * Present and PortChanged attach their prebuilt byte-list value.
	 */
	public static MessagePB.Builder GetSwitchStatusRequest(SwitchStatusSelect selection, int requestID) {

		MessagePB.Builder ret_val = GetNBCtlServiceRequest(requestID);

		FunctionRequestPB.Builder ctl_request = ret_val.getNbCtlServiceBuilder().getFunctionRequestBuilder();
		ctl_request.setRequestType(SwitchStatusRequestName);

		if (selection != null && selection.request_data != null) {
			ctl_request.setValue(selection.request_data);
		}
		return ret_val;
	}

	/**
	 * A null selection leaves the function value unset. Otherwise the bytes are copied into the
	 * function request's own value builder through GetValuePBForBytes.
	 */
	public static MessagePB.Builder GetPacketSelectRequest(String request_type, byte[] selection, int requestID) {

		MessagePB.Builder ret_val = GetNBCtlServiceRequest(requestID);

		FunctionRequestPB.Builder ctl_request = ret_val.getNbCtlServiceBuilder().getFunctionRequestBuilder();
		ctl_request.setRequestType(request_type);

		if (selection != null) {
			GetValuePBForBytes(selection, ctl_request.getValueBuilder());
		}
		return ret_val;
	}

	/**
	 * Holds the list's own monitor while reading, which is the lock Vector and OFTypePBList
	 * methods use, so size and elements stay consistent. Each type becomes one byte of its enum
	 * number. Elements must be non-null. A null list gives null, which GetPacketSelectRequest
	 * sends as no value.
	 */
	public static byte[] GetOFTypeListToByteArray(List<OFTypePB> selection) {

		byte[] ret_val = null;

		if (selection != null) {
			synchronized (selection) {

				ret_val = new byte[selection.size()];
				for (int i = 0; i < ret_val.length; ++i) {
					ret_val[i] = (byte) selection.get(i).getNumber();
				}

			}
		}
		return ret_val;
	}

	/**
	 * Turns the type list into a byte list, then sends it under the ReceiveMessage request name.
	 */
	public static MessagePB.Builder GetReceiveMessageRequest(List<OFTypePB> selection, int requestID) {

		byte[] list = GetOFTypeListToByteArray(selection);
		return GetReceiveMessageRequest(list, requestID);
	}

	public static MessagePB.Builder GetReceiveMessageRequest(byte[] selection, int requestID) {
		return GetPacketSelectRequest(ReceiveMessageRequestName, selection, requestID);
	}

	/**
	 * Same encoding as GetReceiveMessageRequest, but sent under the IgnoreMessage request name.
	 */
	public static MessagePB.Builder GetIgnoreMessageRequest(List<OFTypePB> selection, int requestID) {

		byte[] list = GetOFTypeListToByteArray(selection);
		return GetIgnoreMessageRequest(list, requestID);
	}

	public static MessagePB.Builder GetIgnoreMessageRequest(byte[] selection, int requestID) {
		return GetPacketSelectRequest(IgnoreMessageRequestName, selection, requestID);
	}

	/**
	 * Each filter is appended in list order as a match filter; a null list sends none.
	 */
	public static MessagePB.Builder GetPacketFilterRequest(String request_type, List<NBOFMatchPB> selection, int requestID) {

		MessagePB.Builder ret_val = GetNBCtlServiceRequest(requestID);

		FunctionRequestPB.Builder ctl_request = ret_val.getNbCtlServiceBuilder().getFunctionRequestBuilder();
		ctl_request.setRequestType(request_type);
		if (selection != null) {
			for (NBOFMatchPB entry : selection) {
				ctl_request.addMatchFilter(entry);
			}
		}
		return ret_val;
	}

	public static MessagePB.Builder GetAddMatchFiltersRequest(List<NBOFMatchPB> selection, int requestID) {
		return GetPacketFilterRequest(AddMatchFiltersName, selection, requestID);
	}

	public static MessagePB.Builder GetRemoveMatchFiltersRequest(List<NBOFMatchPB> selection, int requestID) {
		return GetPacketFilterRequest(RemoveMatchFiltersName, selection, requestID);
	}

	/**
	 * Rejects zero and any address with the group bit set. For example, 0x010000000000 has bit 40
	 * set and gives false, as does the all-ones broadcast value.
	 */
	public static boolean IsAssignableDataLayerAddress(long ethernet_address) {
		if (ethernet_address == 0 || (ethernet_address & EthernetAddress_BroadcastBit) != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Tests only the group bit, so every multicast address is reported as broadcast too, not just
	 * the all-ones value.
	 */
	public static boolean IsEthernetBroadcastAddress(long ethernet_address) {
		if ((ethernet_address & EthernetAddress_BroadcastBit) == EthernetAddress_BroadcastBit) {
			return true;
		}
		return false;
	}

	/**
	 * Fixes the destination to the all-ones broadcast address and the EtherType to ARP, with a
	 * preset wildcard mask for all other fields.
	 */
	public static NBOFMatchPB GetBroadcastARPMatchFilter() {

		NBOFMatchPB.Builder filter = NBOFMatchPB.newBuilder();
		filter.getSbOFMatchBuilder().setWildcards(0x003FFFE7).setDataLayerDestination(EthernetAddress_Broadcast)
				.setDataLayerType(EthernetType_ARP);
		return filter.build();
	}

	/**
	 * Matches ARP by EtherType alone, under a different preset wildcard mask from the broadcast
	 * filter above.
	 */
	public static NBOFMatchPB GetAnyARPMatchFilter() {

		NBOFMatchPB.Builder filter = NBOFMatchPB.newBuilder();
		filter.getSbOFMatchBuilder().setWildcards(0x003FFFEF).setDataLayerType(EthernetType_ARP);
		return filter.build();
	}

	/**
	 * The datapath ID goes as the function value's 64-bit integer, under the SynchMessages request
	 * name.
	 */
	public static MessagePB.Builder GetSynchMessagesRequest(long dpid, int requestID) {

		MessagePB.Builder ret_val = GetNBCtlServiceRequest(requestID);

		FunctionRequestPB.Builder ctl_request = ret_val.getNbCtlServiceBuilder().getFunctionRequestBuilder();
		ctl_request.setRequestType(SynchMessagesRequestName);
		ctl_request.getValueBuilder().setAnInt64(dpid);
		return ret_val;
	}

	/**
	 * proto_set must not be null. Each type becomes one byte of its enum number, in the
	 * collection's iteration order.
	 */
	public static MessagePB.Builder GetQueryPermissionRequest(Collection<OFTypePB> proto_set, int requestID) {

		MessagePB.Builder ret_val = GetNBCtlServiceRequest(requestID);

		FunctionRequestPB.Builder ctl_request = ret_val.getNbCtlServiceBuilder().getFunctionRequestBuilder();

		byte[] request_list = new byte[proto_set.size()];
		int index = 0;
		for (OFTypePB of_type : proto_set) {
			request_list[index++] = (byte) of_type.getNumber();
		}
		ctl_request.setRequestType(QueryPermissionRequestName);
		ctl_request.getValueBuilder().setByteArray(ByteString.copyFrom(request_list));
		return ret_val;
	}

	/**
	 * Returns true once the reply is a control-service function reply that has a value, even if
	 * that value holds no byte array. Each byte is sign-extended into valueOf, and bytes that map
	 * to no type are skipped. Found types are added to proto_set without clearing it first, so
	 * proto_set must be non-null when bytes are present.
	 */
	public static boolean GetQueryPermissionReply(MessagePB reply, Collection<OFTypePB> proto_set) {

		boolean ret_val = false;

		if (reply != null) {

			if (reply.getMessageType() == MessageType.NBCtrlServiceType && reply.hasNbCtlService()) {

				NBCtlServicePB ctl_service = reply.getNbCtlService();
				if (ctl_service != null) {

					if (ctl_service.getMsgType() == ServiceMsgType.FunctionReply && ctl_service.hasFunctionReply()) {

						if (ctl_service.getFunctionReply().hasValue()) {

							ValuePB content = ctl_service.getFunctionReply().getValue();
							ret_val = true;
							if (content.hasByteArray()) {

								ByteString byte_string = content.getByteArray();
								if (byte_string != null) {

									byte[] byte_array = byte_string.toByteArray();
									if (byte_array != null) {

										for (byte aByte : byte_array) {

											OFTypePB element = null;
											try {
												element = OFTypePB.valueOf(aByte);

											} catch (Throwable e) {
											}
											if (element != null) {
												proto_set.add(element);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Gives 0 for a count of zero or less, and all ones (-1) for 32 or more. In between, -1 is
	 * shifted left by 32 minus the count: for example, 24 gives 0xFFFFFF00.
	 */
	public static int GetIPv4Mask(int mask_bits) {

		int ret_val = -1;
		if (mask_bits <= 0) {
			ret_val = 0;

		} else if (mask_bits < IPV4_ADDR_BITS) {
			ret_val <<= (IPV4_ADDR_BITS - mask_bits);
		}
		return ret_val;
	}

	public static boolean IsTCPorUDP(int nw_proto) {

		if (nw_proto == IPv4_NW_PROTO_TCP || nw_proto == IPv4_NW_PROTO_UDP) {
			return true;
		}
		return false;
	}

	public static boolean IsICMP_TCP_or_UDP(int nw_proto) {

		if (nw_proto == IPv4_NW_PROTO_ICMP || nw_proto == IPv4_NW_PROTO_TCP || nw_proto == IPv4_NW_PROTO_UDP) {
			return true;
		}
		return false;
	}

	/**
	 * Null is shown as "IPv4", the three known protocols by name, and others with their number,
	 * for example 47 gives "IPv4[47]".
	 */
	public static String GetProtocolString(Integer nw_proto) {

		String ret_val = "";

		if (nw_proto == null) {
			ret_val = "IPv4";

		} else if (nw_proto == IPv4_NW_PROTO_ICMP) {
			ret_val = "ICMP";

		} else if (nw_proto == IPv4_NW_PROTO_TCP) {
			ret_val = "TCP";

		} else if (nw_proto == IPv4_NW_PROTO_UDP) {
			ret_val = "UDP";

		} else {
			ret_val = "IPv4[" + nw_proto + "]";
		}
		return ret_val;
	}

	/**
	 * Returns the IPv4 header offset, or 0 when none is found. Scanning starts at the outer
	 * EtherType and steps four bytes past each 802.1ad and then each 802.1Q tag. It then requires
	 * EtherType 0x0800, at least a minimum header of bytes after it, and version nibble 4. An
	 * untagged frame gives 14; one 802.1Q tag gives 18.
	 */
	public static int GetIPv4HeaderOffset(byte[] pkt_data) {

		int ret_val = 0;

		if (pkt_data != null) {

			if (pkt_data.length > ETHERNET_HEADER_LENGTH) {
				// Declared outside the loops because the 802.1Q loop continues from where the
				// 802.1ad loop stopped, and the EtherType check then reads at the final position.
				int offset;

				// skip 802.1ad tags
				for (offset = (ETHERNET_HEADER_LENGTH - 2); pkt_data[offset] == (byte) 0x88 && pkt_data[offset + 1] == (byte) 0xA8
						&& offset + ETHERNET_802_1ad_VLAN_TAG_SIZE < pkt_data.length; offset += ETHERNET_802_1ad_VLAN_TAG_SIZE) {
				}

				// skip 802.1Q tags
				for (; pkt_data[offset] == (byte) 0x81 && pkt_data[offset + 1] == (byte) 0x00
						&& offset + ETHERNET_802_1Q_VLAN_TAG_SIZE < pkt_data.length; offset += ETHERNET_802_1Q_VLAN_TAG_SIZE) {
				}

				// offset still points at the EtherType here; the header itself starts two bytes
				// later, which the length check accounts for.
				if (pkt_data[offset] == (byte) 0x08 && pkt_data[offset + 1] == (byte) 0x00) {
					if (offset + 2 + IPV4_MIN_HEADER_LENGTH <= pkt_data.length) {

						offset += 2;
						if ((pkt_data[offset] & 0xF0) == 0x40) {
							ret_val = offset;
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Finds the header itself, so an unparseable frame gives offset 0 and length 0 through the
	 * offset check of the overload.
	 */
	public static int GetIPv4HeaderLength(byte[] pkt_data) {

		int offset = ProtoUtil.GetIPv4HeaderOffset(pkt_data);

		return GetIPv4HeaderLength(pkt_data, offset);
	}

	/**
	 * offset must be positive, so the 0 failure value from GetIPv4HeaderOffset always gives 0
	 * here. The IHL nibble counts 32-bit words: for example, 0x45 gives 5 << 2 = 20. Values under
	 * 20 are rejected as 0.
	 */
	public static int GetIPv4HeaderLength(byte[] pkt_data, int offset) {

		int ret_val = 0;

		if (pkt_data != null) {
			if (offset > 0 && pkt_data.length > offset) {

				if ((pkt_data[offset] & 0xF0) == 0x40) {

					ret_val = (pkt_data[offset] & 0x0F) << 2;
					if (ret_val < IPV4_MIN_HEADER_LENGTH) {
						ret_val = 0;
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Copies the packet bytes out of the ByteString; null when the packet-in or its data is
	 * missing.
	 */
	public static byte[] GetPacketData(OFPacketInPB pkt_in) {

		byte[] ret_val = null;

		if (pkt_in != null) {

			if (pkt_in.hasPacketData()) {

				ByteString data_bytes = pkt_in.getPacketData();
				if (data_bytes != null) {

					ret_val = data_bytes.toByteArray();
				}
			}
		}
		return ret_val;
	}

	/**
	 * Builds a new frame back to the sender: Ethernet addresses swapped, EtherType IPv4, and a
	 * fresh 20-byte header with TTL 255 and the given protocol. The source and destination IPv4
	 * addresses of the original header at ipv4_header are swapped. The buffer is ip_len + 14
	 * bytes, and everything after the IPv4 header is left zero for the caller to fill. ip_len must
	 * be at least 20.
	 */
	public static byte[] GetReflectionIPv4Packet(byte[] pkt_data, int ipv4_header, int ip_len, byte protocol) {

		// ip_len becomes the total-length field, so it must count the IPv4 header plus any payload
		// the caller will write.
		int length = ip_len + ETHERNET_HEADER_LENGTH;
		byte[] ret_val = new byte[length];

		for (int i = 0; i < ETHERNET_ADDRESS_LENGTH; ++i) {
			int i_other = ETHERNET_ADDRESS_LENGTH + i;
			ret_val[i] = pkt_data[i_other];
			ret_val[i_other] = pkt_data[i];
		}
		int offset = 12;
		ret_val[offset++] = 0x08;
		ret_val[offset++] = 0x00;

		int ip_offset = offset;
		// 0x45 means version 4 with five 32-bit header words, with no options. This matches the 20
		// bytes summed into the checksum below.
		ret_val[offset++] = (byte) 0x45;
		ret_val[offset++] = 0;
		ret_val[offset++] = (byte) (ip_len >> 8);
		ret_val[offset++] = (byte) ip_len;
		// Identification, flags and fragment offset are all zero.
		ret_val[offset++] = 0;
		ret_val[offset++] = 0;
		ret_val[offset++] = 0;
		ret_val[offset++] = 0;

		ret_val[offset++] = (byte) 0xFF;
		ret_val[offset++] = protocol;
		// The checksum slot is zeroed before summing, as the header checksum must be computed with
		// this field at zero.
		int csum_offset = offset;
		ret_val[offset++] = 0;
		ret_val[offset++] = 0;

		// swap source and destination addresses
		int pin_off = ipv4_header + 12;
		// Reads the original source at header+12 and destination at header+16, and writes each
		// into the other's slot, so the new source is the old destination.
		for (int i = 0; i < IPV4_ADDR_LENGTH; ++i) {
			int i_other = IPV4_ADDR_LENGTH + i;
			ret_val[offset + i] = pkt_data[pin_off + i_other];
			ret_val[offset + i_other] = pkt_data[pin_off + i];
		}

		// Must run last, once every header byte including the addresses is in place; any later
		// header edit would leave the stored checksum stale.
		int cksum = ComputeChecksum(ret_val, ip_offset, IPV4_MIN_HEADER_LENGTH);
		ret_val[csum_offset++] = (byte) (cksum >> 8);
		ret_val[csum_offset] = (byte) cksum;

		return ret_val;
	}

	/**
	 * Finds the IPv4 header in the frame first; an unparseable frame gives 0 through the
	 * data-offset overload.
	 */
	public static int GetIPv4DataOffset(byte[] pkt_data) {

		int ipv4_offset = GetIPv4HeaderOffset(pkt_data);

		return GetIPv4DataOffset(pkt_data, ipv4_offset);
	}

	/**
	 * Header start plus header length; for example, 14 + 20 = 34 for an untagged frame with no
	 * options. Gives 0 when the header is not valid.
	 */
	public static int GetIPv4DataOffset(byte[] pkt_data, int ipv4_offset) {

		int ret_val = 0;

		int header_length = GetIPv4HeaderLength(pkt_data, ipv4_offset);
		if (header_length > 0) {
			ret_val = ipv4_offset + header_length;
		}
		return ret_val;
	}

	/**
	 * Returns the total-length field (read at offset+2) less the header length. With limit, a
	 * frame that holds fewer IPv4 bytes than that field states gives the data bytes it holds. For
	 * any offset or header that is not valid, the result is 0.
	 */
	public static int GetIPv4DataLength(byte[] pkt_data, int ipv4_offset, boolean limit) {

		int ret_val = 0;

		if (ipv4_offset > 0) {

			int header_length = GetIPv4HeaderLength(pkt_data, ipv4_offset);
			if (header_length > 0) {

				// Bytes present in the frame from the header start. For example, a 60-byte frame
				// with the header at 14 has 46.
				int packet_length = pkt_data.length - ipv4_offset;
				int total_length = Utilities.BytesToUShort(pkt_data, ipv4_offset + 2);

				// With limit, a frame shorter than the stated total length is measured instead.
				// For example, total length 40 with only 30 bytes present and a 20-byte header
				// gives 10, not 20. A total length not above the header length gives 0.
				if (limit && packet_length < total_length && packet_length > header_length) {
					ret_val = packet_length - header_length;

				} else if (total_length > header_length) {
					ret_val = total_length - header_length;
				}
			}
		}
		return ret_val;
	}

	public static int GetIPv4DataLength(byte[] pkt_data, int ipv4_offset) {
		return ProtoUtil.GetIPv4DataLength(pkt_data, ipv4_offset, false);
	}

	/**
	 * Gives the TCP payload length from the stated IPv4 total length, not limited to the bytes
	 * actually present. The data-offset nibble sits twelve bytes into the TCP header, and shifting
	 * right 2 and masking with 0x3C gives it times four. For example, 0x50 gives 20. A header
	 * below 20 or not shorter than the IPv4 data gives 0.
	 */
	public static int GetTCPDataLength(byte[] pkt_data, int ipv4_offset) {

		int ret_val = 0;

		int tcp_offset = GetIPv4DataOffset(pkt_data, ipv4_offset);
		int data_length = GetIPv4DataLength(pkt_data, ipv4_offset);
		if (tcp_offset > 0 && data_length > TCP_PREFIX_HEADER_LENGTH) {

			int tcp_header_length = (pkt_data[tcp_offset + TCP_PREFIX_HEADER_LENGTH] >> 2) & 0x3C;
			if (tcp_header_length >= TCP_MIN_HEADER_LENGTH && tcp_header_length < data_length) {
				ret_val = data_length - tcp_header_length;
			}
		}
		return ret_val;
	}

	/**
	 * Builds the 12-byte TCP pseudo-header used as the prefix argument of ComputeChecksum. It
	 * copies the source and destination addresses from twelve bytes into the IPv4 header, then a
	 * zero, protocol 6 and a 16-bit big-endian length. The length is every frame byte after the
	 * IPv4 header, not the total-length field.
	 */
	public static byte[] GetTCPHeaderPrefix(byte[] pkt_data, int ipv4_offset) {

		byte[] ret_val = new byte[TCP_PREFIX_HEADER_LENGTH];

		int addr_len = 2 * IPV4_ADDR_LENGTH;
		int pkt_addr = ipv4_offset + IPV4_ADDR_LENGTH * 3;
		int tcp_length = pkt_data.length - (ipv4_offset + ProtoUtil.GetIPv4HeaderLength(pkt_data, ipv4_offset));

		for (int i = 0; i < addr_len; ++i) {
			ret_val[i] = pkt_data[pkt_addr + i];
		}
		ret_val[addr_len++] = 0;
		ret_val[addr_len++] = IPv4_NW_PROTO_TCP;
		ret_val[addr_len++] = (byte) (tcp_length >> 8);
		ret_val[addr_len] = (byte) tcp_length;

		return ret_val;
	}

	/**
	 * Finds the TCP header through the IPv4 header; no check is made here that the protocol is
	 * TCP.
	 */
	public static byte GetTCPFlags(byte[] pkt_data) {

		int ipv4_tcp_offset = GetIPv4DataOffset(pkt_data);
		return GetTCPFlags(pkt_data, ipv4_tcp_offset);
	}

	/**
	 * The flags byte is byte 13 of the TCP header, masked to its six flag bits. Gives 0 for a null
	 * buffer, a zero offset or a frame too short to hold that byte. The caller must know the data
	 * offset points at a TCP header.
	 */
	public static byte GetTCPFlags(byte[] pkt_data, int ipv4_tcp_offset) {

		int flag_index = ipv4_tcp_offset + 13;
		byte ret_val = 0;

		if (pkt_data != null && ipv4_tcp_offset > 0) {
			if (flag_index < pkt_data.length) {
				ret_val = (byte) (pkt_data[flag_index] & TCP_FLAG_MASK);
			}
		}
		return ret_val;
	}

	public static boolean IsTCPReset(OFPacketInPB pkt_in) {

		byte[] pkt_data = GetPacketData(pkt_in);
		int ipv4_tcp_offset = GetIPv4DataOffset(pkt_data);

		return IsTCPReset(pkt_data, ipv4_tcp_offset);
	}

	/**
	 * True when the RST flag is set. A packet with no readable flags byte gives false, since
	 * GetTCPFlags then returns 0.
	 */
	public static boolean IsTCPReset(byte[] pkt_data, int ipv4_tcp_offset) {

		byte tcp_flags = GetTCPFlags(pkt_data, ipv4_tcp_offset);
		if ((tcp_flags & TCP_FLAG_RST) == TCP_FLAG_RST) {
			return true;
		}
		return false;
	}

	public static int ComputeChecksum(byte[] buf, int offset, int length) {
		return ComputeChecksum(buf, offset, length, null);
	}

	/**
	 * One's-complement sum of 16-bit big-endian words. The prefix is summed first, then buf, each
	 * counting even positions as the high byte. The prefix must be of even length to keep word
	 * alignment, as the 12-byte TCP prefix is. For example, a raw sum of 0x23456 folds to 0x3458,
	 * and the result is 0xCBA7.
	 */
	public static int ComputeChecksum(byte[] buf, int offset, int length, byte[] prefix) {

		long sum = 0;

		if (prefix != null) {
			for (int i = 0; i < prefix.length; ++i) {
				sum += ((prefix[i] & 0xFF) << ((i & 1) == 0 ? 8 : 0));
			}
		}

		// Byte parity is counted from i, not from offset, so the region may start at any index; an
		// odd length pads the last byte as a high byte with a zero low byte.
		for (int i = 0; i < length; ++i) {
			sum += ((buf[offset++] & 0xFF) << ((i & 1) == 0 ? 8 : 0));
		}
		// The carries out of the low 16 bits are folded back in before the complement; the second
		// fold takes the carry the first one can make. The result is masked to 16 bits.
		sum = (sum & 0xFFFF) + (sum >> 16);
		sum += (sum >> 16);

		return (int) ~sum & 0xFFFF;
	}

	/**
	 * The southbound match is set unconditionally, so sbMatchFilter must be non-null. Datapath ID,
	 * packet-in reason and aux data are set only when given, and an unset one is treated as wild
	 * by the dpid and reason comparisons.
	 */
	public static NBOFMatchPB GetNBOFMatchPB(OFMatchPB sbMatchFilter, Long dpid, OFPacketInReasonPB reason, ValuePB auxData) {

		NBOFMatchPB.Builder match_filter = NBOFMatchPB.newBuilder();

		match_filter.setSbOFMatch(sbMatchFilter);

		if (dpid != null) {
			match_filter.setDatapathID(dpid);
		}

		if (reason != null) {
			match_filter.setPInReason(reason);
		}

		if (auxData != null) {
			match_filter.setAuxData(auxData);
		}
		return match_filter.build();
	}

	/**
	 * Returns a filter only for a southbound PACKET_IN message that has a datapath ID, a packet-in
	 * reason and a match. Any other message, or a missing part, gives null. No aux data is
	 * attached.
	 */
	public static NBOFMatchPB GetNBOFMatchPB(MessagePB message) {

		NBOFMatchPB ret_val = null;

		if (message != null) {

			if (message.getMessageType() == MessageType.SBOFMessageType) {

				if (message.hasSbOFMessage()) {

					SBOFMessagePB sb_message = message.getSbOFMessage();
					if (sb_message != null) {
						if (sb_message.hasDatapathID()) {

							if (sb_message.hasOfMessage()) {

								OFMessagePB of_message = sb_message.getOfMessage();
								if (of_message != null) {

									if (of_message.hasOfType()) {
										if (of_message.getOfType() == OFTypePB.PACKET_IN) {

											if (of_message.hasOfPacketIn()) {

												OFPacketInPB pi_message = of_message.getOfPacketIn();
												if (pi_message != null) {

													if (pi_message.hasReason() && pi_message.hasOfMatch()) {
														ret_val = GetNBOFMatchPB(pi_message.getOfMatch(), sb_message.getDatapathID(), pi_message
																.getReason(), null);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Builds a two-level dictionary: an outer entry with a dictionary value, whose one inner entry
	 * holds newActionStop as a boolean.
	 */
	public static ValuePB GetNBOFMatchAuxData(boolean newActionStop) {

		ValuePB.Builder auxData = ValuePB.newBuilder();

		ValuePB.Builder floodlightMap = ProtoUtil.AddDictNameValuePBEntry(auxData, "floodlight");
		ValuePB.Builder actionEntry = ProtoUtil.AddDictNameValuePBEntry(floodlightMap, "packetIn.ACTION.STOP");
		actionEntry.setABool(newActionStop);

		return auxData.build();
	}

	/**
	 * Extracts the 6-bit mask-count field and caps it at 32. For example, wildcards 0x1800 with
	 * shift 8 gives 0x18 = 24 low bits wild, which fieldString shows as /8.
	 */
	public static int GetSBMatchWildMaskBits(int wildcards, int wildcard_shift) {

		int maskBits = ((wildcards >> wildcard_shift) & SBMatchWildNetMask);
		return (maskBits > IPV4_ADDR_BITS) ? IPV4_ADDR_BITS : maskBits;
	}

	public static int GetSBMatchWildSrcMaskBits(int wildcards) {
		return GetSBMatchWildMaskBits(wildcards, SBMatchNetSrcShift);
	}

	public static int GetSBMatchWildDstMaskBits(int wildcards) {
		return GetSBMatchWildMaskBits(wildcards, SBMatchNetDstShift);
	}

	/**
	 * Negative counts become 0, and 32 or more become 63, filling all six bits; counts from 0 to
	 * 31 are stored as given. The old field is cleared before the new one is ORed in. For example,
	 * shift 14 and count 8 puts 8 << 14 into otherwise unchanged wildcards.
	 */
	public static int SetSBMatchWildMaskBits(int wildcards, int wildcard_shift, int maskBits) {

		if (maskBits < 0) {
			maskBits = 0;
		}
		if (maskBits >= IPV4_ADDR_BITS) {
			maskBits = SBMatchWildNetMask;
		}

		int wild_mask = ~(SBMatchWildNetMask << wildcard_shift);
		return (wildcards & wild_mask) | (maskBits << wildcard_shift);
	}

	/**
	 * True when any bit of the flag is set, whereas OFSBFieldMatch.matchWild needs all of the
	 * flag's bits.
	 */
	public static boolean IsSBMatchWild(int wildcards, OFWildcardFlagsPB select) {

		int wild_mask = select.getNumber();
		if ((wildcards & wild_mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Results of comparing one match field, or a whole match. UNCOMPARABLE means one side is
	 * neither wild nor has a value. UNEQUAL means values differ. WIDER means the first side is
	 * wild where the second is not, and NARROWER the reverse. UNMUTUAL means fields point in both
	 * directions.
	 */
	public enum MBOFM_COMP_RETURN {
		UNCOMPARABLE, UNMUTUAL, EQUAL, UNEQUAL, WIDER, NARROWER
	}

	/**
	 * One match field, identified by field_name: fieldMatch compares it across two filters, and
	 * fieldString renders it for GetNBOFMatchPBString.
	 */
	public static abstract class OFFieldMatch {

		public final String field_name;

		public OFFieldMatch(String name) {
			field_name = name;
		}

		public abstract MBOFM_COMP_RETURN fieldMatch(NBOFMatchPB firstMatch, NBOFMatchPB secondMatch, boolean fIsStrict);

		public abstract String fieldString(NBOFMatchPB filter, boolean show_wild);
	}

	/**
	 * A field read from the northbound filter, for which absence of a value means wild. Subclasses
	 * supply matchObject; comparison goes through CompareMatchField.
	 */
	public static abstract class OFNBFieldMatch extends OFFieldMatch {

		public OFNBFieldMatch(String name) {
			super(name);
		}

		public MBOFM_COMP_RETURN fieldMatch(NBOFMatchPB firstMatch, NBOFMatchPB secondMatch, boolean fIsStrict) {

			boolean firstMatchWild = matchWild(firstMatch);
			Object firstMatchObj = matchObject(firstMatch);
			boolean secondMatchWild = matchWild(secondMatch);
			Object secondMatchObj = matchObject(secondMatch);

			return (CompareMatchField(firstMatchWild, firstMatchObj, secondMatchWild, secondMatchObj, fIsStrict));
		}

		public boolean matchWild(NBOFMatchPB filter) {

			if (matchObject(filter) == null) {
				return true;
			}
			return false;
		}

		public abstract Object matchObject(NBOFMatchPB filter);

		/**
		 * Gives an empty string for a wild field unless show_wild asks for "=*", and otherwise "
		 * name=value" with a leading space so that fields can simply be appended. The "<null>"
		 * branch is reached only when a subclass says not wild but has no value, as OFSBFieldMatch
		 * can when the wildcard bit is clear and the field is unset.
		 */
		@Override
		public String fieldString(NBOFMatchPB filter, boolean show_wild) {

			String ret_val = "";

			if (matchWild(filter)) {

				if (show_wild) {
					ret_val = " " + field_name + "=*";
				}
			} else {

				ret_val = " " + field_name + "=";

				Object field_value = matchObject(filter);
				if (field_value == null) {
					ret_val += "<null>";

				} else {
					ret_val += format(field_value);
				}
			}
			return ret_val;
		}

		/**
		 * Long values, such as datapath IDs and hardware addresses, print as at least 12 hex
		 * digits; everything else prints with toString.
		 */
		protected String format(Object field_value) {

			return String.format(field_value instanceof Long ? "0x%012X" : "%s", field_value);
		}
	}

	/**
	 * A field of the southbound match, guarded by one wildcard flag. The display name drops the
	 * flag prefix and is lower case, so OFPFW_DL_SRC becomes "dl_src". It overrides the wild test
	 * to read the wildcard bits rather than the value's presence.
	 */
	public static abstract class OFSBFieldMatch extends OFNBFieldMatch {

		public final int wildcard;

		public OFSBFieldMatch(OFWildcardFlagsPB wildcard) {

			super(wildcard.toString().replace("OFPFW_", "").toLowerCase());

			this.wildcard = wildcard.getNumber();
		}

		@Override
		public boolean matchWild(NBOFMatchPB filter) {
			return matchWild(filter.getSbOFMatch());
		}

		@Override
		public Object matchObject(NBOFMatchPB filter) {
			return matchObject(filter.getSbOFMatch());
		}

		/**
		 * Wild only when every bit of this flag is set in the match wildcards; the field value is
		 * read regardless, and CompareMatchField checks the wild flags first.
		 */
		public boolean matchWild(OFMatchPB filter) {

			if ((wildcard & filter.getWildcards()) == wildcard) {
				return true;
			}
			return false;
		}

		/**
		 * The overload used by CompareOFMatches, working on bare southbound matches without the
		 * northbound wrapper.
		 */
		public MBOFM_COMP_RETURN fieldMatch(OFMatchPB firstMatch, OFMatchPB secondMatch, boolean fIsStrict) {

			boolean firstMatchWild = matchWild(firstMatch);
			Object firstMatchObj = matchObject(firstMatch);
			boolean secondMatchWild = matchWild(secondMatch);
			Object secondMatchObj = matchObject(secondMatch);

			return (CompareMatchField(firstMatchWild, firstMatchObj, secondMatchWild, secondMatchObj, fIsStrict));
		}

		public abstract Object matchObject(OFMatchPB filter);
	}

	/**
	 * An IPv4 address field whose wildness is a mask-bit count from the wildcards instead of one
	 * flag. A count of 32 or more means fully wild, and fewer means that many low bits ignored.
	 */
	public static abstract class OFSBFieldMatchIP extends OFFieldMatch {

		public final int wildcard_shift;

		public OFSBFieldMatchIP(int shift, String name) {
			super(name);
			wildcard_shift = shift;
		}

		/**
		 * Both filters must be non-null and are read through getSbOFMatch; comparison goes to
		 * CompareIPMatchField.
		 */
		@Override
		public MBOFM_COMP_RETURN fieldMatch(NBOFMatchPB firstMatch, NBOFMatchPB secondMatch, boolean fIsStrict) {

			int firstMaskBits = wildMask(firstMatch);
			Integer firstMatchIP = matchIPObject(firstMatch.getSbOFMatch());
			int secondMaskBits = wildMask(secondMatch);
			Integer secondMatchIP = matchIPObject(secondMatch.getSbOFMatch());

			return (CompareIPMatchField(firstMaskBits, firstMatchIP, secondMaskBits, secondMatchIP, fIsStrict));
		}

		public int wildMask(NBOFMatchPB filter) {
			return ProtoUtil.GetSBMatchWildMaskBits(filter.getSbOFMatch().getWildcards(), wildcard_shift);
		}

		public abstract Integer matchIPObject(OFMatchPB filter);

		/**
		 * A count of 32 or more is wild. Otherwise the address is shown with a prefix length of 32
		 * minus the count: for example, a count of 8 shows "/24", and a count of 0 shows the bare
		 * address.
		 */
		@Override
		public String fieldString(NBOFMatchPB filter, boolean show_wild) {

			String ret_val = "";

			int mask_bits = wildMask(filter);
			if (mask_bits >= IPV4_ADDR_BITS) {
				if (show_wild) {
					ret_val = " " + field_name + "=*";
				}

			} else {

				Integer match_obj = matchIPObject(filter.getSbOFMatch());

				ret_val = " " + field_name + "=" + Utilities.GetInetAddressString(match_obj);
				if (mask_bits > 0) {
					ret_val += "/" + (IPV4_ADDR_BITS - mask_bits);
				}
			}
			return ret_val;
		}
	}

	/**
	 * Table of every field compared and printed. Its order sets the order of comparison, which
	 * stops at the first deciding field, and of the printed output. The IP entries are
	 * OFSBFieldMatchIP, and dpid and reason are OFNBFieldMatch, so CompareOFMatches, which takes
	 * only OFSBFieldMatch entries, skips them.
	 */
	static final OFFieldMatch CompareNBOFMatchFields[] = {
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_IN_PORT) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasInputPort() ? filter.getInputPort() : null;
				}
			},
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_DL_TYPE) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasDataLayerType() ? filter.getDataLayerType() : null;
				}

				// EtherType prints as four hex digits, for example 2054 becomes "0x0806".
				@Override
				protected String format(Object field_value) {
					return String.format("0x%04X", field_value);
				}
			},

			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_DL_SRC) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasDataLayerSource() ? filter.getDataLayerSource() : null;
				}
			},
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_DL_DST) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasDataLayerDestination() ? filter.getDataLayerDestination() : null;
				}
			},

			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_NW_PROTO) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasNetworkProtocol() ? filter.getNetworkProtocol() : null;
				}
			},
			new OFSBFieldMatchIP(SBMatchNetSrcShift, "nw_src") {
				@Override
				public Integer matchIPObject(OFMatchPB filter) {
					return filter.hasNetworkSource() ? filter.getNetworkSource() : null;
				}
			},
			new OFSBFieldMatchIP(SBMatchNetDstShift, "nw_dst") {
				@Override
				public Integer matchIPObject(OFMatchPB filter) {
					return filter.hasNetworkDestination() ? filter.getNetworkDestination() : null;
				}
			},

			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_TP_SRC) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasTransportSource() ? filter.getTransportSource() : null;
				}
			},
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_TP_DST) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasTransportDestination() ? filter.getTransportDestination() : null;
				}
			},

			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_DL_VLAN) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasDataLayerVirtualLAN() ? filter.getDataLayerVirtualLAN() : null;
				}
			},
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_DL_VLAN_PCP) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasDataLayerVirtualLANPriorityCodePoint() ? filter.getDataLayerVirtualLANPriorityCodePoint() : null;
				}
			},
			new OFSBFieldMatch(OFWildcardFlagsPB.OFPFW_NW_TOS) {
				@Override
				public Object matchObject(OFMatchPB filter) {
					return filter.hasNetworkTypeOfService() ? filter.getNetworkTypeOfService() : null;
				}
			},
			new OFNBFieldMatch("dpid") {
				@Override
				public Object matchObject(NBOFMatchPB filter) {
					return filter.hasDatapathID() ? filter.getDatapathID() : null;
				}
			},

			new OFNBFieldMatch("reason") {
				@Override
				public Object matchObject(NBOFMatchPB filter) {
					return filter.hasPInReason() ? filter.getPInReason() : null;
				}
			},
	};

	/**
	 * Folds the per-field results in table order. EQUAL changes nothing once a direction is known,
	 * and WIDER or NARROWER set the direction. A direction opposite to the one held gives UNMUTUAL
	 * at once, and any UNCOMPARABLE or UNEQUAL field returns at once. For example, a wild in_port
	 * against port 3 gives WIDER, an equal dl_type keeps WIDER, and a later NARROWER field gives
	 * UNMUTUAL. A null input gives UNCOMPARABLE.
	 */
	public static MBOFM_COMP_RETURN CompareNBOFMatches(NBOFMatchPB firstMatch, NBOFMatchPB secondMatch, boolean fIsStrict) {

		MBOFM_COMP_RETURN ret_val = MBOFM_COMP_RETURN.UNCOMPARABLE;

		if (firstMatch != null && secondMatch != null) {

			for (OFFieldMatch fm : CompareNBOFMatchFields) {

				MBOFM_COMP_RETURN result = fm.fieldMatch(firstMatch, secondMatch, fIsStrict);

				switch (result) {
				case EQUAL:
					if (ret_val == MBOFM_COMP_RETURN.UNCOMPARABLE) {
						ret_val = result;
					}
					break;
				case WIDER:
					if (ret_val == MBOFM_COMP_RETURN.NARROWER) {
						ret_val = MBOFM_COMP_RETURN.UNMUTUAL;
						return ret_val;
					}
					ret_val = result;
					break;
				case NARROWER:
					if (ret_val == MBOFM_COMP_RETURN.WIDER) {
						ret_val = MBOFM_COMP_RETURN.UNMUTUAL;
						return ret_val;
					}
					ret_val = result;
					break;
				default:
					ret_val = result;
					return ret_val;
				}
			}
		}
		return ret_val;
	}

	/**
	 * Same folding as CompareNBOFMatches, but only over the OFSBFieldMatch entries of the table.
	 * The address, datapath-ID and reason entries therefore play no part here.
	 */
	public static MBOFM_COMP_RETURN CompareOFMatches(OFMatchPB firstMatch, OFMatchPB secondMatch, boolean fIsStrict) {

		MBOFM_COMP_RETURN ret_val = MBOFM_COMP_RETURN.UNCOMPARABLE;

		if (firstMatch != null && secondMatch != null) {

			for (OFFieldMatch fm : CompareNBOFMatchFields) {
				if (fm instanceof OFSBFieldMatch) {

					OFSBFieldMatch fm_sb = (OFSBFieldMatch) fm;

					MBOFM_COMP_RETURN result = fm_sb.fieldMatch(firstMatch, secondMatch, fIsStrict);

					switch (result) {
					case EQUAL:
						if (ret_val == MBOFM_COMP_RETURN.UNCOMPARABLE) {
							ret_val = result;
						}
						break;
					case WIDER:
						if (ret_val == MBOFM_COMP_RETURN.NARROWER) {
							ret_val = MBOFM_COMP_RETURN.UNMUTUAL;
							return ret_val;
						}
						ret_val = result;
						break;
					case NARROWER:
						if (ret_val == MBOFM_COMP_RETURN.WIDER) {
							ret_val = MBOFM_COMP_RETURN.UNMUTUAL;
							return ret_val;
						}
						ret_val = result;
						break;
					default:
						ret_val = result;
						return ret_val;
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Strict comparison, so every compared field must be EQUAL. A null on either side gives
	 * UNCOMPARABLE and therefore false.
	 */
	public static boolean Equal(OFMatchPB one, OFMatchPB two) {

		if (CompareOFMatches(one, two, true) == MBOFM_COMP_RETURN.EQUAL) {
			return true;
		}
		return false;
	}

	/**
	 * Gives "null" for a null match, one without a southbound match, or one whose southbound match
	 * has no wildcards field. Otherwise every table field is appended in order, as in "OFMatchPB{
	 * in_port=3 dl_type=0x0800 }" when show_wild is false and the other fields are wild.
	 */
	public static String GetNBOFMatchPBString(NBOFMatchPB match, boolean show_wild) {

		String ret_val = "null";

		if (match != null) {

			if (match.hasSbOFMatch()) {

				OFMatchPB filter = match.getSbOFMatch();
				if (filter.hasWildcards()) {

					StringBuffer strBuff = new StringBuffer();

					strBuff.append("OFMatchPB{");

					for (OFFieldMatch fm : CompareNBOFMatchFields) {

						strBuff.append(fm.fieldString(match, show_wild));
					}
					ret_val = strBuff.append(" }").toString();
				}
			}
		}
		return ret_val;
	}

	/**
	 * UNCOMPARABLE when either side is neither wild nor valued. Two wild sides are EQUAL, wild
	 * against valued is WIDER, and valued against wild is NARROWER. Two values are EQUAL through
	 * Utilities.Equal, otherwise UNEQUAL. Strict mode turns every result but EQUAL into UNEQUAL,
	 * so for example wild against 3 gives UNEQUAL.
	 */
	public static MBOFM_COMP_RETURN CompareMatchField(boolean firstMatchWild, Object firstMatchObj, boolean secondMatchWild, Object secondMatchObj,
			boolean fIsStrict) {

		MBOFM_COMP_RETURN ret_val = MBOFM_COMP_RETURN.UNCOMPARABLE;

		if ((firstMatchWild || firstMatchObj != null) && (secondMatchWild || secondMatchObj != null)) {

			ret_val = MBOFM_COMP_RETURN.UNEQUAL;
			if (firstMatchWild) {

				ret_val = secondMatchWild ? MBOFM_COMP_RETURN.EQUAL : MBOFM_COMP_RETURN.WIDER;

			} else if (secondMatchWild) {

				ret_val = MBOFM_COMP_RETURN.NARROWER;

			} else if (Utilities.Equal(firstMatchObj, secondMatchObj)) {
				ret_val = MBOFM_COMP_RETURN.EQUAL;
			}

			if (fIsStrict) {
				if (ret_val != MBOFM_COMP_RETURN.EQUAL) {
					ret_val = MBOFM_COMP_RETURN.UNEQUAL;
				}
			}
		}

		return ret_val;
	}

	/**
	 * A non-wild address needs a non-null, non-zero value. A count of exactly 32 counts as wild,
	 * even though the other checks treat any count from 32 up as wild.
	 */
	public static boolean ValidIPMatchData(int maskBits, Integer matchIP) {

		if (maskBits != IPV4_ADDR_BITS && (matchIP == null || matchIP == 0)) {
			return false;
		}
		return true;
	}

	public static MBOFM_COMP_RETURN CompareIPMatchField(int firstMaskBits, Integer firstMatchIP, int secondMaskBits, Integer secondMatchIP,
			boolean fIsStrict) {

		MBOFM_COMP_RETURN ret_val = MBOFM_COMP_RETURN.UNCOMPARABLE;

		if ((firstMaskBits >= IPV4_ADDR_BITS || firstMatchIP != null) && (secondMaskBits >= IPV4_ADDR_BITS || secondMatchIP != null)) {

			ret_val = MBOFM_COMP_RETURN.UNEQUAL;
			if (firstMaskBits >= IPV4_ADDR_BITS) {

				ret_val = secondMaskBits >= IPV4_ADDR_BITS ? MBOFM_COMP_RETURN.EQUAL : MBOFM_COMP_RETURN.WIDER;

			} else if (secondMaskBits >= IPV4_ADDR_BITS) {

				ret_val = MBOFM_COMP_RETURN.NARROWER;

			} else {

				// compare the addresses under the wider of the two masks
				int maxWild = firstMaskBits > secondMaskBits ? firstMaskBits : secondMaskBits;
				// maxWild is below 32 in this branch, so the shift is well defined; a shift of 32
				// would wrap in Java and leave the mask all ones.
				int maskValue = -1 << maxWild;

				int firstAddr = firstMatchIP & maskValue;
				int secondAddr = secondMatchIP & maskValue;

				if (firstAddr == secondAddr) {

					if (firstMaskBits == secondMaskBits) {
						ret_val = MBOFM_COMP_RETURN.EQUAL;
					} else if (firstMaskBits < secondMaskBits) {
						ret_val = MBOFM_COMP_RETURN.NARROWER;
					} else {
						ret_val = MBOFM_COMP_RETURN.WIDER;
					}
				}
			}

			if (fIsStrict) {
				if (ret_val != MBOFM_COMP_RETURN.EQUAL) {
					ret_val = MBOFM_COMP_RETURN.UNEQUAL;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Sets the outer type to NBExtensionType with the extension name and request ID; the payload
	 * goes in the extension's value, filled by the callers below.
	 */
	public static MessagePB.Builder GetNBExtensionRequest(String ext_name, int requestID) {

		MessagePB.Builder ret_val = GetMessagePBBuilder(MessageType.NBExtensionType);
		ret_val.getNbExtensionBuilder().setExtensionType(ext_name).setRequestID(requestID);
		return ret_val;
	}

	/**
	 * Value stored under the "request" dictionary key to ask an extension for its function list.
	 */
	public static final String ExtensionFunctionListRequest = "<FunctionList>";

	/**
	 * The payload is a one-entry dictionary whose "request" entry holds the function-list marker.
	 */
	public static MessagePB.Builder GetExtensionFunctionList(String ext_name, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(ext_name, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);

		request_name.setAString(ExtensionFunctionListRequest);

		return ret_val;
	}

	/**
	 * Extension name that all the controller-support requests below are sent under.
	 */
	public static final String NBCtlExt_ControllerSupport = "ControllerSupport";

	/**
	 * Function names placed in the "request" entry of a controller-support dictionary.
	 */
	public static final String NBCtlSuppExt_NextTransactionID = "NextTransactionID";
	public static final String NBCtlSuppExt_SwitchPortForMACAddr = "SwitchPortForMACAddr";
	public static final String NBCtlSuppExt_MACAddrForSwitchIPAddr = "MACAddrForSwitchIPAddr";
	public static final String NBCtlSuppExt_SwPortChangeNotify = "SwPortChangeNotify";
	public static final String NBCtlSuppExt_PriorityRange = "PriorityRange";
	public static final String NBCtlSuppExt_SendARP = "SendARP";
	public static final String NBCtlSuppExt_GetIPAddrInfo = "GetIPAddrInfo";

	/**
	 * Dictionary keys for controller-support payloads; "request" names the function and the others
	 * carry its arguments.
	 */
	public static final String NBCtlSuppExtNVMap_request = "request";
	public static final String NBCtlSuppExtNVMap_dpid = "dpid";
	public static final String NBCtlSuppExtNVMap_count = "count";
	public static final String NBCtlSuppExtNVMap_ipV4Addr = "ipV4Addr";
	public static final String NBCtlSuppExtNVMap_inPort = "inPort";
	public static final String NBCtlSuppExtNVMap_macAddr = "macAddr";
	public static final String NBCtlSuppExtNVMap_enable = "enable";
	public static final String NBCtlSuppExtNVMap_enabled = "enabled";
	public static final String NBCtlSuppExtNVMap_swPort = "switchPort";
	public static final String NBCtlSuppExtNVMap_exPort = "exPort";
	public static final String NBCtlSuppExtNVMap_ARP = "ARP";
	public static final String NBCtlSuppExtNVMap_event = "event";

	/**
	 * Like every controller-support builder below, it sends a dictionary with the function name
	 * under "request", then the arguments in a fixed order. Datapath IDs go as 64-bit values and
	 * IPv4 addresses as 32-bit ones.
	 */
	public static MessagePB.Builder GetCtlSuppMACAddrForSwitchIPAddrRequest(long dpid, int ipv4addr, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder request_dpid = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_dpid);
		ValuePB.Builder request_ipv4addr = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_ipV4Addr);

		request_name.setAString(NBCtlSuppExt_MACAddrForSwitchIPAddr);
		request_dpid.setAnInt64(dpid);
		request_ipv4addr.setAnInt32(ipv4addr);

		return ret_val;
	}

	/**
	 * count is sent as a 32-bit value next to the datapath ID.
	 */
	public static MessagePB.Builder GetCtlSuppNextTransactionIDRequest(long dpid, int count, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder request_dpid = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_dpid);
		ValuePB.Builder request_count = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_count);

		request_name.setAString(NBCtlSuppExt_NextTransactionID);
		request_dpid.setAnInt64(dpid);
		request_count.setAnInt32(count);

		return ret_val;
	}

	/**
	 * Sends only the function name; there are no arguments.
	 */
	public static MessagePB.Builder GetCtlSuppPriorityRangeRequest(int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);

		request_name.setAString(NBCtlSuppExt_PriorityRange);

		return ret_val;
	}

	/**
	 * Sends the address, datapath ID and input port, each under its own key.
	 */
	public static MessagePB.Builder GetCtlSuppIPv4SendARPRequest(int ipv4addr, long dpid, int inPort, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder request_dpid = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_dpid);
		ValuePB.Builder request_ipv4addr = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_ipV4Addr);
		ValuePB.Builder request_inPort = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_inPort);

		request_name.setAString(NBCtlSuppExt_SendARP);
		request_dpid.setAnInt64(dpid);
		request_ipv4addr.setAnInt32(ipv4addr);
		request_inPort.setAnInt32(inPort);

		return ret_val;
	}

	/**
	 * The MAC address travels as a 64-bit integer packed like other hardware addresses here.
	 */
	public static MessagePB.Builder GetCtlSuppSwitchPortForMACAddrRequest(long dpid, long macAddr, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder request_dpid = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_dpid);
		ValuePB.Builder request_macAddr = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_macAddr);

		request_name.setAString(NBCtlSuppExt_SwitchPortForMACAddr);
		request_dpid.setAnInt64(dpid);
		request_macAddr.setAnInt64(macAddr);

		return ret_val;
	}

	/**
	 * The enable flag is sent as a boolean next to the datapath ID and MAC address.
	 */
	public static MessagePB.Builder GetCtlSuppSwPortChangeNotifyRequest(long dpid, long macAddr, boolean enable, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder request_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder request_name = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder request_dpid = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_dpid);
		ValuePB.Builder request_macAddr = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_macAddr);
		ValuePB.Builder request_enable = AddDictNameValuePBEntry(request_data, NBCtlSuppExtNVMap_enable);

		request_name.setAString(NBCtlSuppExt_SwPortChangeNotify);
		request_dpid.setAnInt64(dpid);
		request_macAddr.setAnInt64(macAddr);
		request_enable.setABool(enable);

		return ret_val;
	}

	/**
	 * The address and the ARP time are always sent. Datapath ID, switch port and excluded port are
	 * optional, and the two ports are added only when a datapath ID is also given; a port without
	 * a datapath ID is dropped.
	 */
	public static MessagePB.Builder GetCtlSuppGetIPAddrInfoRequest(int ipv4addr, int arp_time, Long dpid, Integer swPort, Integer exPort, int requestID) {

		MessagePB.Builder ret_val = GetNBExtensionRequest(NBCtlExt_ControllerSupport, requestID);

		ValuePB.Builder req_data = ret_val.getNbExtensionBuilder().getValueBuilder();

		ValuePB.Builder req_name = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_request);
		ValuePB.Builder req_ipv4addr = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_ipV4Addr);
		ValuePB.Builder req_arp_time = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_ARP);

		req_name.setAString(NBCtlSuppExt_GetIPAddrInfo);
		req_ipv4addr.setAnInt32(ipv4addr);
		req_arp_time.setAnInt32(arp_time);

		if (dpid != null) {

			ValuePB.Builder req_dpid = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_dpid);

			req_dpid.setAnInt64(dpid);

			if (swPort != null) {

				ValuePB.Builder req_swPort = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_swPort);
				req_swPort.setAnInt32(swPort);
			}

			if (exPort != null) {

				ValuePB.Builder req_exPort = AddDictNameValuePBEntry(req_data, NBCtlSuppExtNVMap_exPort);
				req_exPort.setAnInt32(exPort);
			}
		}
		return ret_val;
	}

	/**
	 * All 32 bits set, which is -1 as a Java int. It is the queue ID used when
	 * GetSBOFQueueStatsRequest gets none.
	 */
	public static final int OFPQ_ALL = 0xFFFFFFFF;

	public static final int OFPPPhysPortMinimum = 1;
	public static final int OFPPPhysPortMaximum = OFPP_MAX.getNumber();
	public static final int OFPPPhysPortNone = OFPP_NONE.getNumber();
	public static final int OFPPPhysPortAll = OFPP_ALL.getNumber();

	public static final int OFPPC_PORT_DOWN = OFPortConfigPB.OFPPC_PORT_DOWN.getNumber();

	public static final int Uint8_MAX = 0xFF;
	public static final int Uint16_MAX = 0xFFFF;

	/**
	 * Inclusive range from 1 up to the OFPP_MAX enum number.
	 */
	public static boolean OFPPPhysPortCheck(int port_value) {

		if (OFPPPhysPortMinimum <= port_value && port_value <= OFPPPhysPortMaximum) {
			return true;
		}
		return false;
	}

	/**
	 * Converts through Utilities.ToShort and checks the value read as unsigned 16-bit, so a
	 * negative short is tested in its upper range. The original Short, not the unsigned int, is
	 * returned when in range, and null otherwise.
	 */
	public static Short OFPPPhysPortObjCheck(Object port_obj) {

		Short port_value = Utilities.ToShort(port_obj);

		Short ret_val = null;

		if (port_value != null) {

			int port_check = port_value & 0xFFFF;

			if (OFPPPhysPortCheck(port_check)) {
				ret_val = port_value;
			}
		}
		return ret_val;
	}

	/**
	 * Appends enum names in parentheses where valueOf finds one. For example, a known type and
	 * code give "ERROR type=1 (NAME) code=5 (NAME)", and unknown numbers show bare. Only the six
	 * listed error types have their code decoded.
	 */
	public static String GetErrorString(int err_type, int err_code) {

		String ret_val = "ERROR type=" + err_type;

		OFErrorTypePB enum_et = OFErrorTypePB.valueOf(err_type);
		if (enum_et != null) {
			ret_val += " (" + enum_et + ")";
		}
		ret_val += " code=" + err_code;
		Object enum_ec = null;
		if (enum_et != null) {

			switch (enum_et) {

			case OFPET_HELLO_FAILED:

				enum_ec = OFHelloFailedCodePB.valueOf(err_code);
				break;

			case OFPET_BAD_REQUEST:

				enum_ec = OFBadRequestCodePB.valueOf(err_code);
				break;

			case OFPET_BAD_ACTION:

				enum_ec = OFBadActionCodePB.valueOf(err_code);
				break;

			case OFPET_FLOW_MOD_FAILED:

				enum_ec = OFFlowModFailedCodePB.valueOf(err_code);
				break;

			case OFPET_PORT_MOD_FAILED:

				enum_ec = OFPortModFailedCodePB.valueOf(err_code);
				break;

			case OFPET_QUEUE_OP_FAILED:

				enum_ec = OFQueueOpFailedCodePB.valueOf(err_code);
				break;

			default:
				break;
			}
		}
		if (enum_ec != null) {
			ret_val += " (" + enum_ec + ")";
		}
		return ret_val;
	}

	/**
	 * True only when the code is the permission-denied value for one of the five listed error
	 * types. Port-mod failures fall to the default, so they always give false.
	 */
	public static boolean IsPermissionDeniedError(int err_type, int err_code) {

		boolean ret_val = false;

		OFErrorTypePB enum_et = OFErrorTypePB.valueOf(err_type);
		if (enum_et != null) {

			switch (enum_et) {

			case OFPET_HELLO_FAILED:

				ret_val = (OFHelloFailedCodePB.valueOf(err_code) == OFHelloFailedCodePB.OFPHFC_EPERM);
				break;

			case OFPET_BAD_REQUEST:

				ret_val = (OFBadRequestCodePB.valueOf(err_code) == OFBadRequestCodePB.OFPBRC_EPERM);
				break;

			case OFPET_BAD_ACTION:

				ret_val = (OFBadActionCodePB.valueOf(err_code) == OFBadActionCodePB.OFPBAC_EPERM);
				break;

			case OFPET_FLOW_MOD_FAILED:

				ret_val = (OFFlowModFailedCodePB.valueOf(err_code) == OFFlowModFailedCodePB.OFPFMFC_EPERM);
				break;

			case OFPET_QUEUE_OP_FAILED:

				ret_val = (OFQueueOpFailedCodePB.valueOf(err_code) == OFQueueOpFailedCodePB.OFPQOFC_EPERM);
				break;

			default:
				break;
			}
		}
		return ret_val;
	}

	/**
	 * Sets the outer type, datapath ID and OpenFlow type; the xid and body are left to callers.
	 */
	public static MessagePB.Builder GetSBOFMessage(long dpid, OFTypePB msg_type) {

		MessagePB.Builder ret_val = GetMessagePBBuilder(MessageType.SBOFMessageType);
		ret_val.getSbOFMessageBuilder().setDatapathID(dpid);
		ret_val.getSbOFMessageBuilder().getOfMessageBuilder().setOfType(msg_type);
		return ret_val;
	}

	/**
	 * Copies the port number and hardware address from port, so port must be non-null. config,
	 * mask and advertise are written as given.
	 */
	public static MessagePB.Builder GetOFPortMod(long dpid, int xid, OFPhysicalPortPB port, int config, int mask, int advertise) {

		MessagePB.Builder ret_val = ProtoUtil.GetSBOFMessage(dpid, OFTypePB.PORT_MOD);
		ret_val.getSbOFMessageBuilder().getOfMessageBuilder().setXid(xid);
		ret_val.getSbOFMessageBuilder().getOfMessageBuilder().getOfPortModBuilder().setPortNumber(port.getPortNumber())
				.setHardwareAddress(port.getHardwareAddress()).setConfig(config).setMask(mask).setAdvertise(advertise);
		return ret_val;
	}

	/**
	 * Masks only the port-down bit. Enabling writes 0 to clear it, disabling sets it, and
	 * advertise is sent as 0.
	 */
	public static MessagePB.Builder GetOFPortModEnable(long dpid, int xid, OFPhysicalPortPB port, boolean enable) {
		return GetOFPortMod(dpid, xid, port, enable ? 0 : OFPPC_PORT_DOWN, OFPPC_PORT_DOWN, 0);
	}

	/**
	 * packet_data must not be null, since it is copied into a ByteString before delegating.
	 */
	public static MessagePB.Builder GetOFPacketSend(long dpid, Integer to_port, Integer ex_port, byte[] packet_data, OFActionPB... actions_list) {
		return GetOFPacketSend(dpid, to_port, ex_port, ByteString.copyFrom(packet_data), actions_list);
	}

	/**
	 * The in-port field gets the excluded port, NONE when absent. The caller's actions are copied
	 * first, and one OUTPUT action to to_port, or ALL when absent, is always appended last. Any
	 * modifying actions therefore come before the output.
	 */
	public static MessagePB.Builder GetOFPacketSend(long dpid, Integer to_port, Integer ex_port, ByteString packet_data, OFActionPB... actions_list) {

		MessagePB.Builder ret_val = GetSBOFMessage(dpid, OFTypePB.PACKET_OUT);

		int excl_port = ex_port != null ? ex_port : OFPPPhysPortNone;
		int dest_port = to_port != null ? to_port : OFPPPhysPortAll;

		OFPacketOutPB.Builder po_builder = ret_val.getSbOFMessageBuilder().getOfMessageBuilder().getOfPacketOutBuilder();

		po_builder.setInPort(excl_port);

		if (actions_list != null) {
			for (OFActionPB element : actions_list) {
				po_builder.addActions(element);
			}
		}
		OFActionPB.Builder action = po_builder.addActionsBuilder();
		action.setActionType(OFActionTypePB.OUTPUT);
		action.getActionOutputBuilder().setPort(dest_port);
		po_builder.setPacketData(packet_data);
		return ret_val;
	}

	/**
	 * Returns an unbuilt action carrying only its type; the helpers below fill the matching
	 * sub-builder and build it.
	 */
	public static OFActionPB.Builder GetOFActionBuilder(OFActionTypePB action_type) {

		OFActionPB.Builder action = OFActionPB.newBuilder();
		action.setActionType(action_type);

		return action;
	}

	/**
	 * maxLength is set only when given; otherwise the field stays unset.
	 */
	public static OFActionPB GetOutputOFAction(int port, Integer maxLength) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.OUTPUT);
		action.getActionOutputBuilder().setPort(port);
		if (maxLength != null) {
			action.getActionOutputBuilder().setMaxLength(maxLength);
		}
		return action.build();
	}

	public static OFActionPB GetSetVlanIDOFAction(int vlan_id) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_VLAN_ID);
		action.getActionVirtualLanIdentifierBuilder().setVirtualLanIdentifier(vlan_id);
		return action.build();
	}

	public static OFActionPB GetSetVlanPCPOFAction(int vlan_pcp) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_VLAN_PCP);
		action.getActionVirtualLanPriorityCodePointBuilder().setVirtualLanPriorityCodePoint(vlan_pcp);
		return action.build();
	}

	public static OFActionPB GetStripVlanOFAction() {
		return GetOFActionBuilder(OFActionTypePB.STRIP_VLAN).build();
	}

	public static OFActionPB GetSetDataLayerSourceOFAction(long dl_addr) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_DL_SRC);
		action.getActionDataLayerSourceBuilder().setDataLayerAddress(dl_addr);
		return action.build();
	}

	public static OFActionPB GetSetDataLayerDestinationOFAction(long dl_addr) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_DL_DST);
		action.getActionDataLayerDestinationBuilder().setDataLayerAddress(dl_addr);
		return action.build();
	}

	public static OFActionPB GetSetNetworkLayerSourceOFAction(int ipv4addr) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_NW_SRC);
		action.getActionNetworkLayerSourceBuilder().setNetworkAddress(ipv4addr);
		return action.build();
	}

	public static OFActionPB GetSetNetworkLayerDestinationOFAction(int ipv4addr) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_NW_DST);
		action.getActionNetworkLayerDestinationBuilder().setNetworkAddress(ipv4addr);
		return action.build();
	}

	public static OFActionPB GetSetNetworkTypeOfServiceOFAction(int nw_tos) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_NW_TOS);
		action.getActionNetworkTypeOfServiceBuilder().setNetworkTypeOfService(nw_tos);
		return action.build();
	}

	public static OFActionPB GetSetTransportLayerSourceOFAction(int tl_port) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_TP_SRC);
		action.getActionTransportLayerSourceBuilder().setTransportPort(tl_port);
		return action.build();
	}

	public static OFActionPB GetSetTransportLayerDestinationOFAction(int tl_port) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.SET_TP_DST);
		action.getActionTransportLayerDestinationBuilder().setTransportPort(tl_port);
		return action.build();
	}

	/**
	 * Fills both the target port and the queue ID of the enqueue action.
	 */
	public static OFActionPB GetOpaqueEnqueueOFAction(int port, int queueId) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.OPAQUE_ENQUEUE);
		action.getActionEnqueueBuilder().setPort(port).setQueueId(queueId);
		return action.build();
	}

	public static OFActionPB GetVendorOFAction(int vendor) {

		OFActionPB.Builder action = GetOFActionBuilder(OFActionTypePB.VENDOR);
		action.getActionVendorBuilder().setVendor(vendor);
		return action.build();
	}

	/**
	 * The payload is copied when given; a null payload sends the echo request without one.
	 */
	public static MessagePB.Builder GetSBOFSwitchEchoRequest(long dpid, byte[] data, int xid) {

		MessagePB.Builder ret_val = GetSBOFMessage(dpid, OFTypePB.ECHO_REQUEST);

		ret_val.getSbOFMessageBuilder().getOfMessageBuilder().setXid(xid);

		if (data != null) {

			ret_val.getSbOFMessageBuilder().getOfMessageBuilder().getOfEchoRequestBuilder().setPayload(ByteString.copyFrom(data));
		}
		return ret_val;
	}

	/**
	 * Pairs a STATS_REQUEST message with its statistics sub-builder. stats_builder lives inside
	 * message, so edits through it show up in message, which is what the factory methods return.
	 * Flags always start at zero.
	 */
	public static class SBOFStatsRequest {
		public final MessagePB.Builder message;

		public final OFStatisticsRequestPB.Builder stats_builder;

		public SBOFStatsRequest(long dpid, OFStatisticTypePB stats_type, int xid) {

			message = ProtoUtil.GetSBOFMessage(dpid, OFTypePB.STATS_REQUEST);

			message.getSbOFMessageBuilder().getOfMessageBuilder().setXid(xid);

			stats_builder = message.getSbOFMessageBuilder().getOfMessageBuilder().getOfStatisticsRequestBuilder();

			stats_builder.setStatisticType(stats_type);
			stats_builder.setFlags(0);
		}
	}

	public static MessagePB.Builder GetSBOFDescriptionStatsRequest(long dpid, int xid) {
		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.DESC, xid);
		return request.message;
	}

	/**
	 * sbMatch must be non-null. A missing table ID defaults to 0xFF, and a missing output port to
	 * OFPP_NONE.
	 */
	public static MessagePB.Builder GetSBOFFlowStatsRequest(long dpid, OFMatchPB sbMatch, Integer outPort, Integer table_id, int xid) {

		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.FLOW, xid);
		request.stats_builder.getFlowStatisticsRequestBuilder().setMatch(sbMatch).setTableId(table_id != null ? table_id : 0xFF)
				.setOutPort(outPort != null ? outPort : OFPPPhysPortNone);

		return request.message;
	}

	/**
	 * Same defaults as GetSBOFFlowStatsRequest, for the aggregate-statistics body.
	 */
	public static MessagePB.Builder GetSBOFAggregateStatsRequest(long dpid, OFMatchPB sbMatch, Integer outPort, Integer table_id, int xid) {

		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.AGGREGATE, xid);
		request.stats_builder.getAggregateStatisticsRequestBuilder().setMatch(sbMatch).setTableId(table_id != null ? table_id : 0xFF)
				.setOutPort(outPort != null ? outPort : OFPPPhysPortNone);

		return request.message;
	}

	public static MessagePB.Builder GetSBOFTableStatsRequest(long dpid, int xid) {
		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.TABLE, xid);
		return request.message;
	}

	/**
	 * A missing port number defaults to OFPP_NONE.
	 */
	public static MessagePB.Builder GetSBOFPortStatsRequest(long dpid, Integer portNumber, int xid) {

		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.PORT, xid);
		request.stats_builder.getPortStatisticsRequestBuilder().setPortNumber(portNumber != null ? portNumber : OFPPPhysPortNone);

		return request.message;
	}

	/**
	 * A missing port defaults to OFPP_NONE and a missing queue to OFPQ_ALL.
	 */
	public static MessagePB.Builder GetSBOFQueueStatsRequest(long dpid, Integer portNumber, Integer queueID, int xid) {

		SBOFStatsRequest request = new SBOFStatsRequest(dpid, OFStatisticTypePB.QUEUE, xid);
		request.stats_builder.getQueueStatisticsRequestBuilder().setPortNumber(portNumber != null ? portNumber : OFPPPhysPortNone)
				.setQueueId(queueID != null ? queueID : OFPQ_ALL);

		return request.message;
	}

	/**
	 * Null is treated as in range, so optional values pass. Otherwise the value must be between 0
	 * and 255.
	 */
	public static boolean InRange_Uint8(Integer value) {

		boolean ret_val = true;

		if (value != null) {
			ret_val = (value >= 0 && value <= Uint8_MAX);
		}
		return ret_val;
	}

	/**
	 * Null passes as for InRange_Uint8; otherwise the value must be between 0 and 65535.
	 */
	public static boolean InRange_Uint16(Integer value) {

		boolean ret_val = true;

		if (value != null) {
			ret_val = (value >= 0 && value <= Uint16_MAX);
		}
		return ret_val;
	}

	/**
	 * An ordered Vector of OpenFlow types with no nulls and no repeats; the check lives in
	 * add(OFTypePB), which setFrom and ParseOFTypePBList both go through. Its methods are
	 * synchronized on the Vector's own monitor, shared with the inherited methods and with
	 * GetOFTypeListToByteArray.
	 */
	public static class OFTypePBList extends Vector<OFTypePB> {
		private static final long serialVersionUID = 8491655872379483606L;

		@Override
		public synchronized boolean add(OFTypePB value) {
			boolean ret_val = (value != null && !contains(value));
			if (ret_val) {
				ret_val = super.add(value);
			}
			return ret_val;
		}

		/**
		 * A null source leaves the list untouched and gives false. Otherwise the list is cleared
		 * and rebuilt in source order. Repeats and nulls are dropped and make the result false,
		 * while the other elements are still added.
		 */
		public synchronized boolean setFrom(List<OFTypePB> source) {

			boolean ret_val = false;

			if (source != null) {
				ret_val = true;

				clear();
				for (OFTypePB element : source) {

					if (!add(element)) {
						ret_val = false;
					}
				}
			}
			return ret_val;
		}

		/**
		 * A null source passes null on, so the list stays as it is and the result is false.
		 */
		public synchronized boolean setFrom(QueueDropPB source) {

			List<OFTypePB> drop_list = null;
			if (source != null) {

				drop_list = source.getDropOrderList();
			}
			return setFrom(drop_list);
		}

		/**
		 * Appends every element in order to the policy's drop order, without clearing what the
		 * builder already holds.
		 */
		public synchronized void setPolicy(QueueDropPB.Builder drop_policy) {

			if (drop_policy != null) {

				for (OFTypePB element : this) {
					drop_policy.addDropOrder(element);
				}
			}
		}

		/**
		 * Copies the elements into a new list; each element is an enum constant, so the copy is
		 * fully independent.
		 */
		public synchronized OFTypePBList dup() {
			OFTypePBList ret_val = new OFTypePBList();
			ret_val.setFrom(this);
			return ret_val;
		}

		/**
		 * Gives "EMPTY" for an empty list, otherwise the names joined by commas, for example
		 * "PACKET_IN,PORT_MOD". ParseOFTypePBList parses this form back. The reference comparison
		 * holds only until the first element replaces the initial constant.
		 */
		@Override
		public synchronized String toString() {

			String ret_val = EmptyQueueDropSequenceSpec;

			for (OFTypePB element : this) {

				if (ret_val == EmptyQueueDropSequenceSpec) {
					ret_val = element.toString();

				} else {
					ret_val += (QUEUE_DROP_SEQ_DELIMITER + element.toString());
				}
			}
			return ret_val;
		}
	}

	/**
	 * Choice of switch-status events to request. None sends no value, Present sends the added and
	 * removed codes, and PortChanged adds the port-changed code.
	 */
	public static enum SwitchStatusSelect {
		None(null), Present(SwitchStatusReqPresent), PortChanged(SwitchStatusPortChanged);

		/**
		 * The prebuilt value sent with the request; null for None, in which case
		 * GetSwitchStatusRequest leaves the value unset.
		 */
		public final ValuePB request_data;

		private SwitchStatusSelect(ValuePB request_data) {
			this.request_data = request_data;
		}
	}
}
