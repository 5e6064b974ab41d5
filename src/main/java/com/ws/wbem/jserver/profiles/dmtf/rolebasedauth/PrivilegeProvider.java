/*
 * Serves Privilege instances as a read-only provider. The enumerate, query, get-instance and
 * initialize overrides pass their arguments unchanged to GenericReadOnlyProvider, so results and
 * errors are exactly the base class's. Create, delete and modify each throw an
 * operation-not-supported error built by GenericOperationErrors. No state is kept in this class.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * Implementation of the CIM_Privilege class.
 */
public class PrivilegeProvider extends GenericReadOnlyProvider {
	
	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#enumerateInstances(javax.cim.CIMObjectPath, java.lang.String[], java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public CloseableIterator<CIMInstance> enumerateInstances (CIMObjectPath objectPath, String[] propertyList, String resultClass, String role, boolean includeInheritedInstances) throws WBEMException {
		// Filtering by properties, result class and role is left to the base class.
		return super.enumerateInstances (objectPath, propertyList, resultClass, role, includeInheritedInstances);
	}

	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#execQuery(javax.cim.CIMObjectPath, java.lang.String, java.lang.String)
	 */
	@Override
	public CloseableIterator<CIMInstance> execQuery (CIMObjectPath objectPath, String query, String lang) throws WBEMException {
		// Which query languages are accepted is decided entirely by the base class.
		return super.execQuery( objectPath, query, lang);
	}

	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#getInstance(javax.cim.CIMObjectPath, java.lang.String[])
	 */
	@Override
	public CIMInstance getInstance (CIMObjectPath objectPath, String[] propertyList) throws WBEMException {
		// Nothing is checked here; an unknown path is handled the way the base class handles it.
		return super.getInstance(objectPath, propertyList);
	}
	
	@Override
	public void initialize (ProviderHandle providerHandle) throws WBEMException {
		// Delegating keeps the base class's setup from the provider handle in effect for the
		// pass-through methods.
		super.initialize(providerHandle);
	}
	
	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#createInstance(javax.cim.CIMInstance)
	 */
	public CIMObjectPath createInstance (CIMInstance newInst) throws WBEMException {
		// Every create request is refused, and the error carries the new instance's path and class
		// name.
		throw GenericOperationErrors.getOperationNotSupportedByProviderException (
				newInst.getObjectPath(), "CreateInstance", (newInst == null) ? null : newInst.getClassName());
	}

	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#deleteInstance(javax.cim.CIMObjectPath)
	 */
	public void deleteInstance (CIMObjectPath deleteObj) throws WBEMException {
		// Every delete request is refused; the error names the given path and its object name.
		throw GenericOperationErrors.getOperationNotSupportedByProviderException (
				deleteObj , "DeleteInstance",  deleteObj.getObjectName());
		
	}

	/* (non-Javadoc)
	 * @see com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider#modifyInstance(javax.cim.CIMInstance, java.lang.String[])
	 */
	public void modifyInstance (CIMInstance modObject, String[] propList) throws WBEMException{
		// Every modify request is refused whatever property list is given; propList is never read.
		throw GenericOperationErrors.getOperationNotSupportedByProviderException (
				modObject.getObjectPath(), "ModifyInstance", modObject.getClassName());
		
	}
}
