/*
 * Runs WBEMExecutor on a shared pool of providers that fill one CloseableAddableIterator while the
 * test thread reads it. The tests check that all results and the end arrive despite a failing
 * provider, and that closing the result ends the run. Timeouts turn a missing end-of-results into
 * a failure instead of a hang.
 */
package com.ws.wbem.jserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ws.wbem.CloseableAddableIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Several providers filling one CloseableAddableIterator through WBEMExecutor while a client reads it. */
public class WBEMExecutorTest {
	private final ExecutorService mPool = Executors.newFixedThreadPool(4);
	private final CloseableAddableIterator<Integer> mResult = new CloseableAddableIterator<Integer>();

	@After
	public void tearDown() {
		mPool.shutdownNow();
	}

	/**
	 * Adds from up to from+count-1, stopping early once the result is closed; yield lets the
	 * providers interleave.
	 */
	private Callable<Boolean> provider(int from, int count) {
		return () -> {
			for (int i = from; i < from + count && !mResult.isClosed(); i++) {
				mResult.add(i);
				Thread.yield();
			}
			return true;
		};
	}

	@Test(timeout = 10000)
	public void theClientGetsEveryResultAndTheEndEvenWhenAProviderFails() {
		Callable<Boolean> failing = () -> {
			throw new IllegalStateException("provider failed");
		};
		// The two working providers give 0 to 199 and 200 to 399, so 400 distinct values show that
		// the failing one neither lost results nor left hasNext waiting.
		mPool.execute(new WBEMExecutor(mPool, new ArrayList<Callable<Boolean>>(List.of(provider(0, 200), failing, provider(200, 200))), mResult));
		Set<Integer> got = new HashSet<Integer>();
		while (mResult.hasNext()) got.add(mResult.next());
		assertEquals(400, got.size());
	}

	@Test(timeout = 10000)
	public void closingTheResultStopsTheProviders() throws Exception {
		// A count of Integer.MAX_VALUE - 1 keeps from + count from overflowing while making close
		// the only practical end.
		Future<?> run = mPool.submit(new WBEMExecutor(mPool, new ArrayList<Callable<Boolean>>(List.of(provider(0, Integer.MAX_VALUE - 1))), mResult));
		for (int i = 0; i < 10; i++) mResult.next();
		mResult.close();
		run.get(5, TimeUnit.SECONDS);
		// close clears the queue and later adds are ignored, so nothing remains to read.
		assertFalse(mResult.hasNext());
	}
}
