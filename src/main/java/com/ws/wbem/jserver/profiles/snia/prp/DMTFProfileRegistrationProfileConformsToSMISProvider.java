/*
 * Declares the WS_DMTFProfileRegistrationProfileConformsToSMIS association provider, passing
 * GenericAssociationProvider the classes WS_SMIProfile and WS_DMTFProfileRegistrationProfile, the
 * roles ConformantStandard and ManagedElement, then null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class DMTFProfileRegistrationProfileConformsToSMISProvider extends GenericAssociationProvider {

	/**
	 * Constructor for WS_DMTFProfileRegistrationProfileConformsToSMIS
	 */
	public DMTFProfileRegistrationProfileConformsToSMISProvider() {
		super("WS_DMTFProfileRegistrationProfileConformsToSMIS", "WS_SMIProfile",
				"WS_DMTFProfileRegistrationProfile", "ConformantStandard", "ManagedElement", null, true);
	}
}
