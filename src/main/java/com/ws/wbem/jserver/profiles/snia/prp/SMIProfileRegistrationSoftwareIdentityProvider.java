/*
 * Declares the WS_SMIProfileRegistrationSoftwareIdentity association provider, passing
 * GenericAssociationProvider WS_WBEMServerSoftware and WS_SMIProfileRegistrationProfile with roles
 * Antecedent and Dependent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIProfileRegistrationSoftwareIdentityProvider extends GenericAssociationProvider {

	public SMIProfileRegistrationSoftwareIdentityProvider() {
		super("WS_SMIProfileRegistrationSoftwareIdentity", "WS_WBEMServerSoftware",
				"WS_SMIProfileRegistrationProfile", "Antecedent", "Dependent", null, true);

	}

}
