/*
 * Exposes the association linking the WBEM server system class to the WBEM server class,
 * configured with roles Antecedent and Dependent and handled entirely by
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class WBEMServerForSystemProvider extends GenericAssociationProvider {

	public WBEMServerForSystemProvider () {
		super("WS_WBEMServerForSystem",
				"WS_WBEMServerSystem",
				"WS_WBEMServer",
				"Antecedent",
				"Dependent",
				null,
				true);
	}

}
