/*
 * Serves the single WBEM server instance in the interop namespace and implements the
 * CreateWBEMServerNamespace extrinsic method. The instance is rebuilt on each request:
 * getKeyPropertyArray supplies four keys from the server name, the system and server class names
 * and the host name, and generateInstance adds fixed descriptive and state values. invokeMethod
 * passes the one supported method to createNamespace. That method creates the namespace in
 * mInternalProvider and then stores a namespace instance whose InstanceID follows the form
 * WBEMServerNamespaceProvider uses. Only enumerate and get return instances; create, delete,
 * modify and query are refused.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.CommonProviderUtils;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class WBEMServerProvider extends WSBaseProvider implements PullInstanceProvider, IndicationProvider {

	// ConstantPropertyValues
	private static final String CPV_ELEMENTNAME = JServerProperties.getSchemaName() + " J WBEM Server";
	private static final String CPV_PRIMARYOWNERCONTACT = "http://vendor.example/";
	private static final String CPV_VERSION = "4.0.0";
	private String mClassName;

	@Override
	public void initialize (ProviderHandle localHandle) throws WBEMException {
		// Resolved before super.initialize because the key builder, the path builder and the error
		// reports all read mClassName.
		mClassName = JServerSettings.replaceSchemaClassName("WS_WBEMServer");
		super.initialize(localHandle);
	}

	// Methods

	@Override
	public Object invokeMethod (CIMObjectPath op, String methodName, CIMArgument<?>[] inParams,
			CIMArgument<?>[] outParams) throws WBEMException {

		Object obj = null;
		// The method name is matched ignoring case, and the UnsignedInteger32 status from
		// createNamespace becomes the method's result; every other name is refused with an error.
		if ("CreateWBEMServerNamespace".equalsIgnoreCase(methodName)) {
			obj = createNamespace(op, inParams, outParams);
		} else
			throw GenericOperationErrors.getMethodNotSupportedException(op, methodName, "InvokeMethod");

		return obj;

	}

	private UnsignedInteger32 createNamespace (CIMObjectPath obj, CIMArgument<?>[] inParams, CIMArgument<?>[] outParams) {
		// Starts at 1 and is set to 0 only after the namespace is created and the output argument
		// is written, so every other path reports 1.
		UnsignedInteger32 returnValue = new UnsignedInteger32(1);
		CIMInstance newInstance = null;
		try {
			// The template is accepted only as the sole input argument named NamespaceTemplate, in
			// any case. Any other shape leaves newInstance null, and the method returns 1 without
			// logging.
			if (inParams != null && inParams.length == 1 && "NamespaceTemplate".equalsIgnoreCase(inParams[0].getName())) {
				// A value that is not a CIMInstance throws here and is caught below, giving the
				// same result of 1 plus a warning.
				newInstance = (CIMInstance) inParams[0].getValue();
			}
		} catch (Exception e) {
			// catch any exceptions while trying to retrieve the CIMInstance input argument and ignore
			mLogger.log(Level.WARNING,
					"WBEMServer.CreateWBEMServerNamespace could not retrieve the input argeuments", e);
		}
		
		if (newInstance != null) {
			//The CIMInstance param contains the namespace name in the property 'Name'
			String namespace = (String)newInstance.getPropertyValue("Name");
			if(null != namespace) {
				try {
					//First create the namespace in the cache
					mInternalProvider.createNamespace(namespace);
					//Second create the instance model
					CIMProperty<?>[] keys = new CIMProperty[1];
					// Same form as WBEMServerNamespaceProvider.getKeys: for namespace "root/a",
					// the InstanceID is the schema name, a colon and "root/a".
					keys[0] = new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, JServerProperties.getSchemaName() + ":" + namespace, true);
					// The path always targets the interop namespace and the literal class name
					// WS_WBEMServerNamespace, whatever the caller's path names; only scheme, host
					// and port come from the caller.
					CIMObjectPath op = new CIMObjectPath(obj.getScheme(), obj.getHost(), obj.getPort(), JServerProperties.getInteropNamespace(), "WS_WBEMServerNamespace", keys);
					CIMProperty<?>[] props = new CIMProperty[6];
					props[0] = keys[0];
					// The five non-key properties are copied by name from the template, exactly as
					// getProperty returns them.
					props[1] = newInstance.getProperty("Name");
					props[2] = newInstance.getProperty("SchemaInformation");
					props[3] = newInstance.getProperty("Caption");
					props[4] = newInstance.getProperty("Description");
					props[5] = newInstance.getProperty("ElementName");
					CIMObjectPath retPath = op;
					try {
						// Any failure to store the instance is swallowed, whatever its error ID.
						// The namespace still exists, retPath stays the constructed path and the
						// method still reports 0.
						retPath = mInternalProvider.createInstance(new CIMInstance(op, props));
					} catch (WBEMException we) {
						if( WBEMException.CIM_ERR_INVALID_CLASS == we.getID()) {
							//Do nothing....
						}
					}
					// The caller must supply an outParams array with at least one slot; that slot
					// receives the path of the new namespace instance.
					outParams[0] = new CIMArgument<CIMObjectPath>("Namespace",new CIMDataType("CIM_WBEMServerNamespace"),retPath);
					returnValue = new UnsignedInteger32(0);
				} catch (WBEMException e) {
					// An ALREADY_EXISTS error gets its own warning on top of the general one
					// below, and the result stays 1.
					if(WBEMException.CIM_ERR_ALREADY_EXISTS == e.getID()) {
						mLogger.log(Level.WARNING,"WBEMServer.CreateWBEMServerNamespace already exists",e);
					}
					mLogger.log(Level.WARNING,"WBEMServer.CreateWBEMServerNamespace received exception trying to create the namespace!",e);
				}
			} else {
				// A template without a Name value leaves the namespace uncreated, and the method
				// returns 1.
				mLogger.log(Level.WARNING,"WBEMServer.CreateWBEMServerNamespace name is null!");
			}
			
		}
		return returnValue;
	}

	private CIMProperty<?>[] getKeyPropertyArray () {
		// generateInstance copies these four keys by position into slots 0 to 3, so their order
		// here fixes the instance's property order.
		CIMProperty<?>[] keys = new CIMProperty[4];
		String name = CommonProviderUtils.getWBEMServerName();
		keys[0] = new CIMProperty<String>("Name", CIMDataType.STRING_T, name, true);
		keys[1] = new CIMProperty<String>("SystemCreationClassName", CIMDataType.STRING_T, JServerSettings
				.replaceSchemaClassName("WS_WBEMServerSystem"), true);
		keys[2] = new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, mClassName, true);
		keys[3] = new CIMProperty<String>("SystemName", CIMDataType.STRING_T, getHostName(), true);
		return keys;
	}

	private CIMObjectPath generateObjectPath (CIMObjectPath model) {
		return new CIMObjectPath(model.getScheme(), model.getHost(), model.getPort(), JServerProperties
				.getInteropNamespace(), mClassName, getKeyPropertyArray());
	}

	private CIMInstance generateInstance (CIMObjectPath op) {
		CIMProperty<?>[] keys = getKeyPropertyArray();
		// Status
		UnsignedInteger16[] status = new UnsignedInteger16[1];
		// OperationalStatus holds one fixed value. RequestedState, EnabledState and HealthState
		// below are fixed as well, so the instance reports the same state on every call.
		status[0] = new UnsignedInteger16(2);
		
		// Thirteen slots hold the four keys followed by nine further properties. Description and
		// ElementName share CPV_ELEMENTNAME, and PrimaryOwnerName reuses the schema name.
		CIMProperty<?>[] props = new CIMProperty[13];

		props[0] = keys[0];
		props[1] = keys[1];
		props[2] = keys[2];
		props[3] = keys[3];
		props[4] = new CIMProperty<String>("Description", CIMDataType.STRING_T, CPV_ELEMENTNAME, false);
		props[5] = new CIMProperty<String>("PrimaryOwnerName", CIMDataType.STRING_T, JServerProperties.getSchemaName(),
				false);
		props[6] = new CIMProperty<String>("PrimaryOwnerContact", CIMDataType.STRING_T, CPV_PRIMARYOWNERCONTACT, false);
		props[7] = new CIMProperty<String>("version", CIMDataType.STRING_T,
				CPV_VERSION, false);
		props[8] = new CIMProperty<UnsignedInteger16>("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(5),
				false);
		props[9] = new CIMProperty<UnsignedInteger16>("EnabledState", CIMDataType.UINT16_T, new UnsignedInteger16(2),
				false);
		props[10] = new CIMProperty<UnsignedInteger16>("HealthState", CIMDataType.UINT16_T, new UnsignedInteger16(5),
				false);
		props[11] = new CIMProperty<UnsignedInteger16[]>("OperationalStatus", CIMDataType.UINT16_ARRAY_T, status,
				false);
		props[12] = new CIMProperty<String>("ElementName", CIMDataType.STRING_T, CPV_ELEMENTNAME, false);

		// The path comes from generateObjectPath, the same builder getInstance compares against,
		// so a returned instance always carries a path that getInstance accepts.
		return new CIMInstance(generateObjectPath(op), props);

	}

	// --------------------------------------->Subscription Start<---------------------------------------

	public void activateFilter (CIMInstance arg0, CIMInstance arg1, CIMInstance arg2) throws WBEMException {
	}

	/**
	 * Like activateFilter and deActivateFilter, this accepts every call without checking or
	 * recording the filter.
	 */
	public void authorizeFilter (CIMInstance arg0, CIMInstance arg1, CIMInstance arg2) throws WBEMException {
	}

	public void deActivateFilter (CIMInstance arg0, CIMInstance arg1, CIMInstance arg2) throws WBEMException {
	}

	// --------------------------------------->Subscription End<---------------------------------------

	// --------------------------------------->Instance Provider Start<---------------------------------------

	public void close () throws WBEMException {
	}

	public CIMObjectPath createInstance (CIMInstance newInstance) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(newInstance.getObjectPath(),
				"CreateInstance", mClassName);
	}

	public void deleteInstance (CIMObjectPath obj) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(obj, "DeleteInstance", mClassName);
	}

	public CloseableIterator<CIMInstance> enumerateInstances (CIMObjectPath op, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {

		// Arguments go through the inherited check before the instance is built, so a request that
		// the check rejects produces no output.
		checkArguments(op, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);

		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		instances.add(generateInstance(op).filterProperties(propertyList));
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public CloseableIterator<CIMInstance> execQuery (CIMObjectPath op, String queryLanguage, String query)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(op, "ExecuteQuery", mClassName);
	}

	public CIMInstance getInstance (CIMObjectPath op, String[] propertyList) throws WBEMException {

		// The request must match, by equalsModelPath, the one path rebuilt from its own scheme,
		// host and port; anything else gets NOT_FOUND.
		if (op.equalsModelPath(generateObjectPath(op))) {
			return generateInstance(op).filterProperties(propertyList);

		} else {
			throw GenericOperationErrors.getInstanceNotFoundException(op, "GetInstance", null);
		}

	}

	public void modifyInstance (CIMInstance modifiedInstance, String[] propertyList) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(modifiedInstance.getObjectPath(),
				"ModifyInstance", mClassName);
	}

	// --------------------------------------->Instance Provider End<---------------------------------------

}
