/*
 * Associates Privilege instances with the Role Based Authorization Service. The constructor passes
 * the association class, both end classes and their roles to GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Implementation of the CIM_PrivilegesForRoleBasedAuthorizationService
 * class.
 */
public class PrivilegesForRoleBasedAuthorizationServiceProvider extends GenericAssociationProvider {
	public PrivilegesForRoleBasedAuthorizationServiceProvider() {
		super ("WS_PrivilegesForRoleBasedAuthorizationService", "WS_Privilege", "WS_RoleBasedAuthorizationService"  , "AffectedElement", "AffectingElement", 
			   null, true);	    
	}
}
