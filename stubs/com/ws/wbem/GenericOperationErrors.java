// Stands in for com.ws.wbem.GenericOperationErrors of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem;

import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

/** Builds the WBEMException for each standard failure, with the DMTF CIM status code its name says. */
public final class GenericOperationErrors {
	private GenericOperationErrors() {}

	/** text, then the operation, the path and any extra detail, e.g. "Instance not found (GetInstance on interop:X.a=1): detail". */
	private static WBEMException error(int id, String text, CIMObjectPath path, String operation, String extra, Throwable cause) {
		StringBuilder b = new StringBuilder(text);
		if (operation != null || path != null) {
			b.append(" (").append(operation == null ? "" : operation);
			if (path != null) b.append(operation == null ? "" : " on ").append(path);
			b.append(')');
		}
		if (extra != null) b.append(": ").append(extra);
		return new WBEMException(id, b.toString(), null, cause);
	}

	public static WBEMException getAccessDeniedException() {
		return error(WBEMException.CIM_ERR_ACCESS_DENIED, "Access denied", null, null, null, null);
	}

	public static WBEMException getOtherFailureException(CIMObjectPath path, Throwable cause, String operation, String extra) {
		String text = cause == null ? "Operation failed" : "Operation failed: " + cause;
		return error(WBEMException.CIM_ERR_FAILED, text, path, operation, extra, cause);
	}

	public static WBEMException getOtherFailureException(CIMObjectPath path, String message, String operation, String extra) {
		return error(WBEMException.CIM_ERR_FAILED, message == null ? "Operation failed" : message, path, operation, extra, null);
	}

	public static WBEMException getClassNotFoundException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_INVALID_CLASS, "Class not found", path, operation, extra, null);
	}

	public static WBEMException getInstanceNotFoundException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_NOT_FOUND, "Instance not found", path, operation, extra, null);
	}

	public static WBEMException getOperationNotSupportedByProviderException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_NOT_SUPPORTED, "Operation not supported by the provider", path, operation, extra, null);
	}

	public static WBEMException getOperationNotSupportedByWBEMServerException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_NOT_SUPPORTED, "Operation not supported by the WBEM server", path, operation, extra, null);
	}

	public static WBEMException getClassHasSubClassesException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_CLASS_HAS_CHILDREN, "Class has subclasses", path, operation, extra, null);
	}

	public static WBEMException getClassHasInstancesException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_CLASS_HAS_INSTANCES, "Class has instances", path, operation, extra, null);
	}

	public static WBEMException getUnknownQueryLanguageException(CIMObjectPath path, String queryLanguage, String extra, String operation) {
		return error(WBEMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, "Query language not supported: " + queryLanguage, path, operation, extra, null);
	}

	public static WBEMException getInvalidQueryException(CIMObjectPath path, String queryLanguage, String query, String operation, String extra) {
		return error(WBEMException.CIM_ERR_INVALID_QUERY, "Invalid " + queryLanguage + " query: " + query, path, operation, extra, null);
	}

	public static WBEMException getMethodNotSupportedException(CIMObjectPath path, String methodName, String operation) {
		return error(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, "Method not available: " + methodName, path, operation, null, null);
	}

	public static WBEMException getNoSuchMethodException(CIMObjectPath path, String methodName, String operation) {
		return error(WBEMException.CIM_ERR_METHOD_NOT_FOUND, "No such method: " + methodName, path, operation, null, null);
	}

	public static WBEMException getInvalidEnumerationContext(CIMObjectPath path, String operation) {
		return error(WBEMException.CIM_ERR_INVALID_ENUMERATION_CONTEXT, "Invalid enumeration context", path, operation, null, null);
	}

	public static WBEMException getInvalidTimeoutException(CIMObjectPath path, long timeout, String operation, String extra) {
		return error(WBEMException.CIM_ERR_INVALID_OPERATION_TIMEOUT, "Invalid operation timeout: " + timeout, path, operation, extra, null);
	}

	public static WBEMException getFilteringNotSupportedByProviderException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED, "Filtered enumeration not supported by the provider", path, operation, extra, null);
	}

	public static WBEMException getContinuationOnErrorNotSupportedException(CIMObjectPath path, String operation, String extra) {
		return error(WBEMException.CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED, "Continuation on error not supported", path, operation, extra, null);
	}

	public static WBEMException getWBEMServerExceedsLimitsException(CIMObjectPath path, String operation, String host) {
		return error(WBEMException.CIM_ERR_SERVER_LIMITS_EXCEEDED, "WBEM server limits exceeded", path, operation, host, null);
	}
}
