package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Implementation of the association between the WBEM server system and the
 * Role Based Authorization Service.
 */
public class RoleBasedAuthorizationServiceForSystemProvider extends GenericAssociationProvider {
	public RoleBasedAuthorizationServiceForSystemProvider() {
		// The server system is the Antecedent and the authorization service is the Dependent.
		super ("WS_RoleBasedAuthorizationServiceForSystem", "WS_WBEMServerSystem", "WS_RoleBasedAuthorizationService"  , "Antecedent", "Dependent", 
			   null, true);	    
	}
}
