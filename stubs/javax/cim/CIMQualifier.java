// Stands in for javax.cim.CIMQualifier of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A qualifier on an element: name, type, value, flavor bits (CIMFlavor) and propagation. */
public class CIMQualifier<E> extends CIMValuedElement<E> {
	private static final long serialVersionUID = 1L;
	private final int mFlavor;
	private final boolean mPropagated;

	public CIMQualifier(String name, CIMDataType type, E value, int flavor, boolean propagated) {
		super(name, type, value);
		mFlavor = flavor;
		mPropagated = propagated;
	}

	public CIMQualifier(String name, CIMDataType type, E value, int flavor) {
		this(name, type, value, flavor, false);
	}

	public int getFlavor() {
		return mFlavor;
	}

	public boolean isPropagated() {
		return mPropagated;
	}
}
