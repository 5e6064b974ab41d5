/*
 * Exercises the server's class and qualifier-type operations in the interop namespace. The tests
 * create chains of classes and read them back with different flag combinations. They check that
 * changes and deletes are refused while subclasses or instances exist, and they create, change and
 * delete a qualifier type. klass and create build the classes, names and props turn results into
 * short strings to compare, and fails runs a call and checks the WBEMException ID it throws.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.interop;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMScope;
import javax.wbem.WBEMException;

import org.junit.Test;

public class SchemaOperationsTest {
	/** A class of string properties (Id the key), its instances kept by the repository when it has no superclass. */
	static CIMClass klass(String name, String superClass, String... props) {
		CIMClassProperty<?>[] p = new CIMClassProperty<?>[props.length];
		for (int i = 0; i < props.length; i++)
			p[i] = new CIMClassProperty<String>(props[i], CIMDataType.STRING_T, null, null, props[i].equals("Id"), false, null);
		// Only a root class gets the Provider qualifier "Repository", and subclasses inherit it.
		// That is why a child read with qualifiers shows a count of 1.
		CIMQualifier<?>[] q = superClass != null ? null
			: new CIMQualifier<?>[] {new CIMQualifier<String>("Provider", CIMDataType.STRING_T, "Repository", CIMFlavor.ENABLEOVERRIDE)};
		return new CIMClass(interop(name), superClass, q, p, null, false, false);
	}

	static void create(String name, String superClass, String... props) throws Exception {
		server().createClass(interop(name), klass(name, superClass, props), admin());
	}

	static String names(Iterator<?> it) {
		List<String> l = new ArrayList<String>();
		while (it.hasNext()) {
			Object o = it.next();
			// A path is shown by its class name and a property as name@originClass. Anything else
			// is cast to a qualifier type and shown by its name, so another element type throws
			// ClassCastException.
			l.add(o instanceof CIMObjectPath ? ((CIMObjectPath) o).getObjectName() : o instanceof CIMProperty
				? ((CIMProperty<?>) o).getName() + "@" + ((CIMProperty<?>) o).getOriginClass() : ((CIMQualifierType<?>) o).getName());
		}
		return l.toString();
	}

	static String props(CIMClass c) {
		// The qualifier count is appended: "[B@null]0" means one property B with no origin class
		// and no qualifiers.
		return names(Arrays.asList(c.getProperties()).iterator()) + c.getQualifiers().length;
	}

	static WBEMException fails(int id, Call call) throws Exception {
		try {
			call.run();
		} catch (WBEMException e) {
			assertEquals(e.getMessage(), id, e.getID());
			return e;
		}
		// This is reached only when the call does not throw; exceptions other than WBEMException
		// pass straight through.
		throw new AssertionError("no error " + id);
	}

	/**
	 * A custom interface, unlike Runnable, lets the lambdas throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	@Test
	public void classesAreCreatedAndServedWithTheAskedParts() throws Exception {
		create("WS_SchemaBase", null, "Id", "A");
		create("WS_SchemaChild", "WS_SchemaBase", "B");
		create("WS_SchemaLeaf", "WS_SchemaChild", "C");
		CIMObjectPath child = interop("WS_SchemaChild");
		// localOnly drops the inherited properties and qualifiers, the property list keeps the properties it names
		assertEquals("[B@null]0", props(server().getClass(child, true, true, false, null, admin())));
		// The list entry "a" still selects property A, so names in the property list are matched
		// without regard to case. A keeps its origin WS_SchemaBase, and the one inherited
		// qualifier is included.
		CIMClass full = server().getClass(child, false, true, true, new String[] {"a"}, admin());
		assertEquals("[A@WS_SchemaBase]1", props(full));
		assertEquals("Repository", full.getQualifierValue("Provider"));
		// All three properties are returned, but neither origins nor qualifiers were requested.
		assertEquals("[Id@null, A@null, B@null]0", props(server().getClass(child, false, false, false, null, admin())));

		CIMObjectPath base = interop("WS_SchemaBase");
		// A shallow request returns only the direct subclass.
		assertEquals("[WS_SchemaChild]", names(server().enumerateClassNames(base, false, admin())));
		assertEquals("[WS_SchemaChild, WS_SchemaLeaf]", names(server().enumerateClassNames(base, true, admin())));
		// Each class carries only its own property, tagged with the class that defines it.
		Iterator<CIMClass> local = server().enumerateClasses(base, true, true, false, true, admin());
		assertEquals("[B@WS_SchemaChild]0", props(local.next()));
		assertEquals("[C@WS_SchemaLeaf]0", props(local.next()));
		// The shallow enumeration returns just the child, with its inherited properties and its
		// Provider qualifier.
		Iterator<CIMClass> whole = server().enumerateClasses(base, false, false, true, false, admin());
		assertEquals("[Id@null, A@null, B@null]1", props(whole.next()));
		assertTrue(!whole.hasNext());
	}

	@Test
	public void classesAreModifiedAndDeletedOnlyWithoutSubclassesAndInstances() throws Exception {
		create("WS_ModBase", null, "Id");
		create("WS_ModLeaf", "WS_ModBase", "A");
		// Creating the same class a second time is refused.
		fails(WBEMException.CIM_ERR_ALREADY_EXISTS, () -> create("WS_ModLeaf", "WS_ModBase", "A"));
		// Even adding property D to the base is refused while WS_ModLeaf derives from it.
		fails(WBEMException.CIM_ERR_CLASS_HAS_CHILDREN, () -> server().modifyClass(interop("WS_ModBase"), klass("WS_ModBase", null, "Id", "D"), admin()));
		final CIMObjectPath item = server().createInstance(new CIMInstance(interop("WS_ModLeaf"),
			new CIMProperty<?>[] {new CIMProperty<String>("Id", CIMDataType.STRING_T, "1", true)}), admin());
		CIMClass more = klass("WS_ModLeaf", "WS_ModBase", "A", "D");
		// The same change that succeeds below is refused while an instance of the class exists.
		fails(WBEMException.CIM_ERR_CLASS_HAS_INSTANCES, () -> server().modifyClass(interop("WS_ModLeaf"), more, admin()));
		server().deleteInstance(item, admin());
		server().modifyClass(interop("WS_ModLeaf"), more, admin());
		// D now follows the properties the class already had.
		assertEquals("[Id@null, A@null, D@null]0", props(server().getClass(interop("WS_ModLeaf"), false, false, false, null, admin())));

		// The leaf has to be deleted before the base, because a class with a subclass cannot be
		// deleted.
		fails(WBEMException.CIM_ERR_CLASS_HAS_CHILDREN, () -> server().deleteClass(interop("WS_ModBase"), admin()));
		server().deleteClass(interop("WS_ModLeaf"), admin());
		server().deleteClass(interop("WS_ModBase"), admin());
		fails(WBEMException.CIM_ERR_NOT_FOUND, () -> server().getClass(interop("WS_ModBase"), false, true, true, null, admin()));
		// After the base is gone, it can no longer be named as a superclass.
		fails(WBEMException.CIM_ERR_INVALID_SUPERCLASS, () -> create("WS_ModOrphan", "WS_ModBase", "A"));
	}

	@Test
	public void qualifierTypesAreReadCreatedUpdatedAndDeleted() throws Exception {
		// The lower-case name "key" finds the type named "Key", so qualifier type lookup ignores
		// case, and its default value is false.
		CIMQualifierType<?> key = server().getQualifierType(interop("key"), admin());
		assertEquals("Key", key.getName());
		assertEquals(Boolean.FALSE, key.getValue());
		// Only the first four names in the enumeration are fixed by this check.
		assertTrue(names(server().enumQualifierTypes(interop(null), admin())).startsWith("[Association, Key, In, Out,"));

		CIMObjectPath note = interop("OpsNote");
		for (String value : new String[] {"a", "b"}) {
			// The same call first sets the value "a" and then replaces it with "b", and each value
			// is read back.
			server().modifyQualifierType(new CIMQualifierType<String>(note, CIMDataType.STRING_T, value, CIMScope.CLASS,
				CIMFlavor.ENABLEOVERRIDE), admin());
			assertEquals(value, server().getQualifierType(note, admin()).getValue());
		}
		server().deleteQualifierType(note, admin());
		fails(WBEMException.CIM_ERR_NOT_FOUND, () -> server().getQualifierType(note, admin()));
		// Deleting a qualifier type that is already gone also fails with CIM_ERR_NOT_FOUND.
		fails(WBEMException.CIM_ERR_NOT_FOUND, () -> server().deleteQualifierType(note, admin()));
	}
}
