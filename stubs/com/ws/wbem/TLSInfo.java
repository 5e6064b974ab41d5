// Stands in for com.ws.wbem.TLSInfo of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/** The TLS settings a protocol endpoint starts with: the cipher suites enabled in the protocol service's setting data. */
public class TLSInfo {
	private final String[] mCipherSuites;

	private TLSInfo(String[] cipherSuites) {
		mCipherSuites = cipherSuites;
	}

	/** The enabled cipher suites; null means the JVM's defaults. */
	public String[] getCipherSuites() {
		return mCipherSuites;
	}

	/**
	 * Reads EnabledCipherSuites from the CIM_SettingData associated to the protocol service through
	 * CIM_ElementSettingData. Without setting data, or when it can't be read (logged), the JVM's defaults apply.
	 */
	public static TLSInfo getProtocolServiceTLSInfo(ProviderHandle handle, CIMObjectPath protocolService, Logger logger) {
		try {
			CloseableIterator<CIMInstance> it = handle.associatorInstances(protocolService, "CIM_ElementSettingData",
					"CIM_SettingData", "ManagedElement", "SettingData", null);
			try {
				if (it.hasNext()) return new TLSInfo((String[]) it.next().getPropertyValue("EnabledCipherSuites"));
			} finally {
				it.close();
			}
		} catch (WBEMException e) {
			logger.log(Level.WARNING, "Could not read the TLS setting data of " + protocolService, e);
		}
		return new TLSInfo(null);
	}
}
