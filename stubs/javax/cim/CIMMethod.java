// Stands in for javax.cim.CIMMethod of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A method of a class: return type, qualifiers, parameters, propagation and class origin. */
public class CIMMethod<E> extends CIMTypedElement implements CIMQualifiedElementInterface {
	private static final long serialVersionUID = 1L;
	private final CIMQualifier<?>[] mQualifiers;
	private final CIMParameter<?>[] mParameters;
	private final boolean mPropagated;
	private final String mOriginClass;

	public CIMMethod(String name, CIMDataType type, CIMQualifier<?>[] qualifiers, CIMParameter<?>[] parameters,
			boolean propagated, String originClass) {
		super(name, type);
		mQualifiers = quals(qualifiers);
		mParameters = parameters == null ? new CIMParameter<?>[0] : parameters.clone();
		mPropagated = propagated;
		mOriginClass = originClass;
	}

	@Override
	public CIMQualifier<?>[] getQualifiers() {
		return mQualifiers.clone();
	}

	public CIMParameter<?>[] getParameters() {
		return mParameters.clone();
	}

	public boolean isPropagated() {
		return mPropagated;
	}

	public String getOriginClass() {
		return mOriginClass;
	}

	/** This method without qualifiers (its parameters keep theirs) and/or class origin as asked. */
	public CIMMethod<E> filter(boolean includeQualifiers, boolean includeClassOrigin) {
		return new CIMMethod<E>(getName(), getDataType(), includeQualifiers ? mQualifiers : null, mParameters, mPropagated,
				includeClassOrigin ? mOriginClass : null);
	}
}
