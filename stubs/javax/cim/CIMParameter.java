// Stands in for javax.cim.CIMParameter of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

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
}
