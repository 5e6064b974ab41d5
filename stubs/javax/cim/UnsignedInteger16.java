// Stands in for javax.cim.UnsignedInteger16 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint16 type: 0 to 65535, range-checked. */
public class UnsignedInteger16 extends Number {
	private static final long serialVersionUID = 1L;
	public static final int MAX_VALUE = 65535;
	private final int mValue;

	public UnsignedInteger16(int value) {
		if (value < 0 || value > MAX_VALUE) throw new NumberFormatException("uint16 out of range: " + value);
		mValue = value;
	}

	public UnsignedInteger16(String value) {
		this(Integer.parseInt(value));
	}

	@Override
	public int intValue() {
		return mValue;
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
		return o instanceof UnsignedInteger16 && ((UnsignedInteger16) o).mValue == mValue;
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
