/*
 * Publishes the SMI-S 1.5.0 registered profile under the class WS_SMIProfile by passing fixed
 * values to BaseRegisteredProfileProvider, which builds one instance per entry in the
 * single-element version array. The caption string also fills ElementName and Description. Through
 * the nine-argument constructor, OtherRegisteredOrganization is left null and the class name's
 * schema prefix is rewritten.
 */
package com.ws.wbem.jserver.initiatives.smi;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

public class SMIProfileProvider extends BaseRegisteredProfileProvider
{
  private static final String CPV_INSTANCEID                = JServerProperties.getSchemaName() + ":SNIA:SMI-S:1.5.0";
  private static final String CPV_REGISTEREDNAME            = "SMI-S";
  private static final UnsignedInteger16 CPV_REGISTEREDORG  = new UnsignedInteger16(11);
  private static final String CPV_REGISTEREDVERSION         = "1.5.0";           
  private static final UnsignedInteger16[] CPV_ADVERTISETYPES = 
  {
    new UnsignedInteger16(2)
  };
  private static final String CPV_CAPTION                   = "SNIA:Storage Management Initiative (SMI)";
  
  public SMIProfileProvider()
  {
    super("WS_SMIProfile", CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, 
          new String[]{CPV_REGISTEREDVERSION}, CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION);
  }  
}
