/*
 * Kinds of object an operation's iterator yields: instances, paths, or both.
 */
package com.ws.wbem.jserver;

public enum OperationIteratorType {

    INSTANCE,
    INSTANCEPATH,
    INSTANCEWITHPATH
}
