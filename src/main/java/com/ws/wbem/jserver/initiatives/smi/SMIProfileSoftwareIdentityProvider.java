/*
 * Configures a GenericAssociationProvider with fixed class names WS_SMIProfileSoftwareIdentity,
 * WS_WBEMServerSoftware and WS_SMIProfile, and with the role names Antecedent and Dependent.
 */
package com.ws.wbem.jserver.initiatives.smi;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMIProfileSoftwareIdentityProvider extends GenericAssociationProvider
{
  public SMIProfileSoftwareIdentityProvider()
  {
    super("WS_SMIProfileSoftwareIdentity", "WS_WBEMServerSoftware", "WS_SMIProfile",
          "Antecedent", "Dependent", null, true);
  }  
}
