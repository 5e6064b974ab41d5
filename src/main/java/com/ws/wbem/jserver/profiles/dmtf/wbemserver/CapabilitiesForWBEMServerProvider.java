/*
 * Provides the CIM_CapabilitiesForWBEMServer association by handing fixed class and role names to
 * GenericAssociationProvider. The base class does all the instance, association and indication
 * work.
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
 * This class represents the
 * CIM_CapabilitiesForWBEMServer association from the WBEM Server Profile.
 * 
 */
public class CapabilitiesForWBEMServerProvider extends
		GenericAssociationProvider implements IndicationProvider,
		PullAssociatorProvider, PullInstanceProvider {

	/**
	 * Constructor.
	 */
	public CapabilitiesForWBEMServerProvider() {
		// Passes, in order, the association class, the two associated classes and the two role
		// names, then one Characteristics uint16 array holding the single value 3, and true.
		super("WS_CapabilitiesForWBEMServer",
				"WS_WBEMServerCapabilities",
				"WS_WBEMServer",
				"Capabilities",
				"ManagedElement",
				new CIMProperty[] { new CIMProperty("Characteristics",
						CIMDataType.UINT16_ARRAY_T,
						new UnsignedInteger16[] { new UnsignedInteger16(3) }) },
				true);
	}

}
