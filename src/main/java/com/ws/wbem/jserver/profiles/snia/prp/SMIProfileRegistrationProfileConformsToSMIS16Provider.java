/*
 * Declares the WS_SMIProfileRegistrationProfileConformsToSMIS16 association provider, passing
 * GenericAssociationProvider the classes WS_SMI16Profile and WS_SMIProfileRegistrationProfile, the
 * roles ConformantStandard and ManagedElement, then null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIProfileRegistrationProfileConformsToSMIS16Provider extends GenericAssociationProvider {

	/**
	 * Constructor for WS_SMIProfileRegistrationProfileConformsToSMIS16
	 */
	public SMIProfileRegistrationProfileConformsToSMIS16Provider() {
		super("WS_SMIProfileRegistrationProfileConformsToSMIS16", "WS_SMI16Profile", "WS_SMIProfileRegistrationProfile", "ConformantStandard", "ManagedElement", null, true);
	}
}
