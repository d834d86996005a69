/*
 * Checks that a six-byte link-layer address converts the same way between a byte array, a long and
 * colon-separated hex text, and that a LinkLayerAddress built from bytes equals one built from the
 * same long.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkLayerAddressTest {

	static final byte[] MAC = { 0x00, 0x1b, 0x21, 0x0a, (byte) 0xff, 0x10 };

	@Test
	public void bytesLongAndTextAgree() {
		assertArrayEquals(MAC, LinkLayerAddress.LongToBytes(0x001b210aff10L, 6));
		assertEquals(0x001b210aff10L, LinkLayerAddress.BytesToLong(MAC));
		// Bytes 0xf0 and 0xf1 give 0xf0f1, not a negative number, so each byte is read as
		// unsigned.
		assertEquals(0xf0f1L, LinkLayerAddress.BytesToLong(new byte[] { (byte) 0xf0, (byte) 0xf1 }));
		assertEquals("00:1b:21:0a:ff:10", LinkLayerAddress.ToString(0x001b210aff10L));
		// only six bytes are printed
		assertEquals("00:00:00:00:00:01", LinkLayerAddress.ToString(0x7f000000000001L));

		LinkLayerAddress from_bytes = new LinkLayerAddress(MAC.clone());
		LinkLayerAddress from_long = new LinkLayerAddress(0x001b210aff10L);
		assertEquals("00:1b:21:0a:ff:10", from_bytes.toString());
		assertTrue(from_bytes.equals(from_long));
		assertEquals(from_long.hashCode(), from_bytes.hashCode());
		// equals also accepts a Long or a byte array holding the same value, but the same address
		// as colon text is not equal.
		assertTrue(from_long.equals(Long.valueOf(0x001b210aff10L)));
		assertTrue(from_long.equals(MAC.clone()));
		assertFalse(from_long.equals(new LinkLayerAddress(0x001b210aff11L)));
		assertFalse(from_long.equals("00:1b:21:0a:ff:10"));
	}
}
