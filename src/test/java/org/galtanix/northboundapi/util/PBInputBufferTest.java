/*
 * Tests the delimited protobuf reader by feeding it varint-length-prefixed MessagePB bytes through
 * a stream that yields at most three bytes a read and never reports bytes available, so every
 * message takes several reads. One test reads real messages and drains the rest; the other builds
 * raw prefixes to see which sizes are refused, which hit the buffer limit and which end quietly
 * with one reported error.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.junit.Test;

public class PBInputBufferTest {

	/** A caller's subclass over a stream that hands out at most 3 bytes a read. */
	static class Reader extends PBInputBuffer<MessagePB> {
		final List<String> errors = new Vector<String>();
		final InputStream in;

		Reader(byte[] data, int base, int limit) {
			in = new ByteArrayInputStream(data) {
				@Override
				public synchronized int read(byte[] b, int off, int len) {
					// Capping each read at 3 bytes splits even a two-byte prefix, and a 300-byte
					// body arrives in many pieces.
					return super.read(b, off, Math.min(len, 3));
				}

				@Override
				public synchronized int available() {
					// Reporting 0 here means the reader cannot size its reads from available() and
					// must keep calling read.
					return 0;
				}
			};
			setInputBufferSize(base, limit);
		}

		@Override
		protected MessagePB parseFrom(ByteArrayInputStream input, int pkt_size) throws IOException {
			return MessagePB.parseFrom(input);
		}

		@Override
		protected InputStream getInputStream() {
			return in;
		}

		@Override
		protected void error(String text) {
			errors.add(text);
		}
	}

	/**
	 * Takes ints so values such as 0xAC need no casts; each is narrowed to its low 8 bits, and the
	 * starting buffer size is fixed at 16.
	 */
	static Reader reader(int limit, int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; ++i)
			data[i] = (byte) bytes[i];
		return new Reader(data, 16, limit);
	}

	@Test
	public void readsDelimitedMessagesGrowingTheBufferThenNullAtEnd() throws Exception {
		MessagePB small = ProtoUtil.GetPingRequestMessageBuilder(1).build();
		MessagePB large = ProtoUtil.GetReceiveMessageRequest(new byte[300], 2).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.writeDelimitedTo(out);
		large.writeDelimitedTo(out);
		small.writeDelimitedTo(out);
		large.writeDelimitedTo(out);
		assertTrue(large.getSerializedSize() > 128); // a two-byte length prefix

		Reader reader = new Reader(out.toByteArray(), 16, 4096);
		// Later calls pass 0 and still succeed, including the large message whose body is far past
		// the 16-byte starting buffer.
		assertEquals(small, reader.readMessage(small.getSerializedSize()));
		assertEquals(large, reader.readMessage(0));
		assertEquals(small, reader.readMessage(0));
		// Three of the four written messages have been read; drain is expected to end in
		// EOFException with the last one still pending, and the next read then gives null rather
		// than throwing.
		assertThrows(EOFException.class, reader::drain);
		assertNull(reader.readMessage(0));
		// Neither the drain nor the clean end of the stream is reported through error().
		assertTrue(reader.errors.isEmpty());
	}

	@Test
	public void badPrefixesSizesAndBodiesAreReported() throws Exception {
		// 0xAC 0x02 decodes to 0x2C + 2 * 128 = 300, which differs from the expected 299.
		assertThrows(PBInputBuffer.VarintDelimiterError.class, () -> reader(4096, 0xAC, 0x02).readMessage(299));
		// The same 300-byte length with no expected size passes the prefix check but is over a
		// 64-byte limit.
		assertThrows(PBInputBuffer.BufferLimitExceeded.class, () -> reader(64, 0xAC, 0x02).readMessage(0));
		// Five continuation bytes make a six-byte prefix, one more than a 32-bit varint uses.
		assertThrows(PBInputBuffer.VarintDelimiterError.class, () -> reader(4096, 0x80, 0x80, 0x80, 0x80, 0x80, 0x01).readMessage(0));
		// Four 0x7F groups give 2^28 - 1 and 0x08 in the fifth adds 8 * 2^28, so the value is 2^31
		// + 2^28 - 1, past the int range.
		assertThrows(PBInputBuffer.VarintDelimiterError.class, () -> reader(4096, 0xFF, 0xFF, 0xFF, 0xFF, 0x08).readMessage(0));
		// 2^31 - 1 is still a valid size; only the buffer limit stops it
		assertThrows(PBInputBuffer.BufferLimitExceeded.class, () -> reader(4096, 0xFF, 0xFF, 0xFF, 0xFF, 0x07).readMessage(0));
		// A lone continuation byte ends the stream mid-prefix, and a zero length is refused too;
		// both throw rather than returning null.
		assertThrows(PBInputBuffer.VarintDelimiterError.class, () -> reader(4096, 0x80).readMessage(0));
		assertThrows(PBInputBuffer.VarintDelimiterError.class, () -> reader(4096, 0x00).readMessage(0));

		// The prefix promises 5 body bytes but only 2 follow: the read gives null and reports
		// exactly one error.
		Reader truncated = reader(4096, 0x05, 0x08, 0x01);
		assertNull(truncated.readMessage(0));
		assertEquals(1, truncated.errors.size());
	}
}
