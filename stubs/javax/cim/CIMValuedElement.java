// Stands in for javax.cim.CIMValuedElement of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.util.Arrays;
import java.util.Objects;

/** A typed element with a value (arrays compare by content). */
public abstract class CIMValuedElement<E> extends CIMTypedElement {
	private static final long serialVersionUID = 1L;
	private final E mValue;

	public CIMValuedElement(String name, CIMDataType type, E value) {
		super(name, type);
		mValue = value;
	}

	public E getValue() {
		return mValue;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.deepEquals(mValue, ((CIMValuedElement<?>) o).mValue);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + Arrays.deepHashCode(new Object[] { mValue });
	}

	@Override
	public String toString() {
		return getName() + "=" + (mValue instanceof Object[] ? Arrays.toString((Object[]) mValue) : String.valueOf(mValue));
	}
}
