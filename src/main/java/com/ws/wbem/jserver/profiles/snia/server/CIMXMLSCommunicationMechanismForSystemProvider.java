/*
 * Declares the WS_CIMXMLSCommunicationMechanismForSystem association provider, passing
 * GenericAssociationProvider WS_WBEMServerSystem and WS_CIMXMLSCommunicationMechanism with roles
 * Antecedent and Dependent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class CIMXMLSCommunicationMechanismForSystemProvider extends GenericAssociationProvider {

	public CIMXMLSCommunicationMechanismForSystemProvider() {
		super("WS_CIMXMLSCommunicationMechanismForSystem", "WS_WBEMServerSystem", "WS_CIMXMLSCommunicationMechanism", "Antecedent", "Dependent", null, true);
	}
}
