// Stands in for javax.cim.CIMQualifierType of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A qualifier type declaration; its path names it (and its namespace). Equal when name, type, default, scope and flavor are. */
public class CIMQualifierType<E> extends CIMValuedElement<E> {
	private static final long serialVersionUID = 1L;
	private final CIMObjectPath mPath;
	private final int mScope, mFlavor;

	public CIMQualifierType(CIMObjectPath path, CIMDataType type, E value, int scope, int flavor) {
		super(path.getObjectName(), type, value);
		mPath = path;
		mScope = scope;
		mFlavor = flavor;
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	/** Flavor bits, see CIMFlavor. */
	public int getFlavor() {
		return mFlavor;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		CIMQualifierType<?> t = (CIMQualifierType<?>) o;
		return mScope == t.mScope && mFlavor == t.mFlavor;
	}
}
