package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.CIMRepository;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.query.WBEMQuery;
import com.ws.wbem.query.WBEMQueryLanguageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

import org.wbemservices.wbem.repository.PSRlogImpl;

/**
 * This class contains methods commonly used by all WS solution providers.
 */
public abstract class WSBaseProvider {

    /**
     * SystemName property name
     */
    private final static String CPN_SYSTEMNAME = "SystemName";

    /**
     * InstallDate property name
     */
    private final static String CPN_INSTALLDATE = "InstallDate";

    /**
     * Indicates whether the repository has already been obtained, so it is only looked up once for all base providers.
     */
    private static boolean mInitialized = false;

    /**
     * Constant used for unknown strings, such as system description.
     */
    protected static final String UNKNOWN = "unknown";

    /**
     * The connection to the repository (internal)
     */
    protected static CIMRepository mInternalProvider;

    /**
     * Provider handle used for high-level operations.
     */
    protected static ProviderHandle mHandle;

    /**
     * The logger
     */
    protected static Logger mLogger = Logger.getLogger("com.ws.wbem.jserver");

    /**
     * Checks for unsupported arguments on an operation. If continueOnError is true or a query language is given, an exception is
     * thrown.
     * 
     * @param reference
     *            The instance for which the operation was invoked
     * @param operationName
     *            The name of the operation for which the method is being called
     * @param queryLanguage
     *            The filter query language
     * @param filter
     *            Used for filtering in enumeration operations
     * @param continueOnError
     *            Indicates whether the operation was invoked with continueOnError set to true
     * @throws WBEMException
     *             If errors are encountered
     */
    protected void checkArguments(CIMObjectPath reference, String operationName, String queryLanguage, String filter,
            boolean continueOnError) throws WBEMException {

        // If either argument exist
        // we throw an exception, as we do not support any of the
        // specified options.
        if (continueOnError)
            throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(reference, operationName, null);

        // continueOnError is checked before the query language, so a request that sets both reports
        // the continue-on-error error. filter is accepted but never inspected; a null query language
        // with any filter passes.
        if (null != queryLanguage)
            throw GenericOperationErrors.getFilteringNotSupportedByProviderException(reference, operationName, null);

    }

    /**
     * Call this method to check the installdate property on the specified instance. If the installdate is null, then it will
     * be set to the installdate obtained from the server properties.
     * 
     * @param instance
     *            The instance of the chassis
     * @return The CIMInstance with the installdate set
     */
    public CIMInstance checkInstallDate(CIMInstance instance) {
        // Only log warnings when an instance is processed and it can't be initialized.

        if (instance != null) {
            // The value is cast to CIMDateTime, so a property of any other type throws
            // ClassCastException outside the try block.
            CIMDateTime installdate = (CIMDateTime) instance.getPropertyValue(CPN_INSTALLDATE);
            String instDate = JServerProperties.getInstallDate();

            if (instDate != null) {

                // An existing install date is never overwritten; the server value fills in only
                // when the property is missing or null.
                if (null == installdate)
                    try {
                        // Parsing the configured string can throw, and such a failure is only
                        // logged; the instance is then returned without an install date.
                        CIMDateTime id = new CIMDateTimeAbsolute(instDate);

                        CIMProperty<CIMDateTime> installDate = new CIMProperty<CIMDateTime>(CPN_INSTALLDATE,
                                CIMDataType.DATETIME_T, id, false);
                        // The property is appended rather than replaced, which is safe only
                        // because this branch runs when the install date is absent or null.
                        List<CIMProperty> cimProps = Arrays.asList(instance.getProperties());
                        ArrayList<CIMProperty> arrayProps = new ArrayList<CIMProperty>(cimProps);

                        arrayProps.add(installDate);

                        CIMProperty[] cimFixedArray = new CIMProperty[arrayProps.size()];
                        cimFixedArray = arrayProps.toArray(cimFixedArray);

                        instance = new CIMInstance(instance.getObjectPath(), cimFixedArray);
                    } catch (Throwable t) {
                        mLogger.warning("Received exception trying to set installdate: " + t.getLocalizedMessage());
                    }
            }
        }
        return instance;
    }

    /**
     * Replaces the system name in both association references with 'unknown'.
     * 
     * @param instance
     *            the instance to clean
     * @return the cleaned instance
     */
    protected CIMInstance cleanAssociationSystemName(CIMInstance instance) {
        CIMInstance workingInstance = instance;

        if (workingInstance != null) {
            CIMProperty[] keys = workingInstance.getKeys();

            // Only an instance with exactly two non-null keys is handled as an association. Both
            // key values are cast to CIMObjectPath, so a two-key instance whose keys are not
            // references will fail with a ClassCastException. Any other shape is returned
            // unchanged.
            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath objectPath = workingInstance.getObjectPath();

                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();

                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = cleanSystemName(cop1);
                cop2 = cleanSystemName(cop2);
                CIMProperty[] newKeys = new CIMProperty[2];

                newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());

                newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());
                // The rebuilt keys replace the matching properties first, and the object path is
                // then rebuilt with the same keys so that the properties and the path stay
                // consistent.
                workingInstance = workingInstance.deriveInstance(newKeys);

