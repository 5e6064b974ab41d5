package com.ws.wbem.jserver.services;

import com.ws.logging.FailSafeLog;
import com.ws.utilities.WSIStandardMessages;
import com.ws.wbem.TLSInfo;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerService;
import com.ws.wbem.jserver.JServerServiceAdapterFactory;
import com.ws.wbem.jserver.ProtocolEndpoint;
import com.ws.wbem.jserver.ProtocolServiceFactory;
import com.ws.wbem.jserver.WBEMServer;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;
import com.ws.wbem.jserver.profiles.dmtf.wbemserver.ProtocolServiceProvider;
import com.ws.wbem.jserver.profiles.dmtf.wbemserver.TCPProtocolEndpointProvider;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.provider.ProviderHandle;

public class ProtocolServiceService extends WSBaseProvider implements JServerService {

	private static ProtocolServiceService mService = null;
	private Logger mLogger;
	private WBEMServer mServer;
	private ProviderHandle mHandle;
    
    static final int PROTOCOLIFTYPE_HTTP  = 4204;
    static final int PROTOCOLIFTYPE_HTTPS = 4406;
	static final int ENABLEDDEFAULT_ENABLED = 2;
	static final int ENABLEDDEFAULT_DISABLED = 3;
	static final int ENABLEDSTATE_ENABLED = 2;

	static final String IPADDRESS = "ipaddress";
	static final String[] PROTOCOLIFTYPES = {"http", "https"};
	
	static final String SERVICE_SLP = "SLP";
	//keep track of which TCPProtocolEndpoints have been started so that implicit stop operations can be done when a ProtocolService is stopped
	public final Set<String>mRunningTCPEndpoints = new HashSet<String>();
	public final Set<CIMObjectPath>mRunningProtocolServices = new HashSet<CIMObjectPath>();
	
    public static ProtocolServiceService getService(){
    	if (null == mService){
    		mService = new ProtocolServiceService();
    	}

    	return mService;
    }

	/** Stops every running protocol service and its endpoints, so a closed server releases its ports. */
	@Override
	public void close() throws WBEMException {
		for (CIMObjectPath protocolService : new ArrayList<CIMObjectPath>(mRunningProtocolServices)){
			stopProtocolService(protocolService, true);
		}
	}

