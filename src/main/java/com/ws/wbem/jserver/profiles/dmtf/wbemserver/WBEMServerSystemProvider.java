/*
 * Serves one read-only instance describing the WBEM server's host system, keyed by host name and
 * class name. enumerateInstances and getInstance share one path: generateObjectPath builds the
 * model path, getPropertyArray builds the property values, generateInstance joins them, and the
 * requested property list then trims the result. initialize must run first, because it sets
 * mClassName, which feeds the CreationClassName key and the error messages. Create, delete, modify
 * and query calls always throw operation-not-supported, and the three indication filter callbacks
 * do nothing.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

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
 * Provides WbemServerSystem information.
 * 
 */
public class WBEMServerSystemProvider extends WSBaseProvider implements PullInstanceProvider, IndicationProvider {

    /**
     * Computed once when the class loads, from the schema name, and reused as both Description and
     * ElementName.
     */
    private static final String CPV_ELEMENTNAME = JServerProperties.getSchemaName() + " WBEM Server System";
    /**
     * Set only in initialize and null before that, so keys or errors built earlier would carry
     * null for the class name.
     */
    private String mClassName;

    /**
     * Filter callbacks accept every call and keep no state, so subscriptions go through without
     * any effect here.
     */
    @Override
    public void activateFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }

    @Override
    public void authorizeFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }

    @Override
    public CIMObjectPath createInstance(CIMInstance cimInstance) throws WBEMException {
        // The instance is fixed by the provider, so clients can never create one.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInstance.getObjectPath(), "CreateInstance", mClassName);
    }

    @Override
    public void deActivateFilter(CIMInstance cimInstance, CIMInstance cimInstance1, CIMInstance cimInstance2) throws WBEMException {
    }

    @Override
    public void deleteInstance(CIMObjectPath cimObjectPath) throws WBEMException {
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimObjectPath, "DeleteInstance", mClassName);
    }

    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath cimObjectPath, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {
        // Validates the request first so an unsupported filter or continueOnError fails before any
        // instance is built.
        checkArguments(cimObjectPath, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);
        // An enumeration always returns exactly one instance, because the provider models a single
        // system.
        ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
        CIMInstance instance = generateInstance(cimObjectPath);
        // The instance is built in full and then trimmed to the requested property list.
        instance = instance.filterProperties(propertyList);
        instances.add(instance);
        return new CloseableIteratorImpl(instances.iterator());
    }

    @Override
    public CloseableIterator<CIMInstance> execQuery(CIMObjectPath cimObjectPath, String query, String queryLanguage) throws WBEMException {
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimObjectPath, "ExecuteQuery", mClassName);
    }

    /**
     * Protected, so a subclass can change the property values through getPropertyArray while the
     * path logic stays the same.
     */
    protected CIMInstance generateInstance(CIMObjectPath cop) {
        CIMProperty<?>[] properties = getPropertyArray(cop);
        return new CIMInstance(generateObjectPath(cop), properties);
    }

    protected CIMObjectPath generateObjectPath(CIMObjectPath cop) {
        // Scheme, host and port come from the request, but the namespace is always the interop
        // namespace, whatever namespace the request named.
        return new CIMObjectPath(cop.getScheme(), cop.getHost(), cop.getPort(),
                JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem"), getKeyPropertyArray());
    }

    @Override
    public CIMInstance getInstance(CIMObjectPath cimObjectPath, String[] propertyList) throws WBEMException {
        CIMObjectPath model = generateObjectPath(cimObjectPath);
        // Only a request matching the model path, with its class name and both key values, gets
        // the instance; a request with any other host-name key falls through to not-found.
        if (cimObjectPath.equalsModelPath(model)) {
            CIMInstance instance = generateInstance(cimObjectPath);
            instance = instance.filterProperties(propertyList);
            return instance;
        }
        // The class-name argument is null here, while the other errors pass mClassName.
        throw GenericOperationErrors.getInstanceNotFoundException(cimObjectPath, "GetInstance", null);
    }

    /**
     * Built fresh on each call, so Name follows getHostName at the time of the request.
     */
    private CIMProperty<?>[] getKeyPropertyArray() {
        return new CIMProperty<?>[]{
                new CIMProperty<Object>("Name", CIMDataType.STRING_T, getHostName(), true),
                new CIMProperty<Object>("CreationClassName", CIMDataType.STRING_T, mClassName, true)
        };
    }

    protected CIMProperty<?>[] getPropertyArray(CIMObjectPath cop) {
        // Fixed status values; nothing in this class reads live system state.
        UnsignedInteger16[] operationalStatus = new UnsignedInteger16[]{new UnsignedInteger16(2)};
        CIMProperty<?>[] keyProperty = getKeyPropertyArray();
        // The key properties come first, taken from the same method that builds the path keys, so
        // instance keys and path keys always agree.
        CIMProperty<?>[] attributes = new CIMProperty<?>[]{
                keyProperty[0],
                keyProperty[1],
                new CIMProperty<Object>("NameFormat", CIMDataType.STRING_T, "IP", false),
                new CIMProperty<Object>("Description", CIMDataType.STRING_T, CPV_ELEMENTNAME, false),
                new CIMProperty<Object>("ElementName", CIMDataType.STRING_T, CPV_ELEMENTNAME, false),
                new CIMProperty<Object>("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(5), false),
                new CIMProperty<Object>("EnabledState", CIMDataType.UINT16_T, new UnsignedInteger16(2), false),
                new CIMProperty<Object>("HealthState", CIMDataType.UINT16_T, new UnsignedInteger16(5), false),
                new CIMProperty<Object>("OperationalStatus", CIMDataType.UINT16_ARRAY_T, operationalStatus, false)
        };

        return attributes;
    }

    @Override
    public void initialize(ProviderHandle providerHandle) throws WBEMException {
        super.initialize(providerHandle);
        // The class name is read after the base initialization, and later paths and errors use it.
        mClassName = JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem");
    }

    @Override
    public void modifyInstance(CIMInstance cimInstance, String[] propertyList) throws WBEMException {
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInstance.getObjectPath(), "ModifyInstance", mClassName);
    }
}
