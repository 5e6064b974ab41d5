/*
 * Publishes the SMI-S 1.6.0 registered profile under the class WS_SMI16Profile by passing fixed
 * values to BaseRegisteredProfileProvider, which builds one instance per entry in the
 * single-element version array. The caption string also fills ElementName and Description, and the
 * nine-argument constructor leaves OtherRegisteredOrganization null.
 */
package com.ws.wbem.jserver.initiatives.smi;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

public class SMI16ProfileProvider extends BaseRegisteredProfileProvider
{
  /**
   * getKeyPropertyArray appends ":" and the version, so the InstanceID becomes the schema name
   * followed by ":SNIA:SMI-S:1.6.0".
   */
  private static final String CPV_INSTANCEID                = JServerProperties.getSchemaName() + ":SNIA:SMI-S";
  private static final String CPV_REGISTEREDNAME            = "SMI-S";
  private static final UnsignedInteger16 CPV_REGISTEREDORG  = new UnsignedInteger16(11);
  private static final String CPV_REGISTEREDVERSION         = "1.6.0";           
  private static final UnsignedInteger16[] CPV_ADVERTISETYPES = 
  {
    new UnsignedInteger16(2)
  };
  private static final String CPV_CAPTION                   = "SNIA:Storage Management Initiative (SMI)";
  
  public SMI16ProfileProvider()
  {
    super("WS_SMI16Profile", CPV_INSTANCEID, CPV_REGISTEREDNAME, CPV_REGISTEREDORG, 
          new String[]{CPV_REGISTEREDVERSION}, CPV_ADVERTISETYPES, CPV_CAPTION, CPV_CAPTION, CPV_CAPTION);
  }  
}
