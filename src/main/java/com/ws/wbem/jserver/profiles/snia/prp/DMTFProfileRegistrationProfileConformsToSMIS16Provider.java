/*
 * Declares the WS_DMTFProfileRegistrationProfileConformsToSMIS16 association provider, passing
 * GenericAssociationProvider the classes WS_SMI16Profile and WS_DMTFProfileRegistrationProfile,
 * the roles ConformantStandard and ManagedElement, then null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class DMTFProfileRegistrationProfileConformsToSMIS16Provider extends GenericAssociationProvider {

	/**
	 * Constructor for WS_DMTFProfileRegistrationProfileConformsToSMIS16
	 */
	public DMTFProfileRegistrationProfileConformsToSMIS16Provider() {
		super("WS_DMTFProfileRegistrationProfileConformsToSMIS16", "WS_SMI16Profile",
				"WS_DMTFProfileRegistrationProfile", "ConformantStandard", "ManagedElement", null, true);
	}
}
