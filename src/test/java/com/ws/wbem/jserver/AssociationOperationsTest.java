/*
 * Checks the server's association operations against the shipped WS_Role data. The class-level
 * operations, associatorClasses and referenceClasses, run on the unkeyed WS_Role path. The
 * instance-level operations (associatorInstances, referenceInstances, and the pull forms
 * associators, associatorNames, references and referenceNames) run on keyed role paths. Every
 * result is reduced by classes to a sorted list of class names, so the tests compare which classes
 * come back and how often, not property values. All calls share the server and administrator
 * authentication from ServerStartTest.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.PullOperationsTest.assertRefused;
import static com.ws.wbem.jserver.PullOperationsTest.u;
import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.interop;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;

import org.junit.Test;

/**
 * Associations of the shipped WS_Role instances, served by the association providers: a role is associated with the
 * system, the authorization service, the server, its identities (WS_IdentitiesForRole.Member) and the privileges that
 * list it (WS_PrivilegesForRole.Member).
 */
public class AssociationOperationsTest {
	/**
	 * Class path without keys: class-level operations accept it, while instance-level ones refuse
	 * it or return nothing.
	 */
	private static final CIMObjectPath ROLE = interop("WS_Role");
	/**
	 * Every far-end class of a role, listed alphabetically so it matches the sorted output of
	 * classes.
	 */
	private static final List<String> FAR = names("WS_Identity", "WS_Privilege", "WS_RoleBasedAuthorizationService", "WS_WBEMServer",
		"WS_WBEMServerSystem");

