/*
 * Turns a protocol name into a ProtocolEndpoint that is built on first request and then cached.
 * The class name for each protocol is read from the properties resource bundle named by FILE_NAME,
 * keyed by the protocol name. That class is loaded and built through its public no-argument
 * constructor. Later requests for the same name return the cached instance without reading the
 * bundle. The int overload maps the two numeric codes to CIM-XML or WS-MANAGEMENT and then uses
 * the string lookup.
 */
package com.ws.wbem.jserver;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.WBEMException;

/**
 * Creates protocol endpoint implementations
 */
public final class ProtocolServiceFactory {
    private static final String FILE_NAME = "com.ws.wbem.jserver.ProtocolServiceFactory";
    private static final String ERROR_PROTOCOL_NAME_NULL = "Protocol name can not be null";
    private static final Logger mLogger =
            Logger.getLogger("com.ws.wbem.jserver");
    /**
     * Built endpoints, keyed by the exact name passed in. Entries are never removed, so each name
     * is built at most once while this class stays loaded.
     */
    private static final Map<String, ProtocolEndpoint> mProtocolAdapter =
            new ConcurrentHashMap<String, ProtocolEndpoint>();
    /**
     * Codes accepted by the int overload. 5 selects CIM-XML and 6 selects WS-MANAGEMENT; any other
     * value is logged and fails.
     */
    static final int PROTOCOLVALUE_CIMXML = 5;
    static final int PROTOCOLVALUE_WSMAN = 6;
    static final String PROTOCOL_CIMXML = "CIM-XML";
    static final String PROTOCOL_WSMAN = "WS-MANAGEMENT";

    /**
     * This returns a requested Protocol Endpoint
     *
     * @param aProtocolName The protocol name to configure this
     * @return The ProtocolEndpoint implementation
     * @throws WBEMException If there is an error getting the code for ProtocolEndpoint
     */
    public static ProtocolEndpoint getProtocolEndpoint(String aProtocolName) throws WBEMException {
        ProtocolEndpoint pe = null;

        // Null names and names of only whitespace are rejected. Other names are used untrimmed as
        // both the cache key and the bundle key.
        if ((null == aProtocolName) || (aProtocolName.trim().length() == 0)) {
            throw new IllegalArgumentException(ERROR_PROTOCOL_NAME_NULL);
        }

        // Unlocked first read of the concurrent map; the locked re-read below avoids creating two
        // instances.
        pe = mProtocolAdapter.get(aProtocolName);

        if (null == pe) {
            try {
                synchronized (mProtocolAdapter) {
                    pe = mProtocolAdapter.get(aProtocolName);

                    if (null == pe) {
                        String className = null;
                        PropertyResourceBundle propertyBundle;
                        ResourceBundle b;

                        b = ResourceBundle.getBundle(FILE_NAME);
                        propertyBundle = (PropertyResourceBundle) b;
                        // A missing bundle or key throws MissingResourceException, which the outer
                        // catch reports as CIM_ERR_FAILED.
                        className = propertyBundle.getString(aProtocolName);

                        Class classToConstruct;

                        try {
                            // A load failure is logged here and also passes through the outer
                            // catch, which logs it again and throws a new WBEMException.
                            classToConstruct = java.lang.Class.forName(className);
                        } catch (Exception e) {
                            mLogger.log(Level.SEVERE, "Class.forName failed!",
                                    e);
                            throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                                    "ERROR");
                        }

                        //If the object was created
                        if (null != classToConstruct) {
                            Class[] paramTypes = new Class[0];
                            Constructor constructor = classToConstruct.getConstructor(paramTypes);

                            Object[] constructorArgs = new Object[0];
                            // The class needs a public no-argument constructor and must implement
                            // ProtocolEndpoint. Otherwise the reflection or the cast throws, and
                            // the outer catch reports CIM_ERR_FAILED.
                            pe = (ProtocolEndpoint) constructor.newInstance(constructorArgs);
                            // The endpoint is cached only after it is built, so a name that failed
                            // is tried again on the next request.
                            mProtocolAdapter.put(aProtocolName, pe);
                        }
                    }
                }
            }


            catch (Exception e) {
                mLogger.log(Level.SEVERE, "AuthService.getAdapter failed!",
                        e);
                throw new WBEMException(WBEMException.CIM_ERR_FAILED);
            }
        }

        return pe;
    }

    public static ProtocolEndpoint getProtocolEndpoint(int protocolValueCode) throws WBEMException {
        ProtocolEndpoint protocolEndpoint = null;

        if (PROTOCOLVALUE_CIMXML == protocolValueCode) {
            protocolEndpoint = getProtocolEndpoint(PROTOCOL_CIMXML);
        } else if (PROTOCOLVALUE_WSMAN == protocolValueCode) {
            protocolEndpoint = getProtocolEndpoint(PROTOCOL_WSMAN);
        } else {
            mLogger.log(Level.SEVERE,
                    "Tried to get ProtocolEndpoint using invalid protocol type {0}",
                    protocolValueCode);
            throw new WBEMException(WBEMException.CIM_ERR_FAILED);
        }

        return protocolEndpoint;
    }
}
