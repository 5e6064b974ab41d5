/*
 * Serves CIM_IPProtocolEndpoint instances, one for each address that NetworkUtils.getActiveIPs
 * returns at the time of the call, so nothing is cached. enumerateInstances and getInstance both
 * build instances through generateInstance. generateInstance gets its four keys from
 * getKeyPropertyArray and its object path from generateObjectPath, so keys and path always agree.
 * getInstance first rebuilds the expected path from the Name key. It then strips brackets and
 * rescans the live addresses through getInetAddress. Create, modify, delete, query and method
 * calls all throw not-supported errors.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.utilities.NetworkUtils;
import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.WBEMServer;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * The provider for CIM_IPProtocolEndpoint instances. This provider provides
 * instances based on the IP v4 and IP v6 address that are bound to the system
 * on which the server is running.
 * 
 */
public class IPProtocolEndpointProvider extends WSBaseProvider implements
		PullInstanceProvider, IndicationProvider {

	/**
	 * Resolved once when the class loads, through the schema class name replacement. It is then
	 * used as the CreationClassName key and as the class named in every error this provider
	 * raises.
	 */
	private static final String mClassName = JServerSettings.replaceSchemaClassName("CIM_IPProtocolEndpoint");
	/**
	 * ProtocolIFType reported for addresses that are not Inet6Address.
	 */
	private static final int PROTOCOLIFTYPE_IPV4 = 0x1000;
	/**
	 * ProtocolIFType reported for Inet6Address addresses.
	 */
	private static final int PROTOCOLIFTYPE_IPV6 = 0x1001;

	/**
	 * NameFormat string that pairs with the IPv4Address property.
	 */
	private static final String CPV_NAMEFORMAT_IPV4 = "IPv4";
	private static final String CPV_NAMEFORMAT_IPV6 = "IPv6";

	//////////////////////
	// Unsupported
	/////////////////////
	public void activateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
		// Not implemented
	}

	public void authorizeFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
		// Not implemented
	}

	@Override
	public void close() throws WBEMException {
		// Not implemented
	}

	@Override
	public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {
	    // Instances mirror live interfaces, so none can be created through CIM; the error carries
	    // the caller's object path.
	    throw GenericOperationErrors.getOperationNotSupportedByProviderException(
	            instance.getObjectPath(), "CreateInstance", mClassName);
	}

	public void deActivateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
		// Not implemented
	}

	/**
	 * Delete is refused for the same reason as create: the set of instances is decided by the
	 * host's active addresses alone.
	 */
	@Override
	public void deleteInstance(CIMObjectPath path) throws WBEMException {
	    throw GenericOperationErrors.getOperationNotSupportedByProviderException(
                path, "DeleteInstance", mClassName);
	}

	@Override
	public void modifyInstance(CIMInstance instance, String[] propertyList)
			throws WBEMException {
	    throw GenericOperationErrors.getOperationNotSupportedByProviderException(
                instance.getObjectPath(), "ModifyInstance", mClassName);
	}
	

	//////////////////////
	// Supported
	/////////////////////

	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path,
			String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		// The base class validates the request before any network lookup is done.
		checkArguments(path, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);
		List<CIMInstance> cimInstanceList = new ArrayList<CIMInstance>();
		try {
			// Read on every call, so an interface that goes up or down shows in the next
			// enumeration without any refresh.
			List<InetAddress> active = NetworkUtils.getActiveIPs();
			for (Iterator<InetAddress> iter = active.iterator(); iter.hasNext();) {
				InetAddress address = iter.next();
				// Properties are filtered per instance after the full instance is built, so key
				// properties are produced even when they are not requested.
				cimInstanceList.add(generateInstance(path, address).filterProperties(
						propertyList));
			}
		} catch (SocketException e) {
			// A SocketException becomes a generic failure with a null path, and no partial list is
			// returned.
			throw GenericOperationErrors.getOtherFailureException(null, e,
					"EnumerateInstances", mClassName);
		}
		// The whole list is built before returning, so the iterator never touches the network.
		return new CloseableIteratorImpl<CIMInstance>(cimInstanceList
				.iterator());
	}

	@Override
	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path,
			String query, String queryLanguage) throws WBEMException {
	    // Queries are refused even though enumeration is supported.
	    throw GenericOperationErrors.getOperationNotSupportedByProviderException(
                path, "ExecuteQuery", mClassName);
	}

	private CIMInstance generateInstance(CIMObjectPath path,
			InetAddress address) {
		CIMInstance result = null;

		// A null address gives a null result, not an exception.
		if (null != address) {
			String addr = address.getHostAddress();
			String nameformat = CPV_NAMEFORMAT_IPV4;
			String propName = "IPv4Address";
			int protocolIfType = PROTOCOLIFTYPE_IPV4;
			// For "fe80::1" this yields Name, IPv6Address and ElementName all equal to
			// "[fe80::1]". getInetAddress strips those brackets back off when matching.
			if (address instanceof Inet6Address) {
				propName = "IPv6Address";
				protocolIfType = PROTOCOLIFTYPE_IPV6;

				// IPv6 addresses are wrapped in matching brackets, [...],
				// as the address would appear in a URL.
				addr = "[" + addr + "]";

				nameformat = CPV_NAMEFORMAT_IPV6;
			}

			// Built from the same addr as the path, so the instance's key properties match its
			// object path.
			CIMProperty[] keyProperties = getKeyPropertyArray(addr);

			// The first four entries are the keys, in the order getKeyPropertyArray gives them.
			// The rest are fixed values, except for the address, the interface type and the name
			// format.
			CIMProperty[] props = new CIMProperty[] {
					keyProperties[0],
					keyProperties[1],
					keyProperties[2],
					keyProperties[3],
					new CIMProperty(propName, CIMDataType.STRING_T, addr,
							false),
					new CIMProperty("EnabledState", CIMDataType.UINT16_T,
							new UnsignedInteger16(2), false),
					new CIMProperty("ProtocolIFType", CIMDataType.UINT16_T,
							new UnsignedInteger16(protocolIfType), false),
					new CIMProperty("ElementName", CIMDataType.STRING_T, addr,
							false),
					new CIMProperty("AddressOrigin", CIMDataType.UINT16_T,
							new UnsignedInteger16(0), false),
					new CIMProperty("NameFormat", CIMDataType.STRING_T,
							nameformat, false),
					new CIMProperty("RequestedState", CIMDataType.UINT16_T,
							new UnsignedInteger16(12), false) };

			// generateObjectPath builds a second, equal set of key properties from addr for the
			// path.
			result = new CIMInstance(generateObjectPath(path, addr), props);
		}

		return result;
	}

	private CIMObjectPath generateObjectPath(CIMObjectPath path, String addr) {
		// Also used by getInstance to build the expected path, so any change to the keys changes
		// which requests match.
		CIMProperty[] keyProperties = getKeyPropertyArray(addr);

		// The scheme, host and port are copied from the request, but the namespace is always the
		// interop namespace. A request in any other namespace therefore never matches in
		// getInstance.
		return new CIMObjectPath(path.getScheme(), path.getHost(), path
				.getPort(), JServerProperties.getInteropNamespace(), mClassName,
				keyProperties);
	}

	/**
	 * Accepts a Name key in either bracketed or bare form. For example, "[fe80::1]" becomes
	 * "fe80::1" before it is compared with getHostAddress(). Returns null if the address is not
	 * currently active; a failed lookup is thrown as a failure.
	 */
	private InetAddress getInetAddress(String addr) throws WBEMException {

		InetAddress result = null;
		if (null != addr) {

			String testAddr = addr;

			// Each bracket is removed on its own, so an unmatched "[" or "]" is also stripped.
			if (testAddr.endsWith("]")) {
				testAddr = testAddr.substring(0, testAddr.length() - 1);
			}

			if (testAddr.startsWith("[")) {
				testAddr = testAddr.substring(1);
			}

			try {
				List<InetAddress> active = NetworkUtils.getActiveIPs();
				for (Iterator<InetAddress> iter = active.iterator(); iter.hasNext();) {
					InetAddress address = iter.next();
					// Matching ignores case and stops at the first active address whose text form
					// is equal.
					if (testAddr.equalsIgnoreCase(address.getHostAddress())) {
						result = address;
						break;
					}
				}
			} catch (SocketException e) {
				// A lookup failure is logged and reported as a failure, not as instance-not-found.
				String[] msg = new String[] { addr, e.getMessage() };

				// msg fills the {0} and {1} placeholders with the requested address and the
				// exception message.
				mLogger.log(Level.SEVERE,
						"Caught exception when trying to get InetAddress " +
						"for IP address {0}.\n{1}", msg);
				throw GenericOperationErrors.getOtherFailureException(null, e,
						"GetInstance", mClassName);
			}
		}
		return result;
	}

	@Override
	public CIMInstance getInstance(CIMObjectPath path, String[] propertyList)
			throws WBEMException {

		// This object currently has just one reference parameter,
		// Name. This method retrieves the name from the object path and
		// looks at all of the available IP addresses for a live, matching
		// address. If no live, matching address is found, an instance
		// not found exception is thrown.

		String name = (String) path.getKeyValue("Name");
		// The entire object path is checked, not just the Name property.

		CIMObjectPath model = generateObjectPath(path, name);
		// Compares the whole path, including namespace, class, SystemName and
		// SystemCreationClassName, against one rebuilt from Name alone. A missing Name yields
		// null, getInetAddress(null) returns null, and the request ends as not found.
		if (path.equalsModelPath(model)) {
			InetAddress address = getInetAddress(name);
			if (null != address) {
				return generateInstance(path, address).filterProperties(
						propertyList);
			}
		}

		// One exit covers every miss: a path that does not match, and an address that is no longer
		// active.
		throw GenericOperationErrors.getInstanceNotFoundException(path,
				"GetInstance", null);
	}

	/**
	 * SystemName comes from the base class getHostName, so a change of host name changes every
	 * key.
	 */
	private CIMProperty<?>[] getKeyPropertyArray(String addr) {
		return new CIMProperty[] {
				new CIMProperty("Name", CIMDataType.STRING_T, addr, true),
				new CIMProperty("SystemCreationClassName",
						CIMDataType.STRING_T, JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem"),
						true),
				new CIMProperty("CreationClassName", CIMDataType.STRING_T,
						mClassName, true),
				new CIMProperty("SystemName", CIMDataType.STRING_T,
						getHostName(), true) };
	}

	/**
	 * Only the handle is passed to the base; the server and logger arguments are not kept.
	 */
	public void initialize(WBEMServer server, ProviderHandle handle, Logger logger)
			throws WBEMException {
		super.initialize(handle);
	}

	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName,
			CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs) throws WBEMException {
	    // No extrinsic methods exist for this class, so every method name is rejected.
	    throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod");
	}
}
