package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.BaseInstanceProvider;

import java.util.ArrayList;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Implementation of the CIM_Role Based Management Capabilities class.
 */
public class RoleBasedManagementCapabilitiesProvider extends BaseInstanceProvider implements PullInstanceProvider, IndicationProvider{
	private static final boolean CPV_SHAREDPRIVILEGESUPPORTED             = true;
	private static final String  CPV_ELEMENTNAME                          = JServerProperties.getSchemaName() + " Role Based Management Capabilities";
	private static final UnsignedInteger16[] CPV_SUPPORTEDMETHODS                 = { new UnsignedInteger16(6) };

	/**
	 * Class name for the provider to use.
	 */
	private String mClassName;
	
	public void initialize(ProviderHandle handle) throws WBEMException {
		// Unlike the service provider, this class sets the name before super.initialize and keeps
		// its own mClassName field.
		mClassName = JServerSettings.replaceSchemaClassName("WS_RoleBasedManagementCapabilities");
		super.initialize(handle);
	}

	/**
	 * Returns the key property values of the instance.
	 * 
	 * @return key property values
	 */
	private CIMProperty<?>[] getKeyPropertyArray() {

		return new CIMProperty<?>[] { 
				new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, JServerSettings.replaceSchemaClassName("WS_RoleBasedManagementCapabilities") + ":0001", true)
				};
		
	}

	/**
	 * Returns the CIMObjectPath of the supported instance.
	 * 
	 * @param instancePath CIMObjectPath of the requested instance
	 * 
	 * @return path of supported instance
	 */
	private CIMObjectPath generateObjectPath(CIMObjectPath instancePath) {
		
		// The namespace is always the interop namespace. Scheme, host and port are copied from the
		// request.
		return new CIMObjectPath(instancePath.getScheme(), instancePath.getHost(), instancePath.getPort(), JServerProperties.getInteropNamespace(), mClassName, getKeyPropertyArray());
		
	}

	/**
	 * Returns the single instance that this provider supports.
	 * 
	 * @param instancePath CIMObjectPath of the requested instance
	 * 
	 * @return complete instance object
	 * 
	 * @see #generateObjectPath(CIMObjectPath)
	 */
	private CIMInstance generateInstance(CIMObjectPath instancePath) {
		
		CIMProperty<?>[] key = getKeyPropertyArray();
		
		CIMProperty<?>[] propList = new CIMProperty<?>[] { key[0],
				new CIMProperty<String>("ElementName", CIMDataType.STRING_T, CPV_ELEMENTNAME, false), 
				new CIMProperty<UnsignedInteger16[]>("SupportedMethods", CIMDataType.UINT16_ARRAY_T, CPV_SUPPORTEDMETHODS, false),
				new CIMProperty<Boolean>("SharedPrivilegeSupported", CIMDataType.BOOLEAN_T, CPV_SHAREDPRIVILEGESUPPORTED)
				};
		
		return new CIMInstance(generateObjectPath(instancePath), propList);
		
	}
		
	/* (non-Javadoc)
	 * @see javax.wbem.provider.PullInstanceProvider#enumerateInstances(javax.cim.CIMObjectPath, java.lang.String[], java.lang.String, java.lang.String, boolean)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath objectPath, String[] propertyList, String queryLang, String query,
			boolean deep) throws WBEMException {	
		// Check that we understand the query language and query expression.
		checkArguments(objectPath, "OpenEnumerateInstances", queryLang, query, deep);
		
		// The list is sized for the one instance this provider exposes.
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance> (1);
		
		instances.add(generateInstance(objectPath).filterProperties(propertyList));
		
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());

	}

	/* (non-Javadoc)
	 * @see javax.wbem.provider.PullInstanceProvider#getInstance(javax.cim.CIMObjectPath, java.lang.String[])
	 */
	public CIMInstance getInstance(CIMObjectPath instanceName, String[] propertyList) throws WBEMException {
		
		CIMInstance instance;
		
		// Check that the CIMObjectPath matches this instance.
		if ( instanceName.equalsModelPath(generateObjectPath(instanceName)) ) {
			// Return the filtered instance that matches.
			instance = generateInstance(instanceName).filterProperties(propertyList);
		}
		else {
			// Any path that differs from the generated one, such as one with a different
			// InstanceID, is reported as not found.
			throw GenericOperationErrors.getInstanceNotFoundException(instanceName, "GetInstance", null);
		}

		return instance;
	}
	
}
