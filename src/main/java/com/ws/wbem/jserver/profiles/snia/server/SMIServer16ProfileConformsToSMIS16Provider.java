/*
 * Serves the association class WS_SMIServer16ProfileConformsToSMIS16 between WS_SMI16Profile and
 * WS_SMIServer16Profile; only a constructor is declared, so all behaviour is inherited from
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIServer16ProfileConformsToSMIS16Provider
    extends GenericAssociationProvider {

    public SMIServer16ProfileConformsToSMIS16Provider() {
        super("WS_SMIServer16ProfileConformsToSMIS16", "WS_SMI16Profile", "WS_SMIServer16Profile", "ConformantStandard", "ManagedElement", null, true); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
    }
}
