/*
 * Implements ProviderHandle by forwarding CIM operations to a JServer, mostly to a method of the
 * same name with an int prefix, and returning the result unchanged. The exceptions are getClass
 * and getInstance, which filter the returned object, and invokeMethod, which unpacks a result list
 * into a return value and output arguments. The server either comes from the package-private
 * constructor, where it is shared, or is built by the public constructor, where this client owns
 * it and close shuts it down. Identity and locale queries return null, and a few operations are
 * refused outright.
 */
package com.ws.wbem.jserver;

import java.util.Iterator;
import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;

/**
* This class provides a client interface into the CIM Object Manager. 
*/

public class ProviderClient implements  ProviderHandle
{

    /**
     * Every operation goes through this server, so it must be set by one of the constructors
     * before any call.
     */
    private JServer     mServer;
    /**
     * Stays false for a server passed in from outside, so close leaves that server running for its
     * other users; only the public constructor sets it to true.
     */
    private boolean     mOwnsServer = false;
    ProviderClient(JServer jserver)
    {
        mServer = jserver;
    }

    /**
     * Builds a private JServer; any failure while building it is rethrown as a WBEMException with
     * CIM_ERR_FAILED, the cause's message and the cause itself.
     */
    public ProviderClient(String connectionString) throws WBEMException
    {	
        // Ownership is set before construction is attempted, but if construction fails no client
        // object is returned, so the flag never goes with a missing server.
        mOwnsServer = true;
        try
        {
            // A null connection string becomes ".", so the server always gets a non-null string.
            mServer = new JServer(null, connectionString == null ? "." : connectionString, "10");
        }
        catch(Exception e)
        {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage(), null, e);
        }
    }

	public CloseableIterator<CIMClass> associatorClasses(
			CIMObjectPath target, 
			String associationClass,
			String resultClass, 
			String roleParm,
			String resultRole, 
			boolean includeQualifiers,
			boolean includeClassOrigin,
			String[] propertyList) 
		throws WBEMException 
	{
		return mServer.intassociatorClasses(target, associationClass, resultClass, roleParm, resultRole, includeQualifiers, includeClassOrigin, propertyList);
	}
	
    @Override
    public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole, String[] propertyList) throws WBEMException
    {
        return mServer.intassociatorInstances(path, assocClass, resultClass, role, resultRole, propertyList);
        
    }
    
	public EnumerateResponse<CIMInstance> associators(CIMObjectPath target, String associationClass, String resultClass,
														String roleParm, String resultRole, String[] propertyList, String filterQueryLanguage, String filterQuery,
														UnsignedInteger32 operationTimeout, boolean continueOnError, UnsignedInteger32 maxObjects) 
		throws WBEMException
	{
		return mServer.intassociators(target, associationClass,resultClass, roleParm, resultRole, propertyList, filterQueryLanguage, filterQuery, operationTimeout, continueOnError, maxObjects);
	}

    public void close()
    {
    	// Only the server this client created is closed; a shared server is left open.
    	if(mOwnsServer)
    	{
    		mServer.close();
    	}
    }

    @Override
    public void closeEnumeration(CIMObjectPath epr, String enumerationContext) throws WBEMException
    {
        mServer.intCloseEnumeration(epr, enumerationContext);
    }

    public void createClass(CIMClass newClass) throws WBEMException
    {
        mServer.intCreateClass(newClass);
    }

    public CIMObjectPath createInstance(CIMInstance newInstance) throws WBEMException
    {
        return mServer.intCreateInstance(newInstance);
    }

    public void deleteClass(CIMObjectPath epr) throws WBEMException
    {
        mServer.intdeleteClass(epr);
    }

    public void deleteInstance(CIMObjectPath epr) throws WBEMException
    {
        mServer.intdeleteInstance(epr);
    }

    public void deleteQualifierType(CIMObjectPath epr) throws WBEMException
    {
        mServer.intdeleteQualifierType(epr);
    }

    public void deliverEvent(CIMInstance indication, CIMInstance[] handlerList)
    {
        mServer.deliverEvent(indication, handlerList);
    }

    public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath epr, boolean deep, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
    															throws WBEMException
    {
    	// The flags are passed through in the order deep, localOnly, includeQualifiers,
    	// includeClassOrigin, which matches the server method's own order.
    	return mServer.intenumClass(epr, deep, localOnly, includeQualifiers, includeClassOrigin);
    }

    @Override
    public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath epr, boolean deep) throws WBEMException
    {
        return mServer.intenumClassNames(epr, deep);
    }

    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath epr,
            String[] propertyList) throws WBEMException
    {
    	// Both enumerateInstances overloads pass true as the second server argument, so callers
    	// cannot change that setting through this handle.
    	return mServer.intenumInstances(epr,true,propertyList);
    }

    @Override
    public EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath epr,
															String[] propertyList, 
															String filterQueryLanguage, 
															String filterQuery, 
															UnsignedInteger32 operationTimeout, 
															boolean continueOnError, 
															UnsignedInteger32 maxObjects) throws WBEMException
    {
        return mServer.intenumInstances(epr, true, propertyList, filterQueryLanguage, filterQuery, operationTimeout, continueOnError, maxObjects);    	
    }

    public CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath epr) throws WBEMException
    {
        return mServer.intenumQualifierTypes(epr);
    }

    public CloseableIterator<CIMInstance> execQuery(CIMObjectPath epr, String query, String language) throws WBEMException
    {
        return mServer.intexecQuery(epr, query, language);
    }
    
	public EnumerateResponse<CIMInstance> execQueryInstances(CIMObjectPath path,
			String query, String queryLanguage, boolean continueOnError, UnsignedInteger32 operationTimeout,
			boolean returnQueryResultClass, UnsignedInteger32 maxObjects, CIMClass queryResultClass)
			throws WBEMException {
		// Query results with a result class are not offered here; every call fails with
		// CIM_ERR_NOT_SUPPORTED before any argument is looked at.
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

    @Override
    public CIMClass getClass(CIMObjectPath epr, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
                            String[] propertyList) throws WBEMException
    {
    	// The property list reaches only the server call; the returned class is then filtered
    	// again with the same three flags and a null property list.
    	return mServer.intgetClass(epr, localOnly, includeQualifiers, includeClassOrigin, propertyList).filterProperties(localOnly, includeQualifiers, includeClassOrigin, null);
    }
    
    /**
     * Like getRole and getUser, this always returns null, so getProperty gives null for every name
     * it accepts.
     */
    private String getClient()
    {
        return null;
    }

    public IndicationProvider getIndicationProvider(CIMObjectPath path) throws WBEMException 
    {
        return mServer.getIndicationProvider(path);
    }

    @Override
    public CIMInstance getInstance(CIMObjectPath epr, String[] propertyList) throws WBEMException
    {
        // The instance from the server is filtered by the same property list before it is
        // returned.
        return mServer.intgetInstance(epr, propertyList).filterProperties(propertyList);
    }

    public EnumerateResponse<CIMObjectPath> getInstancePaths(CIMObjectPath epr, String enumerationContext, UnsignedInteger32 maxObjects) throws WBEMException
    {
        return mServer.intGetInstancePaths(epr, enumerationContext, maxObjects);
    }

	@Override
	public EnumerateResponse<CIMInstance> getInstances(CIMObjectPath epr, String enumerationContext, UnsignedInteger32 maxObjects) throws WBEMException 
	{
		return mServer.intGetInstances(epr, enumerationContext, maxObjects);
	}

	@Override
	public EnumerateResponse<CIMInstance> getInstancesWithPath(CIMObjectPath epr, String enumerationContext, UnsignedInteger32 maxObjects) throws WBEMException
	{
		return mServer.intGetInstancesWithPath(epr, enumerationContext, maxObjects);
	}

    @Override
    public String getProperty(String name)
    {
        // Only three property names are recognised, each matched exactly and case-sensitively; a
        // null name fails on the first equals call with a NullPointerException.
        if (name.equals("javax.wbem.provider.Role"))
        {
            return getRole();
        }
        else if (name.equals("javax.wbem.provider.Principal"))
        {
            return getUser();
        }
        else if (name.equals("javax.wbem.provider.ClientHost"))
        {
            return getClient();
        }
        else
        {
            // Any other name throws an IllegalArgumentException without a message.
            throw new IllegalArgumentException();
        }
    }

    public CIMQualifierType<?> getQualifierType(CIMObjectPath epr) throws WBEMException
    {
        return mServer.intgetQualifierType(epr);
    }

    public Locale[] getRequestedLocales()
    {
        // No locales are tracked, so callers get null here rather than an empty array.
        return null;
    }

    private String getRole()
    {
        return null;
    }

    private String getUser()
    {
        return null;
    }

    /**
     * Does nothing; the path, subject and locales are neither checked nor stored.
     */
    public void initialize(CIMObjectPath epr, Subject subject, Locale[] locales) throws WBEMException
    {
        

    }

    @Override
    public Object invokeMethod(CIMObjectPath epr, String methodName, CIMArgument<?>[] inParms, CIMArgument<?>[] outParms)
            throws WBEMException
    {
        try
        {
            // The first element is the return value, the rest are output arguments
            Object retValue = null;
            
            // The server returns one collection for the whole call, and it is read in order
            // through this iterator.
            Iterator<?> it = mServer.intinvokeMethod(epr, methodName, inParms).iterator();
            
            // An empty collection leaves the return value null and writes no output arguments.
            if (it.hasNext()) retValue = it.next();
			
            // Counts only the output arguments stored so far, so null entries leave no gaps in
            // outParms.
            int i = 0;
            
            while (it.hasNext())
            {
                Object o = it.next();
                // Example: a result of [ret, a, null, b] returns ret and fills outParms[0] with a
                // and outParms[1] with b. Each non-null entry is cast to CIMArgument, and an
                // outParms array shorter than the outputs makes the store throw.
                if (null != o)
                    outParms[i++] = (CIMArgument)o;
            }
        
            return retValue;
        }
        catch (Exception e)
        {
            // Every failure, including a WBEMException from the server, a failed cast or an index
            // past the end of outParms, is rethrown as CIM_ERR_FAILED carrying only the message,
            // so the original error code and cause are not kept.
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage());
        }
    }

    public void modifyClass(CIMClass modifiedClass) throws WBEMException
    {
        mServer.intModifyClass(modifiedClass);
    }

    @Override
    public void modifyInstance(CIMInstance modifiedInstance, String[] propertyList) throws WBEMException
    {
        // The third argument is always true here, so callers cannot choose that setting through
        // this handle.
        mServer.intModifyInstance(modifiedInstance, propertyList, true);
    }

	public CloseableIterator<CIMClass> referenceClasses(CIMObjectPath objectName, String resultClass, String role,
    													boolean includeQualifiers, boolean includeClassOrigin, 
    													String[] propertyList) throws WBEMException 

    {
		return mServer.intreferenceClasses(objectName, resultClass, role, includeQualifiers, includeClassOrigin, propertyList);
	}

    public CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath path, String assocClass, String role, String[] propertyList) throws WBEMException
    {
        return mServer.intreferenceInstances(path, assocClass, role, propertyList);
    }

    public EnumerateResponse<CIMInstance> references(CIMObjectPath target, String resultClass, String role,
														String[] returnProperties, String filterQueryLanguage, String filterQuery, 
														UnsignedInteger32 operationTimeout, boolean continueOnError,
														UnsignedInteger32 maxObjects) throws WBEMException
	{
		return mServer.intreferences(target, resultClass, role, returnProperties, filterQueryLanguage, filterQuery, operationTimeout, continueOnError, maxObjects);
	}

	public void setLocales(Locale[] locales) {
		// Setting locales is not supported and always throws.
		throw new UnsupportedOperationException();
		
	}

	public void setProperty(String name, String value)	{
		// No property can be set; every name, including the three that getProperty reads, is
		// refused with an IllegalArgumentException.
		throw new IllegalArgumentException();
	}

    public void setQualifierType(CIMQualifierType<?> qt) throws WBEMException
    {
        mServer.intSetQualifierType(qt);
    }

	

	
	
}
