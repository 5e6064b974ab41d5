// Stands in for javax.cim.CIMDateTimeAbsolute of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/** A point in time: yyyymmddhhmmss.mmmmmmsutc, where sutc is the sign and the UTC offset in minutes. */
public class CIMDateTimeAbsolute extends CIMDateTime {
	private static final long serialVersionUID = 1L;
	private final String mValue;

	/** The current time in the local zone. */
	public CIMDateTimeAbsolute() {
		OffsetDateTime now = OffsetDateTime.now();
		int off = now.getOffset().getTotalSeconds() / 60;
		mValue = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSSSSS")) + (off < 0 ? '-' : '+')
				+ String.format("%03d", Math.abs(off));
	}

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
