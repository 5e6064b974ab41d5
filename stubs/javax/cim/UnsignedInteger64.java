// Stands in for javax.cim.UnsignedInteger64 of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.math.BigInteger;

/** The CIM uint64 type: 0 to 2^64-1, range-checked. */
public class UnsignedInteger64 extends Number {
	private static final long serialVersionUID = 1L;
	public static final BigInteger MAX_VALUE = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
	private final BigInteger mValue;

	/**
	 * Only a decimal String constructor here; javax.cim.UnsignedInteger64 also has constructors
	 * taking a BigInteger or a byte array.
	 */
	public UnsignedInteger64(String value) {
		BigInteger v = new BigInteger(value);
		if (v.signum() < 0 || v.compareTo(MAX_VALUE) > 0) throw new NumberFormatException("uint64 out of range: " + v);
		mValue = v;
	}

	@Override
	public int intValue() {
		return mValue.intValue();
	}

	@Override
	public long longValue() {
		return mValue.longValue();
	}

	@Override
	public float floatValue() {
		return mValue.floatValue();
	}

	@Override
	public double doubleValue() {
		return mValue.doubleValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedInteger64 && ((UnsignedInteger64) o).mValue.equals(mValue);
	}

	@Override
	public int hashCode() {
		return mValue.hashCode();
	}

	@Override
	public String toString() {
		return mValue.toString();
	}
}
