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
	
    // The 5 is passed unchanged to the ProtocolServiceProvider constructor. What it means is
    // defined there.
    super("WS_CIMXMLProtocolService", 5);
  }
}
