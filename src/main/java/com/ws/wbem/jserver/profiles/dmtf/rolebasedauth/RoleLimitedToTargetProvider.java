/*
 * Associates Role instances with the WBEM server through GenericAssociationProvider. DefiningRole
 * is the role of the Role end and TargetElement the role of the server end.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Implementation of the CIM_RoleLimitedToTarget class.
 */
public class RoleLimitedToTargetProvider extends GenericAssociationProvider {
	public RoleLimitedToTargetProvider() {
		super ("WS_RoleLimitedToTarget", "WS_Role", "WS_WBEMServer", "DefiningRole", "TargetElement", 
			   null, true);	    
	}
}
