package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMInstance;

/**
 * This class represents the
 * CIM_IPProtocolEndpointBindsToTCPProtocolEndpoint association from the WBEM
 * Server Profile.
 * 
 */
public abstract class IPProtocolEndpointBindsToTCPProtocolEndpointProvider
		extends GenericAssociationProvider {

	/**
	 * Creation class name of the IP endpoint side. filterInstance uses it to decide which of the
	 * two instances is the IP endpoint.
	 */
	final String mCCNDependent;

	/**
	 * Constructor.
	 * 
	 * @param providerName
	 *            The name of the provider.
	 * @param endpointClassName
	 *            The class name of the endpoint.
	 * @param ccnDependent
	 *            The creation class name of the IP protocol endpoint.
	 * @param antecedentRole
	 *            The antecedent role name.
	 * @param dependentRole
	 *            The dependent role name.
	 */
	public IPProtocolEndpointBindsToTCPProtocolEndpointProvider(
			String providerName, String endpointClassName,
			String ccnDependent, String antecedentRole, String dependentRole) {
		// Passes null where the capabilities subclasses pass a property array, so this association
		// carries no extra fixed properties.
		super(providerName, endpointClassName, ccnDependent, antecedentRole,
				dependentRole, null, true);
		mCCNDependent = ccnDependent;

	}

	// //////////////
	// Override //
	// //////////////
	@Override
	public boolean filterInstance(CIMInstance instance1, CIMInstance instance2) {
		boolean result = true;
		CIMInstance ipEndpoint = instance2;
		CIMInstance wsEndpoint = instance1;

		// The caller may pass the pair in either order. When instance1's class matches the IP
		// endpoint class, the roles are swapped; otherwise instance2 is assumed to be the IP
		// endpoint.
		String className = instance1.getClassName();
		if (mCCNDependent.equalsIgnoreCase(className)) {
			ipEndpoint = instance1;
			wsEndpoint = instance2;
		}

		// Check binds to address to see of ip endpoint should be associated
		// with ws management endpoint.
		String bindAddress = (String) wsEndpoint.getPropertyValue("BindToAddress");
		// An endpoint with no BindToAddress is always filtered out.
		if (null == bindAddress) {
			result = false;
		} else {
			String ipAddress = (String) ipEndpoint.getPropertyValue("IPv4Address");
			// IPv4Address is tried first. IPv6Address is read only when IPv4Address is null, so an
			// endpoint holding both is matched on its IPv4 value.
			if (null == ipAddress) {
				ipAddress = (String) ipEndpoint.getPropertyValue("IPv6Address");
			}

			if (bindAddress.equalsIgnoreCase(ipAddress)) {
				result = false;
			}
		}
		return result;
	}
}
