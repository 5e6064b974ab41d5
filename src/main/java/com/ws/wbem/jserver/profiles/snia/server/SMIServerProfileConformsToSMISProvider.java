/*
 * Serves the association class WS_SMIServerProfileConformsToSMIS between WS_SMIProfile and
 * WS_SMIServerProfile, naming ConformantStandard and ManagedElement; all behaviour is inherited
 * from GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIServerProfileConformsToSMISProvider
    extends GenericAssociationProvider {

    public SMIServerProfileConformsToSMISProvider() {
        super("WS_SMIServerProfileConformsToSMIS", "WS_SMIProfile", "WS_SMIServerProfile", "ConformantStandard", "ManagedElement", null, true); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
    }
}
