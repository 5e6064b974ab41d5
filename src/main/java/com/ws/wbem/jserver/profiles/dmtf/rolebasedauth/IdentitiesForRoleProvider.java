/*
 * Links Identity and Role instances through GenericAssociationProvider and narrows the links by
 * name. filterInstance works out which side is the Role, reads that Role's Name and the Identity's
 * Roles array, and returns true for pairs that the name rule in the class comment excludes.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import java.util.Arrays;
import java.util.List;

import javax.cim.CIMInstance;

/**
 * Implementation of the CIM_IdentitiesForRole association.  An Identity and
 * a Role instance are only associated when the Role's name is listed in the
 * Identity's Roles property.
 */
public class IdentitiesForRoleProvider extends GenericAssociationProvider {
	public IdentitiesForRoleProvider() {
		super ("WS_IdentitiesForRole", "WS_Role", "WS_Identity"  , "Collection", "Member", 
			   null, true);	    
	}

	@Override
	public boolean filterInstance(CIMInstance linkingInstance, CIMInstance targetInstance) {
		boolean filter = false;
		String roleName = null;
		String[] roleNames = null;
		String linkingClassName = linkingInstance.getClassName();
		// The comparison ignores case and uses the schema-adjusted Role class name; any other
		// linking class is taken to be the Identity side.
		if (linkingClassName.equalsIgnoreCase(JServerSettings.replaceSchemaClassName("WS_Role"))){
			roleName = (String)linkingInstance.getPropertyValue("Name");
			roleNames = (String[])targetInstance.getPropertyValue("Roles");
		}else{
			roleName = (String)targetInstance.getPropertyValue("Name");
			roleNames = (String[])linkingInstance.getPropertyValue("Roles");
		}
		
		// A missing Name or Roles value filters the pair out. With Roles {"Admin","Operator"},
		// Name "Operator" keeps the pair and "Guest" drops it; List.contains uses equals, so
		// "admin" would not match "Admin".
		if (roleNames != null && roleName != null){
		
			List<String> roleArray = Arrays.asList(roleNames);
			
				filter = !roleArray.contains(roleName);
		}else{
			filter = true;
		}
		return filter;
	}
}
