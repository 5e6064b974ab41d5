package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * This provider uses the correct associator classes and is used to indicate
 * that CIM-XML Protocol Services belong to JServer's WBEM Server Element.
 *
 * Associator Mapping:
 *
 * ---------------------------
 *   WS_WBEMServerSystem
 * -----------------------------------------
 *  | Antecedent
 *  |
 * -----------------------------------------
 *   WS_CIMXMLProtocolServiceForSystem
 * -----------------------------------------
 *  | Dependent
 *  |
 * -----------------------------------------
 *   WS_CIMXMLProtocolService
 * -----------------------------------------
 *
 *
 */
public class CIMXMLProtocolServiceForSystemProvider
    extends GenericAssociationProvider {

  /**
   * Plain constructor that sets up the complete configuration for the provider.
   */
  public CIMXMLProtocolServiceForSystemProvider() {
    // The server system is the Antecedent and the protocol service is the Dependent.
    super("WS_CIMXMLProtocolServiceForSystem", "WS_WBEMServerSystem",
        "WS_CIMXMLProtocolService", "Antecedent", "Dependent", null, true);
  }
}
