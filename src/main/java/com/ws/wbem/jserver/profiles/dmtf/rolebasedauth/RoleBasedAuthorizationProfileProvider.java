/*
 * Publishes the Role Based Authorization registered profile as one instance. The constructor gives
 * BaseRegisteredProfileProvider a registered name, organization, version, advertise types and
 * caption, all of them constants, and the base class does all of the work.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

/**
 * Implementation the Role Based Authorization Registered Profile.
 */
public class RoleBasedAuthorizationProfileProvider extends BaseRegisteredProfileProvider {
	private static final UnsignedInteger16[] CPV_ADVERTISETYPES     = { new UnsignedInteger16(3) };
	/**
	 * The caption also fills two more text arguments of the base constructor; unlike the
	 * InstanceID it carries no schema prefix.
	 */
	private static final String  CPV_CAPTION                        = "DMTF:Role Based Authorization";
	/**
	 * The schema name is read once, at class load, so a later change to it does not reach this ID.
	 */
	private static final String  CPV_INSTANCEID                     = JServerProperties.getSchemaName() + ":DMTF:Role Based Authorization:1.0.0";
	private static final String  CPV_REGISTEREDNAME                 = "Role Based Authorization";
	private static final UnsignedInteger16   CPV_REGISTEREDORG                  = new UnsignedInteger16(2);
	/**
	 * Passed as a one-element versions array in the constructor.
	 */
	private static final String  CPV_REGISTEREDVERSION              = "1.0.0";		

	public RoleBasedAuthorizationProfileProvider() {
		super ("WS_RoleBasedAuthorizationRegisteredProfile", CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, new String[] { CPV_REGISTEREDVERSION }, CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION, null, true);	    
	}
}
