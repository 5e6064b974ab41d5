/*
 * Configures a GenericAssociationProvider with fixed class names WS_SMI16ProfileSoftwareIdentity,
 * WS_WBEMServerSoftware and WS_SMI16Profile, and with the role names Antecedent and Dependent.
 */
package com.ws.wbem.jserver.initiatives.smi;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class SMI16ProfileSoftwareIdentityProvider extends GenericAssociationProvider
{
  public SMI16ProfileSoftwareIdentityProvider()
  {
    super("WS_SMI16ProfileSoftwareIdentity", "WS_WBEMServerSoftware", "WS_SMI16Profile",
          "Antecedent", "Dependent", null, true);
  }  
}
