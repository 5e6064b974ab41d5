/*
 * Exercises the repository adapter directly, without the server. Each test opens the adapter named
 * by JServerProperties on a fresh temporary folder and finds the shipped schema and instances
 * there. The tests then check class inheritance rules, instance persistence across a second init
 * of the rlog adapter, association traversal and WQL queries. assertError runs an operation and
 * requires a WBEMException with the given code.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.WBEMException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wbemservices.wbem.repository.PSRlogImpl;

/** The repository as the core opens and calls it, over the shipped schema. */
public class CIMRepositoryTest {
	private static final String NS = "interop";

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	private CIMRepository mRepository;

	@Before
	public void open() throws Exception {
		// A new adapter per test over a new temporary folder, so each test starts from the shipped
		// content.
		mRepository = JServerRepositoryAdapterFactory.getAdapter(JServerProperties.getRepositoryAdapter());
		mRepository.init(mDir.getRoot().getPath(), null);
	}

	private static CIMObjectPath path(String className, String... keyValues) {
		// Key values come as name/value pairs, so an odd trailing argument is ignored; e.g. three
		// strings give one key.
		CIMProperty<?>[] keys = new CIMProperty<?>[keyValues.length / 2];
		for (int i = 0; i < keys.length; i++)
			keys[i] = new CIMProperty<String>(keyValues[2 * i], CIMDataType.STRING_T, keyValues[2 * i + 1], true);
		return new CIMObjectPath(null, null, null, NS, className, keys);
	}

	private static <T> List<T> list(Iterator<T> it) {
		List<T> l = new ArrayList<T>();
		while (it.hasNext()) l.add(it.next());
		return l;
	}

	private interface Op {
		void run() throws WBEMException;
	}

	private static void assertError(int id, Op op) {
		try {
			op.run();
			// fail throws AssertionError, which is not a WBEMException, so it escapes the catch
			// and fails the test.
			fail("no error " + id);
		} catch (WBEMException e) {
			assertEquals(id, e.getID());
		}
	}

	@Test
	public void schemaLoadsWithInheritanceAndClassRules() throws Exception {
		CIMInstance adapter = mRepository.getInstance(path("WS_ObjectManagerAdapter", "SystemCreationClassName",
				"WS_WBEMServerSystem", "SystemName", "unknown", "CreationClassName", "WS_ObjectManagerAdapter", "Name", "Repository"), null);
		assertEquals("com.ws.wbem.jserver.RepositoryProviderAdapter", adapter.getPropertyValue("Handle"));
		CIMObjectPath endpoint = path("WS_CIMXMLProtocolEndpoint");
		// With the second argument false, the inherited PortNumber is present and marked
		// propagated; with it true, the property is absent.
		assertTrue(mRepository.getClass(endpoint, false, true, true, null).getProperty("PortNumber").isPropagated());
		assertNull(mRepository.getClass(endpoint, true, true, true, null).getProperty("PortNumber"));
		assertTrue(list(mRepository.enumerateClassNames(path("CIM_TCPProtocolEndpoint"), true)).contains(endpoint));

		// Three class rules: an unknown superclass, a class with subclasses, and a class with
		// instances each block the change.
		assertError(WBEMException.CIM_ERR_INVALID_SUPERCLASS, () -> mRepository.createClass(
				new CIMClass(path("WS_Orphan"), "CIM_Missing", null, null, null, false, false)));
		assertError(WBEMException.CIM_ERR_CLASS_HAS_CHILDREN, () -> mRepository.deleteClass(path("CIM_TCPProtocolEndpoint")));
		assertError(WBEMException.CIM_ERR_CLASS_HAS_INSTANCES, () -> mRepository.deleteClass(path("WS_Role")));
	}

