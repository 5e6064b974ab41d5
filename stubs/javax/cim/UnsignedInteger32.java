// Stands in for javax.cim.UnsignedInteger32 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint32 type: 0 to 4294967295, range-checked. */
public class UnsignedInteger32 extends UnsignedInteger {
	private static final long serialVersionUID = 1L;
	public static final long MAX_VALUE = 0xFFFFFFFFL;
	private final long mValue;

	public UnsignedInteger32(long value) {
		mValue = check(value, MAX_VALUE, "uint32");
	}

	public UnsignedInteger32(String value) {
		this(Long.parseLong(value));
	}

	@Override
	long value() {
		return mValue;
	}
}
