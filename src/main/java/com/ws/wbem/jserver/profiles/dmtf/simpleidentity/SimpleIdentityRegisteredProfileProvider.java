/*
 * Registers the simple identity management profile by handing fixed constants to the base
 * registered-profile provider, which does all the instance handling; this class holds nothing but
 * those constants.
 */
package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.BaseRegisteredProfileProvider;

import javax.cim.UnsignedInteger16;

/**
 * The WS_SimpleIdentityRegisteredProfile provider. This class provides the
 * generic life-cycle management for WS_SimpleIdentityRegisteredProfile instances and
 * therefore is a generic life cycle management provider.
 *
 */
public class SimpleIdentityRegisteredProfileProvider
    extends BaseRegisteredProfileProvider {
  private static final String CPV_CAPTION = "DMTF:Simple Identity Management";
  
  private static final UnsignedInteger16[] CPV_ADVERTISETYPES = 
      new UnsignedInteger16[] { new UnsignedInteger16(3) };

  /**
   * Computed once when the class loads, so the prefix is whatever JServerProperties.getSchemaName
   * returns at that time; a schema name of X gives the ID X:DMTF:SimpleIdentity:1.1.0.
   */
  private static final String CPV_INSTANCEID = JServerProperties.getSchemaName() +
      ":" + "DMTF:SimpleIdentity:1.1.0";

  private static final String CPV_REGISTEREDNAME = "Simple Identity Management";
  private static final UnsignedInteger16 CPV_REGISTEREDORG = 
      new UnsignedInteger16(2);

  private static final String CPV_REGISTEREDVERSION = "1.1.0";

  /**
   * Default Constructor.
   */
  public SimpleIdentityRegisteredProfileProvider() {
    // The caption is passed in three argument positions, and the single version is wrapped in a
    // one-element array.
    super(
        "WS_SimpleIdentityRegisteredProfile",
        CPV_INSTANCEID,
        CPV_REGISTEREDNAME,
        CPV_REGISTEREDORG,
        new String[] { CPV_REGISTEREDVERSION },
        CPV_ADVERTISETYPES,
        CPV_CAPTION,
        CPV_CAPTION,
        CPV_CAPTION,
        null,
        true);
  }
}
