/*
 * Serves namespace instances under class mCCNName by reading the server namespace instances of the
 * interop namespace, dropping names marked hidden and rebuilding each one with display properties
 * and keys. enumerateInstances and getInstance both send each kept instance through
 * generateInstance, which calls getKeys to scope it under the first object manager found, and
 * execQuery reuses enumerateInstances. initialize hands the ProviderHandle to the base class and
 * fills mHiddenNamespaces from the com.ws.jserver.hidenamespaces system property. Create, delete
 * and modify are refused.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class NamespaceProvider extends WSBaseProvider implements PullInstanceProvider {

	/**
	 * mOMClassName and mCCNName are resolved once through JServerSettings.replaceSchemaClassName
	 * when the object is built; mCCNName becomes the class of every path and the CreationClassName
	 * key produced here.
	 */
	private final String mInteropNamespace = JServerProperties.getInteropNamespace();
	private final String mOMClassName = JServerSettings.replaceSchemaClassName("WS_ObjectManager");
	private final String mCCNName = JServerSettings.replaceSchemaClassName("WS_Namespace");
	/**
	 * Namespace names to hide, filled only by initialize; while it is null nothing is hidden.
	 */
	private List<String> mHiddenNamespaces; 
	/**
	 * @see PullInstanceProvider#createInstance(CIMInstance)
	 */
	@Override
	public CIMObjectPath createInstance(CIMInstance aInst) throws WBEMException {
		// Create, delete and modify all fail with an operation-not-supported error, since
		// instances exist only as derived from the server namespace instances.
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(aInst.getObjectPath(), "CreateInstance", aInst.getClassName());
	}

	/**
	 * @see PullInstanceProvider#deleteInstance(CIMObjectPath)
	 */
	@Override
	public void deleteInstance(CIMObjectPath aObjectPath) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(aObjectPath, "DeleteInstance", aObjectPath.getObjectName());
	}

	/**
	 * Gets all instances of the CIMClass. The scope of this operation is ignored, the results are always deep because all the information up-to-date
	 * will be computed.
	 *
	 * @see PullInstanceProvider#enumerateInstances(CIMObjectPath, String[], String, String, boolean)
	 */
	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath aCopNameSpace, String[] aPropertyList, String queryLanguage, String query, boolean aDeep) throws WBEMException {
		// Reads the WS_WBEMServerNamespace instances of the interop namespace through the
		// inherited internal provider, keeping the caller's scheme, host and port; the property
		// list, query and deep flag are not forwarded.
		CloseableIterator lInternalIterator = mInternalProvider.enumerateInstances(new CIMObjectPath(aCopNameSpace.getScheme(), aCopNameSpace.getHost(), aCopNameSpace.getPort(), JServerProperties
				.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_WBEMServerNamespace"), null), null, null, null, false);
		ArrayList<CIMInstance> list = new ArrayList<CIMInstance>();
		while (lInternalIterator.hasNext()) {
			CIMInstance lInst = (CIMInstance) lInternalIterator.next();
			String lName = (String) lInst.getPropertyValue("Name");
			// Skips a namespace whose Name is in the hidden list; with no list every instance
			// passes.
			if (null!=mHiddenNamespaces && (null==mHiddenNamespaces || mHiddenNamespaces.contains(lName))) {
				continue;
			}
			// Each kept instance is rebuilt and then trimmed to the requested properties, and all
			// results are collected before an iterator over the list is returned.
			lInst = generateInstance(lInst);
			lInst = lInst.filterProperties(aPropertyList);
			list.add(lInst);
		}
		return new CloseableIteratorImpl(list.iterator());
	}

	/**
	 * This method always execute a full enumeration.
	 *
	 * @see PullInstanceProvider#execQuery(CIMObjectPath, String, String)
	 */
	@Override
	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath aCopNameSpace, String query, String queryLanguage) throws WBEMException {
		// Enumerates every instance without a property list and lets the inherited four-argument
		// execQuery evaluate the query over them.
		return execQuery(aCopNameSpace, query, queryLanguage, enumerateInstances(aCopNameSpace, null, null, null, false));
	}

	/**
	 * Builds the namespace instance from the internal instance, with its keys and display properties.
	 * @param aInst the internal namespace instance
	 * @throws WBEMException 
	 */
	private CIMInstance generateInstance(CIMInstance aInst) throws WBEMException {
		// Example: Name root/cimv2 gives Caption, Description and ElementName "root/cimv2
		// Namespace"; the new path keeps the internal instance's scheme, host, port and namespace
		// but uses class mCCNName and the keys from getKeys.
		String lName = (String) aInst.getPropertyValue("Name"); 
		CIMProperty[] keys = getKeys(lName);
		ArrayList<CIMProperty> props = new ArrayList<CIMProperty>();
		CIMObjectPath path = aInst.getObjectPath();
		CIMObjectPath newPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), path.getNamespace(), mCCNName, keys);

		String displayName=lName+" "+"Namespace";
		props.add(new CIMProperty<String>("Caption", CIMDataType.STRING_T, displayName, false));
		props.add(new CIMProperty<String>("Description", CIMDataType.STRING_T, displayName, false));
		props.add(new CIMProperty<String>("ElementName", CIMDataType.STRING_T, displayName, false));
		props.add(new CIMProperty<UnsignedInteger16>("ClassType", CIMDataType.UINT16_T, new UnsignedInteger16(2), false));
		props.add(new CIMProperty<UnsignedInteger16>("ClassInfo", CIMDataType.UINT16_T, new UnsignedInteger16(0), false));
		// Keys are appended as properties after the display properties, so the instance carries
		// the same key values as its path.
		for (CIMProperty<?> k : keys) {
			props.add(k);
		}
		aInst = new CIMInstance(newPath, props.toArray(new CIMProperty[props.size()]));
		return aInst;
	}
	
	/**
	 * @see PullInstanceProvider#getInstance(CIMObjectPath, String[])
	 */
	@Override
	public CIMInstance getInstance(CIMObjectPath aObjectPath, String[] aPropertyList) throws WBEMException {
		CIMInstance lInstance = null;
		String lName=null;
		try {
			// A path without a usable Name key, whether getKeyValue throws or returns null, is
			// reported as instance not found.
			lName=(String)aObjectPath.getKeyValue("Name");
		} catch (Exception e) {
			throw GenericOperationErrors.getInstanceNotFoundException(aObjectPath, "GetInstance", null);
		}
		if (null==lName) {
			throw GenericOperationErrors.getInstanceNotFoundException(aObjectPath, "GetInstance", aObjectPath.getObjectName());
		}
		// Unlike enumerateInstances, this scans CIM_WBEMServerNamespace through mHandle; hidden
		// namespaces are skipped, so asking for one by name gives not found.
		CloseableIterator lInternalIterator = mHandle.enumerateInstances(new CIMObjectPath(aObjectPath.getScheme(), aObjectPath.getHost(), aObjectPath.getPort(), JServerProperties.getInteropNamespace(), "CIM_WBEMServerNamespace", null), null);
		CIMInstance lInst = null;
		while (lInternalIterator.hasNext()) {
			lInst = (CIMInstance) lInternalIterator.next();
			String lName2 = (String) lInst.getPropertyValue("Name");
			if (null!=mHiddenNamespaces && (null==mHiddenNamespaces || mHiddenNamespaces.contains(lName2))) {
				continue;
			}
			// Stops at the first instance whose Name equals the requested one exactly, case
			// included.
			if (lName.equals(lName2)) {
				lInstance = lInst;
				break;
			}
		}
		// The iterator is closed before the result is built, whether or not a match was found.
		lInternalIterator.close();
		if (null != lInstance) {
			lInstance = generateInstance(lInstance);
			lInstance = lInstance.filterProperties(aPropertyList);
		} else {
			throw GenericOperationErrors.getInstanceNotFoundException(aObjectPath, "GetInstance", aObjectPath.getObjectName());
		}
		
		return lInstance;
	}

	/**
	 * Return the list of key properties
	 * 
	 * @param aName
	 *            the namespace name
	 * @return
	 * @throws WBEMException
	 */
	private CIMProperty<?>[] getKeys(String aName) throws WBEMException {
		// The scoping keys are taken from the first object manager instance;
		// without one only the own keys are returned.
		CIMObjectPath cop = new CIMObjectPath(null, null, null, mInteropNamespace, mOMClassName, null);
		// Only the first object manager instance is read; any further ones are ignored.
		Iterator iterator = mHandle.enumerateInstances(cop, null);
		CIMInstance omInst = null;
		CIMProperty<?>[] ret = null;
		if (iterator.hasNext()) {
			omInst = (CIMInstance) iterator.next();
			ret = new CIMProperty<?>[6];
			ret[0] = omInst.getProperty("SystemCreationClassName");
			ret[1] = omInst.getProperty("SystemName");

			// The manager's Name and CreationClassName become the ObjectManagerName and
			// ObjectManagerCreationClassName keys, so with a manager six keys result in this
			// order, otherwise two.
			ret[2] = new CIMProperty<String>("ObjectManagerName", CIMDataType.STRING_T, (String) omInst.getPropertyValue("Name"), true);
			ret[3] = new CIMProperty<String>("ObjectManagerCreationClassName", CIMDataType.STRING_T, (String) omInst.getPropertyValue("CreationClassName"), true);
			ret[4] = new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, mCCNName, true);
			ret[5] = new CIMProperty<String>("Name", CIMDataType.STRING_T, aName, true);
		} else {
			ret = new CIMProperty<?>[2];
			ret[0] = new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, mCCNName, true);
			ret[1] = new CIMProperty<String>("Name", CIMDataType.STRING_T, aName, true);
		}
		return ret;
	}

	@Override
	public void initialize(ProviderHandle handle) throws WBEMException {
		super.initialize(handle);
		// Support to hide particular namespaces. This property can be set at runtime.
		String hideNamespaces = System.getProperty("com.ws.jserver.hidenamespaces");
		if (null!=hideNamespaces) {
			final List<String> list = new ArrayList<String>(Arrays.asList(hideNamespaces.split(",")));
			// Prevent to hide own jserver schema name.
			while (list.contains(JServerProperties.getSchemaName())) {
				list.remove(JServerProperties.getSchemaName());
			}
			mHiddenNamespaces = list;
		}
	}
	
	/**
	 * @see PullInstanceProvider#modifyInstance(CIMInstance, String[])
	 */
	@Override
	public void modifyInstance(CIMInstance aInst, String[] aPropertyList) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(aInst.getObjectPath(), "ModifyInstance", null);
	}

}
