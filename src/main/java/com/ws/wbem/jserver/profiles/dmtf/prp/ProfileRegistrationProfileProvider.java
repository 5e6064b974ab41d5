/*
 * Publishes the Profile Registration Profile as one registered-profile instance: the constructor
 * hands a fixed set of constant values to BaseRegisteredProfileProvider, which does all of the
 * work, and this class keeps no state of its own.
 */
package com.ws.wbem.jserver.profiles.dmtf.prp;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

/**
 * Implementation of the Profile Registration Profile Registered Profile.
 */
public class ProfileRegistrationProfileProvider extends BaseRegisteredProfileProvider {
	/**
	 * The configured schema name is prefixed here, so the InstanceID is fixed once, when the class
	 * loads.
	 */
	private static final String  CPV_INSTANCEID         = JServerProperties.getSchemaName() + ":DMTF:Profile Registration Profile:1.0.0";
	private static final String  CPV_REGISTEREDNAME     = "Profile Registration";
	private static final UnsignedInteger16   CPV_REGISTEREDORG      = new UnsignedInteger16(2);
	private static final String  CPV_REGISTEREDVERSION  = "1.0.0";
	private static final UnsignedInteger16[] CPV_ADVERTISETYPES     = { new UnsignedInteger16(3) };
	private static final String  CPV_CAPTION            = "DMTF Profile Registration Profile";

	public ProfileRegistrationProfileProvider() {
		// The caption constant fills three text arguments, and the single version is wrapped in a
		// one-element array.
		super ("WS_DMTFProfileRegistrationProfile", CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, new String[] { CPV_REGISTEREDVERSION }, CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION, null, true);	    

	}
}
