package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import java.util.Arrays;
import java.util.List;

import javax.cim.CIMInstance;

/**
 * Implementation of the CIM_PrivilegesForRole association.  A Privilege and
 * a Role instance are only associated when the Role's name is listed in the
 * Privilege's Roles property.
 */
public class PrivilegesForRoleProvider extends GenericAssociationProvider {
	/**
	 * Links Privilege and Role instances through GenericAssociationProvider. filterInstance finds
	 * which side is the Role, then checks that Role's Name against the Privilege's Roles array; it
	 * returns true for pairs that the class comment says must not be associated.
	 */
	public PrivilegesForRoleProvider() {
		super ("WS_PrivilegesForRole", "WS_Role", "WS_Privilege"  , "Collection", "Member", 
			   null, true);	    
	}

	@Override
	public boolean filterInstance(CIMInstance linkingInstance, CIMInstance targetInstance) {
		boolean filter = false;
		String roleName = null;
		String[] roleNames = null;
		String linkingClassName = linkingInstance.getClassName();
		// The class-name test ignores case and uses the schema-adjusted Role name; any other class
		// is treated as the Privilege side.
		if (linkingClassName.equalsIgnoreCase(JServerSettings.replaceSchemaClassName("WS_Role"))){
			roleName = (String)linkingInstance.getPropertyValue("Name");
			roleNames = (String[])targetInstance.getPropertyValue("Roles");
		}else{
			roleName = (String)targetInstance.getPropertyValue("Name");
			roleNames = (String[])linkingInstance.getPropertyValue("Roles");
		}
		
		// If either value is null the pair is filtered out. Otherwise the match is exact: Roles
		// {"Admin"} with Name "Admin" keeps the pair, while Name "ADMIN" or "Guest" drops it.
		if (roleNames != null && roleName != null){
		
			List<String> roleArray = Arrays.asList(roleNames);
			
				filter = !roleArray.contains(roleName);
		}else{
			filter = true;
		}
		return filter;
	}
}
