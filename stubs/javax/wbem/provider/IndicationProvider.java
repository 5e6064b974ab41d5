// Stands in for javax.wbem.provider.IndicationProvider of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem.provider;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

/** Told about indication subscriptions on the classes it serves (implementers name the three instances differently). */
public interface IndicationProvider extends Provider {
	void activateFilter(CIMInstance a, CIMInstance b, CIMInstance c) throws WBEMException;

	void authorizeFilter(CIMInstance a, CIMInstance b, CIMInstance c) throws WBEMException;

	void deActivateFilter(CIMInstance a, CIMInstance b, CIMInstance c) throws WBEMException;
}
