package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * This provider uses the correct associator classes and is used to indicate
 * that CIM-XML Protocol Endpoints belong to the WBEM Server System.
 *
 *
 * Associator Mapping:
 *
 * --------------------------- | WS_WBEMServerSystem
 * --------------------------- | Antecedent | ----------------------------------
 * - | WS_CIMXMLProtocolEndpointForSystem ----------------------------------- |
 * Dependent | ----------------------- | WS_CIMXMLProtocolEndpoint
 * -----------------------
 *
 *
 */
public class CIMXMLProtocolEndpointForSystemProvider
    extends GenericAssociationProvider {

  /**
   * Plain constructor that sets up the complete configuration for the provider.
   */
  public CIMXMLProtocolEndpointForSystemProvider() {
    // The server system is the Antecedent and the endpoint is the Dependent.
    super("WS_CIMXMLProtocolEndpointForSystem", "WS_WBEMServerSystem",
        "WS_CIMXMLProtocolEndpoint", "Antecedent", "Dependent", null, true);
  }
}
