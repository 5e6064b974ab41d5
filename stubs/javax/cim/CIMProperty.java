// Stands in for javax.cim.CIMProperty of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A property of an instance (or key of an object path): name, type, value, key flag, propagation and class origin. */
public class CIMProperty<E> extends CIMValuedElement<E> {
	private static final long serialVersionUID = 1L;
	private final boolean mKey, mPropagated;
	private final String mOriginClass;

	public CIMProperty(String name, CIMDataType type, E value, boolean key, boolean propagated, String originClass) {
		super(name, type, value);
		mKey = key;
		mPropagated = propagated;
		mOriginClass = originClass;
	}

	public CIMProperty(String name, CIMDataType type, E value, boolean key) {
		this(name, type, value, key, false, null);
	}

	public CIMProperty(String name, CIMDataType type, E value) {
		this(name, type, value, false);
	}

	public boolean isKey() {
		return mKey;
	}

	public boolean isPropagated() {
		return mPropagated;
	}

	public String getOriginClass() {
		return mOriginClass;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		CIMProperty<?> p = (CIMProperty<?>) o;
		return mKey == p.mKey && mPropagated == p.mPropagated && n(mOriginClass).equalsIgnoreCase(n(p.mOriginClass));
	}
}
