/*
 * Describes the registered profile named Server at version 1.5.0 under the class
 * WS_SMIServerProfile by passing fixed constant values to BaseRegisteredProfileProvider, which
 * supplies all behaviour; it mirrors SMIServer16ProfileProvider apart from the class name,
 * instance ID and version.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

public class SMIServerProfileProvider
    extends BaseRegisteredProfileProvider {

    /**
     * Computed once at class load; if getSchemaName() returns WS, the ID is WS:SNIA:Server:1.5.0,
     * which keeps it distinct from the 1.6.0 profile's WS:SNIA:Server.
     */
    private static final String            CPV_INSTANCEID        = JServerProperties.getSchemaName() + ":SNIA:Server:1.5.0";    //$NON-NLS-1$
    private static final String            CPV_REGISTEREDNAME    = "Server";                                                      //$NON-NLS-1$
    private static final UnsignedInteger16 CPV_REGISTEREDORG     = new UnsignedInteger16(11);
    private static final String            CPV_REGISTEREDVERSION_150 = "1.5.0";                                                       //$NON-NLS-1$

    private static final UnsignedInteger16[] CPV_ADVERTISETYPES = {
                                                                new UnsignedInteger16(3)
                                                            };
    private static final String          CPV_CAPTION        = "SNIA:Server";                                                      //$NON-NLS-1$

    public SMIServerProfileProvider() {
        // The caption constant fills three consecutive arguments, and the version array holds only
        // 1.5.0.
        super("WS_SMIServerProfile", CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, new String[] {
                                                                                                             CPV_REGISTEREDVERSION_150
                                                                                                         }
                                                                                                         , CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION, null, true);
    }
}
