/*
 * Checks Utilities' text parsers, boxed-number conversions, byte-order helpers and string
 * formatters with fixed inputs, including the cases where a parser falls back to its default or
 * gives null.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void parseHelpersTakeDecimalHexAndMacAndFallBackToTheDefault() {
		// Spaces around the text are trimmed, the 0X prefix and hex digits are case-insensitive,
		// and a colon-separated MAC reads as a 48-bit number.
		assertEquals(Long.valueOf(-42), Utilities.ParseLong(" -42 ", 7L, null, null));
		assertEquals(Long.valueOf(0x1F), Utilities.ParseLong("0X1f", 7L, null, null));
		assertEquals(Long.valueOf(0x001b210aff10L), Utilities.ParseLong("00:1b:21:0a:ff:10", 7L, null, null));
		// "0x" with no digits and digits followed by a letter both fall back to the default 7;
		// blank text with a null default gives null.
		assertEquals(Long.valueOf(7), Utilities.ParseLong("0x", 7L, null, null));
		assertEquals(Long.valueOf(7), Utilities.ParseLong("12z", 7L, null, null));
		assertNull(Utilities.ParseLong("   ", null, null, null));

		// 65535 is accepted as a port while 0 falls back to the default 9; 2^32 does not fit an
		// Integer and gives null.
		assertEquals(65535, Utilities.ParsePort("65535", 9, null, null));
		assertEquals(9, Utilities.ParsePort("0", 9, null, null));
		assertNull(Utilities.ParseInteger("4294967296", null, null));

		assertArrayEquals(new byte[] { 0, 0x1b, 0x21, 0x0a, (byte) 0xff, 0x10 },
				Utilities.ParseMAC("00:1b:21:0a:ff:10", null, null, null));
		// "256" is 0x100 written big-endian into six bytes; 0x1000000000000 is 2^48 and would need
		// a seventh byte, so null.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 0 }, Utilities.ParseMAC("256", null, null, null));
		assertNull(Utilities.ParseMAC("0x1000000000000", null, null, null));

		// Yes and off words are matched case-insensitively after trimming; an unknown word gives
		// null, or the default when one is given.
		assertEquals(Boolean.TRUE, Utilities.ParseBoolean(" YES "));
		assertEquals(Boolean.FALSE, Utilities.ParseBoolean("Off"));
		assertNull(Utilities.ParseBoolean("maybe"));
		assertEquals(true, Utilities.ParseBoolean("maybe", true, "flag", null));

		InetSocketAddress address = Utilities.ParseSocketAddress("127.0.0.1:6633", "127.0.0.2", 29979, "ctl", null);
		assertEquals("\"127.0.0.1:6633\"", Utilities.ToString(address));
		// ":x" has no host and a bad port, so both defaults apply; ToString shows the address
		// quoted as host:port.
		address = Utilities.ParseSocketAddress(":x", "127.0.0.2", 29979, "ctl", null);
		assertEquals("\"127.0.0.2:29979\"", Utilities.ToString(address));
	}

	@Test
	public void objectConversionsKeepTheirBitPatternRanges() {
		// Values that fit 16 unsigned bits keep their bit pattern, 40000 - 65536 = -25536, while
		// 0x10000 does not fit; the Integer cases follow the same rule at 32 bits, and any nonzero
		// number is true.
		assertEquals(Short.valueOf((short) -25536), Utilities.ToShort(Integer.valueOf(40000)));
		assertNull(Utilities.ToShort(Integer.valueOf(0x10000)));
		assertEquals(Integer.valueOf(-100000), Utilities.ToInteger(Long.valueOf(-100000)));
		assertEquals(Integer.valueOf(-1), Utilities.ToInteger(Long.valueOf(0xffffffffL)));
		assertNull(Utilities.ToInteger(Long.valueOf(0x100000000L)));
		assertEquals(Boolean.TRUE, Utilities.ToBoolean(Long.valueOf(2)));
		assertNull(Utilities.ToLong("x"));
	}

	@Test
	public void bytesAndTextConversions() throws Exception {
		byte[] bytes = { (byte) 0xc0, (byte) 0xa8, 0x00, 0x01 };
		assertEquals(0xc0a80001, Utilities.BytesToInt(bytes, 0));
		assertArrayEquals(bytes, Utilities.IntToBytes(0xc0a80001));
		// Two bytes from offset 0 give 0xc0a8; from offset 3 only one byte remains and the result
		// is 0.
		assertEquals(0xc0a8L, Utilities.BytesToLong(bytes, 0, 2));
		assertEquals(0L, Utilities.BytesToLong(bytes, 3, 2));
		// Read signed, 0xc0a8 - 65536 = -16216; read unsigned it stays 0xc0a8.
		assertEquals(-16216, Utilities.BytesToShort(bytes, 0));
		assertEquals(0xc0a8, Utilities.BytesToUShort(bytes, 0));
		// Writes 0x1b21 as 3 big-endian bytes from offset 1, leaving byte 0 as it was.
		assertArrayEquals(new byte[] { 9, 0, 0x1b, 0x21 }, Utilities.LongToBytes(0x1b21, new byte[] { 9, 9, 9, 9 }, 1, 3));
		assertEquals(Integer.valueOf(0xc0a80001), Utilities.GetIPv4AddressInteger(InetAddress.getByName("192.168.0.1")));
		assertEquals("192.168.0.1", Utilities.GetInetAddressString(0xc0a80001));

		assertEquals("c0:a8:00:01", Utilities.ToString(bytes));
		// The count 9 runs past the end and is cut to the 3 bytes left; a null array gives an
		// empty string.
		assertEquals("a8-00-01", Utilities.ToString(bytes, 1, 9, "-"));
		assertEquals("", Utilities.ToString(null, ":"));
		// The width is a minimum: -1 prints all 16 hex digits of its long value.
		assertEquals("000a", Utilities.ToHexString(10, 4));
		assertEquals("ffffffffffffffff", Utilities.ToHexString(-1, 4));

		byte[] addr = { 10, 1, (byte) 0xff, 7 };
		// A 20-bit prefix yields a 3-byte mask ff ff f0 and clears the host bits of addr in place;
		// a 32-bit prefix gives null.
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xf0 }, Utilities.FormAddressMask(addr, 20));
		assertArrayEquals(new byte[] { 10, 1, (byte) 0xf0, 0 }, addr);
		assertNull(Utilities.FormAddressMask(addr, 32));

		// The extension is what follows the last dot and a name with only a leading dot has none,
		// while the base name drops the folder and everything from the first dot.
		assertEquals("gz", Utilities.GetFileExtension("/tmp/a.tar.gz"));
		assertNull(Utilities.GetFileExtension(".bashrc"));
		assertEquals("archive", Utilities.GetBaseName("/tmp/archive.tar.gz"));
	}
}
