/*
 * Links the WS_CIMXMLCapabilities instance to the WS_CIMXMLProtocolService it describes, using the
 * roles Capabilities and ManagedElement. The generic association base class does all the work from
 * the arguments given in the constructor.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMDataType;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * The WS_CapabilitiesForCIMXMLProtocolService provider.<br>
 * This class provides the generic life-cycle management for
 * WS_CapabilitiesForCIMXMLProtocolService instances and therefore is a generic
 * association provider.<br>
 *
 */
public class CapabilitiesForCIMXMLProtocolServiceProvider
	extends GenericAssociationProvider
	implements IndicationProvider, PullAssociatorProvider, PullInstanceProvider {

  /**
   * Default Constructor.
   */
  public CapabilitiesForCIMXMLProtocolServiceProvider() {
	    
		    // The extra property list gives each association instance a Characteristics array
		    // holding one value.
		    super(
				"WS_CapabilitiesForCIMXMLProtocolService",
				"WS_CIMXMLCapabilities",
				"WS_CIMXMLProtocolService",
				"Capabilities",
				"ManagedElement",
				new CIMProperty<?>[] {
					new CIMProperty<UnsignedInteger16[]>("Characteristics",
							 CIMDataType.UINT16_ARRAY_T, 
							 new UnsignedInteger16[]{new UnsignedInteger16(3)})
												                      },
				true);
	  }
}
