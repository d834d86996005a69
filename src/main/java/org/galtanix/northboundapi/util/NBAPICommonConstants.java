/*
 * Shared default constants for a plain and an SSL server port and for two protocol version
 * numbers.
 */
package org.galtanix.northboundapi.util;

public interface NBAPICommonConstants {
	
    public static final int DefaultNBServerPort = 29979;
    public static final int DefaultNBServerPortSSL = 34029;
    public static final long DefaultVersionNB = 0;
    public static final long DefaultVersionSB = 0;
    		
}
