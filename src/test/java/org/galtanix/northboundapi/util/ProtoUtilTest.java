/*
 * Checks ProtoUtil's packet helpers against frames built by hand from an Ethernet header with
 * zero, one or two VLAN tags, a 20-byte IPv4 header and a TCP header. Offsets and lengths are
 * checked with worked numbers, and checksums against a local reference sum, so the expected values
 * do not come from the code under test.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInPB;
import org.junit.Test;

import com.google.protobuf.ByteString;

public class ProtoUtilTest {

	/**
	 * Each int is narrowed to its low 8 bits, so 0xFF and 192 can be written directly.
	 */
	static byte[] bytes(int... values) {
		byte[] ret_val = new byte[values.length];
		for (int i = 0; i < values.length; ++i)
			ret_val[i] = (byte) values[i];
		return ret_val;
	}

	/**
	 * Appends each part by growing a copy of the result; enough for frames of a few dozen bytes.
	 */
	static byte[] concat(byte[]... parts) {
		byte[] ret_val = new byte[0];
		for (byte[] part : parts) {
			int at = ret_val.length;
			ret_val = Arrays.copyOf(ret_val, at + part.length);
			System.arraycopy(part, 0, ret_val, at, part.length);
		}
		return ret_val;
	}

	/** RFC 1071 reference: one's complement of the one's complement sum of 16-bit words. */
	static int checksum(byte[] data, int offset, int length) {
		// Words are big-endian byte pairs; an odd trailing byte counts as the high byte of a
		// zero-padded word, and carries are folded back until the sum fits 16 bits before it is
		// complemented.
		long sum = 0;
		for (int i = 0; i < length; i += 2)
			sum += ((data[offset + i] & 0xFF) << 8) + (i + 1 < length ? data[offset + i + 1] & 0xFF : 0);
		while ((sum >> 16) != 0)
			sum = (sum & 0xFFFF) + (sum >> 16);
		return (int) ~sum & 0xFFFF;
	}

	/**
	 * Destination 00:00:00:00:00:02 then source 00:00:00:00:00:01, the 12 address bytes before the
	 * first EtherType.
	 */
	static final byte[] MACS = bytes(0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 1);
	static final byte[] IPV4 = bytes(0x08, 0x00);
	/**
	 * An 0x8100 tag with VLAN ID 5 and an 0x88A8 outer tag with ID 7; each adds 4 bytes before the
	 * inner EtherType.
	 */
	static final byte[] VLAN = bytes(0x81, 0x00, 0x00, 0x05);
	static final byte[] QINQ = bytes(0x88, 0xA8, 0x00, 0x07);

	/** IPv4 header for 192.168.0.1 -> 192.168.0.2 with the given total length and protocol. */
	static byte[] ipHeader(int total_length, int protocol) {
		// 0x45 is version 4 with a 5-word header; identification 1, TTL 64, and the checksum left
		// zero.
		return bytes(0x45, 0, total_length >> 8, total_length, 0, 1, 0, 0, 0x40, protocol, 0, 0, 192, 168, 0, 1, 192, 168, 0, 2);
	}

	/** TCP header, port 12345 -> 80, data offset 5 words, the given flags. */
	static byte[] tcpHeader(int flags) {
		// 0x3039 is 12345; sequence number 1, 0x50 puts the data offset at 5 words, window 0x1000,
		// checksum zero.
		return bytes(0x30, 0x39, 0, 80, 0, 0, 0, 1, 0, 0, 0, 0, 0x50, flags, 0x10, 0, 0, 0, 0, 0);
	}

	@Test
	public void headerOffsetsSkipTagsAndNeedAWholeHeader() {
		byte[] header = ipHeader(40, 6);
		// The offset is 14 plus 4 for each tag, giving 18 and 22; an ARP EtherType or a header one
		// byte short of 20 gives 0.
		assertEquals(14, ProtoUtil.GetIPv4HeaderOffset(concat(MACS, IPV4, header)));
		assertEquals(18, ProtoUtil.GetIPv4HeaderOffset(concat(MACS, VLAN, IPV4, header)));
		assertEquals(22, ProtoUtil.GetIPv4HeaderOffset(concat(MACS, QINQ, VLAN, IPV4, header)));
		assertEquals(0, ProtoUtil.GetIPv4HeaderOffset(concat(MACS, bytes(0x08, 0x06), header)));
		assertEquals(0, ProtoUtil.GetIPv4HeaderOffset(concat(MACS, IPV4, Arrays.copyOf(header, 19))));

		byte[] frame = concat(MACS, IPV4, header);
		assertEquals(20, ProtoUtil.GetIPv4HeaderLength(frame));
		// 0x46 sets the header length to 6 words, 24 bytes, so the data starts at 14 + 24 = 38;
		// 0x44 is 4 words, below the minimum of 5, and yields 0.
		frame[14] = 0x46;
		assertEquals(24, ProtoUtil.GetIPv4HeaderLength(frame));
		assertEquals(38, ProtoUtil.GetIPv4DataOffset(frame, 14));
		frame[14] = 0x44;
		assertEquals(0, ProtoUtil.GetIPv4HeaderLength(frame, 14));
		// A 24-bit prefix sets the top 24 of 32 bits.
		assertEquals(0xFFFFFF00, ProtoUtil.GetIPv4Mask(24));
	}

	@Test
	public void dataLengthsFollowTheTotalLengthOrWhatAFrameHolds() {
		// a padded minimum frame holding a TCP segment with 5 payload bytes
		byte[] padded = concat(MACS, IPV4, ipHeader(45, 6), tcpHeader(0x18), bytes(1, 2, 3, 4, 5), new byte[15]);
		// ipHeader(45) covers 20 IPv4 + 20 TCP + 5 payload bytes; the 15 zero bytes after them lie
		// past the total length, so both modes give 45 - 20 = 25 and TCP data is 25 - 20 = 5.
		assertEquals(34, ProtoUtil.GetIPv4DataOffset(padded));
		assertEquals(25, ProtoUtil.GetIPv4DataLength(padded, 14));
		assertEquals(25, ProtoUtil.GetIPv4DataLength(padded, 14, true));
		assertEquals(5, ProtoUtil.GetTCPDataLength(padded, 14));

		// a 1500-byte packet of which the frame holds the first 100 bytes
		byte[] cut = concat(MACS, IPV4, ipHeader(1500, 6), tcpHeader(0x10), new byte[60]);
		// The header claims 1500 bytes but the frame holds 20 + 20 + 60 = 100 of them: by total
		// length the data is 1480, by what is present 100 - 20 = 80, and TCP data follows the
		// total length, 1480 - 20 = 1460.
		assertEquals(1480, ProtoUtil.GetIPv4DataLength(cut, 14));
		assertEquals(80, ProtoUtil.GetIPv4DataLength(cut, 14, true));
		assertEquals(1460, ProtoUtil.GetTCPDataLength(cut, 14));
		// At offset 0 the bytes are the MAC addresses, not an IPv4 header, so the present-data
		// length is 0.
		assertEquals(0, ProtoUtil.GetIPv4DataLength(cut, 0, true));
	}

	@Test
	public void tcpFlagsAndResetAreReadFromTheFlagsByte() {
		// 0x14 is RST plus ACK; behind the VLAN tag the TCP header starts at 18 + 20 = 38, and the
		// packet-in overload finds that header on its own.
		byte[] reset = concat(MACS, VLAN, IPV4, ipHeader(40, 6), tcpHeader(0x14));
		assertEquals(0x14, ProtoUtil.GetTCPFlags(reset));
		assertTrue(ProtoUtil.IsTCPReset(reset, 38));
		assertTrue(ProtoUtil.IsTCPReset(OFPacketInPB.newBuilder().setPacketData(ByteString.copyFrom(reset)).build()));

		// 0x18 is PSH plus ACK, no reset, with TCP at 14 + 20 = 34; a packet-in with no packet
		// data is not a reset either.
		byte[] push = concat(MACS, IPV4, ipHeader(40, 6), tcpHeader(0x18));
		assertEquals(0x18, ProtoUtil.GetTCPFlags(push));
		assertFalse(ProtoUtil.IsTCPReset(push, 34));
		assertFalse(ProtoUtil.IsTCPReset(OFPacketInPB.newBuilder().build()));
	}

	@Test
	public void checksumsMatchTheInternetChecksum() {
		// worked example: the header sums to 0x479E, so the checksum is 0xB861
		byte[] header = bytes(0x45, 0, 0, 0x73, 0, 0, 0x40, 0, 0x40, 0x11, 0, 0, 192, 168, 0, 1, 192, 168, 0, 0xc7);
		assertEquals(0xB861, ProtoUtil.ComputeChecksum(header, 0, 20));
		// FFFF + FFFF + 0001 carries twice: 0x0001, so 0xFFFE
		assertEquals(0xFFFE, ProtoUtil.ComputeChecksum(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0, 1), 0, 6));
		// Only the byte 2 at offset 1 is summed, as the high byte of 0x0200, whose complement is
		// 0xFDFF.
		assertEquals(0xFDFF, ProtoUtil.ComputeChecksum(bytes(1, 2, 9), 1, 1));

		byte[] frame = concat(MACS, IPV4, ipHeader(45, 6), tcpHeader(0x18), bytes(1, 2, 3, 4, 5));
		byte[] prefix = ProtoUtil.GetTCPHeaderPrefix(frame, 14);
		// The pseudo-header prefix is source and destination address, a zero byte, protocol 6 and
		// the TCP length 45 - 20 = 25.
		assertArrayEquals(bytes(192, 168, 0, 1, 192, 168, 0, 2, 0, 6, 0, 25), prefix);
		byte[] pseudo = concat(prefix, Arrays.copyOfRange(frame, 34, frame.length));
		// The reference sum over prefix and segment in one pass must equal ComputeChecksum over
		// the segment with the prefix passed apart.
		assertEquals(checksum(pseudo, 0, pseudo.length), ProtoUtil.ComputeChecksum(frame, 34, 25, prefix));
	}

	@Test
	public void reflectionPacketSwapsAddressesUnderAValidHeader() {
		byte[] request = concat(MACS, VLAN, IPV4, ipHeader(60, 1), new byte[40]);
		// Asks for a 28-byte ICMP reply to a VLAN-tagged request whose IPv4 header starts at 18.
		byte[] reply = ProtoUtil.GetReflectionIPv4Packet(request, 18, 28, ProtoUtil.IPv4_NW_PROTO_ICMP);
		// 42 is 14 + 28: the VLAN tag is gone, the MAC addresses are swapped and the EtherType is
		// IPv4.
		assertEquals(42, reply.length);
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 2, 0x08, 0x00), Arrays.copyOf(reply, 14));
		// Expected header: total length 28, identification 0, TTL 0xFF, protocol 1 and the
		// addresses swapped; the checksum bytes are then filled from the reference sum.
		byte[] expected = bytes(0x45, 0, 0, 28, 0, 0, 0, 0, 0xFF, 1, 0, 0, 192, 168, 0, 2, 192, 168, 0, 1);
		int sum = checksum(expected, 0, 20);
		expected[10] = (byte) (sum >> 8);
		expected[11] = (byte) sum;
		assertArrayEquals(expected, Arrays.copyOfRange(reply, 14, 34));
		assertArrayEquals(new byte[8], Arrays.copyOfRange(reply, 34, 42));
		// Padded to a 60-byte minimum frame, the reply parses as an untagged IPv4 frame with a
		// whole header.
		assertEquals(14, ProtoUtil.GetIPv4HeaderOffset(Arrays.copyOf(reply, 60)));
	}
}
