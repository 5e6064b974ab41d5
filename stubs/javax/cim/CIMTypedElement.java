// Stands in for javax.cim.CIMTypedElement of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.util.Objects;

/** A named element with a CIM data type. */
public abstract class CIMTypedElement extends CIMElement {
	private static final long serialVersionUID = 1L;
	private final CIMDataType mType;

	public CIMTypedElement(String name, CIMDataType type) {
		super(name);
		mType = type;
	}

	public CIMDataType getDataType() {
		return mType;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(mType, ((CIMTypedElement) o).mType);
	}
}
