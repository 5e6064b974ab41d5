/*
 * Declares the WS_CIMXMLCommunicationMechanismForSystem association provider, passing
 * GenericAssociationProvider the classes WS_WBEMServerSystem and WS_CIMXMLCommunicationMechanism
 * with roles Antecedent and Dependent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class CIMXMLCommunicationMechanismForSystemProvider extends GenericAssociationProvider {

	/**
	 * Constructor for CIMXMLCommunicationMechanismForSystemProvider
	 */
	public CIMXMLCommunicationMechanismForSystemProvider() {
		super("WS_CIMXMLCommunicationMechanismForSystem", "WS_WBEMServerSystem", "WS_CIMXMLCommunicationMechanism", "Antecedent", "Dependent", null, true);
	}
}
