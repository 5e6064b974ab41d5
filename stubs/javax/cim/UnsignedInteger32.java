// Stands in for javax.cim.UnsignedInteger32 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint32 type: 0 to 4294967295, range-checked. */
public class UnsignedInteger32 extends Number {
	private static final long serialVersionUID = 1L;
	public static final long MAX_VALUE = 0xFFFFFFFFL;
	private final long mValue;

	public UnsignedInteger32(long value) {
		if (value < 0 || value > MAX_VALUE) throw new NumberFormatException("uint32 out of range: " + value);
		mValue = value;
	}

	public UnsignedInteger32(String value) {
		this(Long.parseLong(value));
	}

	@Override
	public int intValue() {
		return (int) mValue;
	}

	@Override
	public long longValue() {
		return mValue;
	}

	@Override
	public float floatValue() {
		return mValue;
	}

	@Override
	public double doubleValue() {
		return mValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedInteger32 && ((UnsignedInteger32) o).mValue == mValue;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mValue);
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
