// Stands in for com.ws.wbem.CloseableAddableIterator of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem;

import java.util.ArrayDeque;
import java.util.NoSuchElementException;

import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * An iterator that producer threads fill: they add items and call done (or setException) when
 * finished; the consumer's hasNext waits for the next item or the end. close stops producers,
 * which check isClosed.
 */
public class CloseableAddableIterator<T> implements CloseableIterator<T> {
	private final ArrayDeque<T> mItems = new ArrayDeque<T>();
	private boolean mDone;
	private boolean mClosed;
	private WBEMException mException;

	/** Ignored once closed. A null item is not queued. */
	public synchronized void add(T item) {
		if (!mClosed && item != null) {
			mItems.add(item);
			notifyAll();
		}
	}

	/** The producers are finished: once the queued items are read, hasNext is false. */
	public synchronized void done() {
		mDone = true;
		notifyAll();
	}

	/** Records a producer's error for getWBEMException; the first one is kept. */
	public synchronized void setException(WBEMException exception) {
		if (mException == null) mException = exception;
		notifyAll();
	}

	public synchronized WBEMException getWBEMException() {
		return mException;
	}

	public synchronized boolean isClosed() {
		return mClosed;
	}

	/** Drops what is queued and tells the producers to stop. */
	public synchronized void close() {
		mClosed = true;
		mItems.clear();
		notifyAll();
	}

	public synchronized boolean hasNext() {
		boolean interrupted = false;
		while (mItems.isEmpty() && !mDone && !mClosed) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
		return !mItems.isEmpty();
	}

	public synchronized T next() {
		if (!hasNext()) throw new NoSuchElementException();
		return mItems.poll();
	}
}
