package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Implementation of the CIM_ElementConformsToProfile association class for 
 * Role Based Authorization Service and Role Based Authorization Registered
 * Profile.
 */
public class RoleBasedAuthorizationServiceConformsToProfileProvider extends GenericAssociationProvider {
	public RoleBasedAuthorizationServiceConformsToProfileProvider() {
		// The service is the ManagedElement and the registered profile is the ConformantStandard.
		super ("WS_RoleBasedAuthorizationServiceConformsToProfile","WS_RoleBasedAuthorizationService" , "WS_RoleBasedAuthorizationRegisteredProfile", "ManagedElement", "ConformantStandard", 
			   null, true);	    
	}
}
