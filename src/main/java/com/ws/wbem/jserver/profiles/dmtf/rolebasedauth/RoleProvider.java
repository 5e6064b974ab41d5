/*
 * Serves read-only instances of a role class. Enumeration, query and single-instance reads pass
 * straight to the inherited read-only logic, while delete and modify are refused with an
 * operation-not-supported error. The overriding read and write methods are synchronized, so on one
 * provider object they run one at a time and never overlap with each other.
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
 * A provider for the WS_Role class in the DMTF RBA profile.
 */
public class RoleProvider extends GenericReadOnlyProvider
{
    public RoleProvider()
    {
    }

    public synchronized void deleteInstance(CIMObjectPath cop) throws WBEMException
    {
        // Refuses every delete, and the not-supported error reports the requested path's object
        // name.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cop, "DeleteInstance", cop.getObjectName());
    }

    public synchronized CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath cop, String properties[], String filterQueryLanguage, String filterQuery, boolean localOnly) throws WBEMException
    {
        return super.enumerateInstances(cop, properties, filterQueryLanguage, filterQuery, localOnly);
    }

    public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath cop, String filterQueryLanguage, String filterQuery) throws WBEMException
    {
        return super.execQuery(cop, filterQueryLanguage, filterQuery);
    }

    public synchronized CIMInstance getInstance(CIMObjectPath cop, String properties[]) throws WBEMException
    {
        return super.getInstance(cop, properties);
    }

    public synchronized void modifyInstance(CIMInstance ci, String[] propertyList) throws WBEMException
    {
        // Modify is refused the same way, but the error is built from the instance's own object
        // path and class name.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(), "ModifyInstance", ci.getClassName());
    }
    
    public void initialize(ProviderHandle ph) throws WBEMException
    {
        super.initialize(ph);
    }

}
