/*
 * Declares the WS_SMIProfileRegistrationProfile registered-profile provider;
 * BaseRegisteredProfileProvider does all the work and receives fixed values from the constants
 * here, including an InstanceID prefixed with the configured schema name.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

/**
 * SMIProfileRegistrationProfileProvider class implements the SNIA Profile Registration
 * profile of the interoperability namespace.
 *
 */
public class SMIProfileRegistrationProfileProvider extends BaseRegisteredProfileProvider {


	//----------------------------------------------------------------------
	// CLASS CONSTANTS
	//----------------------------------------------------------------------
	private static final String CPV_INSTANCEID = JServerProperties.getSchemaName()+":SNIA:Profile Registration Profile:1.0.0";
	private static final String CPV_REGISTEREDNAME = "Profile Registration";
	/**
	 * The organization and advertise-type codes are UnsignedInteger16 values, the advertise types
	 * held in a one-element array.
	 */
	private static final UnsignedInteger16 CPV_REGISTEREDORG = new UnsignedInteger16(11);
	private static final String CPV_REGISTEREDVERSION= "1.0.0";
	private static final UnsignedInteger16[] CPV_ADVERTISETYPES= {new UnsignedInteger16(3)};
	private static final String CPV_CAPTION = "SNIA:Profile Registration";

	/*
	 * @see BaseRegisteredProfileProvider
	 */
	public SMIProfileRegistrationProfileProvider() {
		// The single version string is wrapped in a one-element array, and CPV_CAPTION fills three
		// consecutive text arguments, so changing the caption changes all three; the trailing null
		// and true are passed unchanged.
		super("WS_SMIProfileRegistrationProfile",
				CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG,
				new String[]{CPV_REGISTEREDVERSION}, CPV_ADVERTISETYPES, CPV_CAPTION,
				CPV_CAPTION, CPV_CAPTION, null, true);
	}
}
