/*
 * Declares the WS_SMIProfileRegistrationProfileConformsToSMIS association provider, passing
 * GenericAssociationProvider WS_SMIProfile and WS_SMIProfileRegistrationProfile with roles
 * ConformantStandard and ManagedElement, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIProfileRegistrationProfileConformsToSMISProvider extends GenericAssociationProvider {

	public SMIProfileRegistrationProfileConformsToSMISProvider() {
		super("WS_SMIProfileRegistrationProfileConformsToSMIS", "WS_SMIProfile", "WS_SMIProfileRegistrationProfile", "ConformantStandard",
				"ManagedElement", null, true);
	}
}
