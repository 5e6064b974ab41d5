/*
 * Walks the server's registered profiles, services and capabilities through association classes
 * and checks what each step reaches. The reached helpers follow associatorInstances from a path
 * and list each result as its class name plus one property value, sorted, so the server's order
 * does not matter. They can also collect the result paths, which lets a test take the next step
 * from a reached object. Two more tests check that SetEnabledCipherSuites changes only the
 * instance it is invoked on, and that the WS management capabilities provider uses the configured
 * schema prefix. The server, admin and first helpers come from the other tests.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.InstanceOperationsTest.first;
import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ws.wbem.jserver.profiles.dmtf.wbemserver.WSManagementCapabilitiesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;

import org.junit.Test;
import org.wbemservices.wbem.repository.PSRlogImpl;

/** The registered profiles and the objects that implement them, reached through their associations as a client walks them. */
public class ProfilesTest {
	/** What the association class leads to from the object: each as Class:value of the property, sorted; paths in found. */
	private static List<String> reached(CIMObjectPath from, String assocClass, String property, List<CIMObjectPath> found) throws Exception {
		List<String> l = new ArrayList<String>();
		// The iterator is read to its end, so every associated instance is counted.
		for (CloseableIterator<CIMInstance> it = server().associatorInstances(from, assocClass, null, null, null, null, admin()); it.hasNext();) {
			CIMInstance i = it.next();
			l.add(i.getClassName() + ":" + i.getPropertyValue(property));
			// Paths are collected in the server's order, not sorted, so found.get(0) only picks a
			// single result reliably.
			found.add(i.getObjectPath());
		}
		// Sorting makes the compared string independent of the order in which the server returns
		// the instances.
		Collections.sort(l);
		return l;
	}

	private static String reached(CIMObjectPath from, String assocClass, String property) throws Exception {
		// The path list is thrown away, and the string has the form "[Class:value, ...]".
		return reached(from, assocClass, property, new ArrayList<CIMObjectPath>()).toString();
	}

	@Test
	public void theRoleBasedAuthorizationServiceAndItsCapabilitiesAreReachedFromTheServerSystem() throws Exception {
		// This collects the service's path, which is the starting point of the three later steps.
		List<CIMObjectPath> service = new ArrayList<CIMObjectPath>();
		assertEquals("[WS_RoleBasedAuthorizationService:WS Role Based Authorization Service]",
			reached(first("WS_WBEMServerSystem"), "WS_RoleBasedAuthorizationServiceForSystem", "ElementName", service).toString());
		// The Name read back from the service equals the ElementName seen through the association.
		assertEquals("WS Role Based Authorization Service", server().getInstance(service.get(0), null, admin()).getPropertyValue("Name"));
		assertEquals("[WS_RoleBasedManagementCapabilities:WS Role Based Management Capabilities]",
			reached(service.get(0), "WS_RoleBasedAuthorizationServiceCapabilities", "ElementName"));
		assertEquals("[WS_RoleBasedAuthorizationRegisteredProfile:Role Based Authorization]",
			reached(service.get(0), "WS_RoleBasedAuthorizationServiceConformsToProfile", "RegisteredName"));
		assertEquals("[WS_AccountManagementService:WS Account Management Service]",
			reached(service.get(0), "WS_RoleBasedAuthorizationServiceDependsOnSAccountManagementService", "Name"));
	}

	@Test
	public void theDMTFAndSNIAProfilesAreReachedThroughConformsToAndReferences() throws Exception {
		// RegisteredOrganization is compared in its string form, so the number shows directly
		// after the colon.
		assertEquals("[WS_WBEMServerRegisteredProfile:2]",
			reached(first("WS_WBEMServerSystem"), "WS_WBEMServerSystemConformsToWBEMServerProfile", "RegisteredOrganization"));
		CIMObjectPath dmtf = first("WS_DMTFProfileRegistrationProfile");
		// This collects the path of the SMI profile registration profile, which the last step
		// starts from.
		List<CIMObjectPath> snia = new ArrayList<CIMObjectPath>();
		assertEquals("[WS_SMIProfileRegistrationProfile:11]", reached(dmtf, "WS_SMIPRPReferencesDMTFPRP", "RegisteredOrganization", snia).toString());
		assertEquals("[WS_SMI16Profile:1.6.0]", reached(dmtf, "WS_DMTFProfileRegistrationProfileConformsToSMIS16", "RegisteredVersion"));
		assertEquals("[WS_SMIProfile:1.5.0]", reached(snia.get(0), "WS_SMIProfileRegistrationProfileConformsToSMIS", "RegisteredVersion"));
	}

	@Test
	public void theObjectManagerHoldsItsNamespacesAndConformsToTheSMISServerProfile() throws Exception {
		CIMObjectPath manager = first("WS_ObjectManager");
		assertEquals("[WS_Namespace:interop]", reached(manager, "WS_NamespaceInManager", "Name"));
		assertEquals("[WS_SMIServerProfile:Server]", reached(manager, "WS_ObjectManagerConformsToProfile", "RegisteredName"));
	}

	@Test
	public void enabledCipherSuitesAreSetOnTheSettingDataTheMethodIsInvokedOn() throws Exception {
		CIMObjectPath shipped = first("WS_CIMXMLSettingData");
		// a second CIM-XML setting data beside the shipped one
		CIMProperty<?>[] key = {new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, "WS_CIMXMLSettingData:0002", true)};
		// The second instance is created directly in the repository, keyed by InstanceID, rather
		// than through server().
		CIMObjectPath second = PSRlogImpl.getRepository().createInstance(new CIMInstance(
			new CIMObjectPath(null, null, null, "interop", "WS_CIMXMLSettingData", key), key));
		String[] supported = (String[]) server().getInstance(second, null, admin()).getPropertyValue("SupportedCipherSuites");
		// The first supported suite becomes a one-element list to enable.
		String[] one = {supported[0]};
		// The method's first result, element 0, is compared with an unsigned 32-bit zero.
		assertEquals(new UnsignedInteger32(0), server().invokeMethod(second, "SetEnabledCipherSuites",
			new CIMArgument<?>[] {new CIMArgument<String[]>("CipherSuites", CIMDataType.STRING_ARRAY_T, one)}, admin()).get(0));
		assertEquals(Arrays.asList(one), Arrays.asList((String[]) server().getInstance(second, null, admin()).getPropertyValue("EnabledCipherSuites")));
		String[] enabled = (String[]) server().getInstance(shipped, null, admin()).getPropertyValue("EnabledCipherSuites");
		// The shipped instance still has more than one enabled suite, which shows the call changed
		// only the instance it was invoked on.
		assertTrue(Arrays.toString(enabled), enabled.length > 1);
	}

	@Test
	public void theWSManagementCapabilitiesAreFoundUnderTheClassOfTheConfiguredSchema() throws Exception {
		// no shipped schema has another name, so the provider is asked as the server would ask it
		JServerProperties.setSchemaName("XY");
		try {
			// Both the class name and the InstanceID key carry the XY prefix set above.
			CIMObjectPath path = new CIMObjectPath(null, null, null, "interop", "XY_WSManagementCapabilities", new CIMProperty<?>[] {
				new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, "XY_WSManagementCapabilities:0001", true)});
			// The provider is created directly and answers with the same path it was asked for.
			assertEquals(path, new WSManagementCapabilitiesProvider().getInstance(path, null).getObjectPath());
		} finally {
			// Restoring "WS" in finally keeps the changed prefix from reaching later tests, even
			// when the assertion fails.
			JServerProperties.setSchemaName("WS");
		}
	}
}
