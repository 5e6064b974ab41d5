/*
 * Exposes the association linking the WBEM server system class, in the ManagedElement role, to the
 * WBEM Server registered profile class, in the ConformantStandard role, handled entirely by
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class WBEMServerSystemConformsToWBEMServerProfileProvider extends GenericAssociationProvider {

	public WBEMServerSystemConformsToWBEMServerProfileProvider () {
		super("WS_WBEMServerSystemConformsToWBEMServerProfile",
				"WS_WBEMServerSystem",
				"WS_WBEMServerRegisteredProfile",
				"ManagedElement",
				"ConformantStandard",
				null,
				true);
	}

}
