/*
 * Runs a batch of Boolean callables on a shared executor and waits for all of them before marking
 * an iterator as done. run renames its thread and submits every callable through a
 * CompletionService. It then takes as many completed results as there were callables. In the
 * finally block it calls done() on the iterator even if something failed.
 */
package com.ws.wbem.jserver.utils;

import com.ws.wbem.CloseableAddableIterator;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WBEMExecutor implements Runnable 
{
	private final ExecutorService mExecuter;
	private final CloseableAddableIterator<?> mCAIterator;
	private final List<Callable<Boolean>> mCallableList;
	/**
	 * Shared by all instances, so each run gets a distinct suffix in its thread name, counting up
	 * from 0.
	 */
	private static final AtomicInteger mSeqNum = new AtomicInteger();

	public WBEMExecutor(ExecutorService executer, List<Callable<Boolean>> callableList, CloseableAddableIterator<?> ai)
	{
		mExecuter = executer; 
		mCallableList = callableList;
		mCAIterator = ai;
	}
    @Override
    public void run() 
    {
    	try
    	{
    		// Give thread descriptive name
		    Thread thd = Thread.currentThread();
		    String groupString = thd.getThreadGroup().getName();
		    thd.setName(groupString + ":" + "WBEMExecutor" + " - " + mSeqNum.getAndIncrement());
    		
    		CompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(mExecuter);
    		for (Callable<Boolean> callable : mCallableList)
    		{
    			completionService.submit(callable);
    		}
    		
    		// One take() per submitted callable, so the loop waits until each task has finished;
    		// the Boolean results are discarded.
    		for (int i = 0; i < mCallableList.size(); i++) 
    		{
    		    try 
    		    {
    			    completionService.take().get();
    		    } 
    		    catch (java.lang.InterruptedException e) 
    		    {
    		    	// Restoring the interrupt flag makes each later take() throw at once, so the
    		    	// remaining iterations end without waiting.
    		    	Thread.currentThread().interrupt();
    		    } 
    		    catch (java.util.concurrent.ExecutionException e) 
    		    {
    		    	// A callable that threw is logged, and the loop goes on collecting the rest.
    		    	Logger.getLogger("com.ws.wbem.jserver").log(Level.SEVERE, "Exception getting results", e);
    		    }
    		}
    	}
    	catch (Throwable t)
    	{
    		Logger.getLogger("com.ws.wbem.jserver").log(Level.SEVERE, "Unexpected exception getting results", t);
    	}
    	finally
    	{
    		// Runs on every exit path, so the consumer of the iterator is always told that
    		// production has ended.
    		mCAIterator.done();
    	}
    }
}
