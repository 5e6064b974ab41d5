// Stands in for javax.cim.CIMClass of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.util.ArrayList;
import java.util.List;

/** A class: path (name and namespace), superclass, qualifiers, properties and methods. Lookups ignore case. */
public class CIMClass extends CIMElement implements CIMQualifiedElementInterface {
	private static final long serialVersionUID = 1L;
	private final CIMObjectPath mPath;
	private final String mSuperClass;
	private final CIMQualifier<?>[] mQualifiers;
	private final CIMClassProperty<?>[] mProps;
	private final CIMMethod<?>[] mMethods;
	private final boolean mAssociation;

	/** isAssociation also follows a true Association qualifier; isKeyed is ignored. */
	public CIMClass(CIMObjectPath path, String superClass, CIMQualifier<?>[] qualifiers, CIMClassProperty<?>[] props,
			CIMMethod<?>[] methods, boolean isAssociation, boolean isKeyed) {
		super(path.getObjectName());
		mPath = path;
		mSuperClass = superClass;
		mQualifiers = quals(qualifiers);
		mProps = props == null ? new CIMClassProperty<?>[0] : props.clone();
		mMethods = methods == null ? new CIMMethod<?>[0] : methods.clone();
		mAssociation = isAssociation || isTrue(getQualifier("Association"));
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public String getSuperClassName() {
		return mSuperClass;
	}

	@Override
	public CIMQualifier<?>[] getQualifiers() {
		return mQualifiers.clone();
	}

	public CIMClassProperty<?>[] getProperties() {
		return mProps.clone();
	}

	public CIMClassProperty<?> getProperty(String name) {
		return find(mProps, name);
	}

	public CIMClassProperty<?>[] getKeys() {
		List<CIMClassProperty<?>> keys = new ArrayList<CIMClassProperty<?>>();
		for (CIMClassProperty<?> p : mProps)
			if (p.isKey()) keys.add(p);
		return keys.toArray(new CIMClassProperty<?>[0]);
	}

	public CIMMethod<?>[] getMethods() {
		return mMethods.clone();
	}

	/** The named method; with an origin class, only if the method's origin (when known) is that class. */
	public CIMMethod<?> getMethod(String name, String originClass) {
		CIMMethod<?> m = find(mMethods, name);
		return m == null || originClass == null || m.getOriginClass() == null || originClass.equalsIgnoreCase(m.getOriginClass())
				? m : null;
	}

	public boolean isAssociation() {
		return mAssociation;
	}

	/**
	 * A copy: localOnly drops propagated qualifiers, properties and methods; includeQualifiers false drops the
	 * qualifiers of the class, its properties and methods; includeClassOrigin false drops origins; a non-null
	 * propertyList keeps only the properties it names (ignoring case).
	 */
	public CIMClass filterProperties(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) {
		List<CIMQualifier<?>> quals = new ArrayList<CIMQualifier<?>>();
		for (CIMQualifier<?> q : mQualifiers)
			if (includeQualifiers && !(localOnly && q.isPropagated())) quals.add(q);
		List<CIMClassProperty<?>> props = new ArrayList<CIMClassProperty<?>>();
		for (CIMClassProperty<?> p : mProps)
			if (!(localOnly && p.isPropagated()) && (propertyList == null || listed(propertyList, p.getName())))
				props.add(p.filter(includeQualifiers, includeClassOrigin));
		List<CIMMethod<?>> methods = new ArrayList<CIMMethod<?>>();
		for (CIMMethod<?> m : mMethods)
			if (!(localOnly && m.isPropagated())) methods.add(m.filter(includeQualifiers, includeClassOrigin));
		return new CIMClass(mPath, mSuperClass, quals.toArray(new CIMQualifier<?>[0]), props.toArray(new CIMClassProperty<?>[0]),
				methods.toArray(new CIMMethod<?>[0]), mAssociation, false);
	}

	@Override
	public String toString() {
		return "class " + getName() + (mSuperClass == null ? "" : " : " + mSuperClass);
	}
}
