// Stands in for com.ws.wbem.CloseableIteratorImpl of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem;

import java.util.Collections;
import java.util.Iterator;

import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/** A CloseableIterator over a plain iterator; null gives an empty one, close ends it. */
public class CloseableIteratorImpl<T> implements CloseableIterator<T> {
	private Iterator<T> mIterator;

	public CloseableIteratorImpl(Iterator<T> iterator) {
		mIterator = iterator == null ? Collections.<T>emptyIterator() : iterator;
	}

	public boolean hasNext() {
		return mIterator.hasNext();
	}

	public T next() {
		return mIterator.next();
	}

	public void close() {
		mIterator = Collections.emptyIterator();
	}

	public WBEMException getWBEMException() {
		return null;
	}
}
