package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.CommonProviderUtils;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.Iterator;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Serves the ObjectManager class, whose name is resolved in initialize. Instances come from the
 * internal provider, with SystemName set to this host and Name set to the WBEM server name.
 * Create, modify and delete always throw, and the indication filter hooks do nothing.
 */
public class ObjectManagerProvider
    extends WSBaseProvider
    implements
        PullInstanceProvider,
        IndicationProvider {

    private static final String TRACE_METHOD_STOPSERVICE = "ObjectManager.StopService called"; //$NON-NLS-1$

    private static final String UNKNOWN = "unknown"; //$NON-NLS-1$

    /**
     * Null until initialize runs, so a close() before that logs "null_ObjectManagerAdapter".
     */
    private String mCCN_ObjectManager; // cache once, use many

    /**
     * Waits before exiting the JVM so the StopService reply can go back to the client first.
     */
    private class ShutdownThread extends Thread {
	private final int WAIT_TIME = 500;

	ShutdownThread() {
	}

	public void run() {
	    try {
		// An interrupt is swallowed and only makes the exit happen sooner.
		Thread.sleep(WAIT_TIME);
	    }
	    catch (Exception e) {
	    }

	    // Ends the whole server process with status 0, not just this provider.
	    System.exit(0);
	}
    }

    public void activateFilter(CIMInstance filter, CIMInstance handler, CIMInstance subscription) throws WBEMException {
	return;
    }

    public void authorizeFilter(CIMInstance filter, CIMInstance handler, CIMInstance subscription) throws WBEMException {
	return;
    }

    public void close() throws WBEMException {
	mLogger.info(mCCN_ObjectManager + "_ObjectManagerAdapter.close() called"); //$NON-NLS-1$
    }

    public synchronized CIMObjectPath createInstance(CIMInstance inst) throws WBEMException {
	// operation not supported by the provider
	throw GenericOperationErrors.getOperationNotSupportedByProviderException(inst.getObjectPath(), "CreateInstance", null); //$NON-NLS-1$
    }

    public void deActivateFilter(CIMInstance filter, CIMInstance handler, CIMInstance subscription) throws WBEMException {
	return;
    }

    public synchronized void deleteInstance(CIMObjectPath path) throws WBEMException {
	// operation not supported by the provider
	throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "DeleteInstance", null); //$NON-NLS-1$
    }

    public synchronized CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propList, String filterQueryLanguage, String filterQuery, boolean continueOnError)
	    throws WBEMException {
	// All properties are fetched so verifyInstance sees every one; the client's list is applied
	// per instance after the rewrite. The whole result is gathered into a list while the lock is
	// held.
	Iterator insts = mInternalProvider.enumerateInstances(path, null, filterQueryLanguage, filterQuery, continueOnError);

	ArrayList instList = new ArrayList();
	while (insts.hasNext()) {
	    CIMInstance inst = verifyInstance((CIMInstance) insts.next());

	    // reduce the properties to what was requested originally
	    inst = inst.filterProperties(propList);
	    instList.add(inst);
	}

	return new CloseableIteratorImpl(instList.iterator());
    }

    public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLang) throws WBEMException {
	// The query runs over the full, rewritten enumeration with all properties present.
	return this.execQuery(path, query, queryLang, this.enumerateInstances(path, null, null, null, false));
    }

    public synchronized CIMInstance getInstance(CIMObjectPath path, String[] propList) throws WBEMException {
	// want to validate on a known good path
	ArrayList newPropList = new ArrayList();
	// SystemName and Name keys (any case) are replaced with "unknown" before the lookup. The
	// stored instance is then found no matter what values the client sent; all other keys pass
	// through in order.
	for (int i = 0; i < path.getKeys().length; i++) {
	    CIMProperty curKey = path.getKeys()[i];
	    if (curKey.getName().equalsIgnoreCase("SystemName")) { //$NON-NLS-1$
		// make it unknown
		CIMProperty prop = new CIMProperty("SystemName", CIMDataType.STRING_T, UNKNOWN, true); //$NON-NLS-1$
		newPropList.add(prop);
	    }
	    else if (curKey.getName().equalsIgnoreCase("Name")) { //$NON-NLS-1$
		// make it unknown
		CIMProperty prop = new CIMProperty("Name", CIMDataType.STRING_T, UNKNOWN, true); //$NON-NLS-1$
		newPropList.add(prop);
	    }
	    else {
		newPropList.add(curKey);
	    }
	}

	CIMObjectPath updPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), path.getNamespace(), path.getObjectName(), (CIMProperty[]) newPropList
		.toArray(new CIMProperty[newPropList.size()]));

	CIMInstance inst = verifyInstance(mInternalProvider.getInstance(updPath, null));
	// The returned path shows the host and server names rather than "unknown". The property filter
	// is applied last so it cannot drop keys needed for the path.
	return new CIMInstance(verifyObjectPath(inst.getObjectPath()), inst.getProperties()).filterProperties(propList);
    }

    public void initialize(ProviderHandle handle) throws WBEMException {
	super.initialize(handle);
	// Computed once, after the base class has set up the handle.
	mCCN_ObjectManager = JServerSettings.replaceSchemaClassName("WS_ObjectManager"); //$NON-NLS-1$
    }

    /**
     * Method names match case-insensitively. StartService always throws, and any other name throws
     * method-not-supported.
     */
    public synchronized Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inParams, CIMArgument<?>[] outParams) throws WBEMException {
	Object ret = null;
	if (methodName.equalsIgnoreCase("StartService")) { //$NON-NLS-1$
	    ret = startService(path, inParams, outParams);
	}
	else if (methodName.equalsIgnoreCase("StopService")) { //$NON-NLS-1$
	    ret = stopService(path, inParams, outParams);
	}
	else {
	    throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod"); //$NON-NLS-1$
	}

	return ret;
    }

    public synchronized void modifyInstance(CIMInstance inst, String[] propList) throws WBEMException {
	// operation not supported by the provider
	throw GenericOperationErrors.getOperationNotSupportedByProviderException(inst.getObjectPath(), "ModifyInstance", null); //$NON-NLS-1$
    }

    private Object startService(CIMObjectPath path, CIMArgument<?>[] inParams, CIMArgument<?>[] outParams) throws WBEMException {
	throw GenericOperationErrors.getMethodNotSupportedException(path, "StartService", "InvokeMethod"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private Object stopService(CIMObjectPath path, CIMArgument<?>[] inParams, CIMArgument<?>[] outParams) throws WBEMException {
	mLogger.info(TRACE_METHOD_STOPSERVICE);

	// spawn thread and return
	ShutdownThread t = new ShutdownThread();
	// The thread starts before the return, so the reply races a 500 ms timer and is not guaranteed
	// to arrive.
	t.start();

	// Returns a byte 0 while the shutdown thread is still sleeping.
	return new Byte((byte) 0);
    }

    private void verify(CIMObjectPath path) throws WBEMException {
	Iterator pathInsts = mInternalProvider.enumerateInstances(path, null, null, null, false);

	if (pathInsts != null && pathInsts.hasNext()) {
	    CIMInstance curInst = (CIMInstance) pathInsts.next();
	    CIMObjectPath curPath = curInst.getObjectPath();

	    // replace the Name value with the WBEM server name
	    CIMProperty nameProp = curInst.getProperty("Name"); //$NON-NLS-1$

	    // compute what the Name value should be
	    String serverName = CommonProviderUtils.getWBEMServerName();

	    // construct the new Name property
	    CIMProperty newNameProp = new CIMProperty(nameProp.getName(), nameProp.getDataType(), serverName, nameProp.isKey());

	    CIMProperty systemNameProp = curInst.getProperty("SystemName"); //$NON-NLS-1$
	    CIMProperty creationClassNameProp = curInst.getProperty("CreationClassName"); //$NON-NLS-1$
	    CIMProperty systemCreationClassNameProp = curInst.getProperty("SystemCreationClassName"); //$NON-NLS-1$

	    CIMProperty[] keys = new CIMProperty[4];
	    keys[0] = systemNameProp;
	    keys[1] = creationClassNameProp;
	    keys[2] = systemCreationClassNameProp;
	    keys[3] = newNameProp;

	    // need to derive the whole curPath given this new Name property
	    // keep the other keys the same, no change to the Props
	    CIMObjectPath derivedPath = new CIMObjectPath(curPath.getScheme(), curPath.getHost(), curPath.getPort(), curPath.getNamespace(), curPath.getObjectName(),
		    keys);
	    curInst = curInst.deriveInstance(derivedPath);

	    // also set the new value for the Name property
	    CIMProperty[] nameProps = new CIMProperty[1];
	    nameProps[0] = newNameProp;
	    curInst = curInst.deriveInstance(nameProps);
	}
    }

    /**
     * Derive the instance's path and modify properties that are guaranteed to be known on this machine so that the correct values are generated/returned.
     */
    private CIMInstance verifyInstance(CIMInstance inst) throws WBEMException {
	// Order matters: properties are replaced first, then the path is derived from the original,
	// then the install date is checked. SystemName goes in as a non-key property and Name as a
	// key.
	String hostname = getHostName();

	// use the valid SystemName and WBEM Server Name
	CIMProperty[] props = new CIMProperty[2];
	props[0] = new CIMProperty("SystemName", CIMDataType.STRING_T, hostname, false); //$NON-NLS-1$
	props[1] = new CIMProperty("Name", CIMDataType.STRING_T, CommonProviderUtils.getWBEMServerName(), true); //$NON-NLS-1$

	return checkInstallDate(inst.deriveInstance(props).deriveInstance(verifyObjectPath(inst.getObjectPath())));
    }

    private CIMObjectPath verifyObjectPath(CIMObjectPath inPath) {
	// verify the object path key properties other than creation class
	// since that the schema classname.
	CIMProperty[] inKeys = inPath.getKeys();
	ArrayList newKeys = new ArrayList();
	// Only SystemName and Name (any case) are rewritten. CreationClassName and the other keys keep
	// their values and their positions.
	for (int i = 0; i < inKeys.length; i++) {
	    CIMProperty curKey = inKeys[i];
	    if (curKey.getName().equalsIgnoreCase("SystemName")) { //$NON-NLS-1$
		// make it this machine's name
		CIMProperty prop = new CIMProperty("SystemName", CIMDataType.STRING_T, getHostName(), true); //$NON-NLS-1$
		newKeys.add(prop);
	    }
	    else if (curKey.getName().equalsIgnoreCase("Name")) { //$NON-NLS-1$
		// make it the WBEM server name
		CIMProperty prop = new CIMProperty("Name", CIMDataType.STRING_T, CommonProviderUtils.getWBEMServerName(), true); //$NON-NLS-1$
		newKeys.add(prop);
	    }
	    else {
		newKeys.add(curKey);
	    }
	}
	return new CIMObjectPath(inPath.getScheme(), inPath.getHost(), inPath.getPort(), inPath.getNamespace(), inPath.getObjectName(), (CIMProperty[]) newKeys
		.toArray(new CIMProperty[newKeys.size()]));
    }
}
