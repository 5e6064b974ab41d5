/*
 * Serves the association class WS_SMIServer16ProfileSoftwareIdentity between WS_WBEMServerSoftware
 * and WS_SMIServer16Profile, naming Antecedent and Dependent; all behaviour is inherited from
 * GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIServer16ProfileSoftwareIdentityProvider
    extends GenericAssociationProvider {

    public SMIServer16ProfileSoftwareIdentityProvider() {
        super("WS_SMIServer16ProfileSoftwareIdentity", "WS_WBEMServerSoftware", "WS_SMIServer16Profile", "Antecedent", "Dependent", null, true); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
    }
}
