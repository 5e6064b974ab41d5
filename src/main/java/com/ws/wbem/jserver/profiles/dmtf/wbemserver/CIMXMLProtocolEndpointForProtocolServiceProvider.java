package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * This provider uses the correct associator classes and is used to indicate
 * that CIM-XML Protocol Endpoints are on top of CIM-XML Protocol Services.
 *
 * Associator Mapping:
 * 
 * <pre>
 *    -----------------------------
 *        WS_CIMXMLProtocolService
 *    -----------------------------
 *        | Antecedent
 *        |
 *    -------------------------------------------
 *        WS_CIMXMLProtocolEndpointForProtocolService
 *    -------------------------------------------
 *        | Dependent
 *        |
 *    ------------------------
 *        WS_CIMXMLProtocolEndpoint
 *    ------------------------
 * </pre>
 *
 *
 */
public class CIMXMLProtocolEndpointForProtocolServiceProvider
    extends GenericAssociationProvider {

  /**
   * Plain constructor that sets up the complete configuration for the provider.
   */
  public CIMXMLProtocolEndpointForProtocolServiceProvider() {
    // The role order matters. The protocol service is the Antecedent and the endpoint is the
    // Dependent, as in the diagram.
    super("WS_CIMXMLProtocolEndpointForProtocolService",
        "WS_CIMXMLProtocolService", "WS_CIMXMLProtocolEndpoint", "Antecedent", "Dependent",
        null, true);
  }
}
