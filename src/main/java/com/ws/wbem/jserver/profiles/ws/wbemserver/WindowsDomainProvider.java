/*
 * Serves WS_WindowsDomain instances in the interop namespace by forwarding create, delete, get and
 * enumerate to mInternalProvider, while keeping a local list of the domain instances. The list is
 * filled at initialize and refilled after each create or delete that returns normally.
 * Modification is refused, and queries run over a full enumeration.
 */
package com.ws.wbem.jserver.profiles.ws.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class WindowsDomainProvider extends WSBaseProvider implements
		PullInstanceProvider {
	/**
	 * Snapshot of the domain instances from the last refresh; empty if that refresh failed.
	 */
	private ArrayList windowsDomains;
	private String mInteropNamespace;
	private String mClassname;

	public WindowsDomainProvider() {
	}

	public synchronized CIMObjectPath createInstance(CIMInstance instance)
			throws WBEMException {

		// An instance without an object path is reported as not found.
		if (instance == null || instance.getObjectPath() == null) {
			throw GenericOperationErrors.getInstanceNotFoundException(instance
					.getObjectPath(), "CreateInstance", null);
		}

		// Get the object path
		CIMObjectPath objectPath = mInternalProvider.createInstance(instance);

		// Refresh the WindowsDomains
		refreshWindowsDomainList();

		return objectPath;

	}

	public synchronized void deleteInstance(CIMObjectPath objectPath)
			throws WBEMException {

		// Requires exactly one key in the path; a path with none or several is reported as not
		// found before any delete is tried.
		if (objectPath == null || objectPath.getKeys() == null
				|| objectPath.getKeys().length != 1) {
			throw GenericOperationErrors.getInstanceNotFoundException(
					objectPath, "DeleteInstance", null);
		}

		// Delete the instance
		mInternalProvider.deleteInstance(objectPath);

		// Refresh the WindowsDomains
		refreshWindowsDomainList();

	}

	public synchronized CloseableIterator<CIMInstance> enumerateInstances(
			CIMObjectPath objectPath, String[] propertyNames, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {

		if (null == propertyNames) {
			new CloseableIteratorImpl(windowsDomains.iterator());
		}

		// Results come from mInternalProvider, not from the cached list.
		return mInternalProvider.enumerateInstances(objectPath, propertyNames,
				filterQueryLanguage, filterQuery, continueOnError);
	}

	public synchronized CloseableIterator<CIMInstance> execQuery(
			CIMObjectPath objectPath, String query, String queryLanguage)
			throws WBEMException {
		// Enumerates with all properties and passes the result, with the query, to the inherited
		// execQuery.
		return execQuery(objectPath, query, queryLanguage, enumerateInstances(
				objectPath, null, null, null, false));
	}

	public synchronized CIMInstance getInstance(CIMObjectPath objectPath,
			String[] propertyNames) throws WBEMException {

		// Get the instance

		return mInternalProvider.getInstance(objectPath, propertyNames);

	}

	public void initialize(ProviderHandle providerHandle) throws WBEMException {
		super.initialize(providerHandle);

		// The class name, namespace and list must be set before the refresh, since the refresh
		// builds its path from the first two and clears the list.
		mClassname = JServerSettings.replaceSchemaClassName("WS_WindowsDomain");
		mInteropNamespace = JServerProperties.getInteropNamespace();
		windowsDomains = new ArrayList();

		// Initialize the WindowsDomain list
		refreshWindowsDomainList();
	}

	public synchronized void modifyInstance(CIMInstance cimInstance,
			String[] propertyNames) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(
				cimInstance.getObjectPath(), "ModifyInstance", null);

	}

	private void refreshWindowsDomainList() {
		// Any exception leaves a fresh empty list rather than a partly filled one.
		try {
			windowsDomains.clear();
			// Enumerates all instances of the class in the interop namespace with every property.
			CloseableIterator domainIterator = mInternalProvider
					.enumerateInstances(new CIMObjectPath(null, null, null,
							mInteropNamespace, mClassname, null), null, null,
							null, false);

			while (domainIterator.hasNext()) {
				windowsDomains.add(domainIterator.next());
			}

		} catch (Exception ex) {
			// Set to an empty array list on exception
			windowsDomains = new ArrayList();
		}
	}
}
