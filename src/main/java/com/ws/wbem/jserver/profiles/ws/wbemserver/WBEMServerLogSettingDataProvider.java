/*
 * Exposes the server's trace and log settings as a single CIM instance that clients can read and
 * change. initialize loads the trace properties file, and buildInstance caches one instance keyed
 * by a fixed InstanceID, with values read from JServerTraceProperties. Enumerate and get return
 * that cached instance filtered to the requested properties. modifyInstance writes changed values
 * back into JServerTraceProperties, restarts tracing with the new level and format, rebuilds the
 * cached instance and stores the properties. If the properties file fails to load, mProperties
 * stays null and the provider behaves as if no instance exists; create and delete are always
 * refused.
 */
package com.ws.wbem.jserver.profiles.ws.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.JServerTrace;
import com.ws.wbem.jserver.JServerTraceProperties;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.Provider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class WBEMServerLogSettingDataProvider extends WSBaseProvider implements
			Provider, PullInstanceProvider {

		/*
		 * JServer instance
		 * Shipping instance name --> "ObjectManagerDebugSettings"
		 */

		private static final String	CCN	=	"ObjectManagerDebugSettings";

		private static final String	CPN_DEBUGLEVEL	= "DebugLevel";

		private static final String	CPN_TRACEFORMAT	= "TraceFormat";

		private static final String	CPN_LOGMAXSIZE	= "MaxLogSize";

		private static final String	CPN_LOGNAME	= "FileName";

		private static final String	CPN_LOGDIR	= "Directory";

		private static final String	CPN_LOGNUMBER	= "NumberOfLogFiles";
		private static final String CPN_INSTANCEID = "InstanceID";
		private static final String CPV_INSTANCEID = "WBEMSolutions:00001";
		

		
		/**
		 * Null when the properties file could not be loaded; every read or modify checks it before
		 * touching mTheInstance.
		 */
		private JServerTraceProperties mProperties;
			
		/**
		 * Cached instance, rebuilt after each modification so later reads show the new values; it
		 * is only set while mProperties is non-null.
		 */
		private CIMInstance mTheInstance;
		
		
		public void close() throws WBEMException {
			//empty
		
		}

		public synchronized CIMObjectPath createInstance(CIMInstance cimInstance)
					throws WBEMException {
				throw GenericOperationErrors
				.getOperationNotSupportedByProviderException(cimInstance
						.getObjectPath(), "CreateInstance", null);
		}

		public synchronized void deleteInstance(CIMObjectPath cimObjectPath)
					throws WBEMException {
				throw GenericOperationErrors
				.getOperationNotSupportedByProviderException(cimObjectPath,
						"DeleteInstance", null);
		}

		public synchronized CloseableIterator<CIMInstance> enumerateInstances(
					CIMObjectPath cimObjectPath, String[] propertyList, String query,
					String queryLanguage, boolean deep) throws WBEMException {
				// Should only be one instance
				ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
				// Returns at most one instance; with no loaded properties the iterator is empty.
				if (null != mProperties) {
					instances.add(fixInstanceOP(mTheInstance).filterProperties(propertyList));
				}
				return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
		}

		public synchronized CloseableIterator<CIMInstance> execQuery(
					CIMObjectPath cimObjectPath, String query, String queryLanguage)
					throws WBEMException {
				// Enumerates the instance with all properties and hands it, with the query, to the
				// inherited execQuery.
				return execQuery(cimObjectPath, query, queryLanguage,
						enumerateInstances(cimObjectPath, null, null, null, false));
		}

		public synchronized CIMInstance getInstance(CIMObjectPath cimObjectPath,
					String[] propertyList) throws WBEMException {
				if (null != mProperties) {
					// Only the fixed key value matches; any other InstanceID, or a missing key,
					// ends in the not-found error below.
					if (CPV_INSTANCEID.equals(cimObjectPath.getKeyValue(CPN_INSTANCEID))) {
							return fixInstanceOP(mTheInstance).filterProperties(propertyList);
					}
				}
				throw GenericOperationErrors.getInstanceNotFoundException(
						cimObjectPath, "GetInstance", null);					
		}

		public void initialize(ProviderHandle providerHandle) throws WBEMException {	
			super.initialize(providerHandle);
			try {
				// Any failure to load is swallowed and leaves mProperties null, so the provider
				// then serves no instance instead of failing initialization.
				mProperties = new JServerTraceProperties("jservertrace.properties");
			} catch (Exception ex) {
				mProperties = null;
			}
			// Must follow the load, because buildInstance does nothing while mProperties is null.
			buildInstance();
		}

		/** The single instance, from the trace settings as they now stand. */
		private void buildInstance() {
			// Set up properties that are not typically changeable.
			final CIMProperty[] keys = {
					new CIMProperty(CPN_INSTANCEID, CIMDataType.STRING_T,
					CPV_INSTANCEID, true)
			};
			if (null != mProperties) {
				// Build the single instance from the current trace settings.
				final Level level = JServerTraceProperties.getLogLevel();
				// Values come from the static JServerTraceProperties getters. DebugLevel maps
				// Level.ALL to 0 and Level.OFF to 10000, and any other level to its
				// Level.intValue, so INFO is stored as 800; modifyInstance maps these numbers
				// back.
				final CIMProperty[] properties = {
					keys[0],
					new CIMProperty(CPN_TRACEFORMAT, CIMDataType.STRING_T,
							JServerTraceProperties.getLogFormat()),
					new CIMProperty(CPN_DEBUGLEVEL, CIMDataType.UINT16_T,
							new UnsignedInteger16(
								(level == Level.ALL) ?
									0 :
									((level == Level.OFF) ?
										10000 :
										level.intValue()))),
					new CIMProperty(CPN_LOGDIR, CIMDataType.STRING_T,
							JServerTraceProperties.getLogFileDirectory()),
					new CIMProperty(CPN_LOGNAME, CIMDataType.STRING_T,
							JServerTraceProperties.getLogFileName()),
					new CIMProperty(CPN_LOGMAXSIZE, CIMDataType.STRING_T,
							JServerTraceProperties.getMaxLogFileSize()),
					new CIMProperty(CPN_LOGNUMBER, CIMDataType.STRING_T,
							JServerTraceProperties.getNumberOfLogs())
				};
				// The path uses the interop namespace and the schema-adjusted class name, with the
				// InstanceID as its only key.
				CIMObjectPath cop =
						new CIMObjectPath(null, null, null,
								JServerProperties.getInteropNamespace(),
								JServerSettings.replaceSchemaClassName(
										"WS_WBEMServerLogSettingData"), keys);
				mTheInstance = new CIMInstance(cop, properties);
			}
		}

		public synchronized void modifyInstance(CIMInstance cimInstance,
					String[] propertyList) throws WBEMException {
				// Needs loaded properties and the fixed InstanceID key; otherwise control falls
				// through to the not-found error at the end.
				if (null != mProperties) {
					if (null != cimInstance) {
						final CIMObjectPath objectPath = cimInstance.getObjectPath(); 
						if (CPV_INSTANCEID.equals(objectPath.getKeyValue(CPN_INSTANCEID))) {
								String format =
										(String) cimInstance.getPropertyValue(CPN_TRACEFORMAT);
								// A missing TraceFormat keeps the current format, so format is
								// never null when it reaches initTrace below.
								if (null == format) {
									format = JServerTraceProperties.getLogFormat();
								}
								JServerTraceProperties.setLogFormat(format);
								String directory =
										(String) cimInstance.getPropertyValue(CPN_LOGDIR);
								// Each remaining string property is applied only when present;
								// absent ones keep their current setting.
								if (null != directory) {
									JServerTraceProperties.setLogFileDirectoy(directory);
								}
								String name =
										(String) cimInstance.getPropertyValue(CPN_LOGNAME);
								if (null != name) {
									JServerTraceProperties.setLogFileName(name);
								}
								String maxsize =
										(String) cimInstance.getPropertyValue(CPN_LOGMAXSIZE);
								if (null != maxsize) {
									JServerTraceProperties.setMaxLogFileSize(maxsize);
								}
								String number =
										(String) cimInstance.getPropertyValue(CPN_LOGNUMBER);
								if (null != number) {
									JServerTraceProperties.setNumberOfLogs(number);
								}
								// Starts from the current level, so an absent DebugLevel leaves
								// the level unchanged.
								Level level = JServerTraceProperties.getLogLevel();
								UnsignedInteger16 debuglevel =
										(UnsignedInteger16) cimInstance.
												getPropertyValue(CPN_DEBUGLEVEL);
								if (null != debuglevel) {
									// Reverses the mapping in buildInstance: 800 becomes INFO and
									// 0 becomes ALL.
									switch (debuglevel.intValue()) {
										case 0:
											level = Level.ALL;
										break;
										case 300:
											level = Level.FINEST;
										break;
										case 400:
											level = Level.FINER;
										break;
										case 500:
											level = Level.FINE;
										break;
										case 700:
											level = Level.CONFIG;
										break;
										case 800:
											level = Level.INFO;
										break;
										case 900:
											level = Level.WARNING;
										break;
										case 1000:
											level = Level.SEVERE;
										break;
										case 10000:
											level = Level.OFF;
										break;
										// Any other number, such as 850, switches tracing off, the
										// same as 10000.
										default:
											level = Level.OFF;
									}
									JServerTraceProperties.setLogLevel(level);
								}
								// Applies the level and format to the running trace, then rebuilds
								// the cached instance so a read after this call reports the new
								// values.
								JServerTrace.initTrace(level, format);
								buildInstance();
								// Storing comes last; if it fails, the in-memory settings and the
								// running trace have already changed while the caller receives a
								// failure.
								try {
									mProperties.store();
								} catch (IOException ex) {
									throw GenericOperationErrors.
											getOtherFailureException(cimInstance.
													getObjectPath(), ex,
													"ModifyInstance", null);
								}
								return;
						}
					}
				}
				// Reached when the properties were not loaded or the key does not match.
				throw GenericOperationErrors
						.getInstanceNotFoundException(cimInstance.getObjectPath(),
								"ModifyInstance", null);
		}
}
