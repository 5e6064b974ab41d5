/*
 * Declares the WS_DMTFProfileRegistrationSoftwareIdentity association provider, passing
 * GenericAssociationProvider WS_WBEMServerSoftware and WS_DMTFProfileRegistrationProfile with
 * roles Antecedent and Dependent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class DMTFProfileRegistrationSoftwareIdentityProvider extends GenericAssociationProvider {

	public DMTFProfileRegistrationSoftwareIdentityProvider() {
		super("WS_DMTFProfileRegistrationSoftwareIdentity", "WS_WBEMServerSoftware",
				"WS_DMTFProfileRegistrationProfile", "Antecedent", "Dependent", null, true);

	}

}
