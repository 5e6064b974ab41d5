package com.ws.wbem.jserver;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Removes an operation from the shared map after its timeout and closes its iterator.
 */
class OperationsTimeoutTask implements Runnable {

    private final Map<String, OperationInfo> mObjectMap;
    private final String mEnumContext;
    //Sequence number shared by all tasks to build unique thread names.
    private static final AtomicInteger mSeqNum = new AtomicInteger();

    /**
     * Creates the task that removes and closes an operation when it times out
     *
     * @param aEnumContext The enumeration context
     * @param aObjectMap The object map
     */
    public OperationsTimeoutTask(String aEnumContext, Map<String, OperationInfo> aObjectMap) {
        mObjectMap = aObjectMap;
        mEnumContext = aEnumContext;
    }

    /**
     * This is the Thread entry point that removes the operation information
     */
    @Override
    public void run() {
        OperationInfo OI;
        Thread currentThread;
        ThreadGroup currentThreadGroup;
        String threadBaseName;

        //Set the thread name from the thread group name.
        //Don't set the base name cause this thread can't change that but copy it to the
        //thread name to make it cohesive with the thread group.
        currentThread = Thread.currentThread();
        currentThreadGroup = currentThread.getThreadGroup();
        threadBaseName = currentThreadGroup.getName();
        // For a group named "pool", the first task's thread becomes "pool:OperationsTimeoutTask -
        // 0".
        currentThread.setName(threadBaseName + ":" + "OperationsTimeoutTask" + " - " + mSeqNum.getAndIncrement());

        //Must keep the table synchronized
        synchronized (mObjectMap) {
            //Remove if from the table and close it
            OI = mObjectMap.get(mEnumContext);
            // Get and remove happen under the map lock so another thread cannot take the same
            // entry in between.
            mObjectMap.remove(mEnumContext);
        }

        // The entry may already be gone if the operation finished or another task removed it
        // first.
        if (null != OI) {
            // Closing happens outside the lock so a slow close does not block other map users.
            OI.getObjectList().close();
        }
    }
}
