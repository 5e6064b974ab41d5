// Stands in for javax.cim.CIMParameter of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.util.Arrays;

/** A method parameter: name, type and qualifiers (IN, OUT, ...). */
public class CIMParameter<E> extends CIMTypedElement implements CIMQualifiedElementInterface {
	private static final long serialVersionUID = 1L;
	private final CIMQualifier<?>[] mQualifiers;

	public CIMParameter(String name, CIMDataType type, CIMQualifier<?>[] qualifiers) {
		super(name, type);
		mQualifiers = quals(qualifiers);
	}

	@Override
	public CIMQualifier<?>[] getQualifiers() {
		return mQualifiers.clone();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Arrays.equals(mQualifiers, ((CIMParameter<?>) o).mQualifiers);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
