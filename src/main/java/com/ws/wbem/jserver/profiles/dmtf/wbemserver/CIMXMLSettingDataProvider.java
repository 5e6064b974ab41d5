package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * The WS_CIMXMLSettingData provider.
 *
 */
public class CIMXMLSettingDataProvider extends ProtocolServiceSettingsDataProvider {

  /**
   * Constructor, sets the class name.
   */
  public CIMXMLSettingDataProvider() {
    
    // All behaviour is inherited, and only the class name is supplied here.
    super("WS_CIMXMLSettingData");
  }

}
