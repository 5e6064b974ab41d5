// Stands in for com.ws.utilities.CipherUtilities of the maker's utility library; written from this project's call sites.
package com.ws.utilities;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.wbem.WBEMException;

/** The TLS cipher suites of this JVM. */
public final class CipherUtilities {
	private CipherUtilities() {}

	private static SSLContext context() throws WBEMException {
		try {
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "No TLS context in this JVM", null, e);
		}
	}

	/** Every cipher suite the JVM supports. */
	public static String[] getSupportedJavaCiphers() throws WBEMException {
		return context().getSupportedSSLParameters().getCipherSuites();
	}

	/** The cipher suites the JVM enables by default. */
	public static String[] getDefaultJavaCiphers() throws WBEMException {
		return context().getDefaultSSLParameters().getCipherSuites();
	}

	/**
	 * The names among ciphers that the JVM does not support, comma separated, or null when all are
	 * known (or ciphers is null, meaning the defaults).
	 */
	public static String validateCiphers(String[] ciphers) {
		if (ciphers == null) return null;
		List<String> supported;
		try {
			supported = Arrays.asList(getSupportedJavaCiphers());
		} catch (WBEMException e) {
			supported = List.of();
		}
		List<String> unknown = new ArrayList<String>();
		for (String cipher : ciphers) {
			if (!supported.contains(cipher)) unknown.add(cipher);
		}
		return unknown.isEmpty() ? null : String.join(", ", unknown);
	}
}
