// Stands in for javax.wbem.WBEMException of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem;

import javax.cim.CIMInstance;

/** A failed WBEM operation, carrying the DMTF CIM status code (CIM_ERR_*). */
public class WBEMException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int CIM_ERR_FAILED = 1, CIM_ERR_ACCESS_DENIED = 2, CIM_ERR_INVALID_NAMESPACE = 3,
			CIM_ERR_INVALID_CLASS = 5, CIM_ERR_NOT_FOUND = 6, CIM_ERR_NOT_SUPPORTED = 7, CIM_ERR_CLASS_HAS_CHILDREN = 8,
			CIM_ERR_CLASS_HAS_INSTANCES = 9, CIM_ERR_INVALID_SUPERCLASS = 10, CIM_ERR_ALREADY_EXISTS = 11,
			CIM_ERR_TYPE_MISMATCH = 13, CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = 14, CIM_ERR_INVALID_QUERY = 15,
			CIM_ERR_METHOD_NOT_AVAILABLE = 16, CIM_ERR_METHOD_NOT_FOUND = 17, CIM_ERR_INVALID_ENUMERATION_CONTEXT = 21,
			CIM_ERR_INVALID_OPERATION_TIMEOUT = 22, CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED = 25,
			CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED = 26, CIM_ERR_SERVER_LIMITS_EXCEEDED = 27;

	private static final String[] NAMES = { null, "FAILED", "ACCESS_DENIED", "INVALID_NAMESPACE", null, "INVALID_CLASS",
			"NOT_FOUND", "NOT_SUPPORTED", "CLASS_HAS_CHILDREN", "CLASS_HAS_INSTANCES", "INVALID_SUPERCLASS", "ALREADY_EXISTS",
			null, "TYPE_MISMATCH", "QUERY_LANGUAGE_NOT_SUPPORTED", "INVALID_QUERY", "METHOD_NOT_AVAILABLE",
			"METHOD_NOT_FOUND", null, null, null, "INVALID_ENUMERATION_CONTEXT", "INVALID_OPERATION_TIMEOUT", null, null,
			"FILTERED_ENUMERATION_NOT_SUPPORTED", "CONTINUATION_ON_ERROR_NOT_SUPPORTED", "SERVER_LIMITS_EXCEEDED" };

	private final int mID;

	/** A CIM_ERR_FAILED with the given message. */
	public WBEMException(String message) {
		this(CIM_ERR_FAILED, message);
	}

	public WBEMException(int id) {
		this(id, null);
	}

	public WBEMException(int id, String message) {
		this(id, message, null, null);
	}

	/** errors (extended CIM_Error instances) are not kept. */
	public WBEMException(int id, String message, CIMInstance[] errors, Throwable cause) {
		// The JSR-48 class keeps errors and returns them from getCIMErrors(); this stub has no
		// such getter.
		super(message, cause);
		mID = id;
	}

	public int getID() {
		return mID;
	}

	/** The message given, or the name of the status code when none was given. */
	@Override
	public String getMessage() {
		String m = super.getMessage();
		return m != null ? m : "CIM_ERR_" + (mID > 0 && mID < NAMES.length && NAMES[mID] != null ? NAMES[mID] : mID);
	}
}
