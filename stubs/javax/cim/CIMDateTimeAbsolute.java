// Stands in for javax.cim.CIMDateTimeAbsolute of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

/** A point in time: yyyymmddhhmmss.mmmmmmsutc, where sutc is the sign and the UTC offset in minutes. */
public class CIMDateTimeAbsolute extends CIMDateTime {
	private static final long serialVersionUID = 1L;
	private final String mValue;

	/** Parses a DMTF datetime string; throws IllegalArgumentException if it is not one. */
	public CIMDateTimeAbsolute(String dateTime) {
		check(dateTime, "dddddddddddddd.dddddd+ddd");
		mValue = dateTime;
	}

	@Override
	public String getDateTimeString() {
		return mValue;
	}
}
