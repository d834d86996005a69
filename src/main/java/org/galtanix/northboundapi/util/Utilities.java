package org.galtanix.northboundapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.slf4j.Logger;

/**
 * Static helpers only. The parse methods do not throw on bad text: they return a default or null
 * and log to the given Logger when one is supplied.
 */
public class Utilities 
{
	/**
	 * Empty string
	 */
	public static final String EMPTY_STRING			= "";

	/**
	 * Maximum 16 bit value
	 */
	public static final int UINT16_MAX				= 0xffff;

	/**
	 * Maxumum unsigned 32 bit value
	 */
	public static final long UINT32_MAX				= 0xffffffffL;

	/**
	 * Maxumum unsigned 48 bit value
	 */
	public static final long UINT48_MAX				= 0x0000ffffffffffffL;
	
	/**
	 * Port maximum
	 */
	public static final int PORT_MAX				= 0xffff;

	/**
	 * Return a trimmed value, empty for null
	 * @param value		Original String (possibly null)
	 * @return 			Possibly modified String
	 */
	public static String EmptyTrim(String value)
	{
		String ret_val = EMPTY_STRING;
		if (value != null)
			ret_val = value.trim();
		return ret_val;
	}
	
	/**
	 * Trim a String, null for empty or null String
	 * @param value		Original String
	 * @return			Possibly null
	 */
	public static String NullTrim(String value)
	{
		// Callers can test the result against null alone, without also checking for blank text.
		String ret_val = value;
		if (value != null)
		{
			ret_val = value.trim();
			if (ret_val.isEmpty())
				ret_val = null;
		}
		return ret_val;
	}
	
