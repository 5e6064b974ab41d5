package com.ws.wbem.jserver.services;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerServiceAdapterFactory;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.Objects;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Provider class for CIM_WBEMServerLibraryPath
 * CIMPROVIDER
 * CreateInstance:  Will handle the creation of the CIM_WBEMServerLibraryPath instance.  
 *                  Will call to the CIM_WBEMServerClasspathService CreateInstance via the UpdateClasspath method to 
 *                  do the actual work of updating the classpath.
 * ModifyInstance:  Not supported.
 * DeleteInstance:  Removes the instance through the internal provider; its path leaves the classpath at the next start.
 * EnumInstances:   Will handle Enumerating the CIM_WBEMServerLibraryPath Instances.
 * GetInstance:     Will handle retreiving the an instance of CIM_WBEMServerLibraryPath.
 */
public class WBEMServerLibraryPathProvider extends WSBaseProvider implements PullInstanceProvider {
    /**
     * Name of the property whose value is added to the classpath when an instance is created.
     */
    private static final String URL = "url";
    /**
     * Set only in initialize; every operation that calls the service relies on initialize having
     * run first.
     */
    private JServerClasspathService mService;

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#createInstance(javax.cim.CIMInstance)
     */
    @Override
    public synchronized CIMObjectPath createInstance(CIMInstance cimInstance)
            throws WBEMException 
    {
        if (cimInstance.getObjectPath() != null && cimInstance != null){
                
            String classpath = null;
            // A missing url property (getProperty returns null) and a null value both end in
            // NullPointerException, which the catch below maps to a single failure message.
            try {
                //Get URL Property.
                classpath = (String) Objects.requireNonNull(cimInstance.getProperty(WBEMServerLibraryPathProvider.URL).getValue());
            }catch(NullPointerException npe){
                throw GenericOperationErrors.getOtherFailureException(cimInstance.getObjectPath(), "The URL property can not be null", "CreateInstance", null);
            }
            //Update Classpath
            if (mService.updateclasspath(classpath, true)){
                // The classpath is updated before the instance is stored, so a failed update
                // leaves the repository unchanged, but a failure here comes after the classpath
                // has already changed.
                return mInternalProvider.createInstance(cimInstance);
            }else{
                throw GenericOperationErrors.getOtherFailureException(cimInstance.getObjectPath(), "An unexpected error occured when updating the classpath.", "CreateInstance", null);
            }
                
        }else{
            // A request without an object path is reported as instance not found.
            throw GenericOperationErrors.getInstanceNotFoundException(cimInstance.getObjectPath(), "CreateInstance", null);
        }
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#deleteInstance(javax.cim.CIMObjectPath)
     */
    @Override
    public synchronized void deleteInstance(CIMObjectPath cimOP)
            throws WBEMException 
    {
        //Classpath path should only have 1 key.  If it contains both a Name AND URL do not process
        if(cimOP != null
                && cimOP.getKeys() != null
                && cimOP.getKeys().length == 1){
                // The entry leaves the class path at the next start: a running class loader can't drop one.
                mInternalProvider.deleteInstance(cimOP);
        }else{
            // A null path, or a path with zero or several keys, is reported as not found, and
            // nothing is deleted.
            throw GenericOperationErrors.getInstanceNotFoundException(cimOP, "DeleteInstance", null);
        }            
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#enumerateInstances(javax.cim.CIMObjectPath, String[], String, String, boolean)
     */
    @Override
    public synchronized CloseableIterator<CIMInstance> enumerateInstances(
            CIMObjectPath cimOP, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError)
            throws WBEMException 
    {    
        // Enumeration and retrieval go straight to the internal provider and never touch the
        // classpath service.
        return mInternalProvider.enumerateInstances(cimOP, propertyList, filterQueryLanguage, filterQuery, continueOnError);
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#execQuery(javax.cim.CIMObjectPath,
     *      String,
     *      String)
     */
    @Override
    public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath cimObjectPath,
            String query, String queryLanguage) throws WBEMException {
        // The query is evaluated over a full enumeration with no property list or filter, and
        // continueOnError is false.
        return execQuery(cimObjectPath, query, queryLanguage, enumerateInstances(cimObjectPath, null, null, null, false));
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#getInstance(javax.cim.CIMObjectPath, String[])
     */
    @Override
    public synchronized CIMInstance getInstance(CIMObjectPath cimOP, String[] propertyList) throws WBEMException
    {          
        return mInternalProvider.getInstance(cimOP, propertyList);
        
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#initialize(javax.wbem.provider.ProviderHandle)
     */
    @Override
    public void initialize(ProviderHandle p) throws WBEMException{
        super.initialize(p);
        // The service is looked up by the name Classpath and cast, so a service of another type
        // registered under that name fails here with ClassCastException.
        mService  = (JServerClasspathService)JServerServiceAdapterFactory.getService("Classpath");
    }

    /**
     * 
     * @see javax.wbem.provider.PullInstanceProvider#modifyInstance(javax.cim.CIMInstance,
     *      String[])
     */
    @Override
    public synchronized void modifyInstance(CIMInstance cimInstance, String[] properties)
            throws WBEMException {
        // Every modify request is rejected and changes nothing, even for a valid instance.
        throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInstance.getObjectPath(), "ModifyInstance", null);       
    }

}
