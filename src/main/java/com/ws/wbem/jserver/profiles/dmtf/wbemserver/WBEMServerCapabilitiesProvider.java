/*
 * Serves exactly one read-only capabilities instance in the interop namespace, rebuilt from
 * constant property values on every request. initialize resolves the class name that the path
 * builder and the error reports use, so it must run before any request is handled.
 * generateInstance joins the single InstanceID key from getKeyPropertyArray with three constant
 * properties and attaches the path from generateObjectPath. enumerateInstances returns that
 * instance alone, and getInstance returns it only when the requested path matches. Create, delete,
 * modify, query and method calls are refused with errors, and the indication filter callbacks
 * accept every call without acting.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;

import javax.cim.CIMArgument;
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

public class WBEMServerCapabilitiesProvider extends WSBaseProvider implements PullInstanceProvider, IndicationProvider {

	// ConstantPropertyValues
	private static final String CPV_ELEMENTNAME = JServerProperties.getSchemaName() + " WBEM Server Capabilities";
	private static final Boolean CPV_ELEMENTNAMEEDITSUPPORTED = Boolean.valueOf(false);
	/**
	 * These OperationsSupported values are shared by every generated instance, so changing them
	 * changes what each enumerate and get reports.
	 */
	private static final UnsignedInteger16[] CPV_OPERATIONSSUPPORTED = { new UnsignedInteger16(3),
			new UnsignedInteger16(4), new UnsignedInteger16(5) };

	private String mClassName;

	@Override
	public void initialize (ProviderHandle localHandle) throws WBEMException {
		// Set before super.initialize so that generateObjectPath and the class name carried in the
		// not-supported errors have a value to use.
		mClassName = JServerSettings.replaceSchemaClassName("WS_WBEMServerCapabilities");
		super.initialize(localHandle);
	}

	// Methods

	public Object invokeMethod (CIMObjectPath op, String methodName, CIMArgument<?>[] inParams, CIMArgument<?>[] outParams)
			throws WBEMException {
		// Every method name is refused, so this class exposes no extrinsic methods.
		throw GenericOperationErrors.getMethodNotSupportedException(op, methodName, "InvokeMethod");
	}

	private CIMProperty<?>[] getKeyPropertyArray () {
		// The key is the schema-specific class name plus the fixed suffix ":0001"; if the class
		// name resolves to X, the InstanceID is "X:0001". Because there is only one key value,
		// only one instance can ever be addressed.
		CIMProperty<?>[] keys = new CIMProperty[1];
		keys[0] = new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, JServerSettings
				.replaceSchemaClassName("WS_WBEMServerCapabilities")
				+ ":" + "0001", true);
		return keys;
	}

	private CIMObjectPath generateObjectPath (CIMObjectPath model) {
		// Scheme, host and port are copied from the caller's path, but the namespace is always the
		// interop namespace and the class is always mClassName, so the result does not follow the
		// request's namespace.
		return new CIMObjectPath(model.getScheme(), model.getHost(), model.getPort(), JServerProperties
				.getInteropNamespace(), mClassName, getKeyPropertyArray());
	}

	private CIMInstance generateInstance (CIMObjectPath op) {
		CIMProperty<?>[] keys = getKeyPropertyArray();
		// The array size must match the four slots filled below; an unfilled slot would leave a
		// null entry in the instance.
		CIMProperty<?>[] props = new CIMProperty[4];
		props[0] = keys[0];
		props[1] = new CIMProperty<String>("ElementName", CIMDataType.STRING_T, CPV_ELEMENTNAME, false);
		props[2] = new CIMProperty<Boolean>("ElementNameEditSupported", CIMDataType.BOOLEAN_T,
				CPV_ELEMENTNAMEEDITSUPPORTED, false);
		props[3] = new CIMProperty<UnsignedInteger16[]>("OperationsSupported", CIMDataType.UINT16_ARRAY_T,
				CPV_OPERATIONSSUPPORTED, false);
		return new CIMInstance(generateObjectPath(op), props);
	}

	// --------------------------------------->Subscription Start<---------------------------------------

	public void activateFilter (CIMInstance arg0, CIMInstance arg1, CIMInstance arg2) throws WBEMException {
	}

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

		// Arguments go through the inherited check before any instance is built, so a request that
		// the check rejects produces no output.
		checkArguments(op, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);

		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		// Property filtering is applied to the one instance before it is wrapped in the iterator,
		// and the propertyList is passed to filterProperties as given.
		instances.add(generateInstance(op).filterProperties(propertyList));
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public CloseableIterator<CIMInstance> execQuery (CIMObjectPath op, String queryLanguage, String query)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(op, "ExecuteQuery", mClassName);
	}

	public CIMInstance getInstance (CIMObjectPath op, String[] propertyList) throws WBEMException {

		// The one valid path is rebuilt from the request's own scheme, host and port and compared
		// with equalsModelPath. A path that differs, for example one with another InstanceID, gets
		// NOT_FOUND.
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
