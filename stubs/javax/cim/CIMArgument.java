// Stands in for javax.cim.CIMArgument of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A method argument: name, type and value. */
public class CIMArgument<E> extends CIMValuedElement<E> {
	private static final long serialVersionUID = 1L;

	public CIMArgument(String name, CIMDataType type, E value) {
		super(name, type, value);
	}
}
