// Stands in for javax.cim.UnsignedInteger8 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint8 type: 0 to 255, range-checked. */
public class UnsignedInteger8 extends UnsignedInteger {
	private static final long serialVersionUID = 1L;
	public static final short MAX_VALUE = 255;
	private final short mValue;

	public UnsignedInteger8(String value) {
		mValue = (short) check(Short.parseShort(value), MAX_VALUE, "uint8");
	}

	@Override
	long value() {
		return mValue;
	}
}
