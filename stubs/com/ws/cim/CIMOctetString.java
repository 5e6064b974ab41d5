// Stands in for com.ws.cim.CIMOctetString of the maker's CIM library; written from this project's call sites.
package com.ws.cim;

import java.nio.charset.StandardCharsets;

/**
 * CIM octet strings (the DMTF OctetString qualifier on a string): "0x", then the total length in
 * bytes as 8 hex digits (the 4 length bytes included), then the data bytes in hex, e.g. "abc" is
 * "0x00000007616263".
 */
public final class CIMOctetString {
	private CIMOctetString() {}

	/** The text (UTF-8) held in the first octet string of the array. */
	public static String getString(String[] octetString) {
		if (octetString == null || octetString.length == 0 || octetString[0] == null) throw new IllegalArgumentException("No octet string");
		String hex = octetString[0].trim();
		if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
		if (hex.length() < 8) throw new IllegalArgumentException("Octet string too short: " + octetString[0]);
		int length = Integer.parseInt(hex.substring(0, 8), 16);
		if (length < 4 || hex.length() != length * 2) throw new IllegalArgumentException("Octet string length does not match: " + octetString[0]);
		byte[] data = new byte[length - 4];
		for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(8 + 2 * i, 10 + 2 * i), 16);
		return new String(data, StandardCharsets.UTF_8);
	}
}
