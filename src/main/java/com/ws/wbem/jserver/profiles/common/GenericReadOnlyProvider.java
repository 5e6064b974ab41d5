/*
 * Exposes another provider's data read-only: each read operation delegates to mInternalProvider
 * and passes the results through the verifyInstance hook, and enumerateInstances and getInstance
 * also pass them through cleanInstance. Incoming source paths go through the cleanPath hook before
 * delegation in associators, references and getInstance. Results are copied into a list and the
 * internal iterator is closed before the list's iterator is returned. Create, modify, delete and
 * method invocation always throw not-supported errors.
 */
package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;

import java.util.ArrayList;
import java.util.Iterator;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

public class GenericReadOnlyProvider extends WSBaseProvider implements PullAssociatorProvider, IndicationProvider, PullInstanceProvider {

	public synchronized void activateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	@Override
	public CloseableIterator<CIMInstance> associators(CIMObjectPath objectPath,
			CIMObjectPath sourceObjectPath, String resultClass,
			String sourceRole, String othRole, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
	
		// Only the source path goes through cleanPath; objectPath and the filter arguments are
		// forwarded unchanged.
		CloseableIterator<CIMInstance> instIter = mInternalProvider.associators(objectPath,
				cleanPath(sourceObjectPath), resultClass, sourceRole, othRole, propertyList, filterQueryLanguage, filterQuery, continueOnError);
		
		while (instIter.hasNext()) {
			CIMInstance inst = instIter.next();
			// Associator results are verified but not passed through cleanInstance, unlike
			// enumerateInstances and getInstance.
			instances.add(verifyInstance(inst));
		}
		// The internal iterator is closed only after it has been fully drained, so the returned
		// iterator does not depend on it.
		instIter.close();
		
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public synchronized void authorizeFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	/**
	 * Identity here; this is a hook that lets a subclass rewrite incoming paths before they reach
	 * mInternalProvider.
	 */
	public CIMObjectPath cleanPath(CIMObjectPath sourceObjectPath) {
		return sourceObjectPath;
	}

	@Override
	public synchronized CIMObjectPath createInstance(CIMInstance instance)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(instance.getObjectPath(), "CreateInstance", null);
	}

	public synchronized void deActivateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	@Override
	public synchronized void deleteInstance(CIMObjectPath objectPath)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(objectPath, "DeleteInstance",null);

	}

	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(
			CIMObjectPath objectPath, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {
		ArrayList<CIMInstance> rawInstances = new ArrayList<CIMInstance>();
		// Unlike getInstance, the objectPath is not run through cleanPath before delegation.
		CloseableIterator<CIMInstance> instIter = mInternalProvider.enumerateInstances(objectPath,
				propertyList, filterQueryLanguage, filterQuery, continueOnError);
		while (instIter.hasNext()) {
			CIMInstance inst = instIter.next();
			// Verification runs before cleaning, so verifyInstance sees the instance exactly as
			// the internal provider returned it.
			rawInstances.add(cleanInstance(verifyInstance(inst)));
		}
		instIter.close();
			
		return new CloseableIteratorImpl<CIMInstance>(rawInstances.iterator());
	}

	@Override
	public synchronized CloseableIterator<CIMInstance> execQuery(
			CIMObjectPath objectPath, String query, String language)
			throws WBEMException {
		// Enumerates every instance with all properties, already verified and cleaned, and hands
		// them to the inherited four-argument execQuery.
		return execQuery(objectPath, query, language, enumerateInstances(objectPath, null, null, null, false));
	}

	@Override
	public synchronized CIMInstance getInstance(CIMObjectPath objectPath,
			String[] propertyList) throws WBEMException {
		// The order is clean path, fetch, verify, then clean the instance; a failure from the
		// internal provider propagates unchanged.
		CIMObjectPath cleanPath = cleanPath(objectPath);
		
		CIMInstance rawInstance = mInternalProvider.getInstance(cleanPath, propertyList);
		rawInstance = verifyInstance(rawInstance);
		rawInstance = cleanInstance(rawInstance);
		
		return rawInstance;
	}

	@Override
	public void initialize(ProviderHandle handle) throws WBEMException {
		super.initialize(handle);
	}

	@Override
	public Object invokeMethod(CIMObjectPath objectPath, String methodName,
			CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
			throws WBEMException {
		// Every method name is rejected, with the name passed into the error.
		throw GenericOperationErrors.getMethodNotSupportedException(objectPath, methodName, "InvokeMethod");
	}

	@Override
	public synchronized void modifyInstance(CIMInstance instance, String[] propertyList)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(instance.getObjectPath(), "ModifyInstance", null);
	}

	@Override
	public CloseableIterator<CIMInstance> references(CIMObjectPath objectPath,
			CIMObjectPath sourceObjectPath, String role, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();

		CloseableIterator<CIMInstance> instIter = mInternalProvider.references(objectPath,
				cleanPath(sourceObjectPath), role, propertyList,
				filterQueryLanguage, filterQuery, continueOnError);
		
		while (instIter.hasNext()) {
			CIMInstance inst = instIter.next();

			// As in associators, references results are verified but not cleaned.
			instances.add(verifyInstance(inst));
		}
		instIter.close();

		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}
	
	/**
	 * Verifies the instance; do not clean the instance here,
	 * just do the filtering on the instance itself.
	 */
	public CIMInstance verifyInstance(CIMInstance rawInstance) {
		// Identity in this class; subclasses override it to check or adjust each instance returned
		// by the internal provider.
		return rawInstance;
	}
}
