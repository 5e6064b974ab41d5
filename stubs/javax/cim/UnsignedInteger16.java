// Stands in for javax.cim.UnsignedInteger16 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint16 type: 0 to 65535, range-checked. */
public class UnsignedInteger16 extends UnsignedInteger {
	private static final long serialVersionUID = 1L;
	public static final int MAX_VALUE = 65535;
	private final int mValue;

	public UnsignedInteger16(int value) {
		mValue = (int) check(value, MAX_VALUE, "uint16");
	}

	public UnsignedInteger16(String value) {
		this(Integer.parseInt(value));
	}

	@Override
	long value() {
		return mValue;
	}
}
