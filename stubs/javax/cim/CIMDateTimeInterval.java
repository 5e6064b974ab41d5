// Stands in for javax.cim.CIMDateTimeInterval of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A time span: ddddddddhhmmss.mmmmmm:000 (days, hours, minutes, seconds, microseconds). */
public class CIMDateTimeInterval extends CIMDateTime {
	private static final long serialVersionUID = 1L;
	private final String mValue;

	/** Parses a DMTF interval string; throws IllegalArgumentException if it is not one. */
	public CIMDateTimeInterval(String interval) {
		check(interval, "dddddddddddddd.dddddd:000");
		if (interval.indexOf('*') >= 0) throw new IllegalArgumentException("invalid CIM interval: " + interval);
		mValue = interval;
	}

	public long getTotalMilliseconds() {
		long days = Long.parseLong(mValue.substring(0, 8));
		long secs = ((days * 24 + Long.parseLong(mValue.substring(8, 10))) * 60 + Long.parseLong(mValue.substring(10, 12))) * 60
				+ Long.parseLong(mValue.substring(12, 14));
		return secs * 1000 + Long.parseLong(mValue.substring(15, 21)) / 1000;
	}

	@Override
	public String getDateTimeString() {
		return mValue;
	}
}
