/*
 * Passes every instance operation and method invocation straight to the service that
 * JServerServiceAdapterFactory returns under the name "OMA", returning its results and letting its
 * exceptions through. The service is fetched once at construction; initialize and close do
 * nothing, so the provider holds no other state.
 */
package com.ws.wbem.jserver.providers;

import com.ws.wbem.jserver.JServerServiceAdapterFactory;
import com.ws.wbem.jserver.services.ObjectManagerAdapterService;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class ObjectManagerAdapterProvider implements PullInstanceProvider {

    /**
     * Final, so every call for the provider's life goes to the same service.
     */
    private final ObjectManagerAdapterService mOMAService;

    public ObjectManagerAdapterProvider() throws WBEMException {
        // The cast throws ClassCastException if the service registered under "OMA" is of another
        // type, so construction fails rather than a later call.
        mOMAService =  (ObjectManagerAdapterService) JServerServiceAdapterFactory.getService("OMA");
    }

    @Override
    public void close() throws WBEMException {
        
    }

    @Override
    public CIMObjectPath createInstance(CIMInstance inst) throws WBEMException {
        return mOMAService.createInstance(inst);
    }

    @Override
    public void deleteInstance(CIMObjectPath path) throws WBEMException {
        mOMAService.deleteInstance(path);
    }

    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean deep) throws WBEMException {
        return mOMAService.enumerateInstances(path, propertyList, filterQueryLanguage, filterQuery, deep);
    }

    @Override
    public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLanguage) throws WBEMException {
        return mOMAService.execQuery(path, query, queryLanguage);
    }

    @Override
    public CIMInstance getInstance(CIMObjectPath path, String[] properties) throws WBEMException {
        return mOMAService.getInstance(path, properties);
    }

    @Override
    public void initialize(ProviderHandle ph) throws WBEMException {

    }

    @Override
    public Object invokeMethod(CIMObjectPath op, String name, CIMArgument<?>[] in, CIMArgument<?>[] out) throws WBEMException {
        return mOMAService.invokeMethod(op, name, in, out);
    }

    @Override
    public void modifyInstance(CIMInstance inst, String[] properties) throws WBEMException {
        mOMAService.modifyInstance(inst, properties);
    }
}
