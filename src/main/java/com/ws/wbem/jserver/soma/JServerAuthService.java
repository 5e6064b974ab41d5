package com.ws.wbem.jserver.soma;

import com.ws.cim.CIMOctetString;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.CIMRepository;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.provider.ProviderHandle;

import org.wbemservices.wbem.repository.PSRlogImpl;

/**
 * An implementation of authentication
 * 
 * Users are authenticated against their account instance in the repository,
 * requests are authorized by the roles of the user's identity instance.
 */

public final class JServerAuthService implements AuthService {
	
	private static final String SERVICENAME = "J Server Secruity Service";

    // the logger for messages
    private static Logger mLogger = Logger
            .getLogger("com.ws.wbem.jserver");
    
    private ProviderHandle mProviderHandle;
    
    //jserver repository
    private final CIMRepository mRepository = PSRlogImpl.getRepository();

    
	@Override
	public String authenticate(Subject subject, String scheme)
			throws WBEMException {
		// Both stay null when the subject carries no principal or password, and a null userid
		// yields an account name ending in ":null".
		String userid = null;
        String userpass = null;
        
        // get the userid
        Set<UserPrincipal> ups = subject.getPrincipals(UserPrincipal.class);
        if(!ups.isEmpty()){
            // Only the first principal is used, and Set order is not defined, so the choice is not
            // fixed when there are several.
            UserPrincipal up = ups.iterator().next();
            userid = up.getName();
        }

        // get the password.
        Set<PasswordCredential> pws = subject.getPrivateCredentials(PasswordCredential.class);
        if(!pws.isEmpty()){
            PasswordCredential pw = pws.iterator().next();
            userpass = new String(pw.getUserPassword());
        }

        // build object path for instance of WS_Account
        CIMProperty[] objPathProps = new CIMProperty[4];
        // System Name key property
        objPathProps[0] = new CIMProperty("SystemName", CIMDataType.STRING_T, "unknown", true);
        // system object name key property
        objPathProps[1] = new CIMProperty("Name", CIMDataType.STRING_T, JServerProperties.getSchemaName() + ":" + userid, true);
        // system creation class name key property
        objPathProps[2] = new CIMProperty("SystemCreationClassName", CIMDataType.STRING_T, JServerSettings
                .replaceSchemaClassName("WS_WBEMServerSystem"), true);
        // creation class name key property
        objPathProps[3] = new CIMProperty("CreationClassName", CIMDataType.STRING_T, JServerSettings
                .replaceSchemaClassName("CIM_Account"), true);

        // build object path
        CIMObjectPath op = new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(), JServerSettings
                .replaceSchemaClassName("CIM_Account"), objPathProps);

        // get the instance
        CIMInstance in = null;
        // The account is read directly from the repository, keyed by schema name, colon and user
        // id. Any lookup failure, including not found, becomes access denied.
        try {
			in = mRepository.getInstance(op, null);
		} catch (Exception e) {
			mLogger.log(Level.INFO, SERVICENAME + ": Could not find Account instance for user - rejecting.", e);
            throw GenericOperationErrors.getAccessDeniedException();
		}
		// we have it now check the password
        String password=null;
        try
        {
        	// The stored password is an octet string array decoded to a String. A missing property
        	// or wrong type is denied like a wrong password.
        	password = CIMOctetString.getString((String[]) in.getPropertyValue("UserPassword"));
        }
        catch(Throwable t)
        {
            mLogger.log(Level.INFO,SERVICENAME + ": Error trying to get user password from account instance.",t);  
            throw GenericOperationErrors.getAccessDeniedException();
        }
        // A null supplied password never matches.
        if(!password.equals(userpass))
        {
            throw GenericOperationErrors.getAccessDeniedException();
        }
        
        //retrieve the CIM_Identity instance
       
