// Stands in for javax.cim.CIMQualifiedElementInterface of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** An element that carries qualifiers; lookups ignore case. */
public interface CIMQualifiedElementInterface {
	CIMQualifier<?>[] getQualifiers();

	default CIMQualifier<?> getQualifier(String name) {
		return CIMElement.find(getQualifiers(), name);
	}

	default Object getQualifierValue(String name) {
		CIMQualifier<?> q = getQualifier(name);
		return q == null ? null : q.getValue();
	}
}
