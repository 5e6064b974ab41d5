// Stands in for javax.cim.CIMInstance of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An instance: its object path and properties. Property lookup ignores case. */
public class CIMInstance extends CIMElement {
	private static final long serialVersionUID = 1L;
	private final CIMObjectPath mPath;
	private final CIMProperty<?>[] mProps;

	public CIMInstance(CIMObjectPath path, CIMProperty<?>[] props) {
		super(path.getObjectName());
		mPath = path;
		mProps = props == null ? new CIMProperty<?>[0] : props.clone();
	}

	public String getClassName() {
		return getName();
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public CIMProperty<?>[] getProperties() {
		return mProps.clone();
	}

	public CIMProperty<?> getProperty(String name) {
		return find(mProps, name);
	}

	public Object getPropertyValue(String name) {
		CIMProperty<?> p = getProperty(name);
		return p == null ? null : p.getValue();
	}

	/** The properties flagged as keys. */
	public CIMProperty<?>[] getKeys() {
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		for (CIMProperty<?> p : mProps)
			if (p != null && p.isKey()) keys.add(p);
		return keys.toArray(new CIMProperty<?>[0]);
	}

	/** A copy with props replacing the same-named properties or added; the path stays (deriveInstance(path) sets it). */
	public CIMInstance deriveInstance(CIMProperty<?>[] props) {
		List<CIMProperty<?>> all = new ArrayList<CIMProperty<?>>(Arrays.asList(mProps));
		for (CIMProperty<?> p : props) put(all, p);
		return new CIMInstance(mPath, all.toArray(new CIMProperty<?>[0]));
	}

	/** A copy with the given path and the same properties. */
	public CIMInstance deriveInstance(CIMObjectPath path) {
		return new CIMInstance(path, mProps);
	}

	/** A copy with only the properties named in propertyList (ignoring case); null keeps all. */
	public CIMInstance filterProperties(String[] propertyList) {
		if (propertyList == null) return this;
		List<CIMProperty<?>> kept = new ArrayList<CIMProperty<?>>();
		for (CIMProperty<?> p : mProps)
			if (p != null && listed(propertyList, p.getName())) kept.add(p);
		return new CIMInstance(mPath, kept.toArray(new CIMProperty<?>[0]));
	}

	private static void put(List<CIMProperty<?>> list, CIMProperty<?> p) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) != null && list.get(i).getName().equalsIgnoreCase(p.getName())) {
				list.set(i, p);
				return;
			}
		list.add(p);
	}

	/** Equal when the paths are and the properties are, in any order. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CIMInstance)) return false;
		CIMInstance i = (CIMInstance) o;
		if (!mPath.equals(i.mPath) || mProps.length != i.mProps.length) return false;
		for (CIMProperty<?> p : mProps)
			if (p != null && !p.equals(i.getProperty(p.getName()))) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return mPath.hashCode();
	}

	@Override
	public String toString() {
		return "instance of " + mPath + " " + Arrays.toString(mProps);
	}
}
