/*
 * Describes the registered profile named Server at version 1.6.0 under the class
 * WS_SMIServer16Profile by passing fixed constant values to BaseRegisteredProfileProvider; only a
 * constructor is declared, so all behaviour is inherited.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

public class SMIServer16ProfileProvider
    extends BaseRegisteredProfileProvider {

    /**
     * Built once when the class loads, so it uses whatever getSchemaName() returns at that moment;
     * if that is WS, the ID becomes WS:SNIA:Server, with no version suffix, unlike the 1.5.0
     * provider's ID.
     */
    private static final String            CPV_INSTANCEID        = JServerProperties.getSchemaName() + ":SNIA:Server";          //$NON-NLS-1$
    private static final String            CPV_REGISTEREDNAME    = "Server";                                                        //$NON-NLS-1$
    private static final UnsignedInteger16 CPV_REGISTEREDORG     = new UnsignedInteger16(11);
    private static final String            CPV_REGISTEREDVERSION = "1.6.0";                                                         //$NON-NLS-1$

    /**
     * A single-element array whose one value is passed unchanged to the superclass.
     */
    private static final UnsignedInteger16[] CPV_ADVERTISETYPES = {
                                                                new UnsignedInteger16(3)
                                                            };
    private static final String          CPV_CAPTION        = "SNIA:Server";                                                        //$NON-NLS-1$

    public SMIServer16ProfileProvider() {
        super("WS_SMIServer16Profile", //$NON-NLS-1$
                                       CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, new String[] {
                                                                                 CPV_REGISTEREDVERSION
                                                                             }, CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION, null, true);
    }
}
