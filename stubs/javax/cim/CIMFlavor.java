// Stands in for javax.cim.CIMFlavor of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** Qualifier flavor bits (DMTF DSP0004), combined with |. */
public final class CIMFlavor {
	public static final int ENABLEOVERRIDE = 1, DISABLEOVERRIDE = 2, RESTRICTED = 4, TOSUBCLASS = 8, TRANSLATE = 16;

	private CIMFlavor() {
	}
}
