// Stands in for javax.cim.CIMDataType of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.io.Serializable;

/** A CIM data type: a base type, scalar or array (size 0 = unbounded), or a reference to a named class. */
public class CIMDataType implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int UINT8 = 0, SINT8 = 1, UINT16 = 2, SINT16 = 3, UINT32 = 4, SINT32 = 5, UINT64 = 6, SINT64 = 7,
			STRING = 8, BOOLEAN = 9, REAL32 = 10, REAL64 = 11, DATETIME = 12, CHAR16 = 13, REFERENCE = 14, OBJECT = 15;

	public static final CIMDataType UINT8_T = new CIMDataType(UINT8), SINT8_T = new CIMDataType(SINT8),
			UINT16_T = new CIMDataType(UINT16), SINT16_T = new CIMDataType(SINT16), UINT32_T = new CIMDataType(UINT32),
			SINT32_T = new CIMDataType(SINT32), UINT64_T = new CIMDataType(UINT64), SINT64_T = new CIMDataType(SINT64),
			STRING_T = new CIMDataType(STRING), BOOLEAN_T = new CIMDataType(BOOLEAN), REAL32_T = new CIMDataType(REAL32),
			REAL64_T = new CIMDataType(REAL64), DATETIME_T = new CIMDataType(DATETIME), CHAR16_T = new CIMDataType(CHAR16),
			OBJECT_T = new CIMDataType(OBJECT);

	public static final CIMDataType UINT16_ARRAY_T = new CIMDataType(UINT16, 0), SINT16_ARRAY_T = new CIMDataType(SINT16, 0),
			UINT32_ARRAY_T = new CIMDataType(UINT32, 0), STRING_ARRAY_T = new CIMDataType(STRING, 0);

	private final int mType;
	private final boolean mArray;
	private final int mSize;
	private final String mRefClassName;

	private CIMDataType(int type, boolean array, int size, String refClassName) {
		if (type < UINT8 || type > OBJECT || size < 0) throw new IllegalArgumentException("invalid CIM data type " + type);
		mType = type;
		mArray = array;
		mSize = size;
		mRefClassName = refClassName;
	}

	private CIMDataType(int type) {
		this(type, false, 0, null);
	}

	/** An array of the given base type; size 0 means unbounded. */
	public CIMDataType(int type, int size) {
		this(type, true, size, null);
		if (type == REFERENCE) throw new IllegalArgumentException("reference arrays need a class name");
	}

	/** A reference to the named class. */
	public CIMDataType(String refClassName) {
		this(REFERENCE, false, 0, refClassName);
	}

	/** An array of references to the named class; size 0 means unbounded. */
	public CIMDataType(String refClassName, int size) {
		this(REFERENCE, true, size, refClassName);
	}

	public int getType() {
		return mType;
	}

	public boolean isArray() {
		return mArray;
	}

	public String getRefClassName() {
		return mRefClassName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CIMDataType)) return false;
		CIMDataType t = (CIMDataType) o;
		return mType == t.mType && mArray == t.mArray && mSize == t.mSize
				&& (mRefClassName == null ? t.mRefClassName == null : mRefClassName.equalsIgnoreCase(t.mRefClassName));
	}

	@Override
	public int hashCode() {
		return mType * 31 + (mArray ? 1 : 0) + mSize * 7 + (mRefClassName == null ? 0 : mRefClassName.toLowerCase().hashCode());
	}
}
