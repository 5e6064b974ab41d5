// Stands in for javax.cim.CIMClassProperty of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A property of a class: a property with qualifiers (a true Key qualifier makes it a key). */
public class CIMClassProperty<E> extends CIMProperty<E> implements CIMQualifiedElementInterface {
	private static final long serialVersionUID = 1L;
	private final CIMQualifier<?>[] mQualifiers;

	public CIMClassProperty(String name, CIMDataType type, E value, CIMQualifier<?>[] qualifiers, boolean key,
			boolean propagated, String originClass) {
		super(name, type, value, key || isTrue(find(quals(qualifiers), "Key")), propagated, originClass);
		mQualifiers = quals(qualifiers);
	}

	@Override
	public CIMQualifier<?>[] getQualifiers() {
		return mQualifiers.clone();
	}

	/** This property without qualifiers and/or class origin as asked. */
	public CIMClassProperty<E> filter(boolean includeQualifiers, boolean includeClassOrigin) {
		return new CIMClassProperty<E>(getName(), getDataType(), getValue(), includeQualifiers ? mQualifiers : null, isKey(),
				isPropagated(), includeClassOrigin ? getOriginClass() : null);
	}
}
