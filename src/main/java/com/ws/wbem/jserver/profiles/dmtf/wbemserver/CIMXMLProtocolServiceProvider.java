package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * This is the provider class for CIMXMLProtocolService.
 *
 */
public class CIMXMLProtocolServiceProvider
    extends ProtocolServiceProvider {

  /**
   * Default Constructor.
   */
  public CIMXMLProtocolServiceProvider() {
	
    super("WS_CIMXMLProtocolService", PROTOCOLVALUE_CIMXML);
  }
}
