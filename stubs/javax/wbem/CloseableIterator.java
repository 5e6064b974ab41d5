// Stands in for javax.wbem.CloseableIterator of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem;

import java.util.Iterator;

/** An iterator over operation results that holds resources until closed. */
public interface CloseableIterator<E> extends Iterator<E> {
	/** Releases the resources; further hasNext() returns false. */
	void close();

	/** The error that ended the iteration early, or null. */
	WBEMException getWBEMException();
}
