/*
 * Drives instance operations and extrinsic methods through the running server, using the
 * administrator and accounts created on the fly. It covers repository-kept instances of test
 * classes, Java-provider accounts and identities, role-based rights of signed-in users, WQL
 * queries, Windows domains, object manager adapters and CIM-XML protocol endpoints. Test classes
 * are made by SchemaOperationsTest.create with a distinct prefix per test, and accounts through
 * the CreateAccount method, so tests share one server yet use distinct class and user names. show
 * turns instances into sorted strings so whole result sets compare as one value.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.AssociationOperationsTest.role;
import static com.ws.wbem.jserver.SchemaOperationsTest.create;
import static com.ws.wbem.jserver.SchemaOperationsTest.fails;
import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.interop;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import com.ws.wbem.client.adapter.common.WBEMServerAuthentication;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.junit.Test;
import org.wbemservices.wbem.repository.PSRlogImpl;

public class InstanceOperationsTest {
	/** The class WS_<name>Item (Id, A, B, instances kept by the repository) and its subclass WS_<name>SubItem (C). */
	private static void classes(String name) throws Exception {
		// The null superclass makes Item a root class; SubItem adds C on top of the inherited Id,
		// A and B.
		create("WS_" + name + "Item", null, "Id", "A", "B");
		create("WS_" + name + "SubItem", "WS_" + name + "Item", "C");
	}

	private static CIMInstance item(String className, String id, String... values) {
		List<CIMProperty<?>> p = new ArrayList<CIMProperty<?>>();
		// Id is the key, and the remaining arguments are name/value pairs; an odd count makes
		// values[i + 1] throw ArrayIndexOutOfBoundsException.
		p.add(new CIMProperty<String>("Id", CIMDataType.STRING_T, id, true));
		for (int i = 0; i < values.length; i += 2) p.add(new CIMProperty<String>(values[i], CIMDataType.STRING_T, values[i + 1]));
		return new CIMInstance(interop(className), p.toArray(new CIMProperty<?>[0]));
	}

	/** Each instance as class:key{name=value...} of its other non-null properties, sorted. */
	private static List<String> show(Iterator<CIMInstance> it, String key) {
		List<String> l = new ArrayList<String>();
		while (it.hasNext()) {
			CIMInstance i = it.next();
			TreeMap<String, Object> m = new TreeMap<String, Object>();
			for (CIMProperty<?> p : i.getProperties())
				if (p.getValue() != null && !p.getName().equals(key)) m.put(p.getName(), p.getValue() instanceof Object[] ? Arrays.toString((Object[]) p.getValue()) : p.getValue());
			l.add(i.getClassName() + ":" + i.getPropertyValue(key) + m);
		}
		Collections.sort(l);
		return l;
	}

	@Test
	public void repositoryKeptInstancesAreCreatedReadModifiedEnumeratedAndDeleted() throws Exception {
		classes("Inst");
		CIMObjectPath one = server().createInstance(item("WS_InstItem", "1", "A", "a", "B", "b"), admin());
		server().createInstance(item("WS_InstSubItem", "2", "A", "a2", "C", "c2"), admin());
		// A property list of Id and A returns only those properties, so B is missing.
		assertEquals("[WS_InstItem:1{A=a}]", show(Arrays.asList(server().getInstance(one, new String[] {"Id", "A"}, admin())).iterator(), "Id").toString());
		// Only A is listed, so the new B value y is not applied, as the enumeration below shows
		// with B=b.
		server().modifyInstance(one, item("WS_InstItem", "1", "A", "x", "B", "y"), new String[] {"A"}, admin());
		CIMObjectPath items = interop("WS_InstItem");
		// shallow: the subclass's instances carry only the properties of the class asked for
		assertEquals("[WS_InstItem:1{A=x, B=b}, WS_InstSubItem:2{A=a2}]", show(server().enumerateInstances(items, false, null, admin()), "Id").toString());
		// Deep enumeration adds the subclass's own C to instance 2.
		assertEquals("[WS_InstItem:1{A=x, B=b}, WS_InstSubItem:2{A=a2, C=c2}]", show(server().enumerateInstances(items, true, null, admin()), "Id").toString());
		server().deleteInstance(one, admin());
		fails(WBEMException.CIM_ERR_NOT_FOUND, () -> server().getInstance(one, null, admin()));
		assertEquals("[WS_InstSubItem:2{A=a2, C=c2}]", show(server().enumerateInstances(items, true, null, admin()), "Id").toString());
		// Key 2 still exists as a WS_InstSubItem, so creating it again is refused even with no
		// other properties.
		fails(WBEMException.CIM_ERR_ALREADY_EXISTS, () -> server().createInstance(item("WS_InstSubItem", "2"), admin()));
	}

	/**
	 * Path of whichever instance the class enumerates first; the tests use it to get a service or
	 * system object to invoke on.
	 */
	static CIMObjectPath first(String className) throws Exception {
		return server().enumerateInstances(interop(className), false, null, admin()).next().getObjectPath();
	}

	/** AccountManagementService.CreateAccount: IN System and AccountTemplate, OUT Account and Identities. */
	private static List<?> createAccount(String user) throws Exception {
		CIMInstance template = new CIMInstance(interop("WS_Account"), new CIMProperty<?>[] {
			new CIMProperty<String>("UserID", CIMDataType.STRING_T, user),
			new CIMProperty<String[]>("UserPassword", CIMDataType.STRING_ARRAY_T, new String[] {"0x0000000A736563726574"})}); // "secret" as an octet string
		// The result list holds the return value first and the OUT arguments after it, three
		// entries in all for this method.
		return server().invokeMethod(first("WS_AccountManagementService"), "CreateAccount", new CIMArgument<?>[] {
			new CIMArgument<CIMObjectPath>("System", new CIMDataType("WS_WBEMServerSystem"), first("WS_WBEMServerSystem")),
			new CIMArgument<CIMInstance>("AccountTemplate", CIMDataType.OBJECT_T, template)}, admin());
	}

	@Test
	public void invokeMethodReturnsTheReturnValueAndTheOutArguments() throws Exception {
		List<?> created = createAccount("opsmethod");
		CIMArgument<?> account = (CIMArgument<?>) created.get(1), identities = (CIMArgument<?>) created.get(2);
		// Return value 0, then the OUT arguments Account and Identities, each keyed by the user
		// name with a WS: prefix.
		assertEquals(3, created.size());
		assertEquals(new UnsignedInteger32(0), created.get(0));
		assertEquals("Account WS:opsmethod", account.getName() + " " + ((CIMObjectPath) account.getValue()).getKeyValue("Name"));
		assertEquals("Identities WS:opsmethod", identities.getName() + " " + ((CIMObjectPath[]) identities.getValue())[0].getKeyValue("InstanceID"));
		// the method may be named with the class that declares it
		List<?> found = server().invokeMethod(first("WS_AccountManagementService"), "WS_AccountManagementService.GetAccounts",
			new CIMArgument<?>[] {new CIMArgument<String>("UserID", CIMDataType.STRING_T, "opsmethod")}, admin());
		// GetAccounts finds the account just created as the first path of its OUT array.
		assertEquals(Arrays.asList(new UnsignedInteger32(0), account.getValue()), Arrays.asList(found.get(0),
			((CIMObjectPath[]) ((CIMArgument<?>) found.get(1)).getValue())[0]));
		// AssignRoles is invoked on the authorization service elsewhere in this class, and it is
		// not found on the account management service.
		fails(WBEMException.CIM_ERR_METHOD_NOT_FOUND, () -> server().invokeMethod(first("WS_AccountManagementService"), "AssignRoles", null, admin()));
		// but not with a class it does not come from
		fails(WBEMException.CIM_ERR_METHOD_NOT_FOUND, () -> server().invokeMethod(first("WS_AccountManagementService"), "WS_Role.GetAccounts",
			new CIMArgument<?>[] {new CIMArgument<String>("UserID", CIMDataType.STRING_T, "opsmethod")}, admin()));
	}

	/** Creates the account user (password "secret"), assigns it the given roles and returns its identity's path. */
	private static CIMObjectPath account(String user, String... roles) throws Exception {
		// Identities is the third entry of the CreateAccount result, and its first path is the new
		// identity.
		CIMObjectPath identity = ((CIMObjectPath[]) ((CIMArgument<?>) createAccount(user).get(2)).getValue())[0];
		CIMObjectPath[] paths = new CIMObjectPath[roles.length];
		for (int i = 0; i < roles.length; i++) paths[i] = role(roles[i]);
		// Roles go in as an array of WS_Role paths, and AssignRoles must return 0.
		assertEquals(new UnsignedInteger32(0), server().invokeMethod(first("WS_RoleBasedAuthorizationService"), "AssignRoles", new CIMArgument<?>[] {
			new CIMArgument<CIMObjectPath>("Identity", new CIMDataType("CIM_Identity"), identity),
			new CIMArgument<CIMObjectPath[]>("Roles", new CIMDataType("WS_Role", 0), paths)}, admin()).get(0));
		return identity;
	}

	private static WBEMServerAuthentication as(String user) {
		// Signs in as the user from the loopback address with the password that every account made
		// here gets.
		Subject subject = new Subject();
		subject.getPrincipals().add(new UserPrincipal(user));
		subject.getPrivateCredentials().add(new PasswordCredential("secret"));
		return new WBEMServerAuthentication(subject, "127.0.0.1");
	}

	@Test
	public void anOperatorInvokesMethodsButModifiesNoClass() throws Exception {
		account("opsoperator", "Operator");
		WBEMServerAuthentication operator = as("opsoperator");
		assertEquals(new UnsignedInteger32(0), server().invokeMethod(first("WS_AccountManagementService"), "GetAccounts",
			new CIMArgument<?>[] {new CIMArgument<String>("UserID", CIMDataType.STRING_T, "opsoperator")}, operator).get(0));
		// An Operator may read a class but is denied changing it.
		CIMClass role = server().getClass(interop("WS_Role"), false, true, true, null, operator);
		fails(WBEMException.CIM_ERR_ACCESS_DENIED, () -> server().modifyClass(interop("WS_Role"), role, operator));
	}

	@Test
	public void aUserHoldsTheRightsOfEachOfItsRolesAndWithoutRolesNone() throws Exception {
		classes("Roles");
		// The Administrator role lets the user create even though it also holds ReadOnly, while a
		// user with no role may not even enumerate.
		account("opsadminreader", "Administrator", "ReadOnly");
		assertEquals("WS_RolesItem", server().createInstance(item("WS_RolesItem", "r1"), as("opsadminreader")).getObjectName());
		account("opsnorole");
		fails(WBEMException.CIM_ERR_ACCESS_DENIED, () -> server().enumerateInstances(interop("WS_RolesItem"), true, null, as("opsnorole")));
	}

	@Test
	public void anIdentityWithoutCurrentlyAuthenticatedSignsIn() throws Exception {
		CIMObjectPath identity = account("opsunset", "ReadOnly");
		// Clears CurrentlyAuthenticated directly in the repository, outside the server, so sign-in
		// must cope with a null value; afterwards the property reads true.
		PSRlogImpl.getRepository().modifyInstance(new CIMInstance(identity, new CIMProperty<?>[] {
			new CIMProperty<Boolean>("CurrentlyAuthenticated", CIMDataType.BOOLEAN_T, null)}), new String[] {"CurrentlyAuthenticated"});
		assertEquals("WS_Identity", server().getInstance(identity, null, as("opsunset")).getClassName());
		assertEquals(Boolean.TRUE, server().getInstance(identity, null, admin()).getPropertyValue("CurrentlyAuthenticated"));
	}

	@Test
	public void javaProviderInstancesAreReadModifiedEnumeratedAndDeleted() throws Exception {
		CIMObjectPath account = (CIMObjectPath) ((CIMArgument<?>) createAccount("opsjava").get(1)).getValue();
		// OrganizationName is outside the property list, so getProperty returns null and prints as
		// null.
		CIMInstance read = server().getInstance(account, new String[] {"UserID", "ElementName"}, admin());
		assertEquals("opsjava null", read.getPropertyValue("UserID") + " " + read.getProperty("OrganizationName"));
		CIMInstance changed = new CIMInstance(account, new CIMProperty<?>[] {
			new CIMProperty<String>("ElementName", CIMDataType.STRING_T, "Ops"),
			new CIMProperty<String[]>("OrganizationName", CIMDataType.STRING_ARRAY_T, new String[] {"Other"})});
		// Only ElementName is in the list, so OrganizationName keeps [WS] and the value Other is
		// dropped.
		server().modifyInstance(account, changed, new String[] {"ElementName"}, admin());
		read = server().getInstance(account, null, admin());
		assertEquals("Ops [WS]", read.getPropertyValue("ElementName") + " " + Arrays.toString((Object[]) read.getPropertyValue("OrganizationName")));
		// CIM_Identity has no provider: its subclass's provider serves it, shallow without the subclass's Roles
		assertTrue(show(server().enumerateInstances(interop("CIM_Identity"), false, null, admin()), "InstanceID").contains("WS_Identity:WS:opsjava{CurrentlyAuthenticated=false, ElementName=WS:opsjava}"));
		// Deep enumeration adds Roles, which is empty for an account with no roles assigned.
		assertTrue(show(server().enumerateInstances(interop("CIM_Identity"), true, null, admin()), "InstanceID").contains("WS_Identity:WS:opsjava{CurrentlyAuthenticated=false, ElementName=WS:opsjava, Roles=[]}"));
		server().deleteInstance(account, admin());
		fails(WBEMException.CIM_ERR_NOT_FOUND, () -> server().getInstance(account, null, admin()));
		// Deleting one account leaves the administrator account in place.
		assertTrue(show(server().enumerateInstances(interop("WS_Account"), false, null, admin()), "UserID").toString().contains("jserveradmin"));
	}

	@Test
	public void instanceOperationsOnAClassWithoutProviderAreRefused() throws Exception {
		CIMInstance identity = new CIMInstance(interop("CIM_Identity"), new CIMProperty<?>[] {new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, "x", true)});
		CIMObjectPath path = new CIMObjectPath(null, null, null, "interop", "CIM_Identity", identity.getProperties());
		// Enumeration of CIM_Identity falls to a subclass provider, but each of these four
		// single-instance operations fails with CIM_ERR_FAILED and the same message start.
		for (SchemaOperationsTest.Call call : Arrays.<SchemaOperationsTest.Call>asList(() -> server().createInstance(identity, admin()),
			() -> server().getInstance(path, null, admin()), () -> server().modifyInstance(path, identity, null, admin()),
			() -> server().deleteInstance(path, admin())))
			assertTrue(fails(WBEMException.CIM_ERR_FAILED, call).getMessage().startsWith("No provider is registered for class CIM_Identity"));
	}

	@Test
	public void execQuerySelectsFromTheClassAndItsSubclassesInWQLOnly() throws Exception {
		classes("Query");
		server().createInstance(item("WS_QueryItem", "q1", "A", "q", "B", "b"), admin());
		server().createInstance(item("WS_QuerySubItem", "q2", "A", "q", "C", "c"), admin());
		server().createInstance(item("WS_QuerySubItem", "q3", "A", "other"), admin());
		final CIMObjectPath ns = interop(null);
		// q3 fails the WHERE clause. q1 and q2 keep only the selected Id and B, and q2 has no B,
		// so its braces are empty.
		assertEquals("[WS_QueryItem:q1{B=b}, WS_QuerySubItem:q2{}]",
			show(server().execQuery(ns, "WQL", "SELECT Id, B FROM WS_QueryItem WHERE A = 'q'", admin()), "Id").toString());
		// A query on CIM_Account also reaches the provider-served subclass WS_Account.
		assertEquals("[WS_Account:jserveradmin{}]", show(server().execQuery(ns, "WQL", "SELECT UserID FROM CIM_Account WHERE UserID = 'jserveradmin'", admin()), "UserID").toString());
		// CQL is refused as unsupported, and a statement other than SELECT as invalid.
		fails(WBEMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, () -> server().execQuery(ns, "CQL", "SELECT * FROM WS_QueryItem", admin()));
		fails(WBEMException.CIM_ERR_INVALID_QUERY, () -> server().execQuery(ns, "WQL", "DELETE FROM WS_QueryItem", admin()));
	}

	@Test
	public void windowsDomainsAreCreatedEnumeratedAndDeleted() throws Exception {
		CIMObjectPath one = server().createInstance(new CIMInstance(interop("WS_WindowsDomain"), new CIMProperty<?>[] {
			new CIMProperty<String>("Name", CIMDataType.STRING_T, "DOMAIN1", true)}), admin());
		server().createInstance(new CIMInstance(interop("WS_WindowsDomain"), new CIMProperty<?>[] {
			new CIMProperty<String>("Name", CIMDataType.STRING_T, "DOMAIN2", true)}), admin());
		// Two domains keyed by Name alone, with no other non-null properties.
		assertEquals("[WS_WindowsDomain:DOMAIN1{}, WS_WindowsDomain:DOMAIN2{}]", show(server().enumerateInstances(interop("WS_WindowsDomain"), true, null, admin()), "Name").toString());
		server().deleteInstance(one, admin());
		assertEquals("[WS_WindowsDomain:DOMAIN2{}]", show(server().enumerateInstances(interop("WS_WindowsDomain"), true, null, admin()), "Name").toString());
	}

	static CIMInstance adapter(String name, int type, String handle) {
		// Sets all four keys, so the path of the created instance names the adapter fully.
		return new CIMInstance(interop("WS_ObjectManagerAdapter"), new CIMProperty<?>[] {
			new CIMProperty<String>("SystemCreationClassName", CIMDataType.STRING_T, "WS_WBEMServerSystem", true),
			new CIMProperty<String>("SystemName", CIMDataType.STRING_T, "unknown", true),
			new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, "WS_ObjectManagerAdapter", true),
			new CIMProperty<String>("Name", CIMDataType.STRING_T, name, true),
			new CIMProperty<UnsignedInteger16>("AdapterType", CIMDataType.UINT16_T, new UnsignedInteger16(type)),
			new CIMProperty<UnsignedInteger16>("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(2)),
			new CIMProperty<String>("Handle", CIMDataType.STRING_T, handle)});
	}

	@Test
	public void aCreatedAdapterKeepsItsStatusAndAFailedCreateLeavesNothing() throws Exception {
		// An adapter of type 3 whose Handle names the repository adapter class can be created and
		// read back by its path.
		CIMObjectPath extra = server().createInstance(adapter("Extra", 3, "com.ws.wbem.jserver.RepositoryProviderAdapter"), admin());
		assertEquals(extra, server().getInstance(extra, new String[] {"Name", "Started"}, admin()).getObjectPath());
		// a change names the adapter by its path alone or by its Name property; what it leaves out or null keeps its value
		server().modifyInstance(extra, new CIMInstance(extra, new CIMProperty<?>[] {
			new CIMProperty<UnsignedInteger32>("PortNumber", CIMDataType.UINT32_T, new UnsignedInteger32(7))}), new String[] {"PortNumber"}, admin());
		// Here the path's key and the Name property agree. PortNumber is null and outside the
		// list, so it keeps 7.
		server().modifyInstance(extra, new CIMInstance(extra, new CIMProperty<?>[] {new CIMProperty<String>("Name", CIMDataType.STRING_T, "Extra", true),
			new CIMProperty<UnsignedInteger16>("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(3)),
			new CIMProperty<UnsignedInteger32>("PortNumber", CIMDataType.UINT32_T, null)}), new String[] {"EnabledDefault"}, admin());
		// StopService returns 0, and EnabledState then reads 3, matching Started=false in the
		// listing below.
		assertEquals(new UnsignedInteger32(0), server().invokeMethod(extra, "StopService", null, admin()).get(0));
		assertEquals(new UnsignedInteger16(3), server().getInstance(extra, null, admin()).getPropertyValue("EnabledState"));
		assertEquals("[WS_ObjectManagerAdapter:Extra{AdapterType=3, EnabledDefault=3, PortNumber=7, Started=false}]", show(Arrays.asList(server().getInstance(extra,
			new String[] {"Name", "AdapterType", "EnabledDefault", "PortNumber", "Started"}, admin())).iterator(), "Name").toString());
		// An adapter class that cannot be loaded fails with CIM_ERR_FAILED, its message carrying
		// ClassNotFoundException, and the enumeration afterwards holds no Broken instance.
		String failure = fails(WBEMException.CIM_ERR_FAILED, () -> server().createInstance(adapter("Broken", 3, "no.such.Adapter"), admin())).getMessage();
		assertTrue(failure, failure.contains("ClassNotFoundException"));
		// Extra is stopped while the two shipped adapters are started.
		assertEquals("[WS_ObjectManagerAdapter:Extra{Started=false}, WS_ObjectManagerAdapter:IH:CIM-XML{Started=true}, WS_ObjectManagerAdapter:Repository{Started=true}]",
			show(server().enumerateInstances(interop("WS_ObjectManagerAdapter"), true, new String[] {"Name", "Started"}, admin()), "Name").toString());
	}

	@Test
	public void anAdapterIsModifiedWithoutAPropertyListWhenAValueIsNull() throws Exception {
		CIMProperty<?> noPort = new CIMProperty<UnsignedInteger32>("PortNumber", CIMDataType.UINT32_T, null);
		CIMInstance created = adapter("Modified", 3, "com.ws.wbem.jserver.RepositoryProviderAdapter").deriveInstance(new CIMProperty<?>[] {noPort});
		CIMObjectPath extra = server().createInstance(created, admin());
		// With a null property list, every property is applied, and the null PortNumber does not
		// stop EnabledDefault from changing to 3.
		server().modifyInstance(extra, new CIMInstance(extra, created.getProperties()).deriveInstance(new CIMProperty<?>[] {
			new CIMProperty<UnsignedInteger16>("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(3))}), null, admin());
		assertEquals(new UnsignedInteger16(3), server().getInstance(extra, null, admin()).getPropertyValue("EnabledDefault"));
		server().deleteInstance(extra, admin());
	}

	@Test
	public void anEndpointThatCannotTakeItsPortIsNotLeftStoppedAndReportsIt() throws Exception {
		CIMInstance endpoint = null;
		// Keeps the last endpoint in state 2. If none is found, endpoint stays null and
		// getObjectPath throws.
		for (Iterator<CIMInstance> it = server().enumerateInstances(interop("WS_CIMXMLProtocolEndpoint"), false, null, admin()); it.hasNext();) {
			CIMInstance i = it.next();
			if (new UnsignedInteger16(2).equals(i.getPropertyValue("EnabledState"))) endpoint = i;
		}
		CIMObjectPath path = endpoint.getObjectPath();
		CIMArgument<?>[] state = {new CIMArgument<UnsignedInteger16>("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(3))};
		// Port 0 takes a free port. Holding it busy makes moving the endpoint there fail, and the
		// endpoint must still be in state 2 afterwards.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CIMInstance moved = endpoint.deriveInstance(new CIMProperty<?>[] {new CIMProperty<UnsignedInteger32>("PortNumber", CIMDataType.UINT32_T, new UnsignedInteger32(busy.getLocalPort()))});
			fails(WBEMException.CIM_ERR_FAILED, () -> server().modifyInstance(path, moved, new String[] {"PortNumber"}, admin()));
			assertEquals(new UnsignedInteger16(2), server().getInstance(path, null, admin()).getPropertyValue("EnabledState"));
			// RequestedState 3 stops the endpoint, freeing its original port for the next block.
			server().invokeMethod(path, "RequestStateChange", state, admin());
		}
		// Binding the endpoint's own port, possible only while it is stopped, makes the restart
		// fail with return value 4.
		try (ServerSocket busy = new ServerSocket(((UnsignedInteger32) endpoint.getPropertyValue("PortNumber")).intValue(), 1, InetAddress.getLoopbackAddress())) {
			state[0] = new CIMArgument<UnsignedInteger16>("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(2));
			assertEquals(new UnsignedInteger32(4), server().invokeMethod(path, "RequestStateChange", state, admin()).get(0));
		}
	}

	@Test
	public void listenOnPortIFStartsAnEndpointOnlyOnAnAddressItCouldRead() throws Exception {
		int port;
		// A free loopback port, released again so the endpoint can use it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		CIMObjectPath service = first("WS_CIMXMLProtocolService"), unknown = new CIMObjectPath(null, null, null, "interop", "WS_IPProtocolEndpoint",
			new CIMProperty<?>[] {new CIMProperty<String>("Name", CIMDataType.STRING_T, "unknown", true)});
		CIMArgument<?>[] in = {new CIMArgument<UnsignedInteger32>("PortNumber", CIMDataType.UINT32_T, new UnsignedInteger32(port)),
			new CIMArgument<UnsignedInteger32>("ProtocolIFType", CIMDataType.UINT32_T, new UnsignedInteger32(4204)),
			new CIMArgument<CIMObjectPath>("IPEndpoint", new CIMDataType("WS_IPProtocolEndpoint"), unknown)};
		// An IPEndpoint naming no known endpoint gives return value 2, and the port stays free, as
		// the bind below proves.
		assertEquals(new UnsignedInteger32(2), server().invokeMethod(service, "ListenOnPortIF", in, admin()).get(0));
		new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
		// without an IPEndpoint the endpoint listens on loopback
		List<?> made = server().invokeMethod(service, "ListenOnPortIF", Arrays.copyOf(in, 2), admin());
		assertEquals(new UnsignedInteger32(0), made.get(0));
		// A connection succeeds, so the new endpoint is listening on loopback.
		new Socket(InetAddress.getLoopbackAddress(), port).close();
		CIMObjectPath endpoint = (CIMObjectPath) ((CIMArgument<?>) made.get(1)).getValue();
		CIMInstance read = server().getInstance(endpoint, null, admin());
		// The created endpoint reports RequestedState 5 and OperationalStatus [2].
		assertEquals("5 [2]", read.getPropertyValue("RequestedState") + " " + Arrays.toString((Object[]) read.getPropertyValue("OperationalStatus")));
		server().deleteInstance(endpoint, admin());
	}
}