                if (objectPath != null) {

                    objectPath = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(),
                            objectPath.getNamespace(), objectPath.getObjectName(), newKeys);
                    workingInstance = workingInstance.deriveInstance(objectPath);
                }
            }
        }

        return workingInstance;
    }

    /**
     * Replaces the system name in both association references with 'unknown'. References without a namespace get the
     * namespace of the association.
     * 
     * @param op the op to clean
     * @return the cleaned op
     */
    protected CIMObjectPath cleanAssociationSystemName(CIMObjectPath op) {

        if (op != null) {
            CIMProperty[] keys = op.getKeys();

            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();
                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = cleanSystemName(cop1);
                cop2 = cleanSystemName(cop2);
                // If cleaning yields a null reference, the association path is returned without
                // any change, including no namespace defaulting.
                if (cop1 != null && cop2 != null) {
                    // A reference with a null or empty namespace inherits the association's own
                    // namespace, for example "" becomes the namespace of op.
                    if (cop1.getNamespace() == null || cop1.getNamespace().length() == 0)
                        // Allow for no namespace
                        cop1 = new CIMObjectPath(cop1.getScheme(), cop1.getHost(), cop1.getPort(), op.getNamespace(),
                                cop1.getObjectName(), cop1.getKeys());
                    if (cop2.getNamespace() == null || cop2.getNamespace().length() == 0)
                        // Allow for no namespace
                        cop2 = new CIMObjectPath(cop2.getScheme(), cop2.getHost(), cop2.getPort(), op.getNamespace(),
                                cop2.getObjectName(), cop2.getKeys());
                    CIMProperty[] newKeys = new CIMProperty[2];

                    newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());
                    newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());
                    op = new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op.getNamespace(), op.getObjectName(), newKeys);
                }
            }
        }

        return op;

    }

    /**
     * Rebuilds the instance, recreating the properties holding object paths and the object path.
     * 
     * @param instance
     *            The instance to clean.
     * @return The clean instance.
     */
    protected CIMInstance cleanInstance(CIMInstance instance) {
        ArrayList<CIMProperty> cimArrayList = new ArrayList<CIMProperty>();
        CIMInstance workingInstance = instance;

        if (instance != null && instance.getProperties() != null) {
            for (CIMProperty<?> property : instance.getProperties()) {

                // Reference-valued properties are rebuilt around the same object path value while
                // all other properties are kept as they are, null entries included.
                if (property != null && property.getValue() != null && property.getValue() instanceof CIMObjectPath) {
                    property = new CIMProperty<CIMObjectPath>(property.getName(), property.getDataType(),
                            (CIMObjectPath) property.getValue(), property.isKey());
                }
                cimArrayList.add(property);
            }
            CIMProperty[] cimArray = new CIMProperty[cimArrayList.size()];
            cimArray = cimArrayList.toArray(cimArray);

            workingInstance = new CIMInstance(cleanObjectPath(instance.getObjectPath()), cimArray);
        }

        return workingInstance;
    }

    /**
     * Rebuilds the objectpath, recreating the keys holding object paths.
     * 
     * @param cimObjectPath
     *            The objectpath to clean.
     * @return The clean CIMObjectPath.
     */
    protected CIMObjectPath cleanObjectPath(CIMObjectPath cimObjectPath) {
        ArrayList<CIMProperty> cimArrayList = new ArrayList<CIMProperty>();
        CIMObjectPath workingInstance = null;

        if (cimObjectPath != null && cimObjectPath.getKeys() != null) {
            for (CIMProperty<?> property : cimObjectPath.getKeys()) {

                if (property != null && property.getValue() != null && property.getValue() instanceof CIMObjectPath) {
                    property = new CIMProperty<CIMObjectPath>(property.getName(), property.getDataType(),
                            (CIMObjectPath) property.getValue(), property.isKey());
                }
                cimArrayList.add(property);
            }

        }
        // The null check comes after the key loop, which already skips null input, so a null path
        // returns null. A path with null keys is rebuilt with an empty key array.
        if (cimObjectPath == null)
            return null;

        workingInstance = new CIMObjectPath(cimObjectPath.getScheme(), cimObjectPath.getHost(), cimObjectPath.getPort(),
                cimObjectPath.getNamespace(), cimObjectPath.getObjectName(),
                cimArrayList.toArray(new CIMProperty[cimArrayList.size()]));

        return workingInstance;
    }

    /**
     * Cleans up the system name on an instance and replaces it with 'unknown'.
     * 
     * @param instance
     *            The instance whose system name should be cleaned
     * @return The cleaned instance.
     */
    protected CIMInstance cleanSystemName(CIMInstance instance) {
        return modifyStringPropertyValue(instance, CPN_SYSTEMNAME, UNKNOWN);
    }

    /**
     * Cleans up the system name on an objectpath and replaces it with 'unknown'.
     * 
     * @param cimObjectPath
     *            The objectpath whose system name should be cleaned
     * @return The cleaned objectpath.
     */
    protected CIMObjectPath cleanSystemName(CIMObjectPath cimObjectPath) {
        return modifyStringPropertyValue(cimObjectPath, CPN_SYSTEMNAME, UNKNOWN);
    }

    /**
     * Closes the provider. Does nothing here.
     * 
     * @throws WBEMException
     *             If an error is encountered
     */
    public void close() throws WBEMException {

    }

    /**
     * Replaces any properties with the same name on the instance with properties provided
     * 
     * @param instance
     *            The instance to be updated
     * @param properties The properties to replace on the instance
     * @return A new instance with the properties replaced
     */
    public CIMInstance deriveInstance(CIMInstance instance, CIMProperty<?>[] properties) {
        if (null == instance || properties == null || properties.length == 0)
            return instance;
        CIMProperty<?>[] origProps = instance.getProperties();
        ArrayList<CIMProperty<?>> newProps = new ArrayList<CIMProperty<?>>();
        Set<String> addedProps = new HashSet<String>();
        if (null != origProps)
            // Go through the original properties
            for (CIMProperty<?> prop : origProps) {
                // Null slots in the original property array are dropped from the result.
                if (prop == null)
                    continue;
                // Go through the properties that need to be replaced
                for (CIMProperty<?> replacedProp : properties)
                    // Newly replaced property?
                    if (prop.getName() != null && replacedProp != null && replacedProp.getName() != null
                            && replacedProp.getName().equalsIgnoreCase(prop.getName())) {
                        prop = replacedProp;
                        addedProps.add(prop.getName());

                    }
                newProps.add(prop);
            }
        // Add properties not added yet
        for (CIMProperty<?> prop : properties)
            if (!addedProps.contains(prop.getName()))
                newProps.add(prop);
        return new CIMInstance(instance.getObjectPath(), newProps.toArray(new CIMProperty[newProps.size()]));
    }

    /**
     * Executes a query provided in the specified query language.
     * 
     * @param reference
     *            The objectpath
     * @param query
     *            The WBEM query
     * @param queryLanguage
     *            The query language used
     * @param otherInstances
     *            The instances to be queried
     * @return Collection CIMObjects of type CIMInstances that meet the query
     * @throws WBEMException
     *             If errors encountered processing the query language or the query expression
     */
    protected synchronized CloseableIterator<CIMInstance> execQuery(final CIMObjectPath reference, final String query,
            final String queryLanguage, Iterator<CIMInstance> otherInstances) throws WBEMException {
        WBEMQuery theQuery;
        try {
            // Any failure to obtain a parser, including an unknown or null language, is reported
            // as an unknown query language error and the original cause is dropped.
            theQuery = WBEMQueryLanguageFactory.getQuery(queryLanguage);
        } catch (Exception e) {
            // Unknown/unsupported query language
            throw GenericOperationErrors.getUnknownQueryLanguageException(reference, queryLanguage, null, "ExecuteQuery");
        }
        // we've got a query language -- so lets use it.
        if (!theQuery.initialize(query))
            throw GenericOperationErrors.getInvalidQueryException(reference, queryLanguage, query, "ExecuteQuery", null);
        ArrayList<CIMInstance> resultSet = new ArrayList<CIMInstance>();
        try {
            // A null source is wrapped as-is instead of an empty result; callers receive an
            // iterator built around null.
            if (null == otherInstances)
                return new CloseableIteratorImpl<>(otherInstances);

            while (otherInstances.hasNext()) {
                CIMInstance instance = otherInstances.next();
                // Only matching instances are kept, and each one is reduced to the select list
                // before it is added, so the returned instances may carry fewer properties than
                // the input.
                if (theQuery.testWhereClause(instance))
                    resultSet.add(theQuery.applySelectList(instance));
            }
        } catch (Exception e) {
            // WBEMExceptions raised while testing or projecting pass through unchanged, and every
            // other exception is wrapped as a general failure, so callers only ever see
            // WBEMException.
            if (e instanceof WBEMException)
                throw (WBEMException) e;
            // Wrap other exceptions.

            throw GenericOperationErrors.getOtherFailureException(reference, e, "ExecuteQuery", null);

        }

        return new CloseableIteratorImpl<>(resultSet.iterator());
    }

    /**
     * Replaces the system name on the instance with the fully qualified system name.
     * 
     * @param instance
     *            the instance to fix
     * @return the instance with the system name fixed
     */
    protected CIMInstance fixAssociationSystemName(CIMInstance instance) {
        // Put the server host name back as system name
        CIMInstance workingInstance = instance;
        if (workingInstance != null) {
            CIMProperty[] keys = workingInstance.getKeys();

            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();
                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = fixSystemName(cop1);
                cop2 = fixSystemName(cop2);
                CIMProperty[] newKeys = new CIMProperty[2];

                newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());

                newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());

                workingInstance = workingInstance.deriveInstance(newKeys);

                // The object path is read from the original instance rather than the derived one;
                // both carry the same path before the rebuild.
                CIMObjectPath objectPath = instance.getObjectPath();

                if (objectPath != null) {
                    objectPath = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(),
                            objectPath.getNamespace(), objectPath.getObjectName(), newKeys);
                    workingInstance = workingInstance.deriveInstance(objectPath);
                }

            }
        }
        return workingInstance;
    }

    /**
     * Replaces the system name on the objectpath with the fully qualified system name.
     * 
     * @param op
     *            the objectpath to fix
     * @return the objectpath with the system name fixed
     */
    protected CIMObjectPath fixAssociationSystemName(CIMObjectPath op) {
        // Put the server host name back as system name
        CIMObjectPath workingInstance = op;
        if (workingInstance != null) {
            CIMProperty[] keys = workingInstance.getKeys();

            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();
                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = fixSystemName(cop1);
                cop2 = fixSystemName(cop2);
                CIMProperty[] newKeys = new CIMProperty[2];

                newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());
                newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());
                workingInstance = new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op.getNamespace(),
                        op.getObjectName(), newKeys);
            }
        }
        return workingInstance;
    }

    /**
     * Fixes the system name on a list of instances.
     * 
     * @param ci
     *            The instance list.
     * @return The instance list with the system names fixed.
     */
    protected CloseableIterator<CIMInstance> fixAssociationSystemNameInstances(CloseableIterator<CIMInstance> ci) {
        CloseableIterator<CIMInstance> newCI = null;
        ArrayList<CIMInstance> instances;
        if (ci != null) {
            instances = new ArrayList<CIMInstance>();
            while (ci.hasNext()) {
                instances.add(fixAssociationSystemName(ci.next()));
            }

            // The source iterator is drained eagerly and not closed; the result is built from a
            // list. A null source returns null.
            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;
    }

    /**
     * Fixes the system name on a list of objectpaths.
     * 
     * @param ci
     *            The objectpath list.
     * @return The objectpath list with the system names fixed.
     */
    protected CloseableIterator<CIMObjectPath> fixAssociationSystemNameObjectPaths(CloseableIterator<CIMObjectPath> ci) {
        CloseableIterator<CIMObjectPath> newCI = null;
        ArrayList<CIMObjectPath> instances;
        if (ci != null) {
            instances = new ArrayList<CIMObjectPath>();
            while (ci.hasNext()) {
                instances.add(fixAssociationSystemName(ci.next()));
            }

            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;
    }

    /**
     * Fixes the instance by putting it in a new wrapper built from its object path and properties.
     * 
     * @param ci
     *            The instance to be reset.
     * @return The instance.
     */

    protected CIMInstance fixInstanceOP(CIMInstance ci) {
        CIMInstance instance = null;

        if (ci == null)
            return null;

        instance = new CIMInstance(ci.getObjectPath(), ci.getProperties());

        return instance;
    }

    /**
     * Sets the system name of the instance to the hostname
     * 
     * @param instance
     *            the instance to fix
     * @return the instance with the system name fixed
     */
    protected CIMInstance fixSystemName(CIMInstance instance) {
        return modifyStringPropertyValue(instance, CPN_SYSTEMNAME, JServerProperties.getServerHost());
    }

    /**
     * Sets the system name of the objectpath to the hostname
     * 
     * @param op
     *            the objectpath to fix
     * @return the objectpath with the system name fixed
     */
    protected CIMObjectPath fixSystemName(CIMObjectPath op) {
        return modifyStringPropertyValue(op, CPN_SYSTEMNAME, JServerProperties.getServerHost());
    }

    /**
     * Replaces a local system name with the fully qualified.
     * 
     * @param ci
     *            The instance list.
     * @return The instance list with the system names fixed.
     */
    protected CloseableIterator<CIMInstance> fixSystemNameInstances(CloseableIterator<CIMInstance> ci) {
        CloseableIterator<CIMInstance> newCI = null;
        ArrayList<CIMInstance> instances;
        if (ci != null) {
            instances = new ArrayList<CIMInstance>();
            while (ci.hasNext()) {
                instances.add(fixSystemName(ci.next()));
            }

            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;

    }

    /**
     * Replaces a local system name with the fully qualified.
     * 
     * @param ci
     *            The objectpath list.
     * @return The objectpath list with the system names fixed.
     */
    protected CloseableIterator<CIMObjectPath> fixSystemNameObjectPaths(CloseableIterator<CIMObjectPath> ci) {
        CloseableIterator<CIMObjectPath> newCI = null;
        ArrayList<CIMObjectPath> instances;
        if (ci != null) {
            instances = new ArrayList<CIMObjectPath>();
            while (ci.hasNext()) {
                instances.add(fixSystemName(ci.next()));
            }

            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;

    }

    /**
     * Gets the system name certain providers can use.
     * 
     * @return The system name.
     */
    public String getHostName() {
        return JServerProperties.getServerHost();
    }

    /**
     * Returns the names of the properties that have changed in newInstance.
     * 
     * @param instance
     *            The old instance.
     * @param newInstance
     *            The new instance.
     * @return The string array of changed property names.
     */
    protected String[] getListofChanges(CIMInstance instance, CIMInstance newInstance) {
        ArrayList<String> properties;
        String[] listOfChanges = null;

        if (instance != null && newInstance != null) {
            properties = new ArrayList<String>();
            // Go through all the properties and collect the changed ones
            CIMProperty<?>[] props = instance.getProperties();
            // Only properties of the old instance are compared; properties that exist only in
            // newInstance are never reported. A null result means one of the instances was null,
            // while an empty array means nothing changed.
            for (CIMProperty<?> prop : props)
                if (!isPropertyEqual(prop, newInstance.getProperty(prop.getName()), false))
                    properties.add(prop.getName());
            listOfChanges = new String[properties.size()];
            listOfChanges = properties.toArray(listOfChanges);
        }
        return listOfChanges;
    }

    /**
     * Returns a copy of the objectpath with the same scheme, host, port, namespace, object name and keys.
     * 
     * @param instanceModelPath
     *            The objectpath from which to derive a model.
     * @return The copied objectpath.
     */
    public CIMObjectPath getModelPath(CIMObjectPath instanceModelPath) {
        CIMObjectPath objectModelPath = null;
        if (instanceModelPath != null) {
            objectModelPath = new CIMObjectPath(instanceModelPath.getScheme(), instanceModelPath.getHost(),
                    instanceModelPath.getPort(), instanceModelPath.getNamespace(), instanceModelPath.getObjectName(),
                    instanceModelPath.getKeys());
        }

        return objectModelPath;
    }

    /**
     * Stores the provider handle and obtains the repository once.
     * 
     * @param handle
     *            The provider handle.
     * @throws WBEMException
     *             If the provider could not be initialized.
     */
    public void initialize(ProviderHandle handle) throws WBEMException {
        mHandle = handle;
        // The repository is fetched once per JVM and shared by every subclass through static
        // fields, while mHandle is overwritten on every call, so the last provider initialized
        // supplies the handle for all of them. With the com.ws.wbem.build system property set to
        // "true" the repository is never fetched, mInternalProvider stays null and mInitialized
        // stays false.
        if (!mInitialized && !"true".equals(System.getProperty("com.ws.wbem.build"))) {
            mInternalProvider = PSRlogImpl.getRepository();
            mInitialized = true;
        }
    }

    /**
     * Indicates whether the specified object exists.
     * 
     * @param op
     *            The objectpath.
     * @return Indicates whether the object exists.
     * @throws WBEMException
     *             If errors are encountered.
     */
    protected boolean instanceExists(CIMObjectPath op) throws WBEMException {
        boolean exists = false;

        try {
            // An empty property list is requested because only success or failure matters here,
            // not the instance content.
            mHandle.getInstance(op, new String[0]);
            exists = true;
        } catch (WBEMException e) {
            // Only CIM_ERR_NOT_FOUND maps to false; every other error propagates to the caller.
            if (e.getID() == WBEMException.CIM_ERR_NOT_FOUND) {
                // Only rethrow an exception if it is not Not Found.
                exists = false;
            } else
                throw e;
        }
        return exists;
    }

    /**
     * Invokes a method. Not supported here.
     * 
     * @param op
     *            The objectpath.
     * @param methodName
     *            The methodname.
     * @param inArguments
     *            The in arguments.
     * @param outArguments
     *            The out arguments.
     * @return Never returns.
     * @throws WBEMException
     *             This method is not supported.
     */
    public Object invokeMethod(CIMObjectPath op, String methodName, CIMArgument<?>[] inArguments, CIMArgument<?>[] outArguments)
            throws WBEMException {

        throw GenericOperationErrors.getNoSuchMethodException(op, methodName, "InvokeMethod");
    }

    /**
     * Indicates whether the two properties have the same values. The property that changed must be the
     * first property on the list.
     * 
     * @param property1
     *            One property.
     * @param property2
     *            The other.
     * @param exactMatch
     *            Whether array values must match exactly.
     * @return Indicates whether the property is unchanged.
     */
    protected boolean isPropertyEqual(CIMProperty<?> property1, CIMProperty<?> property2, boolean exactMatch) {
        boolean isSame = true;
        // A null second property counts as equal. The data type is taken from property2, and a
        // null value equals only a null value.
        if (property2 != null)
            if (!property2.getDataType().isArray()) {
                // Not equal only if the non-arrays are not equal
                if (!Objects.equals(property2.getValue(), property1.getValue()))
                    isSame = false;
            } else {
                // The two properties must match in type.
                Object[] array1 = (Object[]) property1.getValue();
                Object[] array2 = (Object[]) property2.getValue();
                if (exactMatch || array1 == null || array2 == null)
                    isSame = Arrays.equals(array1, array2);
                else
                    // See if the first list contains all of the second list
                    isSame = Arrays.asList(array1).containsAll(Arrays.asList(array2));

            }
        return isSame;
    }

    /**
     * Indicates whether the class objectClassName is the class typeClassName or one of its subclasses.
     * 
     * @param namespace
     *            The namespace.
     * @param objectClassName
     *            The class name to check.
     * @param typeClassName
     *            The classname required.
     * @return Whether the class follows the given class name rules
     */
    protected boolean isTypeOf(String namespace, String objectClassName, String typeClassName) {
        // The comparison ignores case and is tried before any repository lookup, so identical
        // names never need the repository.
        if (objectClassName.equalsIgnoreCase(typeClassName))
            return true;

        // Get all the subclasses of typeClassName, and see if objectClassName
        // is one of these.
        CloseableIterator<CIMObjectPath> subClasses;
        try {
            // The subclass lookup is deep, covering all descendants. It relies on
            // mInternalProvider, which stays null if initialize skipped the repository; that case
            // surfaces as a NullPointerException rather than as the false returned for a
            // WBEMException.
            subClasses = mInternalProvider.enumerateClassNames(new CIMObjectPath(null, null, null, namespace, typeClassName,
                    null), true);

            // Go through the classes and see if one of them is the subclass
            while (subClasses.hasNext())
                if (objectClassName.equalsIgnoreCase(subClasses.next().getObjectName()))
                    return true;
            return false;
        } catch (WBEMException e) {
            // We got an error - default is false.
            return false;
        }
    }

    /**
     * Modifies the instance, including contained object paths, with the specified property name and value by creating and
     * returning a new instance.
     * 
     * @param instance
     *            The instance to be modified.
     * @param propertyName
     *            The property name to modify.
     * @param value
     *            The new value of the property.
     * @return The new instance.
     */
    protected CIMInstance modifyPropertyValue(CIMInstance instance, String propertyName, Object value) {
        CIMInstance cpi = instance;
        if (instance != null) {
            CIMProperty[] props = instance.getProperties();
            CIMProperty[] newProps = new CIMProperty[props.length];
            for (int i = 0; i < props.length; i++) {
                CIMProperty p = props[i];
                // Name matching is case-sensitive, unlike deriveInstance.
                if (propertyName.equals(p.getName()))
                    newProps[i] = new CIMProperty(propertyName, p.getDataType(), value, p.isKey());
                else if (p.getDataType().getType() == CIMDataType.REFERENCE) {
                    // Modify a contained object path
                    p = new CIMProperty(p.getName(), p.getDataType(), modifyPropertyValue((CIMObjectPath) p.getValue(),
                            propertyName, value), p.isKey());
                    newProps[i] = p;
                } else
                    newProps[i] = props[i];
            }
            // Now modify the objectpath
            CIMObjectPath op = modifyPropertyValue(instance.getObjectPath(), propertyName, value);
            cpi = new CIMInstance(op, newProps);
        }

        return cpi;
    }

    /**
     * Modifies the objectpath, including contained objectpaths, with the specified property name and value by creating and
     * returning a new objectpath.
     * 
     * @param op
     *            The objectpath to be modified.
     * @param propertyName
     *            The property name to modify.
     * @param value
     *            The new value of the property.
     * @return The new objectpath.
     */
    protected CIMObjectPath modifyPropertyValue(CIMObjectPath op, String propertyName, Object value) {
        CIMObjectPath cop = op;

        if (op != null && op.getKeys() != null) {
            CIMProperty[] keys = op.getKeys();
            CIMProperty[] newKeys = new CIMProperty[keys.length];
            CIMProperty key = op.getKey(propertyName);
            for (int i = 0; i < keys.length; i++) {
                // The key is matched by equality with the entry getKey returned, not by name. If
                // no key has that name, key is null and the equals check fails for every key, so
                // only embedded references are visited.
                if (keys[i].equals(key))
                    newKeys[i] = new CIMProperty(propertyName, key.getDataType(), value, true);
                else if (keys[i].getDataType().getType() == CIMDataType.REFERENCE) {
                    // Modify an embedded object path
                    newKeys[i] = new CIMProperty(keys[i].getName(), keys[i].getDataType(), modifyPropertyValue(
                            (CIMObjectPath) keys[i].getValue(), propertyName, value), true);
                } else
                    newKeys[i] = keys[i];

            }
            cop = new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op.getNamespace(), op.getObjectName(), newKeys);
        }

        return cop;
    }

    /**
     * Modifies the string property with the specified property name and value by creating and returning a new instance.
     * 
     * @param instance
     *            The instance to be modified.
     * @param propertyName
     *            The property name to modify.
     * @param value
     *            The new value of the property.
     * @return The new instance.
     */
    protected CIMInstance modifyStringPropertyValue(CIMInstance instance, String propertyName, String value) {
        CIMInstance cpi = instance;
        if (instance != null) {
            CIMProperty[] props = instance.getProperties();
            CIMProperty[] newProps = new CIMProperty[props.length];
            for (int i = 0; i < props.length; i++) {
                CIMProperty p = props[i];
                // Name matching is exact and case-sensitive, and the replacement is always typed
                // as a string regardless of the original type. Nested object paths are not
                // descended into; only the top-level properties and the instance's own path keys
                // change.
                if (null != p && propertyName.equals(p.getName()))
                    newProps[i] = new CIMProperty(propertyName, CIMDataType.STRING_T, value, p.isKey());
                else
                    newProps[i] = p;
            }
            // Now modify the objectpath
            CIMObjectPath op = modifyStringPropertyValue(instance.getObjectPath(), propertyName, value);
            cpi = new CIMInstance(op, newProps);
        }

        return cpi;
    }

    /**
     * Modifies the string property with the specified property name and value by creating and returning a new objectpath.
     * 
     * @param op
     *            The objectpath to be modified.
     * @param propertyName
     *            The property name to modify.
     * @param value
     *            The new value of the property.
     * @return The new objectpath.
     */
    protected CIMObjectPath modifyStringPropertyValue(CIMObjectPath op, String propertyName, String value) {
        CIMObjectPath cop = op;

        if (op != null && op.getKeys() != null) {
            CIMProperty[] keys = op.getKeys();
            CIMProperty[] newKeys = new CIMProperty[keys.length];
            for (int i = 0; i < keys.length; i++) {
                CIMProperty key = keys[i];
                // A key that is replaced is always marked as a key. Null keys are copied through
                // unchanged.
                if (null != key && propertyName.equals(key.getName()))
                    newKeys[i] = new CIMProperty(propertyName, CIMDataType.STRING_T, value, true);
                else
                    newKeys[i] = key;
            }
            cop = new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op.getNamespace(), op.getObjectName(), newKeys);
        }

        return cop;
    }

    /**
     * Sets the namespace on the association instance represented by the instance.
     * 
     * @param instance
     *            the instance to modify
     * @param namespace
     *            the namespace to set
     * @return the instance modified with the namespace specified
     */
    protected CIMInstance setAssociationNamespace(CIMInstance instance, String namespace) {
        CIMInstance workingInstance = instance;
        if (workingInstance != null) {
            CIMProperty[] keys = workingInstance.getKeys();

            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();
                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = setNamespace(cop1, namespace);
                cop2 = setNamespace(cop2, namespace);
                CIMProperty[] newKeys = new CIMProperty[2];

                newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());

                newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());

                workingInstance = workingInstance.deriveInstance(newKeys);

                CIMObjectPath objectPath = instance.getObjectPath();

                if (objectPath != null) {
                    // Both the association's own path and its two references are moved into
                    // namespace.
                    objectPath = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(), namespace,
                            objectPath.getObjectName(), newKeys);
                    workingInstance = workingInstance.deriveInstance(objectPath);
                }

            }
        }
        return workingInstance;
    }

    /**
     * Sets namespace for the given objectpath if it contains two reference keys (like an association).
     * 
     * @param op
     *            the objectpath into which the namespace should be placed.
     * @param namespace the namespace to be applied
     * @return The corrected objectpath.
     */
    protected CIMObjectPath setAssociationNamespace(CIMObjectPath op, String namespace) {
        if (op != null) {
            CIMProperty[] keys = op.getKeys();

            if (keys != null && keys.length == 2 && keys[0] != null && keys[1] != null) {
                CIMObjectPath cop1 = (CIMObjectPath) keys[0].getValue();
                CIMObjectPath cop2 = (CIMObjectPath) keys[1].getValue();
                cop1 = setNamespace(cop1, namespace);
                cop2 = setNamespace(cop2, namespace);

                CIMProperty[] newKeys = new CIMProperty[2];

                newKeys[0] = new CIMProperty(keys[0].getName(), keys[0].getDataType(), cop1, keys[0].isKey());

                newKeys[1] = new CIMProperty(keys[1].getName(), keys[1].getDataType(), cop2, keys[1].isKey());

                // The references and the association path itself all take the given namespace.
                op = new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), namespace, op.getObjectName(), newKeys);
            }
        }
        return op;
    }

    /**
     * Sets the given namespace for a list of association instances.
     * 
     * @param ci
     *            The instance list.
     * @param namespace
     *            The namespace.
     * @return The instance list with the namespaces fixed.
     */
    protected CloseableIterator<CIMInstance> setAssociationNamespaceInstances(CloseableIterator<CIMInstance> ci, String namespace) {
        CloseableIterator<CIMInstance> newCI = null;
        ArrayList<CIMInstance> instances;
        if (ci != null) {
            instances = new ArrayList<CIMInstance>();
            while (ci.hasNext()) {
                instances.add(setAssociationNamespace(ci.next(), namespace));
            }

            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;

    }

    /**
     * Sets the given namespace for a list of association objectpaths.
     * 
     * @param ci
     *            The object paths list.
     * @param namespace
     *            The namespace.
     * @return The object paths list with the namespaces fixed.
     */
    protected CloseableIterator<CIMObjectPath> setAssociationNamespaceObjectPaths(CloseableIterator<CIMObjectPath> ci,
            String namespace) {
        CloseableIterator<CIMObjectPath> newCI = null;
        ArrayList<CIMObjectPath> instances;
        if (ci != null) {
            instances = new ArrayList<CIMObjectPath>();
            while (ci.hasNext()) {
                instances.add(setAssociationNamespace(ci.next(), namespace));
            }

            newCI = new CloseableIteratorImpl<>(instances.iterator());

        }

        return newCI;

    }

    /**
     * Replaces a null or empty namespace in the objectpath with the namespace of another objectpath, or with an empty
     * namespace if that one has none.
     * 
     * @param op
     *            The objectpath to be updated
     * @param op2
     *            The objectpath from which to derive the namespace.
     * @return The objectpath with the correct namespace set.
     */
    public CIMObjectPath setDefaultNamespace(CIMObjectPath op, CIMObjectPath op2) {
        // If the namespace is valid, leave it alone.

        if (op != null && (op.getNamespace() == null || op.getNamespace().length() == 0)) {
            // An empty namespace on op2 is still copied; only a null one falls back to "".
            if (null != op2 && null != op2.getNamespace())
                return new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op2.getNamespace(), op.getObjectName(),
                        op.getKeys());
            // Default to an empty namespace
            else
                return new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), "", op.getObjectName(), op.getKeys());
        }

        // default to the objectpath passed to this method

        return op;
    }

    /**
     * Sets the interop namespace on the provided objectpath.
     * 
     * @param op
     *            The objectpath.
     * @return The objectpath.
     */
    public CIMObjectPath setInteropNamespace(CIMObjectPath op) {
        // The comparison ignores case. A null op throws here, unlike setNamespace, which passes
        // null through.
        return (JServerProperties.getInteropNamespace().equalsIgnoreCase(op.getNamespace()) ? op
                : setNamespace(op, JServerProperties.getInteropNamespace()));
    }

    /**
     * Sets the namespace of the instance to the given namespace.
     * 
     * @param instance
     *            The instance to be updated.
     * @param namespace
     *            The namespace.
     * @return The instance with the namespace specified.
     */
    public CIMInstance setNamespace(CIMInstance instance, String namespace) {
        // A null instance throws. The properties are carried over and only the path changes.
        CIMObjectPath objectPath = setNamespace(instance.getObjectPath(), namespace);
        return new CIMInstance(objectPath, instance.getProperties());
    }

    /**
     * Sets the namespace of the objectpath to the given namespace.
     * 
     * @param objectPath
     *            The object path to be set
     * @param namespace
     *            The namespace.
     * @return The objectpath with the namespace specified.
     */
    public CIMObjectPath setNamespace(CIMObjectPath objectPath, String namespace) {
        CIMObjectPath returnValue = objectPath;
        if (objectPath != null)
            returnValue = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(), namespace,
                    objectPath.getObjectName(), objectPath.getKeys());
        return returnValue;
    }

    /**
     * Sets the namespaces of the instances to the given namespace
     * 
     * @param ci The CloseableIterator
     * @param namespace The namespace
     * @return The CloseableIterator with the updated instances
     */
    public CloseableIterator<CIMInstance> setNamespaceInstances(CloseableIterator<CIMInstance> ci, String namespace) {
        ArrayList<CIMInstance> listOfInstances = new ArrayList<CIMInstance>();
        CIMInstance ci1;

        if (null != ci)
            while (ci.hasNext()) {
                ci1 = ci.next();
                // Null elements from the source throw here.
                CIMObjectPath objectPath = setNamespace(ci1.getObjectPath(), namespace);
                ci1 = new CIMInstance(objectPath, ci1.getProperties());
                listOfInstances.add(ci1);
            }
        // Unlike the fix and association variants, a null source yields an empty iterator, not
        // null.
        return new CloseableIteratorImpl<>(listOfInstances.iterator());
    }

    /**
     * Sets the namespaces of the objectpaths to the given namespace
     * 
     * @param ci The CloseableIterator
     * @param namespace The namespace
     * @return The CloseableIterator with the updated objectpaths
     */
    public CloseableIterator<CIMObjectPath> setNamespaceObjectPaths(CloseableIterator<CIMObjectPath> ci, String namespace) {
        ArrayList<CIMObjectPath> listOfInstances = new ArrayList<CIMObjectPath>();
        CIMObjectPath ci1;

        if (null != ci)
            while (ci.hasNext()) {
                ci1 = ci.next();
                ci1 = setNamespace(ci1, namespace);
                listOfInstances.add(ci1);
            }
        return new CloseableIteratorImpl<>(listOfInstances.iterator());
    }
}
