/*
 * Keeps open pull enumerations between requests, each stored as an OperationInfo under a random
 * UUID context string in a synchronized map. An open method takes the first batch from an
 * iterator, and only when items remain and no error is pending does it store the iterator and
 * return the new context. getMaxObjects then takes further batches for that context, and drops the
 * entry once the iterator runs out or reports an error. closeEnumeration drops an entry early, and
 * a daemon timer drops and closes any entry whose end time has passed. Whole-map work locks the
 * map itself so it cannot overlap with single puts and removes.
 */
package com.ws.wbem.jserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;

class PullOperations
{
	/**
	 * Maps a context string to its open operation; all three ways of removing entries, by the
	 * timer, by closeEnumeration and by getMaxObjects, work on this one map.
	 */
	private final Map<String,OperationInfo> mObjectMap = Collections.synchronizedMap(new HashMap<String,OperationInfo>());
	/**
	 * A daemon timer, so a pending sweep does not keep the JVM running.
	 */
	private final Timer timer = new Timer(true);
	
	/**
	 * Ten seconds, in milliseconds, used both as the delay before the first sweep and as the gap
	 * between sweeps.
	 */
	private static final long TIMER_DELAY = 10 * 1000;
	/**
	 * The largest batch ever returned, however large the maxObjects a caller asks for.
	 */
	private static final long MAX_COUNT = 1000;
	/**
	 * The batch size used when a caller gives no maxObjects.
	 */
	private static final long MAX_DEFAULT = 100;
	