	/**
	 * Tests whether two Object instances are not equal
	 * @param one		First Object instance
	 * @param two		Second Object instance
	 * @return			true => they are not equal
	 * 		This method allows null values, and correctly compares byte arrays
	 */
	public static boolean NotEqual(Object one, Object two)
	{
		boolean ret_val = false;
		
		if (one != two)
		{
			// Byte arrays are compared by content. Other arrays fall through to equals(), which
			// compares identity. Two nulls are equal through the identity test above.
			if ((one instanceof byte[]) && (two instanceof byte[]))
				ret_val = (! Arrays.equals((byte[]) one, (byte[]) two));
			else if ((one == null) || (two == null))
				ret_val = true;
			else {
				ret_val = (! one.equals(two));
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Tests whether two Object instances are equal
	 * @param one		First Object instance
	 * @param two		Second Object instance
	 * @return			true if they are equal
	 * 		This method is a null-protected Object.equals() method and compares 
	 * 		byte arrays
	 */
	public static boolean Equal(Object one, Object two)
	{
		boolean ret_val = true;
		
		if (one != two)
		{
			if ((one instanceof byte[]) && (two instanceof byte[]))
				ret_val = Arrays.equals((byte[]) one, (byte[]) two);
			else if ((one == null) || (two == null))
				ret_val = false;
			else {
				ret_val = one.equals(two);
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Tests whether two String instances are equal ignoring case
	 * @param one		First String instance
	 * @param two		Second String instance
	 * @return			true if they are equal ignoring case
	 */
	public static boolean EqualsIgnoreCase(String one, String two)
	{
		// Two nulls are equal, and exactly one null is unequal.
		boolean ret_val = (one == two);
		
		if ((one != null) && (two != null))
		{
			if (one != two)
				ret_val = one.equalsIgnoreCase(two);
		}
		
		return ret_val;
	}	

	/**
	 * Known true strings
	 */
	static final String TrueStrings[] =
		new String[] { "on", "true", "yes", "1" };

	/**
	 * Known false strings
	 */
	static final String FalseStrings[] =
		new String[] { "false", "no", "off", "0" };

	/**
	 * Regular expression for two hex digits
	 */
	public static final String Hex2Dig = "[0-9a-fA-F]{2}";

	/**
	 * Converts a String to a Boolean 
	 * Supports multiple notations
	 * 
	 * @param text		Text to be parsed
	 * @return			true, false, null if not parse-able
	 */
	public static Boolean ParseBoolean(String text)
	{
		String value = NullTrim(text);
		if (value != null)
		{
			for (String test: TrueStrings)
			{
				// Matching ignores case and surrounding whitespace, so " YES " is true and "Off"
				// is false. Any other text gives null.
				if (value.equalsIgnoreCase(test))
					return true;
			}
		
			for (String test: FalseStrings)
			{
				if (value.equalsIgnoreCase(test))
					return false;
			}
		
			return null;
		}

		return null;
	}

	/**
	 * Converts a String to a boolean
	 * 
	 * @param text			String to be parsed
	 * @param default_value	Value to return if parse fails
	 * @param what			What is being parsed, used in error strings
	 * @param to_log		Where to log an error, if non-null
	 * @return				Parse value or default_value
	 */
	public static boolean ParseBoolean(String text, boolean default_value, 
								String what, Logger to_log)
	{
		// A null result means the text was missing or matched neither list.
		Boolean ret_val = ParseBoolean(text);
		if (ret_val == null)
		{
			// Absent text (null) is silent, but blank or unknown text is logged before
			// default_value is used.
			if ((to_log != null) && (text != null))
				to_log.error("Invalid boolean " + what + ": \"" + text +
						"\" using " + default_value);
			ret_val = default_value;
		}
		
		return ret_val;
	}

	/**
	 * Parse a 16 bit non-negative value
	 * 
	 * @param value				String form of an integral value
	 * @param default_value		Default value
	 * @param what				Label to log errors with
	 * @param to_log			Where to log errors, null logs nothing
	 * @return					16 bit value or default value
	 */
	public static int ParseUint16(String value, int default_value, String what, Logger to_log)
	{
		// The long default is converted back unchanged. The range keeps a parsed value within int,
		// so the cast is exact. An out-of-range default is returned as given.
		return (int) ParseLongInt(value, (long) default_value, 
									0, UINT16_MAX,
									what, to_log);
	}

	/**
	 * Parse a port number
	 * 
	 * @param value				String form of an integral value
	 * @param default_value		Default value
	 * @param what				Label to log errors with
	 * @param to_log			Where to log errors, null logs nothing
	 * @return					port number value or default value
	 */
	public static int ParsePort(String value, int default_value, String what, Logger to_log)
	{
		// Port 0 is rejected here and replaced by default_value.
		return (int) ParseLongInt(value, (long) default_value, 
									1, PORT_MAX,
									what, to_log);
	}
	
	/**
	 * Convenience signature for parsing 32 bit integral
	 * 
	 * @param value		String for integral value
	 * @param what		What is being parsed
	 * @param to_log	Where to log errors
	 * @return			Converted value or default if conversion fails
	 */
	public static int ParseInt(String value, 
								String what, Logger to_log)
	{
		return (int) ParseLongInt(value, 0,
									Integer.MIN_VALUE, Integer.MAX_VALUE,
									what, to_log);
	}

	/**
	 * Convenience signature for parsing 32 bit integral
	 * 
	 * @param value		String for integral value
	 * @param default_value		Value if conversion fails
	 * @param what		What is being parsed
	 * @param to_log	Where to log errors
	 * @return			Converted value or default_value
	 */
	public static int ParseInt(String value, int default_value,
								String what, Logger to_log)
	{
		return (int) ParseLongInt(value, default_value,
									Integer.MIN_VALUE, Integer.MAX_VALUE,
									what, to_log);
	}
	
	/**
	 * Convenience signature for parsing 32 bit integral
	 * 
	 * @param value		String for integral value
	 * @param default_value		Value if conversion fails
	 * @param min_value 		Minimum return value (inclusive)
	 * @param max_value 		Maximum return value (inclusive)
	 * @param what		What is being parsed
	 * @param to_log	Where to log errors
	 * @return			Converted value or default_value
	 */
	public static int ParseInt(String value, int default_value,
			   					int min_value, int max_value,
			   					String what, Logger to_log)
	{
		return (int) ParseLongInt(value, (long) default_value,
									(long) min_value, (long) max_value,
									what, to_log);
	}
	
	/**
	 * Convenience signature for parsing Integer values
	 * 
	 * @param value		String for value to be parsed
	 * @param what		What is being parsed
	 * @param to_log	Where to log parse errors
	 * @return			Parsed value or null if parse fails
	 */
	public static Integer ParseInteger(String value, String what, Logger to_log)
	{
		return ParseInteger(value, null, Integer.MIN_VALUE, Integer.MAX_VALUE,
								what, to_log);
	}

	/**
	 * Convenience signature for parsing Integer values
	 * 
	 * @param value		String for value to be parsed
	 * @param default_value		Value for default return
	 * @param min_value 		Minimum return value (inclusive)
	 * @param max_value 		Maximum return value (inclusive)
	 * @param what		What is being parsed, used in error strings
	 * @param to_log	Where to log parse errors
	 * @return			Parsed value or default_value if parse fails
	 */
	public static Integer ParseInteger(String value, Integer default_value,
										int min_value, int max_value,
										String what, Logger to_log)
	{
		Integer ret_val = null;
		
		Long long_default = (default_value != null) ?
								Long.valueOf(default_value.longValue()) :
								null;
		// A null default makes ParseLong return null on any failure. The int bounds keep a parsed
		// value exact under intValue().
		Long parsed = ParseLong(value, long_default,
				   				(long) min_value, (long) max_value,
				   				what, to_log);
		
		if (parsed != null)
			ret_val = parsed.intValue();
		return ret_val;
	}

	/**
	 * Generic long integral parser w/ range filter
	 * 
	 * @param value			String form of an integral value, may be hex
	 * @param default_value	Default value to return if conversion error
	 * @param min_value 	Minimum parsed value, inclusive
	 * @param max_value 	Maximum parsed value, inclusive
	 * @param what			Label for parsed value that is used in log messages
	 * @param to_log		Where to report errors to, may be null
	 * @return				Parsed value or default_value
	 */
	public static long ParseLongInt(String value, long default_value, 
									long min_value, long max_value,
									String what, Logger to_log)
	{
		// The default is boxed non-null, so ParseLong never returns null here and the unboxing
		// cannot fail.
		return ParseLong(value, Long.valueOf(default_value),
							min_value, max_value,
							what, to_log);
	}

	/**
	 * Parse a 32 bit non-negative value
	 * 
	 * @param value				String form of an integral value
	 * @param default_value		Default value
	 * @param what				Label to log errors with
	 * @param to_log			Where to log errors, null logs nothing
	 * @return					32 bit value or default value
	 */
	public static Long ParseUint32(String value, Long default_value, String what, Logger to_log)
	{
		return ParseLong(value, default_value, 
						0, UINT32_MAX,
						what, to_log);
	}

	/**
	 * Parse a 48 bit non-negative value
	 * 
	 * @param value				String form of an integral value
	 * @param default_value		Default value
	 * @param what				Label to log errors with
	 * @param to_log			Where to log errors, null logs nothing
	 * @return					48 bit value or default value
	 */
	public static Long ParseUint48(String value, Long default_value, String what, Logger to_log)
	{
		return ParseLong(value, default_value, 
						0, UINT48_MAX,
						what, to_log);
	}

	/**
	 * Parse a MAC value to an array of bytes
	 * 
	 * @param value				String for the MAC value
	 * @param default_value		Value to return on error
	 * @param what				What is being parsed (for error strings)
	 * @param to_log			Where to log parse errors
	 * @return					6 byte MAC address or default
	 */
	public static byte[] ParseMAC(String value, byte[] default_value, 
			   						String what, Logger to_log)
	{
		// The null default lets a parse failure be told apart from a real value. Decimal, "0x" hex
		// and colon notation are all accepted. "00:1b:21:0a:ff:10" gives {00,1b,21,0a,ff,10}.
		Long mac_as_long = ParseUint48(value, null, what, to_log);
		
		byte[] ret_val = default_value;
		if (mac_as_long != null)
		{
			byte[] converted = LongToBytes(mac_as_long.longValue(), 6);
			if (converted != null)
				ret_val = converted;
			else {
				if (to_log != null)
					to_log.error("Invalid " + what + " MAC: " + value +
							" conversion from " + mac_as_long);
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Convenience signature for parsing long values
	 * 
	 * @param value		String for value to be parsed
	 * @param what		What is being parsed
	 * @param to_log	Where to log parse errors
	 * @return			Parsed value or 0 if parse fails
	 */
	public static Long ParseLong(String value, String what, Logger to_log)
	{
		return ParseLong(value, Long.valueOf(0),
							Long.MIN_VALUE, Long.MAX_VALUE,
							what, to_log);
	}

	/**
	 * Convenience signature for parsing long values with a default value
	 * 
	 * @param value				String for value to be parsed
	 * @param default_value		Default return value
	 * @param what				What is being parsed
	 * @param to_log			Where to log parse errors
	 * @return					Parsed value or default_value on parse error
	 */
	public static Long ParseLong(String value, Long default_value, String what, Logger to_log)
	{
		return ParseLong(value, default_value,
						Long.MIN_VALUE, Long.MAX_VALUE,
						what, to_log);
	}

	/**
	 * Filter for hex MAC-48 notation
	 */
	public static final Pattern EtherAddrPattern =
		Pattern.compile("^[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}$");

	/**
	 * Generic integer form parser w/ range filter
	 * 
	 * @param value			String form of an integral value
	 *
	 * Allows decimal, hexadecimal (0xhhhh) or MAC-48 (hh:hh:hh:hh:hh:hh) value
	 * 
	 * @param default_value	Default value to return if conversion error
	 * @param min_value 	Minimum parsed value, inclusive
	 * @param max_value 	Maximum parsed value, inclusive
	 * @param what			Label for parsed value that is used in log messages
	 * @param to_log		Where to report errors to, may be null
	 * @return				Parsed value or default_value
	 */
	public static Long ParseLong(String value, Long default_value,
			   							long min_value, long max_value,
			   							String what, Logger to_log)
	{
		// Null, empty or all-blank input returns default_value without logging. Only text that is
		// present but unparsable or out of range is reported.
		Long ret_val = default_value;
		
		int base = 10;
		
		String to_parse = NullTrim(value);
		
		if ((to_parse != null) && 
			(to_parse.startsWith("0x") || to_parse.startsWith("0X")))
		{
			base = 16;
			to_parse = NullTrim(to_parse.substring(2));
			
			// A bare "0x" leaves nothing to parse. It is logged, and the default is returned.
			if ((to_parse == null) && (to_log != null))
				to_log.error(ParseLongError(value, default_value, what, null));
		}
		else if ((to_parse != null) && 
				 EtherAddrPattern.matcher(to_parse).matches())
		{
			base = 16;
			// Stripping the colons leaves exactly twelve hex digits, e.g. "00:1b:21:0a:ff:10"
			// becomes "001b210aff10", which parses to 0x001b210aff10.
			to_parse = NullTrim(to_parse.replace(":", ""));
			
			if (min_value < 0)
				min_value = 0;
			if (max_value > UINT48_MAX)
				max_value = UINT48_MAX;
			
			if ((to_parse == null) && (to_log != null))
				to_log.error(ParseLongError(value, default_value, what, null));
		}
		
		if (to_parse != null)
		{
			try {
				// Overflow past the long range raises NumberFormatException, which the catch below
				// turns into default_value. A value that parses but falls outside [min_value,
				// max_value] is replaced by default_value as well. For example, ParsePort("70000")
				// is outside [1,65535] and yields the default.
				ret_val = Long.parseLong(to_parse, base);
				
				if ((ret_val < min_value) || (max_value < ret_val))
				{
					if (to_log != null)
						to_log.error(ParseLongError(value, default_value, what, 
								" not in range [" + min_value + "," + max_value + "]"));
					ret_val = default_value;
				}
			}
			catch (Throwable t)
			{
				if (to_log != null)
					to_log.error(ParseLongError(value, default_value, what, 
											null));
				ret_val = default_value;
			}
		}
		
		return ret_val;
	}

	/**
	 * Convenience signature for formatting long parse errors
	 * 
	 * @param value			String for value to be parsed
	 * @param default_value	Default return value
	 * @param what			What is being parsed
	 * @param add_what		Optional addendum
	 * @return				Formatted error string
	 */
	public static String ParseLongError(String value, Long default_value,
			   							String what, String add_what)
	{
		String ret_val = "Invalid " + what;
		
		if (add_what != null)
			ret_val += add_what;
		else ret_val += " integral value";
		
		ret_val += ": \"" + value + "\"";
		
		if (default_value != null)
			ret_val += "; using " + default_value;
		
		return ret_val;
	}

	/**
	 * Convenience signature for parseInetAddress(), but w/ fallback address
	 * 
	 * @param 	host				String network address with DNS name
	 * @param	default_host		Default DNS name
	 * @param	what				Type of host for error strings
	 * @param	to_log				Where to log conversion errors
	 * @return	InetAddress of host or fallback address
	 */
	public static InetAddress ParseInetAddress(String host, String default_host, String what, Logger to_log)
	{
		InetAddress ret_val = ParseInetAddress(host, what, to_log);
		if (ret_val == null)
			ret_val = ParseInetAddress(default_host, what + " default", to_log);
		return ret_val;
	}
	
	/**
	 * ParseInetAddress() that takes an InetAddress for when host is null
	 * 
	 * @param host				Human readable host name or address
	 * @param default_host		InetAddress for default case
	 * @param what				What is being parsed, used in error strings
	 * @param to_log			Where to log failures
	 * @return					InetAddress for host or default
	 */
	public static InetAddress ParseInetAddress(String host, InetAddress default_host,
											String what, Logger to_log)
	{
		InetAddress ret_val = ParseInetAddress(host, what, to_log);
		if (ret_val == null)
			ret_val = default_host;
		return ret_val;
	}
	
	/**
	 * Parse a host name to an Inet address
	 * 
	 * @param host_spec		Human readable host name or literal address
	 * @param what			What for a host name
	 * @param to_log		Where to log errors, none for null
	 * @return				InetAddress of parse, else null
	 */
	public static InetAddress ParseInetAddress(String host_spec, String what, Logger to_log)
	{
		String host = NullTrim(host_spec);
		
		InetAddress ret_val = null;

		if (host != null)
		{
			try {
				// getByName can block on a DNS lookup for names that are not literal addresses.
				// Any failure is logged and returns null.
				ret_val = InetAddress.getByName(host);
			} catch (Throwable t) {
				if (to_log != null)
					to_log.error(what + " host name invalid: \"" + host + "\"", t);
			}
		}

		return ret_val;
	}
	
	/**
	 * Parse an address specification into an InetSocketAddress
	 * 
	 * @param address_spec			host:port-number address specification
	 * @param default_host			InetAddress(ish) host if none is present
	 * @param default_port			port number to use if none is present
	 * @param what					what is being parsed, used for error logging
	 * @param to_log				Where to log errors
	 * @return						InetSocketAddress representation of address_spec
	 */
	public static InetSocketAddress ParseSocketAddress(String address_spec, String default_host, int default_port,
														String what, Logger to_log)
	{
		String host = NullTrim(address_spec);
		int port = default_port;
		if (host != null)
		{
			// Only the first colon splits host from port, so "ctl:6633" gives host "ctl" and port
			// 6633. A missing or invalid port falls back to default_port. An empty host part falls
			// back to default_host.
			String[] parts = address_spec.split(":", 2);
			host = NullTrim(parts[0]);
			if (parts.length > 1)
				port = ParsePort(parts[1], default_port, what + " port", to_log); 
		}
		InetAddress host_addr = ParseInetAddress(host, default_host, what + " address", to_log);
		// If both host and default_host fail to resolve, host_addr is null and InetSocketAddress
		// assigns the wildcard address.
		return new InetSocketAddress(host_addr, port);
	}

	/**
	 * -1 is also the integral form of 255.255.255.255. Callers that must tell that address apart
	 * from failure should use GetIPv4AddressInteger().
	 */
	public static final int InvalidIPv4Address		= (-1);
	
	/**
	 * Convenience search for GetIPv4AddressInteger()
	 * 
	 * @param inet_addr		InetAddress to be searched
	 * @return				IPv4 address as a unsigned 32 bit integral, InvalidIPv4Address otherwise
	 */
	public static int GetIPv4Address(InetAddress inet_addr)
	{
		int ret_val = InvalidIPv4Address;
		
		Integer ipv4_addr = GetIPv4AddressInteger(inet_addr);
		if (ipv4_addr != null)
			ret_val = ipv4_addr.intValue();
		
		return ret_val;
	}
	
	public static final int IPv4LoopBackSubNet		= 0x7f000000;
	public static final int IPv4LoopBackMask		= 0xff000000;
	public static final int IPv4ClassDEMask			= 0xe0000000;
	
	
	/**
	 * Test whether an IPv4 is hostable
	 * 
	 * @param ipv4_addr		IPv4 as unsigned integral
	 * @return				true if ipv4_addr is hostable
	 */
	public static boolean HostableIPv4Address(int ipv4_addr)
	{
		boolean ret_val = true;
		
		if (ipv4_addr == 0)
			ret_val = false;
		else if ((ipv4_addr & IPv4ClassDEMask) == IPv4ClassDEMask)
			ret_val = false;
		else if ((ipv4_addr & IPv4LoopBackMask) == IPv4LoopBackSubNet)
			ret_val = false;
		
		return ret_val;
	}
	
	/**
	 * GetInetAddress() plus a HostableIPv4Address() test
	 * 
	 * @param ipv4_addr			IPv4 address as a unsigned integral
	 * @return					InetAddress if a hostable address, else null
	 */
	public static InetAddress GetHostableInetAddress(int ipv4_addr)
	{
		InetAddress ret_val = null;
		
		if (HostableIPv4Address(ipv4_addr))
			ret_val = GetInetAddress(ipv4_addr);
		
		return ret_val;
	}
	
	/**
	 * Converts on unsigned IPv4 address (32 bit literal) to an address string
	 * 
	 * @param ipv4_addr		Unsigned integral IPv4 address
	 * @return				String address or null
	 */
	public static String GetInetAddressString(int ipv4_addr)
	{
		String ret_val = null;
		
		InetAddress inet_addr = GetInetAddress(ipv4_addr);
		if (inet_addr != null)
			ret_val = inet_addr.getHostAddress();
		
		return ret_val;
	}
	
	/**
	 * Convenience search for a IPv4 address as unsigned integral
	 * 
	 * @param host		 		Human readable name of the host
	 * @return					IPv4 address as a unsigned 32 bit integral, else null
	 */
	public static Integer GetIPv4AddressInteger(String host)
	{
		return GetIPv4AddressInteger(host, null, null);
	}

	/**
	 * Return the IPv4 address as an unsigned integral value
	 * 
	 * @param host				Human readable host name of interest
	 * @param what				Label for some error messages
	 * @param to_log			Where to log messages, if non-null
	 * @return					IPv4 address of host as an unsigned integral, else null
	 */
	public static Integer GetIPv4AddressInteger(String host, String what, Logger to_log)
	{
		return GetIPv4AddressInteger(ParseInetAddress(host, what, to_log));
	}
	
	/**
	 * Converts an InetAdress to an unsigned integral IPv4 address
	 * 
	 * @param inet_addr			InetAddress to check
	 * @return					IPv4 address as a unsigned 32 bit integral, else null
	 */
	public static Integer GetIPv4AddressInteger(InetAddress inet_addr)
	{
		Integer ret_val = null;
		
		if (inet_addr != null)
		{
			byte[] addr_bytes = inet_addr.getAddress();
			if ((addr_bytes != null) && (addr_bytes.length == 4))
			{
				ret_val = Integer.valueOf(BytesToInt(addr_bytes, 0));
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Convenience fall back for getting a connected interface's MAC address
	 * 
	 * @return					MAC address array or null
	 */
	public static byte[] GetLocalMacAddress()
	{
		byte[] ret_val = null;
		
		// The simplest case, ask about the local address for the local host
		try {
			// The local host name is tried first. A loopback result is skipped because the
			// interface scan below handles that case.
			InetAddress mine = InetAddress.getLocalHost();
			if ((mine != null) && (! mine.isLoopbackAddress()))
			{
				NetworkInterface nic = NetworkInterface.getByInetAddress(mine);
				if (nic != null)
					ret_val = nic.getHardwareAddress();
			}
			
		} catch (Throwable t) {
			// just eat it
		}

		// Otherwise scan the non-loopback interfaces for one with a
		// hostable IPv4 address and a hardware address
		try {
			if (ret_val == null)
			{
				Enumeration<NetworkInterface> nic_list = NetworkInterface.getNetworkInterfaces();
				
				while ((nic_list != null) && nic_list.hasMoreElements())
				{
					NetworkInterface nic = nic_list.nextElement();
					// Errors on one interface are swallowed so the scan moves on to the next
					// interface.
					try {
						if (nic.isLoopback())
							continue;

						Enumeration<InetAddress> inet_list = nic.getInetAddresses();
						
						while ((inet_list == null) || inet_list.hasMoreElements())
						{
							InetAddress inet_addr = inet_list.nextElement();
							if (inet_addr == null) continue;
							
							Integer ipv4_addr = GetIPv4AddressInteger(inet_addr);
							if ((ipv4_addr == null) || (! HostableIPv4Address(ipv4_addr.intValue())))
								continue;

							// Only an interface with a hostable IPv4 address is asked for its
							// hardware address. A null reply keeps the search going.
							ret_val = nic.getHardwareAddress();
							if (ret_val != null)
								break;
						}

						if (ret_val != null)
							break;
					} catch (Throwable nt) {
						// just eat it
					}
				}
				
			}
		} catch (Throwable st) {
			// just eat st.
		}
		
		return ret_val;
	}
	
	/**
	 * Convert a series of bytes to long.
	 * 
	 * @param buffer			Array of bytes to be converted.
	 * @param offset			Offset from the beginning of buffer to start.
	 * @param length			Number of bytes to be converted.
	 * @return					Converted value of the number of bytes to be converted or 0 for error.
	 */
	public static long BytesToLong(byte[] buffer, int offset, int length)
	{
		long ret_val = 0;
		
		if ((buffer != null) && (offset >= 0) &&
			(length > 0) && ((offset + length) <= buffer.length))
		{
			// Bytes are taken big-endian. {01,02} gives 0x0102 = 258. With more than 8 bytes, the
			// earliest ones are shifted out and only the last 8 count. A 0 result cannot be told
			// apart from an error.
			for (int i = 0; i < length; i++)
				ret_val = (ret_val << 8) | (buffer[offset + i] & 0xff);
		}
		
		return ret_val;
	}
	
	/**
	 * Convert a series of bytes to long, signature of convenience
	 * 
	 * @param buffer			Array of bytes to be converted
	 * @return					Converted buffer or 0 for error
	 */
	public static long BytesToLong(byte[] buffer)
	{
		// Unlike the three-argument form, buffer must be non-null here.
		return BytesToLong(buffer, 0, buffer.length);
	}
	
	/**
	 * Convert a MAC address to long
	 * 
	 * @param buffer			Array of bytes to be converted
	 * @param offset			Starting offset into buffer
	 * @return					Converted value
	 */
	public static long BytesToMAC(byte[] buffer, int offset)
	{
		return BytesToLong(buffer, offset, 6);
	}
	
	/**
	 * Convert an array of 4 bytes to integral
	 * 
	 * @param buffer		Buffer containing byte form
	 * @param offset		Offset from start of buffer of value
	 * @return				Integral equivalent
	 */
	public static int BytesToInt(byte[] buffer, int offset)
	{
		// The first byte is not masked. Its sign extension lands only in bits above 31, which the
		// int discards. Example: {c0,a8,00,01} gives 0xc0a80001, a negative int. The caller must
		// ensure offset+3 is within buffer.
		return  (buffer[offset+0] <<24)   	// sign extent
				|((buffer[offset+1] & 0xff) << 16)
				|((buffer[offset+2] & 0xff) << 8)
				| (buffer[offset+3] & 0xff);
	}
	
	/**
	 * Convert an array of 2 bytes to signed short
	 * 
	 * @param buffer			Buffer containing byte form
	 * @param offset			Offset from start of buffer of value
	 * @return					Converted value as signed short integral
	 */
	public static short BytesToShort(byte[] buffer, int offset)
	{
		// The cast to short drops the sign-extended high bits, so {ff,fe} gives -2. BytesToUShort
		// on the same bytes gives 65534.
		return (short) ((buffer[offset+0] << 8) | (buffer[offset+1] & 0xff));
	}
	
	/**
	 * Convert an array of 2 bytes to unsigned 16 bit integral
	 * 
	 * @param buffer			Buffer containing byte form
	 * @param offset			Offset from start of buffer of value
	 * @return					Converted value
	 */
	public static int BytesToUShort(byte[] buffer, int offset)
	{
		return ((buffer[offset+0] & 0xff) << 8) | (buffer[offset+1] & 0xff);
	}
	
	/**
	 * Generates an array of bytes for a long; returns in network byte order
	 * 
	 * @param value			Value to decompose into bytes
	 * @param size			Number of bytes to use
	 * @return				Converted array of size array
	 */
	public static byte[] LongToBytes(long value, int size)
	{
		return LongToBytes(value, new byte[size], 0, size);
	}
	
	/**
	 * Generates an array of bytes for a long, placing answer in given output buffer
	 *
	 * @param value			Integral to convert
	 * @param buffer		Buffer to receive value. may be null
	 * @return				buffer containing decomposition in network byte order or null
	 */
	public static byte[] LongToBytes(long value, byte[] buffer)
	{
		return LongToBytes(value, buffer, 0, (buffer != null) ? buffer.length : 0);
	}
	
		
	/**
	 * Generates an array of bytes for a long value
	 * 
	 * @param value			Value to decompose into bytes
	 * @param buffer		Buffer to receive value
	 * @param offset		Offset from start of buffer of start of answer
	 * @param len			Length of output to write into buffer from offset to (offset+len-1)
	 * @return				Converted array with answer starting at offset
	 */
	public static byte[] LongToBytes(long value, byte[] buffer, int offset, int len)
	{
		byte[] ret_val = null;
		
		if ((buffer != null) && (offset >= 0) && (len > 0))
		{
			// Write the converted value backwards, starting from the end of the available
			// answer field.
			for (int index = (offset + len) - 1; index >= offset; index--) 
			{
			    // Bytes are written from the low end backwards, and higher bytes than len can hold
			    // are dropped. 0x1b21 with len 3 gives {00,1b,21}. The shift is arithmetic, so a
			    // negative value fills any extra leading bytes with ff. The caller must keep
			    // offset+len within buffer.
			    buffer[index] = (byte) value;
			    value >>= 8;
			}
			// The caller's buffer itself is returned and filled in place. A null buffer or a len
			// of zero returns null instead.
			ret_val = buffer;
		}
		
		return ret_val;
	}

	/**
	 * Write an integral to binary representation starting at a specified offset.
	 * 
	 * @param value		-- integer value to be decomposed into bytes
	 * @param buffer	-- buffer to be written into
	 * @param offset	-- offset form start of buffer
	 * @return			array of 4 bytes from buffer for writing
	 * 		This method returns result as an array of 4 bytes starting in network byte order 
	 * 		starting offset into buffer.
	 */
	public static byte[] IntToBytes(int value, byte[] buffer, int offset)
	{
		// With a null buffer, a fresh 4-byte array is used and offset is ignored. Otherwise the
		// whole caller buffer is returned, with the value at offset. 0xc0a80001 gives
		// {c0,a8,00,01}.
		byte[] ret_val = (buffer != null) ? buffer : new byte[4];
		
		int ioff = (buffer != null) ? offset : 0;
		ret_val[ioff+0] = (byte) (value >> 24);
		ret_val[ioff+1] = (byte) (value >> 16);
		ret_val[ioff+2] = (byte) (value >> 8);
		ret_val[ioff+3] = (byte) value;
		
		return ret_val;
	}
	
	/**
	 * IntToBytes signature for fewer arguments
	 * 
	 * @param value		-- integral value to be written
	 * @return array of 4 bytes for an integral
	 * 		Uses the full arguments method with an offset of 0 and a null buffer.
	 */
	public static byte[] IntToBytes(int value)
	{
		return IntToBytes(value, null, 0);
	}
	
	/**
	 * Convert an unsigned integral IPv4 address to an InetAddress
	 * 
	 * @param ipv4_addr			Unsigned integral value network byte order form IPv4 address
	 * 		This method converts the 4 bytes of an unsigned integral to a InetAddress.
	 * @return								InetAddress created from ipv4_addr
	 */
	public static InetAddress GetInetAddress(int ipv4_addr)
	{
		byte[] addr_bytes = IntToBytes(ipv4_addr);
		InetAddress ret_val = null;
		try {
			// getByAddress on 4 bytes builds the address without a DNS lookup.
			ret_val = InetAddress.getByAddress(addr_bytes);
		} catch (Throwable t) {}
		
		return ret_val;
	}
	
	/**
	 * Attempt to convert a string for a type to a class
	 * 
	 * @param text				Class name of type to find		
	 * @param conforms_to		Base class that type must inherit from
	 * @param what				Title for error strings
	 * @param to_log			Where to log any errors in the making
	 * @return					Class or null on error
	 */
	public static <T> Class<? extends T> ToClass(String text, Class<T> conforms_to, String what, Logger to_log)
	{
		Class<?> candidate = null;
		
		String class_name = NullTrim(text);
		
		Class<? extends T> ret_val = null;
		if (class_name != null)
		{
			try {
				// Class.forName initializes the class it loads, so its static initializers run
				// here even when the subclass check below fails.
				candidate = Class.forName(class_name);
				ret_val = candidate.asSubclass(conforms_to);
			} catch (ClassCastException cce) {
				if (to_log != null)
					to_log.error(what + " class " + candidate.getName() +
							" not a " + conforms_to.getName(), cce);
			} catch (Throwable t) {
				if (to_log != null)
					to_log.error(what + " class name invalid: \"" + 
								class_name + "\"", t); 
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Convenience signature for creating an instance of the named type
	 * 
	 * @param text				Class name
	 * @param conforms_to		Base class of desired type
	 * @param what				Descriptor string for error strings
	 * @param to_log			Where to log error
	 * @return					Creation instance or null on failure
	 */
	public static <T> T ToInstance(String text, Class<T> conforms_to, String what, Logger to_log)
	{
		Class<? extends T> for_class = ToClass(text, conforms_to, what, to_log);
		
		T ret_val = null;

		if (for_class != null)
		{
			try {
				// newInstance needs an accessible no-argument constructor. Any failure, including
				// one thrown by that constructor, is logged and yields null.
				ret_val = for_class.newInstance();
			} catch (Throwable t) {
				if (to_log != null)
					to_log.error(what + " unable to create instance of " + for_class.getName(), t);
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Create an bit mask for an byte address
	 * 
	 * @param addr			Byte format address
	 * @param mask_bits		Number of bits of high order to not mask on
	 * @return				Mask covering mask_bits or null if parameters are bad
	 * 		If the number of bits to mask on is zero, or equals or exceeds the number of bits in the address
	 * 		then null is returned.  Otherwise addr is altered to have the bits past mask_bits cleared.
	 */
	public static byte[] FormAddressMask(byte[] addr, int mask_bits)
	{
		// The returned mask is ceil(mask_bits/8) bytes long, so it can be shorter than addr. A
		// mask_bits of 0, or one covering every bit of addr, returns null and leaves addr
		// untouched. addr must not be null.
		byte[] ret_val = null;
		
		int max_bits = addr.length * 8;
		if ((mask_bits > 0) && (mask_bits < max_bits))
		{
			int full_mask_bytes = mask_bits / 8;
			int leftover_bits = mask_bits & 0x7;
			
			int mask_size = full_mask_bytes + ((leftover_bits > 0) ? 1 : 0);
			ret_val = new byte[mask_size];
			
			for (int i = 0; i < full_mask_bytes; i++)
				ret_val[i] = (byte) 0xff;
			
			if (leftover_bits > 0)
			{
				ret_val[full_mask_bytes] = (byte) (0xff << (8 - leftover_bits));
				// addr is modified in place. The partial byte keeps only its high leftover_bits,
				// and every byte past the mask is zeroed. Example: a 4-byte addr with mask_bits 20
				// gives a mask of {ff,ff,f0}; addr[2] is ANDed with f0 and addr[3] becomes 0.
				addr[full_mask_bytes] &= ret_val[full_mask_bytes];
			}
			
			for (int i = mask_size; i < addr.length; i++)
				addr[i] = 0;
		}
		
		return ret_val;
	}
	
	/**
	 * Test whether a file object is a regular file
	 * 
	 * @param path				Path to be tested
	 * @return					true if the path refers to a regular, non-empty file
	 */
	public static boolean RegularFile(File path)
	{
		boolean ret_val = false;
		if ((path != null) && path.canRead())
			ret_val = ((path.length() > 0) && (! path.isDirectory()));
		return ret_val;
	}
	
	/**
	 * Convert a file path to an input stream
	 * 
	 * @param path_string		Path or resource name as string
	 * @return					Input stream for path
	 * 		
	 * 		This method first attempts to open a readable regular file pathed by path_string. 
	 * 		If that test fails, then it attempts to resolve path_string as a resource to this 
	 * 		class.  If that fails, it prepends the package name to path_string to 
	 * 		create a fully specified resource naming. 
	 */
	public static InputStream PathToInputStream(String path_string)
	{
		return PathToInputStream(path_string, Utilities.class);
	}
	
	/**
	 * Convert a file path to an input stream
	 * 
	 * @param path_string		Path or resource name as string
	 * @param for_class			Class to bind for resource finding operation
	 * @return					Input stream for path
	 * 		
	 * 		This method first attempts to open a readable regular file pathed by path_string. 
	 * 		If that test fails, then it attempts to resolve path_string as a resource to for_class. 
	 * 		If that fails, it prepends the package name of for_class to path_string to 
	 * 		create a fully specified resource naming.  If that fails, then it returns null.
	 */
	public static InputStream PathToInputStream(String path_string, Class<?> for_class)
	{
		// The caller owns and must close the returned stream.
		InputStream ret_val = null;
		
		path_string = NullTrim(path_string);
		if (path_string != null) 
		{

			File path = new File(path_string);
			
			if (RegularFile(path))
			{
				try {
					ret_val = new FileInputStream(path);
				} catch (Throwable fnf) {}
			}

			if (ret_val == null)
			{
				// After the file-system attempt fails, path_string is resolved as a resource.
				// Class.getResourceAsStream treats a leading "/" as absolute and any other name as
				// relative to the package of for_class.
				ret_val = for_class.getResourceAsStream(path_string);
			}
			
			if (ret_val == null)
			{
				// Check the resource against the package fully specified name
				Package pkg = for_class.getPackage();
				if (pkg != null)
				{
					path_string = "/" + pkg.getName().replace(".", "/") + "/" + path_string;
					ret_val =  for_class.getResourceAsStream(path_string);
				}
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Create properties from name-value pairs in a file
	 * 
	 * @param props_path		Path to/or resource if path fails containing properties
	 * @return					Properties found in props_path
	 */
	public static Properties PropsFromPath(String props_path)
	{
		return PropsFromPath(props_path, Utilities.class);
	}
	
	/**
	 * Create properties from name-value pairs in a file
	 * 
	 * @param props_path		Path to/or resource if path fails containing properties
	 * @param for_class			Class to bind for resource finding operation
	 * @return					Properties found in props_path
	 */
	public static Properties PropsFromPath(String props_path, Class<?> for_class)
	{
		// A Properties instance is always returned. If the path is missing it is empty. If load
		// fails partway, it holds whatever was read before the failure.
		Properties ret_val = new Properties();
		
		InputStream in_stream = null;
		try {
			in_stream = PathToInputStream(props_path, for_class);
			if (in_stream != null)
				ret_val.load(in_stream);
		} catch (Throwable t) {
			// read load failures are ignored
		} finally {
			if (in_stream != null)
			{
				try {
					in_stream.close();
				} catch (Throwable e1) {}
			}
		}
		
		return ret_val;
	}

	/**
	 * Utility for getting a file extension
	 * 
	 * @param path		Path as string to parse
	 * @return			Null if no file extension, else extension with dot removed
	 * 		Used to parse a path for its file extension.
	 */
	public static String GetFileExtension(String path)
	{
		String ret_val = null;
		if (path != null)
		{
			File fpath = new File(path);
			ret_val = GetFileExtension(fpath);
		}
		
		return ret_val;
	}
	
	/**
	 * GetFileExtension(String) for already cooked File path
	 * 
	 * @param path		Path to test
	 * @return			File extension or null
	 */
	public static String GetFileExtension(File path)
	{
		String ret_val = null;
		
		if (path != null)
		{
			String base_name = path.getName();
			// Leading dots are stripped, so ".bashrc" has no extension. "a.tar.gz" gives "gz". A
			// trailing dot, as in "name.", gives null.
			while ((base_name.length() > 0) && (base_name.charAt(0) == '.'))
				base_name = base_name.substring(1);
			int ix_dot = base_name.lastIndexOf('.');
			if (ix_dot > 0)
				ix_dot += 1;
			if ((ix_dot > 0) && ix_dot < base_name.length())
				ret_val = base_name.substring(ix_dot);
		}
		
		return ret_val;
	}

	/**
	 * Utility for finding the predecessor to the dot in the base name
	 * 
	 * @param path			Path to be parsed
	 * @return				Name of the file up to its first dot, leading dots removed
	 */
	public static String GetBaseName(String path)
	{
		String ret_val = null;
		
		if (path != null)
			ret_val = GetBaseName(new File(path));
		
		return ret_val;
	}

	/**
	 * GetBaseName() for File paths
	 * 
	 * @param path			File path to be parsed
	 * @return				Base name of the file
	 */
	public static String GetBaseName(File path)
	{
		String ret_val = null;
		
		if (path != null)
		{
			ret_val = path.getName();
			
			// knock off the file extension
			int ix_dot = ret_val.indexOf('.');
			
			// Leading dots are dropped before cutting at the first dot. "archive.tar.gz" gives
			// "archive", ".bashrc" gives "bashrc", and a name of only dots gives "".
			while (ix_dot == 0)
			{
				ret_val = ret_val.substring(1);
				ix_dot = ret_val.indexOf('.');
			}
			if (ix_dot > 0)
				ret_val = ret_val.substring(0, ix_dot);
		}
		
		return ret_val;
	}
	
	/**
	 * Returns path information in a String.
	 * 
	 * @param path_string	String form of the path to be checked
	 * @return				String type information about path
	 */
	public static String PathInfo(String path_string)
	{
		String ret_val = "noPath";
		
		path_string = NullTrim(path_string);
		if (path_string != null)
		{
			ret_val = "path=" + path_string;
			String add_ons = null;

			File path = new File(path_string);
			// A missing file is reported as "(noRead,empty". The resource check probes relative to
			// Utilities, not to any caller class.
			if (! path.canRead())
				add_ons = "(noRead";

			if (path.length() == 0)
			{
				if (add_ons == null)
					add_ons = "(empty";
				else add_ons += ",empty";
			}

			if (path.isDirectory())
			{
				if (add_ons == null)
					add_ons = "(dir";
				else add_ons += ",dir";
			}

			try {
				InputStream stream_in = Utilities.class.getResourceAsStream(path_string);
				if (stream_in != null)
				{
					if (add_ons == null)
						add_ons = "(resource";
					else add_ons += ",resource";
					stream_in.close();
				}
			} catch (Throwable t) {}

			if (add_ons != null)
				ret_val += add_ons + ")";
		}
		
		return ret_val;
	}
	
	/**
	 * Returns either a Boolean corresponding to obj or null
	 * 
	 * @param obj			General reference
	 * @return				Boolean or null
	 */
	public static Boolean ToBoolean(Object obj)
	{
		Boolean ret_val = null;

		if (obj instanceof Boolean)
			ret_val = (Boolean) obj;
		else if (obj instanceof Number)
			ret_val = (((Number) obj).longValue() != 0);
		else if (obj instanceof String)
			ret_val = ParseBoolean((String) obj);

		return ret_val;
	}
	
	/**
	 * Converts obj to a Short or null if it isn't
	 * 
	 * @param obj			General reference
	 * @return				Short or null
	 */
	public static Short ToShort(Object obj)
	{
		Short ret_val = null;

		if (obj instanceof Short)
			ret_val = (Short) obj;
		else if (obj instanceof Number)
		{
			long long_value = ((Number) obj).longValue();
			// Numbers from Short.MIN_VALUE up to 0xffff are accepted as 16-bit patterns, so 40000
			// becomes (short) -25536. The String branch, by contrast, accepts only the signed
			// short range and does no trimming.
			if ((long_value >= Short.MIN_VALUE) && (long_value < 0x10000))
				ret_val = (short) long_value;
		}   
		else if (obj instanceof String)
		{
			try {
				ret_val = Short.valueOf((String) obj);
			} catch (Throwable t) {}
		}

		return ret_val;
	}

	/**
	 * Converts obj to a Integer or null if it isn't
	 * 
	 * @param obj			General reference
	 * @return				Integer or null
	 */
	public static Integer ToInteger(Object obj)
	{
		Integer ret_val = null;

		if (obj instanceof Integer)
			ret_val = (Integer) obj;
		else if (obj instanceof Number)
		{
			long long_value = ((Number) obj).longValue();
			if ((long_value >= Integer.MIN_VALUE) && (long_value <= UINT32_MAX))
				ret_val = Integer.valueOf((int) long_value);
		}
		else if (obj instanceof String)
		{
			try {
				ret_val = Integer.valueOf((String) obj);
			} catch (Throwable t) {}
		}

		return ret_val;
	}

	/**
	 * Converts obj to a Long or null if it isn't
	 * 
	 * @param obj			General reference
	 * @return				Long or null
	 */
	public static Long ToLong(Object obj)
	{
		Long ret_val = null;

		if (obj instanceof Long)
			ret_val = (Long) obj;
		else if (obj instanceof Number)
			ret_val = Long.valueOf(((Number) obj).longValue());
		else if (obj instanceof String)
		{
			try {
				ret_val = Long.valueOf((String) obj);
			} catch (Throwable t) {}
		}

		return ret_val;
	}
	
	/**
	 * Convert a array of bytes to their hex string representation
	 * 
	 * @param data		Original array of bytes
	 * @return			Hex string of byte array
	 */
	public static String ToString(byte[] data)
	{
		return ToString(data, ":");
	}
	
	/**
	 * Convert a array of bytes to their hex string representation
	 * 
	 * @param data			Original array of bytes
	 * @param separator		string to use to separate hex digits
	 * @return				Hex string of byte array
	 */
	public static String ToString(byte[] data, String separator)
	{
		int length = (data != null) ? data.length : 0;
		return ToString(data, 0, length, separator);
	}

	/**
	 * Convert a segment of a byte array to its hex string representation
	 * 
	 * @param data			Original array of bytes
	 * @param offset		Index of first byte to display
	 * @param length		Number of bytes to display
	 * @param separator		string to use to separate hex digits
	 * @return				Hex string of byte array segment
	 */
	public static String ToString(byte[] data, int offset, int length, String separator)
	{
		String ret_val = EMPTY_STRING;
		
		if ((data != null) && (length > 0))
		{
			// Output stops at the end of data even if length asks for more. {0a,ff} gives "0a:ff".
			for (int i = 0; (offset < data.length) && (i < length); i++)
			{
				if (ret_val.length() > 0)
					ret_val += separator;
				ret_val += ToHexString(((long) data[offset++]) & 0xff, 2);
			}
		}
		
		return ret_val;
	}

	/**
	 * Convert an integral value to a hex string
	 * 
	 * @param value			value to convert to a hex string
	 * @param min_digits	minimum number of digits to report
	 * @return				zero padded hex string representation of value
	 */
	public static String ToHexString(long value, int min_digits)
	{
		// Negative values come out as 16 two's-complement digits. min_digits only pads and never
		// truncates, so (10, 4) gives "000a".
		String ret_val = Long.toHexString(value);
		while (ret_val.length() < min_digits)
			ret_val = "0" + ret_val;
		return ret_val;
	}
	
	/**
	 * Convert a socket address to a string representation
	 * 
	 * @param sock_addr		Socket address to format
	 * @return				Quoted "host:port" string, or "null"
	 */
	public static String ToString(InetSocketAddress sock_addr)
	{
		String ret_val = "null";
		
		if (sock_addr != null)
		{
			InetAddress addr = sock_addr.getAddress();
			// An unresolved address has no InetAddress, so only ":port" appears inside the quotes.
			String host = (addr == null) ? "" : addr.getHostAddress();
			ret_val = "\"" + host + ":" + sock_addr.getPort() + "\"";
		}
		
		return ret_val;
	}
	
	/**
	 * Format a Certificate chain for some concise logging
	 * 
	 * @param chain			Ordered array of certificates
	 * @return				String form of certificate chain
	 */
	public static String ToString(Certificate[] chain)
	{
		String ret_val = "null";
		if (chain != null)
		{
			ret_val = "[";
			for (Certificate element: chain)
			{
				if (element instanceof X509Certificate)
				{
					X509Certificate x509 = (X509Certificate) element;
					// Each certificate is shown by its issuer, not its subject. An empty chain
					// gives "[ ]".
					ret_val += " " + x509.getIssuerX500Principal();
				}
				else ret_val += " " + element;
			}
			ret_val += " ]";
		}
		
		return ret_val;
	}
	
	
	/**
	 * Return the top level x509 certificate in a chain
	 * 
	 * @param chain				Certificate chain (assumed ordered
	 * @return					Top placed X509Certificate or null
	 */
	public static X509Certificate GetTopX509Cert(Certificate[] chain)
	{
		X509Certificate x509 = null;
		
		// Only chain[0] is considered. If the first element is not an X509Certificate, the result
		// is null even when later elements are.
		if ((chain != null) && (chain.length > 0) && (chain[0] instanceof X509Certificate))
			x509 = (X509Certificate) chain[0];
		
		return x509;
	}

	/**
	 * Returns the DN in parts from the first X509 certificate in a chain
	 * 
	 * @param chain				Certificate array
	 * @return					DN parts or null for error
	 */
	public static List<Rdn> GetDNParts(Certificate[] chain)
	{
		List<Rdn> ret_val = null;
		
		X509Certificate x509cert = GetTopX509Cert(chain);
		if (x509cert != null)
		{
			try {
				String dn = x509cert.getSubjectX500Principal().getName();
				
				LdapName ldapDN = new LdapName(dn);

				// getRdns() lists the RDNs rightmost first, so index 0 is the last component of
				// the RFC 2253 string.
				ret_val = ldapDN.getRdns();
			} catch (Throwable t) {}
		}
		
		return ret_val;
	}
	
	/**
	 * Returns the client ID from the top certificate in a chain
	 * 
	 * @param chain				Certificate chain
	 * @return					UID (or CN if no UID) of the subject, or null
	 */
	public static String GetClientID(Certificate[] chain)
	{
		String alt_value = null;
		String ret_val = null;
		
		// This design uses the LdapName and Rdn classes, rather than simple
		// arcane string parsing.
		
		// Note: It assumes the Rdns in the DN are ordered canonically, so that the 
		//	returned uid Rdn is the most significant UID in the DN.
		
		List<Rdn> dn_parts = GetDNParts(chain);
		if (dn_parts != null)
		{
			try {
				// The first non-empty UID found wins. CN keeps the last value seen in this
				// iteration order and is used only when no UID is found. Type names are compared
				// case-sensitively.
				for (Rdn rdn: dn_parts)
				{
					String rdn_type = rdn.getType();
					if ((rdn_type != null) && rdn_type.equals("UID"))
					{
						Object rdn_value = rdn.getValue();
						if (rdn_value instanceof String)
						{
							// An empty or blank UID is skipped, and the scan keeps looking for
							// another UID.
							ret_val = NullTrim((String) rdn_value);
							if (ret_val != null)
								break;
						}
					}
					else if ((rdn_type != null) && rdn_type.equals("CN"))
					{
						Object rdn_value = rdn.getValue();
						if (rdn_value instanceof String)
							alt_value = NullTrim((String) rdn_value);
					}
				}
			} catch (Throwable t) {}
		}
	
		if (ret_val == null)
			ret_val = alt_value;
			
		return ret_val;
	}
	
	/**
	 * Prompts the user for a password using the GUI
	 * 
	 * @param prompt_text		Prompt text
	 * @return					char array of password typed by user or null for error
	 */
	public static char[] GUIPromptForPassword(String prompt_text)
	{
		char[] ret_val = null;
		
		String response = GUIPromptForPasswordString(prompt_text);
		if (response != null)
			ret_val = response.toCharArray();
		
		return ret_val;
	}
	
	/**
	 * Prompts the user for a password using the GUI
	 * 
	 * @param prompt_text		Prompt text
	 * @return					String containing the users reply
	 */
	public static String GUIPromptForPasswordString(String prompt_text)
	{
		String ret_val = null;
		
		// The return is null when the dialog is cancelled. The typed characters are masked. In a
		// headless JVM, JOptionPane throws HeadlessException, which is not caught here.
		JPasswordField field = new JPasswordField();
		if (JOptionPane.showConfirmDialog(null, new Object[] { prompt_text, field }, null,
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			ret_val = new String(field.getPassword());
		
		return ret_val;
	}
	
}
