/*
 * Finds the provider for a CIM class through the class's Provider qualifier, and caches the
 * providers it creates itself under that qualifier value. Each typed getter calls getProvider.
 * getProvider reads the class from the ProviderClient when none is passed. It then asks a started
 * provider protocol adapter of that name. Failing that, it creates the named class with its
 * no-argument constructor and initializes it with the same handle. The cache is guarded by the
 * instance lock, and shutdown closes and forgets every cached provider.
 */
package com.ws.wbem.jserver;

import com.ws.wbem.jserver.services.ObjectManagerAdapterService;

import java.util.HashMap;
import java.util.Map;

import javax.cim.CIMClass;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.Provider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Finds the provider of a class from its Provider qualifier: the Name of a started provider protocol
 * adapter, which hands out the provider, or else a provider class, created once and cached. Null means
 * no provider: no qualifier, or a provider without the interface asked for.
 */
final class ProviderAdapterFactory {
	private final ProviderClient mHandle;
	private final Map<String, Provider> mProviders = new HashMap<String, Provider>();

	ProviderAdapterFactory(ProviderClient handle) {
		mHandle = handle;
	}

	PullInstanceProvider getPullInstanceProvider(CIMObjectPath path, CIMClass cc) throws WBEMException {
		return getProvider(path, cc, PullInstanceProvider.class);
	}

	PullAssociatorProvider getPullAssociatorProvider(CIMObjectPath path, CIMClass cc) throws WBEMException {
		return getProvider(path, cc, PullAssociatorProvider.class);
	}

	IndicationProvider getCIMIndicationProvider(CIMClass cc) throws WBEMException {
		return getProvider(cc.getObjectPath(), cc, IndicationProvider.class);
	}

	private synchronized <T> T getProvider(CIMObjectPath path, CIMClass cc, Class<T> type) throws WBEMException {
		if (cc == null) {
			// With no class given, it is fetched using only the namespace and class name of the
			// path, so any keys or host on an instance path are dropped.
			cc = mHandle.getClass(new CIMObjectPath(null, null, null, path.getNamespace(), path.getObjectName(), null), false, true, false, null);
		}
		String name = (String) cc.getQualifierValue("Provider");
		if (name == null) {
			return null;
		}
		Object provider;
		// Providers from an adapter are not cached here; each lookup asks the adapter again,
		// passing only the class name.
		ProviderObjectManagerAdapter ppa = ObjectManagerAdapterService.getPPAHandle(name);
		if (ppa != null) {
			// Any type other than the two pull types falls through to getIndicationProvider.
			provider = type == PullInstanceProvider.class ? ppa.getPullInstanceProvider(cc.getName(), null, null)
				: type == PullAssociatorProvider.class ? ppa.getPullAssociatorProvider(cc.getName(), null, null)
				: ppa.getIndicationProvider(cc.getName(), null, null);
		} else if ((provider = mProviders.get(name)) == null) {
			// Creation, initialization and caching all run under the lock, so concurrent lookups
			// of one name create a single instance. A provider whose initialize throws is not
			// cached and is created again on the next lookup.
			try {
				Provider created = (Provider) Class.forName(name).getConstructor().newInstance();
				created.initialize(mHandle);
				mProviders.put(name, created);
				provider = created;
			} catch (WBEMException e) {
				// A WBEMException from initialize passes through unchanged. Any other failure,
				// such as ClassNotFoundException or a failed cast to Provider, becomes
				// CIM_ERR_FAILED naming both the provider and the class.
				throw e;
			} catch (Exception e) {
				throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Provider " + name + " of " + cc.getName() + ": " + e, null, e);
			}
		}
		// A provider that lacks the requested interface yields null rather than an error, e.g. a
		// cached instance-only provider asked for IndicationProvider.
		return type.isInstance(provider) ? type.cast(provider) : null;
	}

	/**
	 * If one close throws, the providers after it are not closed and the map is not cleared.
	 */
	synchronized void shutdown() throws WBEMException {
		for (Provider provider : mProviders.values()) {
			provider.close();
		}
		mProviders.clear();
	}
}
