// Stands in for javax.wbem.provider.PullAssociatorProvider (the pull-operation association provider of the JSR-48
// WBEM API in the variant this code implements); written from this project's call sites.
package javax.wbem.provider;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/** Serves the instances of an association class: the objects associated with a source object and the linking instances. */
public interface PullAssociatorProvider extends Provider {
	CloseableIterator<CIMInstance> associators(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String resultClass,
			String role, String resultRole, String[] propertyList, String filterQueryLanguage, String filterQuery,
			boolean continueOnError) throws WBEMException;

	CloseableIterator<CIMInstance> references(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
			String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException;
}
