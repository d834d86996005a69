package OpenFlow.NBAPI;

import org.galtanix.northboundapi.util.Utilities;

/** Shorthand representation for link layer addresses.
 */
public class LinkLayerAddress {
    
    /** size of ethernet addresses in bytes */
    public static final int EthernetSize = 6;
    
    /** string used to separate address values */
    public static final String AddrSeparator = ":";

    /**
     * Convert a generic link layer MAC address represented as a long-word 
     * into an array of bytes up to eight bytes in size.
     * @param asLong   address value to convert to an array of bytes
     * @param size     number of bytes to use for the representation
     * @return byte-array representation of address
     */
    public static byte[] LongToBytes (long asLong, int size) {
        // Big-endian: the last byte gets the lowest 8 bits. E.g. 0x0A0B0C0D0E0F with size 6 gives
        // {0A,0B,0C,0D,0E,0F}. The shift is arithmetic, so a size above 8 pads the front with
        // 0x00, or 0xFF for negative values.
        byte[] ret_val = new byte[size];
        for (int i = size-1; i >= 0; i--) {
            ret_val[i] = (byte)asLong;
            asLong >>= 8; }
        return ret_val; }
    
    /**
     * Convert a long-word back into its link layer MAC address by interpreting 
     * the given byte array as an array of bytes up to eight bytes in size.
     * @param asBytes   byte array holding address to convert to long-word value
     * @return Link layer MAC address representation of the given address
     */
    public static long BytesToLong (byte[] asBytes) {
        long ret_val = 0;
        // Only the first 8 bytes fit in a long; later ones are ignored.
        int max = (asBytes.length > 8) ? 8 : asBytes.length;
        for (int i = 0; i < max; i++) {
            int value = asBytes[i];
            // Masking undoes byte sign extension, e.g. (byte)0xF0 is -16 but must contribute 0xF0.
            value = value & 0xff;
            ret_val = (ret_val << 8)|value;  }
        return ret_val; }
    
    public final byte[] asBytes;
    public final long   asLong;
    public final String asText;
    
    /* LLAddr constructor for ethernet addresses.
     * @param asLong   Link layer (ethernet) MAC address represented as a long
     */
    public LinkLayerAddress (long asLong) {
        this(asLong, EthernetSize); }

    /* LLAddr constructor for link layer addresses with the given size.
     * @param asLong   Link layer MAC address represented as a long
     * @param size     size of the address
     */
    public LinkLayerAddress (long asLong, int size) {
        // asText is built from the sized bytes, so bits above size*8 are absent from it but still
        // kept in asLong.
        this.asBytes = LongToBytes(asLong, size);
        this.asLong = asLong;
        this.asText = Utilities.ToString(asBytes, AddrSeparator); }

    /* LLAddr constructor for ethernet addresses without converting to long-word
     * representation.
     * @param asBytes  Link layer (ethernet) MAC address represented as a byte array
     */
    public LinkLayerAddress (byte[] asBytes) {
        // The array is kept by reference. asLong and asText reflect its contents at construction
        // only.
        this.asBytes = asBytes;
        this.asLong = BytesToLong(asBytes);
        this.asText = Utilities.ToString(asBytes, AddrSeparator); }
    
    /** checks to see if the given object is equivalent representing the same address
     * @param other_obj   another object representing the same or a different address
     * @return true if represent the same address else false
     */
    public boolean equals (Object other_obj) {
        boolean ret_val = false;
        if (other_obj instanceof LinkLayerAddress) {
            // Only asLong is compared, so addresses of different sizes with the same numeric value
            // are equal.
            ret_val = (asLong == ((LinkLayerAddress)other_obj).asLong); }
        else if (other_obj instanceof Long) {
            ret_val = (asLong == (Long)other_obj); }
        else if (other_obj instanceof byte[]) {
            ret_val = Utilities.Equal(asBytes, (byte[])other_obj); }
        return ret_val; }
    
    
    /** hash code for this string object
     * @return hash code value for the MAC address
     */
    public int hashCode () {
        // get a hash-code value based on the long-word value because it
        // is more likely to produce a better range of values than the 
        // string or bytes. the xor with the long value folds more than
        // four bytes worth of information into the hash-code value...
        return (int)((asLong << 8)^(asLong >> 24)); }
    
    /** returns string representation of the object
     * @return The string representing this MAC address
     */
    public String toString () {
        return asText; }

    /**
     * Return the string representation for a long
     * 
     * @param dl_addr    Long address
     */
    public static String ToString (long dl_addr) {
        // Always formatted as a 6-byte ethernet address.
        LinkLayerAddress ll_addr = new LinkLayerAddress(dl_addr);
        String ret_val = ll_addr.asText;
        return ret_val; }

    /* no other public constructors */
    
} // end LinkLayerAddress class
