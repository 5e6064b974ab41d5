// Stands in for javax.cim.CIMDateTime of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.io.Serializable;

/** A CIM datetime value, absolute or interval, held as its 25-character DMTF string. */
public abstract class CIMDateTime implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The 25-character DMTF datetime string. */
	public abstract String getDateTimeString();

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && getDateTimeString().equals(((CIMDateTime) o).getDateTimeString());
	}

	@Override
	public int hashCode() {
		return getDateTimeString().hashCode();
	}

	@Override
	public String toString() {
		return getDateTimeString();
	}

	/** Checks the string against a picture where 'd' is a digit (or '*' as DMTF allows) and other characters match literally. */
	static void check(String s, String picture) {
		boolean ok = s != null && s.length() == picture.length();
		for (int i = 0; ok && i < s.length(); i++) {
			char p = picture.charAt(i), c = s.charAt(i);
			ok = p == 'd' ? Character.isDigit(c) || c == '*' : p == '+' ? c == '+' || c == '-' : p == c;
		}
		if (!ok) throw new IllegalArgumentException("invalid CIM datetime: " + s);
	}
}
