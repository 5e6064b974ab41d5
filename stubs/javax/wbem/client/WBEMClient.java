// Stands in for javax.wbem.client.WBEMClient of the JSR-48 WBEM API (in the variant this code calls, with the
// two-argument getInstance); written from this project's call sites. Only the members called through it.
package javax.wbem.client;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

/** A connection to a CIM object manager. */
public interface WBEMClient {
	/** The instance at path, with only the listed properties (null = all). */
	CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws WBEMException;

	/** Replaces the listed properties (null = all) of the stored instance with those of instance. */
	void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException;
}
