package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import javax.cim.CIMArgument;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

/**
 * This is the provider class for CIMXMLProtocolEndpoint. Method invocations
 * are handled by the TCP protocol endpoint provider.
 *
 */
public class CIMXMLProtocolEndpointProvider
    extends TCPProtocolEndpointProvider {
  
  /**
   * This override adds nothing and forwards straight to the superclass.
   */
  @Override
  public Object invokeMethod(
                             final CIMObjectPath  ref,
                             final String         functionName,
                             final CIMArgument<?> inParams[],
                             final CIMArgument<?> outParams[])
                                                              throws WBEMException {

    // The TCP endpoint provider handles every method here.
    return super.invokeMethod(ref, functionName, inParams, outParams);
  }
}
