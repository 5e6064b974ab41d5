/*
 * Serves one fixed capabilities instance for the WBEM server profile, listing protocol versions,
 * connection limits, supported requested states and an embedded operation-capabilities object.
 * getInstance and enumerateInstances both use generateObjectPath for the model path and
 * generateInstance for the values, then trim the result to the requested properties. The
 * InstanceID key is built the same way on every call, so a request path matches only when it
 * carries that exact key. Writes, queries and method calls always throw, and the close and
 * indication filter callbacks are empty.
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

/**
 * Provides the WSManagementCapabilities instance of the WBEM Server profile.
 * 
 */
public class WSManagementCapabilitiesProvider extends WSBaseProvider implements PullInstanceProvider, IndicationProvider {

    /**
     * Object construction
     */
    public WSManagementCapabilitiesProvider() {
        super();
    }

    /**
     * @see WSBaseProvider#initialize(ProviderHandle)
     */
    @Override
    public void initialize(ProviderHandle providerHandle) throws WBEMException {
        super.initialize(providerHandle);
    }

    /**
     * @see com.ws.wbem.jserver.profiles.common.WSBaseProvider#invokeMethod(javax.cim.CIMObjectPath,
     *      java.lang.String, javax.cim.CIMArgument[], javax.cim.CIMArgument[])
     */
    @Override
    public Object invokeMethod(CIMObjectPath cimObjectPath, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs) throws WBEMException {
        // Every extrinsic method name is rejected, whatever the arguments are.
        throw GenericOperationErrors.getMethodNotSupportedException(cimObjectPath, methodName, "InvokeMethod");
    }

    /**
     * The only protocol version reported in WBEMProtocolVersionsSupported.
     */
    private static final String[] CPV_VERSIONSUPPORTED = {"1.1.0"};

    /**
     * Defines the key property of the capabilities instance.
     */
    private CIMProperty<?>[] getKeyPropertyArray() {
        // The key joins the mapped class name, a colon and a fixed suffix; if the mapped name were
        // Foo_Caps, the InstanceID would be Foo_Caps:0001.
        return new CIMProperty<?>[]{
                new CIMProperty<Object>("InstanceID", CIMDataType.STRING_T, JServerSettings
                        .replaceSchemaClassName("WS_WSManagementCapabilities")
                        + ":" + "0001", true)
        };

    }

    /**
     * Generate a model path for instances.
     */
    private CIMObjectPath generateObjectPath(CIMObjectPath cop) {
        // Like the key, the class name is passed through replaceSchemaClassName; getInstance
        // compares request paths against this model path.
        return new CIMObjectPath(cop.getScheme(), cop.getHost(), cop.getPort(),
                JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName(
                "WS_WSManagementCapabilities"), getKeyPropertyArray());
    }

    /**
     * Generate a CIMInstance
     */
    private CIMInstance generateInstance(CIMObjectPath cop) {
        // Read on each call, so ElementName follows the current schema name.
        String schemaName = JServerProperties.getSchemaName();
        CIMProperty<?>[] keyProperty = getKeyPropertyArray();
        // Order matters only in that the key must be present; the embedded
        // GenericOperationCapabilities structure goes in as an OBJECT_T value, and the remaining
        // values are fixed constants.
        CIMProperty<?>[] attributes = new CIMProperty<?>[]{
                keyProperty[0],
                new CIMProperty<Object>("GenericOperationCapabilities", CIMDataType.OBJECT_T,
                        GenericOperationCapabilities.getStructure(), false),
                new CIMProperty<Object>("WBEMProtocolVersionsSupported", CIMDataType.STRING_ARRAY_T,
                        CPV_VERSIONSUPPORTED, false),
                new CIMProperty<Object>("AuthenticationMechanismsSupported",
                        CIMDataType.SINT16_ARRAY_T, new Short[]{3}, false),
                new CIMProperty<Object>("MaxConnections", CIMDataType.UINT16_T, new UnsignedInteger16("1000"), false),
                new CIMProperty<Object>("MaxListeningPorts", CIMDataType.UINT16_T, new UnsignedInteger16("1000"), false),
                new CIMProperty<Object>("ListeningPortManagementSupported", CIMDataType.BOOLEAN_T, true, false),
                new CIMProperty<Object>("ElementNameEditSupported", CIMDataType.BOOLEAN_T, false, false),
                new CIMProperty<Object>("RequestedStatesSupported", CIMDataType.UINT16_ARRAY_T, new UnsignedInteger16[]{new UnsignedInteger16(2), new UnsignedInteger16(3), new UnsignedInteger16(11)}, false),
                new CIMProperty<Object>("ElementName", CIMDataType.STRING_T, schemaName + " WBEM Server Capabilities", false)
        };
        // The path comes from generateObjectPath, so the instance's path is the same model path
        // that getInstance matches against.
        return new CIMInstance(generateObjectPath(cop), attributes);
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void close() throws WBEMException {
    }

    /**
     * Creation of an instance thru JServer is not supported.
     */
    @Override
    public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {
        // The error names the literal WS_ class string rather than the name passed through
        // replaceSchemaClassName.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(
                instance.getObjectPath(), "CreateInstance", "WS_WSManagementCapabilities");
    }

    /**
     * Deletion of an instance thru JServer is not supported.
     */
    @Override
    public void deleteInstance(CIMObjectPath objectPath) throws WBEMException {
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(objectPath, "DeleteInstance", "WS_WSManagementCapabilities");
    }

    /**
     * @see javax.wbem.provider.PullInstanceProvider#enumerateInstances(javax.cim.CIMObjectPath,
     *      java.lang.String[], java.lang.String, java.lang.String,boolean)
     */
    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath objectPath, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {

        // An unsupported filter or continueOnError is rejected here, before any instance is built.
        checkArguments(objectPath, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);
        ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
        // Exactly one instance is returned, since only one capabilities object exists.
        CIMInstance instance = generateInstance(objectPath);
        instance = instance.filterProperties(propertyList);
        instances.add(instance);
        return new CloseableIteratorImpl(instances.iterator());
    }

    @Override
    public CloseableIterator<CIMInstance> execQuery(CIMObjectPath objectPath, String queryLanguage, String query) throws WBEMException {
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(objectPath, "ExecuteQuery", "WS_WSManagementCapabilities");
    }

    @Override
    public CIMInstance getInstance(CIMObjectPath objectPath, String[] propertyList) throws WBEMException {
        CIMObjectPath model = generateObjectPath(objectPath);
        // A path that differs in namespace, class name or InstanceID falls through to not-found.
        if (objectPath.equalsModelPath(model)) {
            CIMInstance instance = generateInstance(objectPath);
            instance = instance.filterProperties(propertyList);
            return instance;
        }
        // The class-name argument is null, unlike the not-supported errors in this class.
        throw GenericOperationErrors.getInstanceNotFoundException(objectPath, "GetInstance", null);

    }

    /**
     * Modification of an instance thru JServer is not supported.
     */
    @Override
    public void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException {
        // The capability values are fixed in code, so changes from clients are refused.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(
                instance.getObjectPath(), "ModifyInstance", "WS_WSManagementCapabilities");
    }

    /**
     * Filter callbacks accept every call and keep no state.
     */
    @Override
    public void activateFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }

    @Override
    public void authorizeFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }

    @Override
    public void deActivateFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }
}
