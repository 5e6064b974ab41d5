/*
 * Associates the Role Based Management Capabilities instance with the Role Based Authorization
 * Service through GenericAssociationProvider. The indication, pull-associator and pull-instance
 * interfaces it declares are met by methods inherited from that base class.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Implementation of the Role Based Authorization Service Capabilities class.
 */
public class RoleBasedAuthorizationServiceCapabilitiesProvider extends GenericAssociationProvider implements IndicationProvider, PullAssociatorProvider, PullInstanceProvider {
	public RoleBasedAuthorizationServiceCapabilitiesProvider() {
		// Capabilities is the role of the capabilities class and ManagedElement the role of the
		// service.
		super ("WS_RoleBasedAuthorizationServiceCapabilities","WS_RoleBasedManagementCapabilities" , "WS_RoleBasedAuthorizationService", "Capabilities", "ManagedElement", 
			   null, true);	    
	}
}