	public PullOperations()
	{
		// Create the timer task that will remove stale operations
		// from the map of operations
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run() 
			{
			    	long currentTime = System.currentTimeMillis();
			    	// Iterating a synchronized map needs a lock on the map itself, otherwise a put
			    	// from another thread could break the iterator.
			    	synchronized(mObjectMap)
			    	{
			    		for(Iterator<String> keys = mObjectMap.keySet().iterator(); keys.hasNext();)
			    		{
			    			String oldKey = keys.next();
			    			OperationInfo oldInfo = mObjectMap.get(oldKey);
			    			// An operation expires only once the current time is strictly past its
			    			// end time; each pull refreshes that end time.
			    			if(currentTime > oldInfo.getEndTime())
			    			{
			    				// Remove the element
			    				keys.remove();
			    				oldInfo.close();
			    				oldInfo = null;
			    			}
			    		}
			    	}
			}
		}, TIMER_DELAY, TIMER_DELAY);
	}

	/**
	 * Pull operations can be closed by the client to release memory earlier than the default timeout.
	 * @param path
	 * @param operationContext
	 * @throws WBEMException
	 */
	protected void closeEnumeration(CIMObjectPath path, String operationContext) throws WBEMException
	{
	    // A null context and an unknown or already expired context give the same invalid
	    // enumeration context error.
	    if (null == operationContext)
	        throw GenericOperationErrors.getInvalidEnumerationContext(path, "CloseEnumeration");

	    OperationInfo operationInfo = mObjectMap.get(operationContext);
		if (null == operationInfo)
			throw GenericOperationErrors.getInvalidEnumerationContext(path, "CloseEnumeration");

	    // Remove the iterator from the ObjectMap
		operationInfo.close();
	    synchronized(mObjectMap)
	    {
	        mObjectMap.remove(operationContext);
	    }
	    operationInfo = null;
	}

	private long getMaxNumber(UnsignedInteger32 count)
	{
		// Example: null gives 100, 50 gives 50, 5000 is capped to 1000, and 0 gives 0, so nothing
		// is pulled.
		long retVal = MAX_DEFAULT;
		if (null != count)
		{
			long tmpCount = count.longValue();
			retVal = tmpCount > MAX_COUNT ? MAX_COUNT : tmpCount;
		}
		return retVal;
	}
	
	/**
	 * Get up to the maximum number of objects from the iterator of an open operation
	 * @param path
	 * @param operationContext
	 * @param maxObjects
	 * @param type
	 * @throws WBEMException
	 */
	@SuppressWarnings("unchecked")
	protected EnumerateResponse<?> getMaxObjects(CIMObjectPath path, String operationContext, UnsignedInteger32 maxObjects, OperationIteratorType type) throws WBEMException
	{
	    Object o = null;
	    ArrayList<Object> retEnumeration = new ArrayList<Object>();
	    
	    CloseableIterator<?> enumeration = null;
	    boolean bEndOfSequence = true;
	    
	    if(operationContext == null)
	    {
	        // The error is built with the operation name CloseEnumeration even though this is a
	        // pull request.
	        throw GenericOperationErrors.getInvalidEnumerationContext(path, "CloseEnumeration");
	    }

	    OperationInfo operationInfo = mObjectMap.get(operationContext);
	    if(null != operationInfo)
	    {
	    	// A null type skips the check; otherwise a context opened for one kind of result, such
	    	// as instance paths, cannot be pulled as another, and the call fails with
	    	// CIM_ERR_FAILED.
	    	if(null != type && type != operationInfo.getIteratorType())
	    		throw new WBEMException(WBEMException.CIM_ERR_FAILED);
	        // Refreshing before the pull keeps the timer from expiring the operation while a batch
	        // is being read.
	        operationInfo.refreshTimeout();
	        enumeration = operationInfo.getObjectList();
	    }
	    else
	    {   
	    	throw GenericOperationErrors.getInvalidEnumerationContext(path, "CloseEnumeration");
	    }
	    	    
		long count = getMaxNumber(maxObjects);
	    String retOperationContext = null;

	    if(enumeration != null)
	    {
		    while(null == enumeration.getWBEMException() && enumeration.hasNext())
		    {
		        // The count is checked before next is called, so the iterator never moves past the
		        // batch. Example: with a count of 2 and five items left, two are added, the third
		        // pass finds the count at 0 and breaks, and three items stay for the next pull.
		        if(count-- > 0)
		            o = enumeration.next();
		        else
		            break;
		
		        retEnumeration.add(o);
		    }
		    
		    if (null == enumeration.getWBEMException() && enumeration.hasNext())
		    {
		        // The same context is returned so the caller can keep pulling, and its timeout is
		        // refreshed again after the batch.
		        retOperationContext = operationContext;
		        bEndOfSequence = false;
		        operationInfo.refreshTimeout();
		    }
		    else
		    {
	            // Remove the iterator from the ObjectMap and release it
	            mObjectMap.remove(operationContext);
	            // An exhausted or failed iterator is removed and closed here, so no later pull can
	            // reach it.
	            operationInfo.close();
		    }
	    }
	    else
	    {
            // Remove the iterator from the ObjectMap
            mObjectMap.remove(operationContext);
	    }	    
	    
	    // A pending error is thrown after the batch has been taken, so items already read in this
	    // call are lost to the caller.
	    if(null != enumeration.getWBEMException())
	    {
	    	mObjectMap.remove(operationContext);
	    	throw enumeration.getWBEMException();
	    }
	    
	    return new EnumerateResponse(retOperationContext, new CloseableIteratorImpl(retEnumeration.iterator()),
	    															bEndOfSequence);
	}

	protected EnumerateResponse<CIMInstance> openInstanceEnumeration(CloseableIterator<CIMInstance> iterator, UnsignedInteger32 maxObjects, UnsignedInteger32 operationTimeout) throws WBEMException
	{
		// Instance and instance-with-path enumerations share one implementation and differ only in
		// the iterator type stored, which getMaxObjects checks on later pulls.
		return openInstanceEnumeration(iterator, maxObjects, OperationIteratorType.INSTANCE, operationTimeout );
	}
	
	protected EnumerateResponse<CIMInstance> openInstanceWithPathEnumeration(CloseableIterator<CIMInstance> iterator, UnsignedInteger32 maxObjects, UnsignedInteger32 operationTimeout) throws WBEMException
	{
		return openInstanceEnumeration(iterator, maxObjects, OperationIteratorType.INSTANCEWITHPATH, operationTimeout );
	}
	
	private EnumerateResponse<CIMInstance> openInstanceEnumeration(CloseableIterator<CIMInstance> iterator, UnsignedInteger32 maxObjects, OperationIteratorType type, UnsignedInteger32 operationTimeout ) throws WBEMException
	{
	    if(null == iterator)
	    {
	        throw new WBEMException(WBEMException.CIM_ERR_FAILED);
	    }
	    
	    // Default operation timeout
	    if(null == operationTimeout)
	    {
	    	// The default of 0x000A is passed on unchanged to OperationInfo, which decides how it
	    	// sets the end time.
	    	operationTimeout = new UnsignedInteger32(0x000A);
	    }
	    	
	    Object o = null;
	    ArrayList<CIMInstance> retEnumeration = new ArrayList<CIMInstance>() ;

		// The first batch has the same size limits as later pulls.
		long count = getMaxNumber(maxObjects);

	    while(null == iterator.getWBEMException() && iterator.hasNext())
	    {
	        if(count-- > 0)
	            o = iterator.next();
	        else
	            break;
	
	        retEnumeration.add((CIMInstance)o);
	    }
	    
	    // If the iterator is GTG and there are more elements to deliver
	    
	    String retOperationContext = null;
	    boolean bEndOfSequence = true;
	    if (null == iterator.getWBEMException() && iterator.hasNext())
	    {
	        // A fresh random UUID is the context, so contexts from different opens do not collide
	        // in the map.
	        retOperationContext = UUID.randomUUID().toString();
	        bEndOfSequence = false;
	    	// The iterator is stored still open, with its type and timeout, and stays in the map
	    	// until a pull finishes it, closeEnumeration removes it or the timer expires it.
	    	OperationInfo operationInfo = new OperationInfo(iterator, type, operationTimeout.longValue());
	    	synchronized(mObjectMap)
	        {
	    		mObjectMap.put(retOperationContext, operationInfo);
	        }
	    }
	    
	    // No context was stored when the iterator reported an error, so the iterator is released and
	    // the error is thrown alone.
	    if(null != iterator.getWBEMException())
	    {
	    	iterator.close();
	    	throw iterator.getWBEMException();
	    }
	    
	    // When everything fit in the first batch the context is null and end of sequence is true,
	    // so nothing is stored and the caller needs no further pull.
	    return new EnumerateResponse<CIMInstance>(retOperationContext, new CloseableIteratorImpl(retEnumeration.iterator()),
	    															bEndOfSequence);
	}

	/**
	 * Repeats the instance open logic for object paths, but the stored type is always
	 * INSTANCEPATH.
	 */
	protected EnumerateResponse<CIMObjectPath> openInstancePathEnumeration(CloseableIterator<CIMObjectPath> iterator, UnsignedInteger32 maxObjects, UnsignedInteger32 operationTimeout) throws WBEMException
	{
	    if(null == iterator)
	    {
	        throw new WBEMException(WBEMException.CIM_ERR_FAILED);
	    }
	    
	    // Default operation timeout
	    if(null == operationTimeout)
	    {
	    	// Uses the same default timeout as the instance enumerations.
	    	operationTimeout = new UnsignedInteger32(0x000A);
	    }
	    	
	    Object o = null;
	    ArrayList<CIMObjectPath> retEnumeration = new ArrayList<CIMObjectPath>() ;

		long count = getMaxNumber(maxObjects);

	    while(null == iterator.getWBEMException() && iterator.hasNext())
	    {
	        if(count-- > 0)
	            o = iterator.next();
	        else		// Break out of the loop
	            break;
	
	        retEnumeration.add((CIMObjectPath)o);
	    }
	    
	    // If the iterator is GTG and there are more elements to deliver
	    
	    String retOperationContext = null;
	    boolean bEndOfSequence = true;
	    if (null == iterator.getWBEMException() && iterator.hasNext())
	    {
	        retOperationContext = UUID.randomUUID().toString();
	        bEndOfSequence = false;
	    	OperationInfo operationInfo = new OperationInfo(iterator, OperationIteratorType.INSTANCEPATH, operationTimeout.longValue());
	    	synchronized(mObjectMap)
	        {
	    		mObjectMap.put(retOperationContext, operationInfo);
	        }
	    }
	    
	    // When an error is pending no context has been stored, so the iterator is closed here and
	    // only the error reaches the caller.
	    if(null != iterator.getWBEMException())
	    {
	    	iterator.close();
	    	throw iterator.getWBEMException();
	    }
	    
	    return new EnumerateResponse<CIMObjectPath>(retOperationContext, new CloseableIteratorImpl(retEnumeration.iterator()),
	    															bEndOfSequence);
	}
}
