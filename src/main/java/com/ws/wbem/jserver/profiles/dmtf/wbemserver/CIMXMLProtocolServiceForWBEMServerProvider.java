package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMDataType;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

/**
 * This provider uses the correct associator class and property names to
 * associate the services with the WBEM Server of JServer.
 *
 *
 * Associator Mapping:
 * <pre>
 *    ---------------------------
 *        WS_WBEMServer
 *    ---------------------------
 *        | Antecedent
 *        |
 *    ------------------------------------------------
 *        WS_CIMXMLProtocolServiceForWBEMServer
 *    ------------------------------------------------
 *        | Dependent
 *        |
 *    ------------------------
 *        WS_CIMXMLProtocolService
 *    ------------------------
 * </pre>
 *
 * All usual special and non-special association rules apply.
 *
 */
public class CIMXMLProtocolServiceForWBEMServerProvider
    extends GenericAssociationProvider {

  /**
   * Plain constructor that sets up the complete configuration for the provider.
   */
  public CIMXMLProtocolServiceForWBEMServerProvider() {
    // Each association instance carries these two fixed extra properties, RestartService false and
    // TypeOfDependency 3, in addition to its two references.
    super("WS_CIMXMLProtocolServiceForWBEMServer", "WS_WBEMServer", "WS_CIMXMLProtocolService",
        "Antecedent", "Dependent", new CIMProperty<?>[] {
              new CIMProperty<Boolean>("RestartService",
                  CIMDataType.BOOLEAN_T, Boolean.FALSE),
              new CIMProperty<UnsignedInteger16>("TypeOfDependency",
                  CIMDataType.UINT16_T, new UnsignedInteger16(3))
        }, true);
  }
}
