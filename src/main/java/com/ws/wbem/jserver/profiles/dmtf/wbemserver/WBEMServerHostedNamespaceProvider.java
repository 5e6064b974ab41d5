/*
 * Exposes the association linking the WBEM server class to the WBEM server namespace class,
 * configured with roles Antecedent and Dependent and handled entirely by
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class WBEMServerHostedNamespaceProvider extends GenericAssociationProvider {

	public WBEMServerHostedNamespaceProvider () {
		super("WS_WBEMServerHostedNamespace",
				"WS_WBEMServer",
				"WS_WBEMServerNamespace",
				"Antecedent",
				"Dependent",
				null,
				true);
	}

}
