/*
 * Associates Role instances with the Role Based Authorization Service through
 * GenericAssociationProvider. Unlike the other associations here, it also supplies one extra
 * property, ElementEffects, holding the single value 5.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMDataType;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

/**
 * Implementation of the CIM_RoleBasedAuthorizationServiceRoles class.
 */
public class RoleBasedAuthorizationServiceRolesProvider extends GenericAssociationProvider {
	public RoleBasedAuthorizationServiceRolesProvider() {
		// The ElementEffects property array is created once per provider object, in this
		// constructor.
		super ("WS_RoleBasedAuthorizationServiceRoles", "WS_Role", "WS_RoleBasedAuthorizationService", "AffectedElement", "AffectingElement",
			   new CIMProperty<?>[]{ new CIMProperty<UnsignedInteger16[]>("ElementEffects", CIMDataType.UINT16_ARRAY_T,
					   new UnsignedInteger16[]{ new UnsignedInteger16(5)})} , true);	    
	}
}
