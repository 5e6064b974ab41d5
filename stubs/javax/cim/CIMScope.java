// Stands in for javax.cim.CIMScope of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** Qualifier type scope bits (DMTF DSP0004), combined with |. */
public final class CIMScope {
	public static final int CLASS = 1, ASSOCIATION = 2, INDICATION = 4, PROPERTY = 8, REFERENCE = 16, METHOD = 32,
			PARAMETER = 64, ANY = 127;

	private CIMScope() {
	}
}