        CIMInstance identity_instance = this.getIdentityInstance(userid);
        // The identity is read through the provider handle, not the repository. A missing identity
        // denies access even after the password matched.
        if(null!= identity_instance){
	        // set the used to currently authenticated if the property isn't already set
	        if(!Boolean.TRUE.equals(identity_instance.getPropertyValue("CurrentlyAuthenticated"))){
	        	
	        	// build a new instance with the modification
	            CIMProperty[] inProps = new CIMProperty[1];
	            inProps[0] = new CIMProperty("CurrentlyAuthenticated", CIMDataType.BOOLEAN_T, Boolean.TRUE);
	            
	            // A failed update of CurrentlyAuthenticated is only logged, and authentication
	            // still succeeds.
	            try{
	            	 in = identity_instance.deriveInstance(inProps);
	            	 mRepository.modifyInstance(in, new String[]{"CurrentlyAuthenticated"});
	            }
	            catch(Exception e){
	                mLogger.log(Level.WARNING, SERVICENAME + ": Could not change CurrentlyAuthenticated to true.", e);
	            }
	        }
	        
	        // Each call returns a new random id, and sessionCompleted does nothing with it.
	        mLogger.info(SERVICENAME + ": user authenticated!");
	        
	        //currently we do not track authenticated sessions, return a uuid
	        return UUID.randomUUID().toString();
        }else{
        	throw GenericOperationErrors.getAccessDeniedException();
        }
	}

	@Override
	public void authorizeRequest(Subject subject, String wbemOperation, String sessionId, CIMObjectPath path)
			throws WBEMException {
		
		String userid = null;
               
        // get the userid
        Set<UserPrincipal> ups = subject.getPrincipals(UserPrincipal.class);
        if(!ups.isEmpty()){
            UserPrincipal up = ups.iterator().next();
            userid = up.getName();
        }
        
        //retrieve the CIM_Identity instance
        CIMInstance identity_instance = this.getIdentityInstance(userid);
        // Authorization needs an identity instance even when authentication already succeeded.
        if(null == identity_instance){
        	throw GenericOperationErrors.getAccessDeniedException();
        }
        //Apply Role Authorization
     	String [] Roles = (String[]) identity_instance.getPropertyValue("Roles");
     	
     	// The role lists are rebuilt for every request.
     	JServerRoleSupport roleSupport = new JServerRoleSupport();
     	
     	// a user holds the rights of each of its roles; with no role that grants the operation it is denied
      	for(String role : Roles){
      		try{
      			// An unknown role name throws like a refusing role, so it is skipped rather than
      			// failing the request, and role order never changes the result.
      			roleSupport.authorizeRole(role, wbemOperation);
      			return;
      		}
      		catch(WBEMException e){
      			// this role does not grant it, another may
      		}
      	}
      	// Also reached when the identity holds no roles.
      	throw GenericOperationErrors.getAccessDeniedException();
	}

	@Override
	public void close() {
		// the J Server service requires no close
        // method implementation
	}

	@Override
	public void initialize(ProviderHandle handle) {
		this.mProviderHandle = handle;
	}

	@Override
	public void sessionCompleted(String sessionId) {
		
	}
	
	@Override
	public AuthServiceType getType() {
		return AuthServiceType.ACCOUNTS ;
	}
	
	/*
	 * This method retrieves the identity instance through the provider handle,
	 * returning null if the instance cannot be found
	 */
	private CIMInstance getIdentityInstance(String uname){
		
		// The key is schema name, colon, user name; for a schema S and user alice it is "S:alice".
		CIMProperty identity_property = new CIMProperty("InstanceID", CIMDataType.STRING_T,
                JServerProperties.getSchemaName() + ":" + uname, true);

        CIMObjectPath identity_op = new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(),
        		JServerSettings.replaceSchemaClassName("CIM_Identity"), new CIMProperty[] { identity_property });
        
        CIMInstance identity_instance = null;
        try
        {
        	// Any failure is logged and turned into null, which both callers turn into access
        	// denied.
        	identity_instance = mProviderHandle.getInstance(identity_op, null);    
        } catch(Exception e)
        {
            mLogger.log(Level.INFO, SERVICENAME + ": Could not find CIM_Identity instance for user - rejecting.", e);
        }
		
		return identity_instance;
	}
	
}
