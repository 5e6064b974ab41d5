// Shared base of the UnsignedInteger8/16/32 stand-ins for javax.cim of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** An unsigned CIM integer held in a long, range-checked; equal to one of the same class and value. */
abstract class UnsignedInteger extends Number {
	private static final long serialVersionUID = 1L;

	abstract long value();

	/** value, or NumberFormatException when it is outside 0..max */
	static long check(long value, long max, String type) {
		if (value < 0 || value > max) throw new NumberFormatException(type + " out of range: " + value);
		return value;
	}

	@Override
	public int intValue() {
		return (int) value();
	}

	@Override
	public long longValue() {
		return value();
	}

	@Override
	public float floatValue() {
		return value();
	}

	@Override
	public double doubleValue() {
		return value();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UnsignedInteger) o).value() == value();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value());
	}

	@Override
	public String toString() {
		return String.valueOf(value());
	}
}