	@Override
	public void initialize(WBEMServer server, ProviderHandle handle, Logger logger) {
		// The provider's own instance replaces any one made lazily by getService, so later callers
		// share this handle and server.
		mService = this;
		mLogger = logger;
		mServer = server;
		mHandle = handle;
		try {
			CIMObjectPath path = new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(), "CIM_ProtocolService", null);
			EnumerateResponse response = null;
			CloseableIterator responses = null;
			// The first response comes from enumerateInstances; later chunks are pulled with
			// getInstances using the context until isEnd, at most 10 objects per call.
			boolean enumeratePass = false;//keep track of if were getting first set of instances or pull objects from an iterator
			UnsignedInteger32 maxObjects = new UnsignedInteger32(10);
			UnsignedInteger32 timeOut = new UnsignedInteger32(30);
			CIMInstance instance = null;
			UnsignedInteger16 enabledDefault = null;
			//before starting ProtocolServices, load any overriding set up in the TCPProtocolProperties file
			Properties props = loadPropertiesFile();
			//go through ProtocolServices that are in ES and start those who EnabledDefault property is set to enabled
			response = handle.enumerateInstances(path, null, null, null, timeOut, false, maxObjects);
			while (!enumeratePass || !response.isEnd()){
				if (enumeratePass){
					response = handle.getInstances(path, response.getContext(), maxObjects);
				}else{
					enumeratePass = true;
				}
				responses = response.getResponses();
				while (responses.hasNext()){
					instance = (CIMInstance)responses.next();
					enabledDefault = (UnsignedInteger16)instance.getPropertyValue("EnabledDefault");
					// A ProtocolService with a null EnabledDefault is started as if it were
					// enabled.
					if ((null == enabledDefault) || (enabledDefault.intValue() == ENABLEDDEFAULT_ENABLED)){
						try{
							// All services share one props object, so every ProtocolService sees
							// the same overrides, filtered by its own protocol.
							startProtocolService(instance, props);
						}catch(WBEMException e){
							mLogger.log(Level.SEVERE, "Caught exception trying to start ProtocolService: " + instance.getObjectPath(), e);
						}
					}
				}
			}
		} catch (WBEMException e) {
			mLogger.log(Level.SEVERE, e.getMessage());
		}
		// If no TCPProtocolEndpoint is running after start-up, the process exits with -1 because
		// the server would have no way to be reached.
		if (mRunningTCPEndpoints.isEmpty()){
			//fail safe log message to say no TCPProtocolEndpoint started, then exit
            FailSafeLog.failSafe(WSIStandardMessages.getMessage("ERROR_NO_TCPPROTOCOLENDPOINT_STARTED", null), (Object[]) null);
            System.exit(-1); 
		}
	}
	
	/**
	 * @param protocolService
	 * @throws WBEMException
	 */
	public void startProtocolService(CIMInstance protocolService)throws WBEMException{
		startProtocolService(protocolService, null);
	}

	/**
	 * @param protocolService
	 * @param tcpPEProperties - is used to manage quirks associated with the tcppe.property file
	 * @throws WBEMException
	 */
	public void startProtocolService(CIMInstance protocolService, Properties tcpPEProperties)throws WBEMException{
		//make sure protocol service has not already been started
		if (isProtocolServiceEnabled(protocolService.getObjectPath())){
			//it is already enabled.  Make no modifications.
			return;
		}
		UnsignedInteger16 protocol = (UnsignedInteger16)protocolService.getPropertyValue("Protocol");
		if (null != protocol){
			ProtocolEndpoint endpoint = ProtocolServiceFactory.getProtocolEndpoint(protocol.intValue());
			endpoint.initialize(mServer, mHandle);
			// The service is recorded as running before its endpoints start, so it stays marked
			// enabled even if every endpoint fails.
			mRunningProtocolServices.add(protocolService.getObjectPath());
			// The same TLSInfo is passed to all endpoints; the private start method drops it for
			// http endpoints.
			TLSInfo tlsInfo = TLSInfo.getProtocolServiceTLSInfo(mHandle, protocolService.getObjectPath(), mLogger);
			//get TCPProtocolEndpoints that are associated to the ProtocolService
			CloseableIterator tcppeIt = mHandle.associatorInstances(protocolService.getObjectPath(), "CIM_ServiceAccessBySAP", "CIM_TCPProtocolEndpoint", "Antecedent", "Dependent", null);
			Iterator<CIMInstance> endpointIt = processPropertiesFile(tcpPEProperties, protocol.intValue(), tcppeIt);
			while (endpointIt.hasNext()){
				CIMInstance tcppe = endpointIt.next();
				try{
					//don't look for TLSInfo for http instances.
					startTCPProtocolEndpoint(endpoint, tcppe, tlsInfo, false);
				}catch (WBEMException e){
					Object[] args = {tcppe.getObjectPath(), e.getMessage()};
					mLogger.log(Level.SEVERE, "Caught exception trying to start TCPProtocolEndpoint {0}\n{1}", args);
				}
			}
			tcppeIt.close();
		}else{
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot start ProtocolService because Protocol property value is null");
		}
	}
	/**
	 * @param protocolService
	 * @throws WBEMException
	 */
	public void startProtocolService(CIMObjectPath protocolService)throws WBEMException{
		startProtocolService(mHandle.getInstance(protocolService, null));
	}

	/**
	 * starts a TCPProtocolEndpoint
	 * @param protocolService
	 * @param tcpProtocolEndpoint
	 * @throws WBEMException
	 */
	public void startTCPProtocolEndpoint(CIMObjectPath protocolService, CIMInstance tcpProtocolEndpoint)throws WBEMException{
		startTCPProtocolEndpoint(mHandle.getInstance(protocolService, null), tcpProtocolEndpoint);
	}


	/**
	 * starts a TCPProtocolEndpoint.  This method manages the ProtocolService management of the TCPProtocolEndpoint
	 * @param tcpProtocolEndpoint
	 * @throws WBEMException
	 */
	public void startTCPProtocolEndpoint(CIMObjectPath tcpProtocolEndpoint)throws WBEMException{
		startTCPProtocolEndpoint(getProtocolService(tcpProtocolEndpoint), mHandle.getInstance(tcpProtocolEndpoint, null));
	}

	/**
	 * starts a TCPProtocolEndpoint.  This method manages the ProtocolService management of the TCPProtocolEndpoint
	 * @param tcpProtocolEndpoint
	 * @throws WBEMException
	 */
	public void startTCPProtocolEndpoint(CIMInstance tcpProtocolEndpoint)throws WBEMException{
		CIMInstance protocolService = getProtocolService(tcpProtocolEndpoint.getObjectPath());
		startTCPProtocolEndpoint(protocolService, tcpProtocolEndpoint);
	}

	/**
	 * starts a TCPProtocolEndpoint.  This method should be used by the ProtocolService management of the TCPProtocolEndpoint
	 * @param protocolService
	 * @param tcpProtocolEndpoint
	 * @throws WBEMException
	 */
	public void startTCPProtocolEndpoint(CIMInstance protocolService, CIMInstance tcpProtocolEndpoint)throws WBEMException{
		CIMObjectPath op = tcpProtocolEndpoint.getObjectPath();
		if (isTCPEndpointEnabled(op)){
			//endpoint already started
			return;
		}
		UnsignedInteger16 protocolIFType = (UnsignedInteger16)tcpProtocolEndpoint.getPropertyValue("ProtocolIFType");
		if (null == protocolIFType){
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "TCPProtocolEndpoint has a null ProtocolTFType property value: " + op);
		}
		ProtocolEndpoint endpoint = getProtocolEndpoint(protocolService);
		TLSInfo tlsInfo = null;
		//only look for TLSInfo if the ProtocolIFType for this endpoint is https
		if (PROTOCOLIFTYPE_HTTPS == protocolIFType.intValue()){
			tlsInfo = TLSInfo.getProtocolServiceTLSInfo(mHandle, protocolService.getObjectPath(), mLogger);
		}
		// Passing true starts the endpoint regardless of its EnabledDefault, because this is an
		// explicit start request.
		startTCPProtocolEndpoint(endpoint, tcpProtocolEndpoint, tlsInfo, true);
	}

	/**
	 * When explicitStart is true the endpoint is started regardless of its EnabledDefault value.
	 * @param peEndpoint
	 * @param tcpProtocolEndpointInstance
	 * @param tlsInfo
	 * @param explicitStart
	 * @throws WBEMException
	 */
	private void startTCPProtocolEndpoint(ProtocolEndpoint peEndpoint, CIMInstance tcpProtocolEndpointInstance, TLSInfo tlsInfo, boolean explicitStart)throws WBEMException{
		boolean startEndpoint = explicitStart;
		if (!explicitStart){
			UnsignedInteger16 enabledDefault = (UnsignedInteger16)tcpProtocolEndpointInstance.getPropertyValue("EnabledDefault");
			/*
			 * it is okay if the EnabledDefault property is null.
			 * the test for this is in CreateInstances not 
			 * in instance modification 
			 */
			if ((null == enabledDefault) || (ENABLEDDEFAULT_ENABLED == enabledDefault.intValue())){
				startEndpoint = true;
			}
		}
		if (startEndpoint){
			//http endpoints are started without TLSInfo
			UnsignedInteger16 protocolIFType = (UnsignedInteger16)tcpProtocolEndpointInstance.getPropertyValue("ProtocolIFType");
			if (null != protocolIFType){
	            if (PROTOCOLIFTYPE_HTTP == protocolIFType.intValue()){
	            	tlsInfo = null;
	            }
            }
			//all necessary values are contained in the TCPProtocolEndpoint.
			UnsignedInteger32 portNumber = (UnsignedInteger32) tcpProtocolEndpointInstance.getPropertyValue("PortNumber");
			String ipAddress = (String)tcpProtocolEndpointInstance.getPropertyValue("BindToAddress");
			String endpointName = (String)tcpProtocolEndpointInstance.getPropertyValue("Name");
			if (null != portNumber){
				//now start the TCPProtocolEndpoint
				peEndpoint.start(ipAddress, portNumber.intValue(), endpointName, tlsInfo);
				synchronized (mRunningTCPEndpoints) {
					// Endpoints are tracked by Name only; two endpoints with the same Name under
					// different services count as one.
					mRunningTCPEndpoints.add(endpointName);
				}
			}else{
				mLogger.log(Level.SEVERE, "Cannot start TCPProtocolEndpoint because it doesn't have a portNumer property value", tcpProtocolEndpointInstance.getObjectPath());
			}
		}
	}

	/**
	 * @param protocolService
	 * @param forceOperation
	 * @throws WBEMException
	 */
	public void stopProtocolService(CIMObjectPath protocolService, boolean forceOperation)throws WBEMException{
		stopProtocolService(mHandle.getInstance(protocolService, null), forceOperation);
	}
	
	/**
	 * @param protocolService
	 * @param forceOperation
	 * @throws WBEMException
	 */
	public void stopProtocolService(CIMInstance protocolService, boolean forceOperation)throws WBEMException{
		//make sure that the ProtocolService is Enabled
		if (!isProtocolServiceEnabled(protocolService.getObjectPath())){
			return;
		}
		// Unless forced, a service can be disabled only if another running service still has an
		// enabled endpoint, so the server always keeps one way in.
		if (!forceOperation && !canDisableProtocolService(protocolService.getObjectPath())){
			//cannot disable protocol service
			Object[] args = {protocolService.getObjectPath()};
			MessageFormat format = new MessageFormat("Cannot set the ProtocolService, {0}, to Disabled because There are no other Enabled Protocol services that have Enabled TCPProtocolEndpoints");
			String message = format.format(args);
			mLogger.warning(message);
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, message);
		}
		UnsignedInteger16 protocol = (UnsignedInteger16)protocolService.getPropertyValue("Protocol");
		if (null != protocol){
			CloseableIterator it = mHandle.associatorInstances(protocolService.getObjectPath(), "CIM_ServiceAccessBySAP", "CIM_TCPProtocolEndpoint", "Antecedent", "Dependent", null);
			while (it.hasNext()){
				CIMInstance instance = (CIMInstance)it.next();
				// Endpoints are stopped with force set, because the service-level check above
				// already covered the last-endpoint rule.
				stopTCPProtocolEndpoint(instance.getObjectPath(), true);
			}
			it.close();
		}else{
			mLogger.log(Level.SEVERE, "Cannot stop protocol service because Protocol property value is null");
		}
		// The service is dropped from the running set even when Protocol is null and its endpoints
		// were not stopped.
		mRunningProtocolServices.remove(protocolService.getObjectPath());
	}

	/**
	  * stops a TCPProtocolEndpoint
	  * @param tcpProtocolEndpoint
	  * @param forceOperation
	  * @throws WBEMException
	  */
	 public void stopTCPProtocolEndpoint(CIMObjectPath tcpProtocolEndpoint, boolean forceOperation)throws WBEMException{
		 // Unless forced, the last running endpoint cannot be stopped. The count is taken across
		 // all services.
		 if (!forceOperation && !isMoreThenOneEnabledTCPProtocolEndpoint()){
			 throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot delete TCPProtocolEndpoint because it is the only one currently enabled");
		 }
		//need to stop the endpoint
		CIMInstance protocolService = getProtocolService(tcpProtocolEndpoint);
		ProtocolEndpoint endpoint = getProtocolEndpoint(protocolService);
		// Name is read from the key of the object path, so a path without a Name key stops nothing
		// and throws no error.
		String endpointName = (String)tcpProtocolEndpoint.getKeyValue("Name");
		if (null != endpointName){
			endpoint.stop(endpointName);
			synchronized (mRunningTCPEndpoints) {
				mRunningTCPEndpoints.remove(endpointName);
			}
		}
	 }
	
	/**
	 * @param protocolService
	 * @return ProtocolEndpoint
	 * @throws WBEMException if the ProtocolService doesn't have a Protocol property
	 */
	private ProtocolEndpoint getProtocolEndpoint(CIMInstance protocolService)throws WBEMException{
		//get the protocol of the ProtocolService
		UnsignedInteger16 protocol = (UnsignedInteger16)protocolService.getPropertyValue("Protocol");
		if (null == protocol){
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot start TCPProtocolEndpoint because associated ProtocolService has a null Protocol property value");
		}
		return ProtocolServiceFactory.getProtocolEndpoint(protocol.intValue());
	}
	
	/**
	 * @param tcpProtocolEndpoint
	 * @return ProtocolService CIMInstance
	 * @throws WBEMException if TCPProtocolEndpoint doesn't have an instanceof ProtocolService associated
	 */
	private CIMInstance getProtocolService(CIMObjectPath tcpProtocolEndpoint)throws WBEMException{
		// The first associated ProtocolService is used; any others are ignored.
		CloseableIterator it = mHandle.associatorInstances(tcpProtocolEndpoint, "CIM_ServiceAccessBySAP", "CIM_ProtocolService", "Dependent", "Antecedent", null);
		if (it.hasNext()){
			CIMInstance protocolService = (CIMInstance)it.next();
			it.close();
			return protocolService;
		}else{
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "There are no ProtocolServices associated to the specified TCPProtocolEndpoint: " + tcpProtocolEndpoint);
		}
	}
	
	public boolean isTCPEndpointEnabled(CIMObjectPath endpoint){
		boolean rc = false;
		if (null != endpoint){
			String endpointName = (String)endpoint.getKeyValue("Name");
			synchronized (mRunningTCPEndpoints) {
				rc = ((null != endpointName) && mRunningTCPEndpoints.contains(endpointName));
			}
		}
		return rc;
	}
	
	public boolean isProtocolServiceEnabled(CIMObjectPath protocolService){
		boolean rc = false;
		if (null != protocolService){
			String pName = (String)protocolService.getKeyValue("Name");
			if (null != pName){
				//now checks through running protocolservices
				for (CIMObjectPath op : mRunningProtocolServices){
					String name = (String)op.getKeyValue("Name");
					if (pName.equalsIgnoreCase(name)){
						rc = true;
						break;
					}
				}
			}
		}
		return rc;
	}
	
	public boolean isMoreThenOneEnabledTCPProtocolEndpoint(){
		// This reads the set without synchronizing on it, unlike the other accessors.
		return (mRunningTCPEndpoints.size() > 1);
	}
	
	public boolean canDisableProtocolService(CIMObjectPath protocolService){
		boolean rc = false;
		//at least one of the other endpoints must be enabled
		for (Iterator<CIMObjectPath> objectPaths = mRunningProtocolServices.iterator(); (objectPaths.hasNext() && !rc);){
			CIMObjectPath op = objectPaths.next();
			// The service being disabled is skipped by comparing model paths, not by Name.
			if (!op.equalsModelPath(protocolService)){
				try{
					CloseableIterator tcpProtocolEndpoints = mHandle.associatorInstances(op, "CIM_ServiceAccessBySAP", "WS_TCPProtocolEndpoint", "Antecedent", "Dependent", null);
					while (tcpProtocolEndpoints.hasNext()){
						CIMInstance tcpProtocolEndpoint = (CIMInstance)tcpProtocolEndpoints.next();
						UnsignedInteger16 enabledState = (UnsignedInteger16)tcpProtocolEndpoint.getPropertyValue("EnabledState");
						if ((null == enabledState) || (enabledState.intValue() == ENABLEDSTATE_ENABLED)){
							rc = true;
							break;
						}
					}
					tcpProtocolEndpoints.close();
				}catch (WBEMException e){
					mLogger.log(Level.SEVERE, "Caught exception trying to find the TCProtocolEndpoints that are associated to the ProtocolService: " + protocolService, e);
				}
			}
		}				
		return rc;
	}

	/**
	 * @return null if there were no properties found.  Otherwise returns a Properties object.
	 */
	private Properties loadPropertiesFile(){
		FileInputStream fs = null;
		File f = null;
		Properties props = null;
		// The file is read once per call and then renamed, so its overrides apply only to this
		// start-up and are not applied again later.
		String filePathName = JServerProperties.getPropertiesDirectory() + File.separator + "tcppe.properties";
		//make sure file exists.  If not, just skip out
		try{
			fs = new FileInputStream(filePathName);
			props = new Properties();
			props.load(fs);
		} catch (Exception e) {
			// A missing or unreadable file is treated as no overrides; the null result makes
			// processPropertiesFile pass endpoints through unchanged.
			props = null;
		}finally{
			if (null != fs){
				try{
					fs.close();
				}catch (Exception e){
				}
			}
		}
		//if not null, rename the file
		if (null != props){
			String newName = null;
			f = new File(filePathName);
			File newFile = null;
			try{
				// The file is renamed to the first free suffix from .0 to .999. If all 1000 names
				// are taken, the file keeps its name and a warning is logged. The result of
				// renameTo is not checked.
				for (int i = 0; i < 1000; i++){
					newName = filePathName + "." + i;
					newFile = new File(newName);
					if (!newFile.exists()){
						break;
					}
					newFile = null;
				}
				if (null != newFile){
					f.renameTo(newFile);
				}else{
					Object args[] = {filePathName};
					mLogger.log(Level.WARNING, "Could not rename TCPProtocolProperties file: {0}", args);
				}
			}catch (Throwable t){
				String fn = (null != newFile ) ? newFile.getAbsolutePath() : "null";
				Object[] args = {filePathName, fn, t.toString()};
				mLogger.log(Level.WARNING, "Caught exception trying to rename TCPProtocolProperties file {0} to {1}\n{2} ", args);
			}
		}
		return props;
	}
	
	private CIMObjectPath findIPProtocolEndpoint(String ipAddress){
		CIMObjectPath op = null;
		if (null != ipAddress){
			//enumerate instances of IPProtocolEndpoint
			try {
				// Only the interop namespace is searched. Any lookup failure is treated as no
				// match.
				Iterator<CIMInstance> instances = mHandle.enumerateInstances(new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(), "WS_IPProtocolEndpoint", null), null);
				CIMInstance instance = null;
				String address = null;
				while (instances.hasNext()){
					instance = instances.next();
					address = (String)instance.getPropertyValue("IPv4Address");
					if (null == address){
						address = (String)instance.getPropertyValue("IPv6Address");
					}
					if (ipAddress.equalsIgnoreCase(address)){
						op = instance.getObjectPath();
						break;
					}
				}
			} catch (WBEMException e) {
			}
		}
		return op;
	}
	
	/**
	 * Applies the port and ipaddress values of the tcppe.properties file to the TCPProtocolEndpoint instances of the current protocol,
	 * modifying or creating instances as needed.
	 * @param props - values read from the tcppe.properties file, or null
	 * @param protocolType - the Protocol value of the ProtocolService being processed
	 * @param currentEndpoints - all the TCPProtocolEndpoint CIMInstances which are associated to the currently processed service
	 * @return Iterator of the TCPProtocolEndpoint instances to start
	 */
	@SuppressWarnings("unchecked")
	private Iterator<CIMInstance> processPropertiesFile(Properties props, int protocolType, Iterator<CIMInstance> currentEndpoints){
		// Only the PortNumber and ipaddress entries matching this service's protocol are read;
		// with a null props the endpoints pass through untouched, so a missing or unreadable
		// tcppe.properties changes nothing.
		if (null != props){
			String protocolTypeStr = ProtocolServiceProvider.getProtocolString(protocolType).toLowerCase();
			String[] httpValues = new String[3];
			String[] httpsValues = new String[3];
			/*
			 * entry 0 will be the PortNumber
			 * entry 1 will be the ipaddress
			 * entry 2 will be "true" if pe is going to have service state be enabled
			 */
			String[][] props2Endpoints = {httpValues, httpsValues};
			// Keys take the form protocol.iftype.field, all lower case; a protocol string "wbem"
			// would give "wbem.http.portnumber", "wbem.http.ipaddress", "wbem.https.portnumber"
			// and "wbem.https.ipaddress".
			String strFormat = "{0}.{1}.{2}";
			MessageFormat format = new MessageFormat(strFormat);
			String keyword = "PortNumber".toLowerCase();
			Object[] args = {protocolTypeStr, PROTOCOLIFTYPES[0], keyword};
			String httpPortKey = format.format(args);
			keyword = IPADDRESS;
			Object[] args2 = {protocolTypeStr, PROTOCOLIFTYPES[0], keyword};
			String httpIPKey = format.format(args2);
			keyword = "PortNumber".toLowerCase();
			Object[] args3 = {protocolTypeStr, PROTOCOLIFTYPES[1], keyword};
			String httpsPortKey = format.format(args3);
			keyword= IPADDRESS;
			Object[] args4 = {protocolTypeStr, PROTOCOLIFTYPES[1], keyword};
			String httpsIPKey = format.format(args4);

			httpValues[0] = props.getProperty(httpPortKey);
			httpValues[1] = props.getProperty(httpIPKey);
			if (null != httpValues[0]){
				try{
					// The parse only checks the format; the number used later is parsed again from
					// the same string when a new instance is created.
					Integer.parseInt(httpValues[0]);
				}catch(NumberFormatException e){
					Object[] a = {httpPortKey, httpValues[0]};
					mLogger.log(Level.SEVERE, "Error reading values from TCPProtocolEndpoint properties file. The value of {0} was {1} but that is not a valid Integer value", a);
					//stop processing the http info
					httpValues[0] = null;
					httpValues[1] = null;
				}
			}
			// An address is kept only when some WS_IPProtocolEndpoint has a matching IPv4Address,
			// or IPv6Address when IPv4Address is null; the match ignores case.
			if (null != httpValues[1] && (null == findIPProtocolEndpoint(httpValues[1]))){
				Object[] a = {httpIPKey, httpValues[1]};
				mLogger.log(Level.SEVERE, "Error reading values from TCPProtocolEndpoint properties file. The value of {0} was {1} but there is not an instances of TCPProtocolEndpoint with that IPAddress.  Ignoring that value.", a);
				httpValues[1] = null;
			}

			httpsValues[0] = props.getProperty(httpsPortKey);
			httpsValues[1] = props.getProperty(httpsIPKey);
			if (null != httpsValues[0]){
				try{
					Integer.parseInt(httpsValues[0]);
				}catch(NumberFormatException e){
					Object[] a = {httpsPortKey, httpsValues[0]};
					mLogger.log(Level.SEVERE, "Error reading values from TCPProtocolEndpoint properties file. The value of {0} was {1} but that is not a valid Integer value", a);
					//stop processing the https info
					httpsValues[0] = null;
					httpsValues[1] = null;
				}
			}
			if (null != httpsValues[1] && (null == findIPProtocolEndpoint(httpsValues[1]))){
				Object[] a = {httpsIPKey, httpsValues[1]};
				mLogger.log(Level.SEVERE, "Error reading values from TCPProtocolEndpoint properties file. The value of {0} was {1} but there is not an instances of TCPProtocolEndpoint with that IPAddress.  Ignoring that value.", a);
				httpsValues[1] = null;
			}
			if (null == httpValues[0] && null == httpValues[1] && null == httpsValues[0] && null == httpsValues[1]){
				//no properties to process just return
				return currentEndpoints;
			}
			
			//now see if there is an existing instance of one of tcp pe
			List<CIMInstance> endpoints = new ArrayList<CIMInstance>();
			CIMInstance endpoint = null;
			//protocol ifTypes for WS_TCPProtocolEndpoint.  Same indexing scheme as is used for properties
			int[] protocolIFTypes = {PROTOCOLIFTYPE_HTTP, PROTOCOLIFTYPE_HTTPS};
			while (currentEndpoints.hasNext()){
				endpoint = currentEndpoints.next();
				UnsignedInteger16 protocolIFType = (UnsignedInteger16)endpoint.getPropertyValue("ProtocolIFType");
				if (null == protocolIFType){
					//this one can't be inspected, so it is not returned
					continue;
				}
				UnsignedInteger16 enabledDefault = (UnsignedInteger16)endpoint.getPropertyValue("EnabledDefault");
				String[] values = null;
				
				// Any ProtocolIFType other than http, including values other than 4406, is matched
				// against the https entries.
				if (PROTOCOLIFTYPE_HTTP == protocolIFType.intValue()){
					values = props2Endpoints[0];
				}else{
					values = props2Endpoints[1];
				}
				String buffer = null;
				List<CIMProperty> changedProps = new ArrayList<CIMProperty>();
				List<String> propNames = new ArrayList<String>();
				//if values[0] is not null, then compare against PortNumber
				if (null != (buffer = values[0])){
					UnsignedInteger32 portNumber = (UnsignedInteger32) endpoint.getPropertyValue("PortNumber");
					if (null == portNumber){
						//portNumber property was null.  Not sure how to correct this problem
						continue;
					}
					String value = String.valueOf(portNumber.intValue());
					int enabled = ENABLEDDEFAULT_ENABLED;
					//if these are different, then update the enabledDefault property to disabled
					if (!value.equals(buffer)){
						enabled = ENABLEDDEFAULT_DISABLED;
						// values[2] reflects only the last endpoint examined for this
						// ProtocolIFType, so a later endpoint with another port clears the mark
						// set by an earlier match, and a new instance is then created for the
						// configured port.
						values[2] = null;
					}else{
						values[2] = "true";//signal an endpoint instance has been found for this port value
					}
					//reset enabledDefault if necessary
					if ((null == enabledDefault) || (enabledDefault.intValue() != enabled)){
						CIMProperty prop = new CIMProperty("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(enabled), false);
						changedProps.add(prop);
						propNames.add("EnabledDefault");
					}
					//only set the IPAddress if this endpoint is going to be enabled
					if ((enabled == ENABLEDDEFAULT_ENABLED) && (null != (buffer = values[1]))){
						CIMProperty prop = new CIMProperty("BindToAddress", CIMDataType.STRING_T, buffer, false);
						changedProps.add(prop);
						propNames.add("BindToAddress");
					}
				}else if (null != (buffer = values[1])){
					//use the ipaddress value
					CIMProperty prop = new CIMProperty("BindToAddress", CIMDataType.STRING_T, buffer, false);
					changedProps.add(prop);
					propNames.add("BindToAddress");
				}else if ((null == enabledDefault) || (enabledDefault.intValue() == ENABLEDDEFAULT_ENABLED)){
					//no values for this ProtocolIFType, so disable the endpoint
					CIMProperty prop = new CIMProperty("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(ENABLEDDEFAULT_DISABLED), false);
					changedProps.add(prop);
					propNames.add("EnabledDefault");
				}
				if (!changedProps.isEmpty()){
					//update the instance
					CIMInstance modifiedInstance = deriveInstance(endpoint, changedProps.toArray(new CIMProperty[changedProps.size()]));
					try{
						mInternalProvider.modifyInstance(cleanSystemName(modifiedInstance), propNames.toArray(new String[propNames.size()]));
						//if the value was modified successfully, make sure to return it instead of the instance that was returned from enumeration of tcppe
						endpoints.add(modifiedInstance);
					}catch(WBEMException e){
						Object[] a = {e.toString(), modifiedInstance};
						mLogger.log(Level.SEVERE, "Tried to modify instance of TCPProtocolEndpoint based on values in TCPProtocolEndpoint properties file but caught exception {0}.  New instance value would have been:\n{1}", a);
					}
				}else{
					endpoints.add(endpoint);
				}
			}
			//now for each of the values in props2Endpoint which has a non-null value for values[0], but not [2] create a new instance of TCPProtocolEndpoint
			for (int i = 0;  i < props2Endpoints.length; i++){
				String[] values = props2Endpoints[i];
				if (null != values[0] && (null == values[2])){
					//need to create the TCPProtocolEndpoint
					CIMInstance instance = TCPProtocolEndpointProvider.createTCPProtocolEndpointInstance(protocolType, protocolIFTypes[i], Integer.parseInt(values[0]), values[1]);
					try{
						mInternalProvider.createInstance(cleanSystemName(instance));
						endpoints.add(instance);
					}catch(WBEMException e){
						Object[] a = {values[0], values[1], e.getMessage()};
						mLogger.log(Level.SEVERE, "Error creating instance based on values in TCPProtocolEndpoint properties file.  Tried to create instance using port {0} and IPaddress {1} but caught exception {2}", a);
					}
				}
			}
			// The caller's iterator has been consumed by now, so this list replaces it as the
			// result.
			currentEndpoints = endpoints.iterator();
		}
		return currentEndpoints;
	}
	
	public void resetSLP(){
		try {
			// If the SLP service is missing or its reset fails, the error is logged and nothing is
			// thrown.
			JServerService jsws = JServerServiceAdapterFactory.getService(SERVICE_SLP);
			if (null != jsws){
				jsws.reset();
			}else{
				mLogger.log(Level.SEVERE, "Could not reset SLP Service because the SLP Service could not be found");
			}
		} catch (WBEMException e) {
			Object[] args = {e.getMessage()};
			mLogger.log(Level.SEVERE, "Caught exception trying to reset SLP Service: {0}", args);
		}
	}

	@Override
	public void reset() throws WBEMException {
	}
}