	@Test
	public void instanceChangesSurviveNewInit() throws Exception {
		CIMObjectPath p = mRepository.createInstance(new CIMInstance(path("WS_Privilege"), new CIMProperty<?>[] {
				new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, "WS:Test", true),
				new CIMProperty<String>("ElementName", CIMDataType.STRING_T, "before"),
				new CIMProperty<UnsignedInteger16[]>("Activities", CIMDataType.UINT16_ARRAY_T, new UnsignedInteger16[] { new UnsignedInteger16(5) }) }));
		assertError(WBEMException.CIM_ERR_ALREADY_EXISTS, () -> mRepository.createInstance(
				new CIMInstance(p, new CIMProperty<?>[] { new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, "WS:Test", true) })));
		// Only the listed property changes, and it is matched regardless of case, so the null
		// Activities is ignored and keeps its value 5.
		mRepository.modifyInstance(new CIMInstance(p, new CIMProperty<?>[] {
				new CIMProperty<String>("ElementName", CIMDataType.STRING_T, "after"),
				new CIMProperty<UnsignedInteger16[]>("Activities", CIMDataType.UINT16_ARRAY_T, null) }), new String[] { "elementname" });
		// Deletes a shipped privilege, so the reopened repository must remember a deletion as well
		// as the changes.
		mRepository.deleteInstance(path("WS_Privilege", "InstanceID", "WS:ChangeSchema"));

		// A second adapter inits over the same folder. The changed instance is read through
		// PSRlogImpl's static repository, and the deletion is checked through the reopened
		// adapter.
		CIMRepository reopened = JServerRepositoryAdapterFactory.getAdapter("rlog");
		reopened.init(mDir.getRoot().getPath(), null);
		CIMInstance i = PSRlogImpl.getRepository().getInstance(path("WS_Privilege", "InstanceID", "WS:Test"), null);
		assertEquals("after", i.getPropertyValue("ElementName"));
		assertArrayEquals(new UnsignedInteger16[] { new UnsignedInteger16(5) }, (Object[]) i.getPropertyValue("Activities"));
		assertError(WBEMException.CIM_ERR_NOT_FOUND, () -> reopened.getInstance(path("WS_Privilege", "InstanceID", "WS:ChangeSchema"), null));
	}

	@Test
	public void associationsReturnFarEnds() throws Exception {
		CIMObjectPath role = path("WS_Role", "CreationClassName", "WS_Role", "Name", "Administrator");
		CIMObjectPath privilege = path("WS_Privilege", "InstanceID", "WS:ReadSchema");
		CIMObjectPath assoc = path("WS_PrivilegesForRole");
		mRepository.createInstance(new CIMInstance(assoc, new CIMProperty<?>[] {
				new CIMProperty<CIMObjectPath>("Collection", new CIMDataType("WS_Role"), role, true),
				new CIMProperty<CIMObjectPath>("Member", new CIMDataType("WS_Privilege"), privilege, true) }));

		// With the role given as Collection, the association leads to exactly one instance, the
		// ReadSchema privilege; asking from the Member end, which the role does not fill, gives
		// nothing.
		List<CIMInstance> far = list(mRepository.associators(assoc, role, null, "Collection", null, null, null, null, false));
		assertEquals(1, far.size());
		assertEquals("Read classes and qualifier types", far.get(0).getPropertyValue("ElementName"));
		assertTrue(list(mRepository.associators(assoc, role, null, "Member", null, null, null, null, false)).isEmpty());
		List<CIMInstance> refs = list(mRepository.references(assoc, privilege, null, null, null, null, false));
		assertEquals(1, refs.size());
		assertEquals(role, refs.get(0).getPropertyValue("Collection"));
		assertTrue(list(mRepository.referenceClassNames(role, null, "Collection")).contains(assoc));
		// From the role through WS_PrivilegesForRole, the first associated class name is
		// WS_Privilege.
		assertEquals(path("WS_Privilege"), list(mRepository.associatorClassNames(role, "WS_PrivilegesForRole", null, null, null)).get(0));
	}

	@Test
	public void execQueryFilters() throws Exception {
		// The select list trims each result to InstanceID alone, and the WHERE clause matches one
		// shipped privilege.
		List<CIMInstance> l = list(mRepository.execQuery(path("WS_Privilege"),
				"SELECT InstanceID FROM WS_Privilege WHERE ElementName = 'Read instances'", "WQL"));
		assertEquals(1, l.size());
		assertEquals("WS:ReadInstances", l.get(0).getPropertyValue("InstanceID"));
		assertEquals(1, l.get(0).getProperties().length);
	}
}
