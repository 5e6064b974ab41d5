/*
 * Gathers the protocol adapter instances of an adapter class and its subclasses from the interop
 * namespace when constructed, and later starts or stops them by invoking their StartService and
 * StopService methods. The constructor runs getAllProtocolAdapters, which asks the given
 * ObjectManagerAdapterService, acting as a PullInstanceProvider, for instances of the base class
 * and of each subclass name. Each instance whose EnabledDefault is 2 is sorted into one of three
 * lists by its AdapterType of 2, 3 or 4. startProtocolAdapters and stopProtocolAdapters choose a
 * list through getList using that same type number.
 */
package com.ws.wbem.jserver.services;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

final class CIMOMServices {
	private final Logger mLogger = Logger.getLogger("com.ws.wbem.jserver");

	/**
	 * Holds adapters whose AdapterType is 2. It is filled only by the constructor and read through
	 * getList. An instance matches at most one type, so it lands in at most one of the three
	 * lists.
	 */
	private final ArrayList<CIMInstance> cpaList;
	private final ArrayList<CIMInstance> ppaList;
	private final ArrayList<CIMInstance> ihaList;
	/**
	 * Used for enumeration during construction and as the target of the StartService and
	 * StopService invocations.
	 */
	private	ObjectManagerAdapterService objectManagerAdapter;

	/**
	 * Only reached through this() from the public constructor, so the lists exist before the
	 * adapters are sorted into them.
	 */
	private CIMOMServices() {
		cpaList = new ArrayList<CIMInstance>();
		ppaList = new ArrayList<CIMInstance>();
		ihaList = new ArrayList<CIMInstance>();

	}

	public CIMOMServices(final ProviderHandle handle, final ObjectManagerAdapterService objectManagerAdapter) {
		this();
		this.objectManagerAdapter = objectManagerAdapter;

		for (final Iterator<CIMInstance> iter = this.getAllProtocolAdapters(handle, objectManagerAdapter); iter.hasNext();) {
			final CIMInstance serviceInstance = iter.next();

			try {
				UnsignedInteger16 enabled;
				// A missing property, or a value of another type, throws here, and the instance is
				// skipped without logging.
				try {
					enabled = (UnsignedInteger16) serviceInstance
							.getProperty("EnabledDefault").getValue();
				} catch (final Exception e) {
					continue;
				}
				// only adapters enabled by default (value 2) are collected
				if (enabled.equals(new UnsignedInteger16(2))) {
					UnsignedInteger16 adapterType;
					try {
						adapterType = (UnsignedInteger16) serviceInstance
								.getProperty("AdapterType").getValue();
					} catch (final Exception e) {
						continue;
					}

					// An AdapterType other than 2, 3 or 4 puts the instance in no list.
					if (adapterType.equals(new UnsignedInteger16(4))) {
						this.ihaList.add(serviceInstance);
					}

					if (adapterType.equals(new UnsignedInteger16(2))) {
						this.cpaList.add(serviceInstance);
					}

					if (adapterType.equals(new UnsignedInteger16(3))) {
						this.ppaList.add(serviceInstance);
					}
				}

			} catch (final Exception e) {
				this.mLogger.log(Level.WARNING,
						"Received Exception trying to initialize services", e);
			}
		}
	}

	/**
	 * Enumerates the base class path first, then each class name returned by enumerateClassNames
	 * with deep set to true, so instances of the base and its subclasses are merged into one list.
	 * A WBEMException from the class-name enumeration is logged, and the instances gathered so far
	 * are still returned.
	 */
	private Iterator<CIMInstance> getAllProtocolAdapters(final ProviderHandle handle, final PullInstanceProvider ciRepositoryProvider) {
		final ArrayList<CIMInstance> adapters = new ArrayList<CIMInstance>();
		final CIMObjectPath path = new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("CIM_ObjectManagerAdapter"), null);
		try {
			for (final Iterator<CIMInstance> adapter = this.getProtocolAdaptersByName(handle, ciRepositoryProvider, path); adapter
					.hasNext();) {
				adapters.add(adapter.next());
			}

			for (final CloseableIterator<CIMObjectPath> iter = handle.enumerateClassNames(path, true); iter
					.hasNext();) {
				for (final Iterator<CIMInstance> adapter = this.getProtocolAdaptersByName(handle, ciRepositoryProvider, iter.next()); adapter
						.hasNext();) {
					adapters.add(adapter.next());
				}
			}
		} catch (final WBEMException e) {
			this.mLogger.log(Level.WARNING,
					"Received Exception trying to initialize services", e);
		}

