/*
 * Holds the open iterator of a paged operation, the kind of object it yields and a deadline. The
 * timeout comes in seconds and is kept in milliseconds, and refreshTimeout moves the deadline
 * forward by the same span from now.
 */
package com.ws.wbem.jserver;

import javax.wbem.CloseableIterator;

class OperationInfo {

    private final OperationIteratorType mIteratorType;
    private final CloseableIterator<?> mObjList;
    private final long mTimeout;
    private long mEndTime;

    public OperationInfo(CloseableIterator<?> aObjList, OperationIteratorType aType, long aTimeout) {
        // Seconds to milliseconds: a timeout of 30 gives 30000, so the first end time is now plus
        // 30000 ms.
        mTimeout = aTimeout * 1000;
        mEndTime = System.currentTimeMillis() + mTimeout;
        mObjList = aObjList;
        mIteratorType = aType;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public CloseableIterator<?> getObjectList() {
        return mObjList;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public OperationIteratorType getIteratorType() {
        return mIteratorType;
    }

    public void refreshTimeout() {
        mEndTime = System.currentTimeMillis() + mTimeout;
    }

    public void close() {
        if (null != mObjList) {
            mObjList.close();
        }
    }
}
