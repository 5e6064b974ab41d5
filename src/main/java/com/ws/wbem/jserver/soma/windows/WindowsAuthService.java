/*
 * Authenticates WBEM clients against Windows accounts and hands out session identifiers.
 * initialize keeps the provider handle in a static field. authenticate takes the first
 * UserPrincipal name and the first PasswordCredential from the Subject and passes them with that
 * handle to WindowsAuthServiceUtilities. The utilities read the configured domains through the
 * handle and try each domain. On success it calls the inherited authenticate(user) and returns a
 * new random UUID string. Authorization and session completion are no-ops.
 */
package com.ws.wbem.jserver.soma.windows;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.soma.ThirdPartyAuthentication;

import java.util.Set;
import java.util.UUID;

import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.provider.ProviderHandle;

public final class WindowsAuthService extends ThirdPartyAuthentication 
{	
    /**
     * Static, so every instance shares the handle from the most recent initialize call; while it
     * is still null, the utilities skip the domain lookup and use only the default domain.
     */
    private static ProviderHandle pHandle = null;;
    
    @Override
    public void initialize(ProviderHandle handle)
    {
        super.initialize(handle);
        // the configured Windows domains are read through this handle
        pHandle = handle;
    }
    
    @Override
    public void authorizeRequest(Subject subject, String wbemOperation, String sessionId, CIMObjectPath path)
            throws WBEMException 
    {
    }
    
    @Override
    public void sessionCompleted(String sessionId) 
    {
    }

    @Override
    public String authenticate(Subject subject, String negotiateMessage) throws WBEMException 
    {
        String user = null;
        char[] buf = null;

        Set principals = subject.getPrincipals(UserPrincipal.class);
        if (!principals.isEmpty()) 
        {
            UserPrincipal principal = (UserPrincipal)principals.iterator().next();   
            user = principal.getName();
        }

        Set passwordCreds = subject.getPrivateCredentials(PasswordCredential.class);
        if (!passwordCreds.isEmpty()) 
        {
            PasswordCredential pc = (PasswordCredential)passwordCreds.iterator().next();
            buf = pc.getUserPassword();
        }

        // Both a user name and a password must be present, or access is denied before any domain
        // is tried.
        if ((null == user) || (null == buf)) 
        {
           throw GenericOperationErrors.getAccessDeniedException();
        }       
        // The utility returns false for blank input or when no domain accepts the credentials. It
        // throws access denied itself when the native library failed to load.
        if (!WindowsAuthServiceUtilities.authenticateUser(user, new String(buf), pHandle)) 
        {
           throw GenericOperationErrors.getAccessDeniedException();
        }
        authenticate(user);
        
        return UUID.randomUUID().toString();
    }
}