		return adapters.iterator();
	}

	/**
	 * Maps an adapter type number to its list; any other number yields null.
	 */
	private ArrayList<CIMInstance> getList(final int type) {
		switch (type) {
		case 2:
			return this.cpaList;

		case 3:
			return this.ppaList;

		case 4:
			return this.ihaList;
		}

		return null;
	}

	/**
	 * Initializes the provider with the handle before every enumeration. If either step throws, a
	 * warning is logged and an empty iterator is returned, so callers can loop without a null
	 * check.
	 */
	private Iterator<CIMInstance> getProtocolAdaptersByName(final ProviderHandle handle, final PullInstanceProvider provider, final CIMObjectPath objectPath) {
		CloseableIterator<CIMInstance> iter = null;

		try {
			provider.initialize(handle);
			iter = provider.enumerateInstances(objectPath, null, null, null, false);
		} catch (final Exception e) {
			this.mLogger.log(Level.WARNING,
					"Received Exception trying to initialize services", e);
		}

		if (iter == null) {
			return new ArrayList<CIMInstance>().iterator();
		}
		return iter;
	}

	/**
	 * Returns how many adapters of the type started. For example, with three listed adapters where
	 * the second one's StartService returns 1, the result is 2. Each failure, including unchecked
	 * ones, is caught per adapter so the remaining ones are still tried, and the wrapped cause is
	 * logged when present.
	 */
	public int startProtocolAdapters(final int adapterType) {
		int count = 0;
		final ArrayList<CIMInstance> list = this.getList(adapterType);
		final Iterator<CIMInstance> iter = list.iterator();

		// The index only bounds the loop; the iterator supplies each element.
		for (int i = 0; i < list.size(); i++) {
			try {
				startService(iter.next());
				++count;
			} catch (final Throwable e) {
				Throwable cause = e;
				if (null != e.getCause()) {
					cause = e.getCause();
				}
				this.mLogger.log(Level.WARNING,
						"Received Exception trying to start service", cause);
			}
		}

		return count;
	}

	/**
	 * Succeeds only when the method returns an UnsignedInteger32 equal to 0. Any other number, or
	 * a result of another type including null, becomes a WBEMException that names the class's
	 * StartService method.
	 */
	private void startService(final CIMInstance serviceInstance) throws WBEMException {
		final CIMObjectPath objectPath = serviceInstance.getObjectPath();
		final CIMArgument[] outArgs = new CIMArgument[0];
		final CIMArgument[] inArgs = new CIMArgument[0];
		final Object returnValue = this.objectManagerAdapter.invokeMethod(objectPath, "StartService", inArgs, outArgs);
		if (returnValue instanceof UnsignedInteger32) {
			int value = ((UnsignedInteger32) returnValue).intValue();
			if (value != 0) {
				throw GenericOperationErrors
						.getOtherFailureException(serviceInstance.getObjectPath(), "StartService for "+objectPath.getObjectName()+" returned: "+ value, "InvokeMethod", serviceInstance.getClassName() + ".StartService");
			}
		} else {
			throw GenericOperationErrors
			.getOtherFailureException(serviceInstance.getObjectPath(), "StartService did not return a valid value, expected a UnsignedInteger32 but received "+ returnValue, "InvokeMethod", serviceInstance.getClassName() + ".StartService");
		}
	}


	/**
	 * Attempts every adapter of the type. A WBEMException is logged and the loop continues, while
	 * any other exception propagates to the caller.
	 */
	public void stopProtocolAdapters(final int adapterType) {
		final ArrayList<CIMInstance> list = this.getList(adapterType);
		final Iterator<CIMInstance> iter = list.iterator();

		for (int i = 0; i < list.size(); i++) {
			try {
				stopService(iter.next());
			} catch (final WBEMException e) {
				this.mLogger.log(Level.WARNING,
						"Received Exception trying to stop service", e);
			}
		}
	}
	private void stopService(final CIMInstance serviceInstance) throws WBEMException {
		final CIMObjectPath objectPath = serviceInstance.getObjectPath();
		final CIMArgument[] outArgs = new CIMArgument[0];
		final CIMArgument[] inArgs = new CIMArgument[0];
		// the return code is not checked here
		this.objectManagerAdapter.invokeMethod(objectPath, "StopService", inArgs, outArgs);
	}


}
