package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * The WS_CIMXMLSettingDataSetting provider. This class provides the generic
 * life-cycle management for WS_CIMXMLSettingDataSetting instances and therefore
 * is a generic life cycle management provider. No additional life-cycle
 * management happens here.<br>
 * Each instance associates a SettingData instance with the
 * CIMXMLProtocolService it applies to.
 *
 */
public class CIMXMLSettingDataSettingProvider extends GenericAssociationProvider
    implements IndicationProvider, PullAssociatorProvider, PullInstanceProvider {

  /**
   * Plain constructor that sets up the complete configuration for the provider.
   */
  public CIMXMLSettingDataSettingProvider() {
    // The role names follow SettingData to ManagedElement. The setting data is the first reference
    // and the protocol service is the second.
    super("WS_CIMXMLSettingDataSetting", "WS_CIMXMLSettingData", "WS_CIMXMLProtocolService",
        "SettingData", "ManagedElement", null, true);
  }
}
