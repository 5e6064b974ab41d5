/*
 * Ties WS-Management setting data to the protocol service through GenericAssociationProvider. It
 * also lists the pull, associator and indication interfaces directly.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Ties a WSManagementSettingdData to a WSManagmentProtocolService using a SettingDataSetting
 * Class.
 * 
 */
public class WSManagementSettingDataSettingProvider extends GenericAssociationProvider implements IndicationProvider, PullAssociatorProvider, PullInstanceProvider {

    public WSManagementSettingDataSettingProvider() {
        // Role names differ from the other associations: the setting data fills the SettingData
        // role and the service fills ManagedElement.
        super("WS_WSManagementSettingDataSetting", "WS_WSManagementSettingData", "WS_WSManagementProtocolService", "SettingData", "ManagedElement", null, true);
    }
}
