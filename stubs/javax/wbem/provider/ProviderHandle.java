// Stands in for javax.wbem.provider.ProviderHandle of the JSR-48 WBEM API (in the variant this code implements);
// written from this project's call sites and the members ProviderClient overrides.
package javax.wbem.provider;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.client.WBEMClient;

/** The object manager as seen by a provider or service: operations back into it, and request properties. */
public interface ProviderHandle extends WBEMClient {
	CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path, String assocClass, String resultClass, String role,
			String resultRole, String[] propertyList) throws WBEMException;

	void closeEnumeration(CIMObjectPath path, String enumerationContext) throws WBEMException;

	CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath path, boolean deep) throws WBEMException;

	CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList) throws WBEMException;

	/** Opens a pull enumeration; the first batch holds at most maxObjects instances. */
	EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList, String filterQueryLanguage,
			String filterQuery, UnsignedInteger32 operationTimeout, boolean continueOnError, UnsignedInteger32 maxObjects)
			throws WBEMException;

	CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException;

	/** The next batch of an open pull enumeration. */
	EnumerateResponse<CIMInstance> getInstances(CIMObjectPath path, String enumerationContext, UnsignedInteger32 maxObjects)
			throws WBEMException;

	EnumerateResponse<CIMInstance> getInstancesWithPath(CIMObjectPath path, String enumerationContext,
			UnsignedInteger32 maxObjects) throws WBEMException;

	/** Request properties: javax.wbem.provider.Role, .Principal, .ClientHost. */
	String getProperty(String name);

	Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
			throws WBEMException;
}
