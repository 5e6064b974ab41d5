// Stands in for javax.cim.UnsignedInteger8 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** The CIM uint8 type: 0 to 255, range-checked. */
public class UnsignedInteger8 extends Number {
	private static final long serialVersionUID = 1L;
	public static final short MAX_VALUE = 255;
	private final short mValue;

	public UnsignedInteger8(short value) {
		if (value < 0 || value > MAX_VALUE) throw new NumberFormatException("uint8 out of range: " + value);
		mValue = value;
	}

	public UnsignedInteger8(String value) {
		this(Short.parseShort(value));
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
		return o instanceof UnsignedInteger8 && ((UnsignedInteger8) o).mValue == mValue;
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
