/*
 * Declares an association from the WBEM server to the WS-Management protocol service, with the
 * work done by GenericAssociationProvider. Unlike the other associations here, it supplies extra
 * properties for the association.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMDataType;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

/**
 * Associates the WBEMServer with the WSManagementProtocolService.
 */
public class WSManagementProtocolServiceForWBEMServerProvider extends GenericAssociationProvider {

    /**
     * Constructor.
     */
    public WSManagementProtocolServiceForWBEMServerProvider() {
        // Two fixed properties go to the base class, RestartService false and TypeOfDependency 3,
        // alongside the usual Antecedent and Dependent roles.
        super("WS_WSManagementProtocolServiceForWBEMServer", "WS_WBEMServer", "WS_WSManagementProtocolService", "Antecedent", "Dependent", 
        		new CIMProperty[]{
        		new CIMProperty<Object>("RestartService",CIMDataType.BOOLEAN_T,false),
        		new CIMProperty<Object>("TypeOfDependency",CIMDataType.UINT16_T,new UnsignedInteger16(3))
        		}, true);
    }

}
