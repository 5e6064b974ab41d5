package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Implementation of the dependency association between the Role Based
 * Authorization Service and the Account Management Service.
 */
public class RoleBasedAuthorizationServiceDependsOnAccountManagementServiceProvider extends GenericAssociationProvider {
	public RoleBasedAuthorizationServiceDependsOnAccountManagementServiceProvider() {
		// The service class is the Antecedent and the account management service is the Dependent.
		super ("WS_RoleBasedAuthorizationServiceDependsOnSAccountManagementService", "WS_RoleBasedAuthorizationService", "WS_AccountManagementService"  , "Antecedent", "Dependent", 
			   null, true);	    
	}
}
