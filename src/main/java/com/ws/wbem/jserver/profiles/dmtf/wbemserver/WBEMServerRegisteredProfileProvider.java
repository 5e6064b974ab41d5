/*
 * Registers the WBEM Server profile by handing fixed identity values to
 * BaseRegisteredProfileProvider, which does all the instance handling.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

public class WBEMServerRegisteredProfileProvider extends BaseRegisteredProfileProvider {
	
	/**
	 * The InstanceID joins the schema name with "DMTF", the profile name and the version, giving
	 * the schema name followed by ":DMTF:WBEM Server:1.0.0". It repeats the name and version
	 * constants below, so changing one without the other makes them disagree.
	 */
	private static final String CPV_INSTANCEID = JServerProperties.getSchemaName() + ":DMTF:WBEM Server:1.0.0";
	private static final String CPV_REGISTEREDNAME = "WBEM Server";
	private static final UnsignedInteger16 CPV_REGISTEREDORG = new UnsignedInteger16(2);
	private static final String CPV_REGISTEREDVERSION = "1.0.0";
	private static final UnsignedInteger16[] CPV_ADVERTISETYPES = {new UnsignedInteger16(3)};
	private static final String CPV_CAPTION = JServerProperties.getSchemaName() + ":WBEM Server";

	public WBEMServerRegisteredProfileProvider () {
		// The same caption string is passed in three successive parameter slots, and the version
		// is wrapped in a one-element array.
		super("WS_WBEMServerRegisteredProfile",
                CPV_INSTANCEID,
                CPV_REGISTEREDNAME,
                CPV_REGISTEREDORG,
                new String[]{CPV_REGISTEREDVERSION},
                CPV_ADVERTISETYPES,
                CPV_CAPTION,
                CPV_CAPTION,
                CPV_CAPTION,
                null, true);
	}

}
