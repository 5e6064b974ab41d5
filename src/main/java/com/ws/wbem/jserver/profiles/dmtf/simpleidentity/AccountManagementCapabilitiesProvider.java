/*
 * Publishes one computed capabilities instance for account management in the interop namespace,
 * keeping no state beyond the class name. initialize must run first, because it sets the class
 * name that every generated object path uses. Each enumerate or get request rebuilds the instance
 * from scratch, so the supported operations reflect the authentication service type in force at
 * that moment. getInstance answers only a path that matches the generated one, and enumeration
 * returns exactly that one instance, trimmed to the requested properties.
 */
package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSecurityAdapterFactory;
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
 * Instance provider for the WS_AccountManagementCapabilities class in the DMTF SIL profile.
 */
public class AccountManagementCapabilitiesProvider extends BaseInstanceProvider implements PullInstanceProvider, IndicationProvider
{    
    private String mClassName;
    
    public void initialize(ProviderHandle ph) throws WBEMException
    {
        // Until this runs, mClassName is null and generated object paths carry no class name.
        mClassName = JServerSettings.replaceSchemaClassName("WS_AccountManagementCapabilities");
        
        super.initialize(ph);
    }
    
    private CIMProperty<?>[] getKeyPropertyArray()
    {
        // The only key, InstanceID, is the schema-adjusted class name followed by ":0001". For a
        // name X this gives "X:0001", a fixed value, so only one instance can ever be addressed.
        return new CIMProperty[]
        {
            new CIMProperty("InstanceID",
                CIMDataType.STRING_T, 
                JServerSettings.replaceSchemaClassName("WS_AccountManagementCapabilities") + ":0001", true) // ordinal 0
        };
    }
    
    private CIMObjectPath generateObjectPath(CIMObjectPath cop)
    {
        // Scheme, host and port come from the request path, but the namespace is always the
        // interop namespace, whatever namespace the request named.
        return new CIMObjectPath(cop.getScheme(),
            cop.getHost(),
            cop.getPort(),
            JServerProperties.getInteropNamespace(),
            mClassName, 
            getKeyPropertyArray());
    }

    private CIMInstance generateInstance(CIMObjectPath cop)
    {
        CIMProperty[] keys = getKeyPropertyArray();
        
        // Init supported list
        UnsignedInteger16[] supported;
        
        // Set supported operations based on the authentication service in use;
        AuthService authService = JServerSecurityAdapterFactory.getAdapter();
        // The auth type picks the OperationsSupported list: THIRDPARTY yields five codes, ACCOUNTS
        // yields four, and any other type gives an empty array rather than null.
        if (authService.getType() == AuthServiceType.THIRDPARTY) 
        {
            UnsignedInteger16[] supportedops =
            {
                new UnsignedInteger16(5),
                new UnsignedInteger16(6),
                new UnsignedInteger16(7),
                new UnsignedInteger16(8),
                new UnsignedInteger16(10),
            };
            
            supported = supportedops;
        }
       else if(authService.getType() == AuthServiceType.ACCOUNTS)
       {
        UnsignedInteger16[] supportedops =
        {
            new UnsignedInteger16(2),
            new UnsignedInteger16(3),
            new UnsignedInteger16(4),
            new UnsignedInteger16(9),
        };
        
            supported = supportedops;
        }
        else
        {
           supported = new UnsignedInteger16[0];
        }
        
        // SupportedUserPasswordEncryptionAlgorithms is always a one-element array holding 0,
        // whatever the auth type.
        CIMProperty[] props = new CIMProperty[]
        {
            keys[0], // InstanceID
            new CIMProperty("ElementName",
                CIMDataType.STRING_T,
                JServerProperties.getSchemaName() + " Account Management Capabilities",
                false), // ordinal 1
            new CIMProperty("ElementNameEditSupported",
                CIMDataType.BOOLEAN_T,
                Boolean.FALSE, false), // ordinal 2
            new CIMProperty("OperationsSupported",
                CIMDataType.UINT16_ARRAY_T,
                supported, false), // ordinal 3
            new CIMProperty("SupportedUserPasswordEncryptionAlgorithms",
                CIMDataType.UINT16_ARRAY_T, new UnsignedInteger16[]{new UnsignedInteger16(0)}, false) // ordinal 4
        };
        
        return new CIMInstance(generateObjectPath(cop), props);
    }
    
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath cop, String properties[], String queryLanguage, String query, boolean deep) throws WBEMException
    {
        // Arguments are validated before anything is built, so a rejected request never generates
        // an instance.
        checkArguments(cop, "OpenEnumerateInstances", queryLanguage, query, deep);
        ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>(1);
        
        instances.add(generateInstance(cop).filterProperties(properties));
        return new CloseableIteratorImpl(instances.iterator());
    }
    
    public CIMInstance getInstance(CIMObjectPath cop, String properties[]) throws WBEMException
    {
        // Any path that does not match the generated one in model terms, such as one with a
        // different InstanceID value, is reported as not found.
        if (!cop.equalsModelPath(generateObjectPath(cop)))
        { 
        	throw GenericOperationErrors.getInstanceNotFoundException(cop, "GetInstance", null);
        }
           
        return generateInstance(cop).filterProperties(properties);
    }
    
}
