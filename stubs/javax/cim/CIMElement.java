// Stands in for javax.cim.CIMElement of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.io.Serializable;

/** Base of the named CIM elements. CIM names compare ignoring case. */
public abstract class CIMElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String mName;

	public CIMElement(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && n(mName).equalsIgnoreCase(n(((CIMElement) o).mName));
	}

	@Override
	public int hashCode() {
		return n(mName).toLowerCase().hashCode();
	}

	static String n(String s) {
		return s == null ? "" : s;
	}

	/** The element of elements named name (ignoring case), or null. */
	static <T extends CIMElement> T find(T[] elements, String name) {
		for (T e : elements)
			if (e != null && n(e.getName()).equalsIgnoreCase(n(name))) return e;
		return null;
	}

	/** Whether names holds name (ignoring case). */
	static boolean listed(String[] names, String name) {
		for (String s : names)
			if (name.equalsIgnoreCase(s)) return true;
		return false;
	}

	static CIMQualifier<?>[] quals(CIMQualifier<?>[] q) {
		return q == null ? new CIMQualifier<?>[0] : q.clone();
	}

	/** A boolean qualifier is true when present with a value other than false (MOF: a bare name means true). */
	static boolean isTrue(CIMQualifier<?> q) {
		return q != null && !Boolean.FALSE.equals(q.getValue());
	}
}
