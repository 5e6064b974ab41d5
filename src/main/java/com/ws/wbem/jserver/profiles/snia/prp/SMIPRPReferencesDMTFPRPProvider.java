/*
 * Declares the WS_SMIPRPReferencesDMTFPRP association provider, passing GenericAssociationProvider
 * WS_DMTFProfileRegistrationProfile and WS_SMIProfileRegistrationProfile with roles Antecedent and
 * Dependent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIPRPReferencesDMTFPRPProvider extends GenericAssociationProvider {

	/**
	 * Constructor for WS_SMIPRPReferencesDMTFPRP
	 */
	public SMIPRPReferencesDMTFPRPProvider() {
		super("WS_SMIPRPReferencesDMTFPRP","WS_DMTFProfileRegistrationProfile","WS_SMIProfileRegistrationProfile","Antecedent","Dependent",null,true);
	}
}
