/*
 * Serves the association class WS_SMIServerProfileSoftwareIdentity between WS_WBEMServerSoftware
 * and WS_SMIServerProfile, naming Antecedent and Dependent; all behaviour is inherited from
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIServerProfileSoftwareIdentityProvider
    extends GenericAssociationProvider {

    public SMIServerProfileSoftwareIdentityProvider() {
        super("WS_SMIServerProfileSoftwareIdentity", "WS_WBEMServerSoftware", "WS_SMIServerProfile", "Antecedent", "Dependent", null, true); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
    }
}
