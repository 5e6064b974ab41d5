// Stands in for javax.wbem.provider.Provider of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem.provider;

import javax.wbem.WBEMException;

/** Base of every provider: set up with a handle back into the object manager, closed when no longer used. */
public interface Provider {
	void initialize(ProviderHandle handle) throws WBEMException;

	void close() throws WBEMException;
}