	/**
	 * Keyed path of a shipped role, with both CreationClassName and Name given as keys.
	 */
	static CIMObjectPath role(String name) {
		return new CIMObjectPath(null, null, null, "interop", "WS_Role", new CIMProperty<?>[] {
			new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, "WS_Role", true),
			new CIMProperty<String>("Name", CIMDataType.STRING_T, name, true)});
	}

	private static List<String> names(String... names) {
		return Arrays.asList(names);
	}

	/** The sorted class names of what the iterator gives. */
	private static List<String> classes(Iterator<?> it) {
		List<String> l = new ArrayList<String>();
		while (it.hasNext()) {
			Object o = it.next();
			// Accepts classes, instances and object paths; any other element fails the cast to
			// CIMObjectPath.
			l.add(o instanceof CIMClass ? ((CIMClass) o).getName()
				: o instanceof CIMInstance ? ((CIMInstance) o).getClassName() : ((CIMObjectPath) o).getObjectName());
		}
		// Sorting makes each comparison independent of the order in which providers return
		// results.
		Collections.sort(l);
		return l;
	}

	private static <T> List<String> all(EnumerateResponse<T> r) {
		// Requires the response to be complete, so the list holds every result and no open context
		// is left.
		assertTrue(r.isEnd());
		return classes(r.getResponses());
	}

	@Test
	public void associatorClassesFollowAssocClassRoleResultClassAndResultRole() throws Exception {
		WBEMServer s = server();
		// With no filters, each associated class comes back once, five in all.
		assertEquals(FAR, classes(s.associatorClasses(ROLE, null, null, null, null, false, false, null, admin())));
		assertEquals(names("WS_Privilege"), classes(s.associatorClasses(ROLE, null, "WS_Privilege", null, null, false, false, null, admin())));
		// ResultRole Member keeps the two classes that fill the Member end of their associations.
		assertEquals(names("WS_Identity", "WS_Privilege"), classes(s.associatorClasses(ROLE, null, null, null, "Member", false, false, null, admin())));
		// Through WS_RolesForSystem, with the role as OwnedElement, the only far end is the
		// system.
		assertEquals(names("WS_WBEMServerSystem"),
			classes(s.associatorClasses(ROLE, "WS_RolesForSystem", null, "OwnedElement", null, false, false, null, admin())));
		// a class no association refers to and one that does not exist give none; an unknown namespace is an error
		assertEquals(names(), classes(s.associatorClasses(interop("WS_ObjectManagerAdapter"), null, null, null, null, false, false, null, admin())));
		assertEquals(names(), classes(s.associatorClasses(interop("WS_NoSuchClass"), null, null, null, null, false, false, null, admin())));
		// assertRefused expects this exact error code from the call.
		assertRefused(WBEMException.CIM_ERR_INVALID_NAMESPACE, () -> s.associatorClasses(new CIMObjectPath(null, null, null, "nosuch", "WS_Role", null),
			null, null, null, null, false, false, null, admin()));
	}

	@Test
	public void associatorClassesCarryQualifiersAndClassOriginAsAsked() throws Exception {
		// The sixth and seventh arguments switch qualifiers and class origin. Here qualifiers are
		// off and origin is on, and the next call reverses both, so the qualifier appears and the
		// origin is null.
		CIMClass c = server().associatorClasses(ROLE, null, "WS_Privilege", null, null, false, true, null, admin()).next();
		assertEquals(0, c.getQualifiers().length);
		assertEquals("WS_Privilege", c.getProperty("InstanceID").getOriginClass());
		c = server().associatorClasses(ROLE, null, "WS_Privilege", null, null, true, false, null, admin()).next();
		assertNotNull(c.getQualifierValue("Provider"));
		assertNull(c.getProperty("InstanceID").getOriginClass());
	}

	@Test
	public void referenceClassesFollowRole() throws Exception {
		// Five association classes refer to WS_Role; role Collection narrows them to the two where
		// the role is the Collection end.
		assertEquals(names("WS_IdentitiesForRole", "WS_PrivilegesForRole", "WS_RoleBasedAuthorizationServiceRoles", "WS_RoleLimitedToTarget",
			"WS_RolesForSystem"), classes(server().referenceClasses(ROLE, null, null, false, false, null, admin())));
		assertEquals(names("WS_IdentitiesForRole", "WS_PrivilegesForRole"),
			classes(server().referenceClasses(ROLE, null, "Collection", false, false, null, admin())));
	}

	@Test
	public void associatorAndReferenceInstances() throws Exception {
		WBEMServer s = server();
		List<String> far = new ArrayList<String>(FAR);
		// Administrator reaches each far class once plus three more privileges, so WS_Privilege
		// appears four times among eight results.
		far.addAll(names("WS_Privilege", "WS_Privilege", "WS_Privilege"));
		Collections.sort(far);
		assertEquals(far, classes(s.associatorInstances(role("Administrator"), null, null, null, null, null, admin())));
		// the Operator role is listed by three privileges, the jserveradmin identity has only Administrator
		assertEquals(names("WS_Privilege", "WS_Privilege", "WS_Privilege"),
			classes(s.associatorInstances(role("Operator"), null, null, "Collection", "Member", null, admin())));
		assertEquals(names("WS_Privilege", "WS_Privilege", "WS_Privilege"),
			classes(s.associatorInstances(role("Operator"), null, "WS_Privilege", null, null, null, admin())));
		// Administrator is the Collection of four privilege links and one identity link.
		assertEquals(names("WS_IdentitiesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole"),
			classes(s.referenceInstances(role("Administrator"), null, "Collection", null, admin())));
		assertEquals(names("WS_PrivilegesForRole"), classes(s.referenceInstances(role("ReadOnly"), "WS_PrivilegesForRole", null, null, admin())));
	}

	@Test
	public void associatorsPullInBatchesWithResultRoleOrResultClass() throws Exception {
		// MaxObjectCount 2 returns a first batch and an open context. The rest is pulled with
		// getInstancesWithPath on that context, and together the two parts give the five Member
		// ends.
		EnumerateResponse<CIMInstance> r = server().associators(role("Administrator"), null, null, null, "Member", null, null, null, u(30), false,
			u(2), admin());
		List<String> got = classes(r.getResponses());
		// Five Member results cannot fit in a batch of two, so the enumeration must still be open.
		assertFalse(r.isEnd());
		got.addAll(all(server().getInstancesWithPath(ROLE, r.getContext(), u(10), admin())));
		Collections.sort(got);
		assertEquals(names("WS_Identity", "WS_Privilege", "WS_Privilege", "WS_Privilege", "WS_Privilege"), got);
		assertEquals(names("WS_Privilege", "WS_Privilege", "WS_Privilege"), all(server().associators(role("Operator"), null, "WS_Privilege", null,
			null, null, null, null, u(30), false, u(10), admin())));
	}

	@Test
	public void associatorNamesReferencesAndReferenceNames() throws Exception {
		WBEMServer s = server();
		assertEquals(names("WS_WBEMServerSystem"),
			all(s.associatorNames(role("ReadOnly"), null, null, "OwnedElement", null, null, null, u(30), false, u(10), admin())));
		assertEquals(names("WS_Identity"),
			all(s.associatorNames(role("Administrator"), "WS_IdentitiesForRole", null, null, null, null, null, u(30), false, u(10), admin())));
		assertEquals(names("WS_IdentitiesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole"),
			all(s.references(role("Administrator"), null, "Collection", null, null, null, u(30), false, u(10), admin())));
		assertEquals(names("WS_PrivilegesForRole", "WS_PrivilegesForRole", "WS_PrivilegesForRole"),
			all(s.referenceNames(role("Operator"), "WS_PrivilegesForRole", null, null, null, u(30), false, u(10), admin())));
	}

	@Test
	public void instanceLevelAssociationsNeedAnInstancePath() throws Exception {
		// On a class path, references fails with not found and referenceNames with invalid class,
		// while associators is complete in its first response.
		assertRefused(WBEMException.CIM_ERR_NOT_FOUND, () -> server().references(ROLE, null, null, null, null, null, u(30), false, u(10), admin()));
		assertRefused(WBEMException.CIM_ERR_INVALID_CLASS, () -> server().referenceNames(ROLE, null, null, null, null, u(30), false, u(10), admin()));
		assertTrue(server().associators(ROLE, null, null, null, null, null, null, null, u(30), false, u(10), admin()).isEnd());
	}
}
