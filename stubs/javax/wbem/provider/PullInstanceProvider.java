// Stands in for javax.wbem.provider.PullInstanceProvider (the pull-operation instance provider of the JSR-48 WBEM API
// in the variant this code implements); written from this project's call sites.
package javax.wbem.provider;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/** Serves the instances (and methods) of the classes it is registered for. */
public interface PullInstanceProvider extends Provider {
	CIMObjectPath createInstance(CIMInstance instance) throws WBEMException;

	void deleteInstance(CIMObjectPath path) throws WBEMException;

	CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException;

	CloseableIterator<CIMInstance> execQuery(CIMObjectPath classPath, String query, String queryLanguage) throws WBEMException;

	CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws WBEMException;

	void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException;

	/** Returns the method's return value; output arguments are stored into outArgs. */
	Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
			throws WBEMException;
}
