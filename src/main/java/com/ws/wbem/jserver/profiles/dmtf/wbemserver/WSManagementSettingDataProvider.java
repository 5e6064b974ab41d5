package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * WSManagementSettingDataProvider implements the WSManagementProfile's
 * WSManagementSettingData class. <BR>
 * <p>
 * <strong>Package</strong>: WS-Management Profile<BR>
 * 
 */
public class WSManagementSettingDataProvider extends ProtocolServiceSettingsDataProvider {

    public WSManagementSettingDataProvider() {
        // All behaviour comes from ProtocolServiceSettingsDataProvider; only the class name is set
        // here.
        super("WS_WSManagementSettingData");
    }
}
