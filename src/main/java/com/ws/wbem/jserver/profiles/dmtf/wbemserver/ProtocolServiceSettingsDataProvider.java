package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.utilities.CipherUtilities;
import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public abstract class ProtocolServiceSettingsDataProvider extends WSBaseProvider implements PullInstanceProvider,
		IndicationProvider
{
	// Requested State value used to reset a Protocol Adapter
	private static final UnsignedInteger16	CAV_REQUESTEDSTATE_RESET		= new UnsignedInteger16(11);

	// Various error codes that can be returned from methods in this Provider
	private static final long				ERR_UNSPECIFIED_ERROR			= 1L;
	private static final long				ERR_INVALID_PARAMETER			= 2L;
	private static final long				ERR_NO_CIPHERS					= 3L;
	private static final long				ERR_EMPTY_CIPHERS				= 4L;
	private static final long				ERR_INVALID_CIPHERS				= 5L;

	private String							mClassName;

	private final ExecutorService			executor;
	{
		// A single worker thread runs the resets one at a time, in the order they were submitted,
		// and never on the caller's thread.
		executor = Executors.newFixedThreadPool(1);
	}

	public ProtocolServiceSettingsDataProvider(final String className)
	{
		mClassName = className;
	}

	@Override
	public void initialize(final ProviderHandle handle) throws WBEMException
	{
		// The class name is mapped here, so the exceptions thrown by the unsupported operations
		// use the mapped name once initialize has run.
		mClassName = JServerSettings.replaceSchemaClassName(mClassName);

		super.initialize(handle);
	}

	/**
	 * Add the SupportedCipherSuites, EnabledCipherSuites and DefaultCipherSuites
	 * values as properties to the provided CIMInstance. This method will do
	 * nothing if the instance is <code>null</code> or the columns array is
	 * empty. EnabledCipherSuites is only added when the instance has no value
	 * for it.
	 * 
	 * @param provider the provider used to derive the new instance
	 * @param inst the instance to add the properties to
	 * @param columns the requested properties, or <code>null</code> for all
	 * 
	 * @return the instance with the cipher suite properties added
	 */
	public static CIMInstance fixSettingDataInstance(
		final WSBaseProvider provider,
		final CIMInstance inst,
		final String[] columns)
	{
		CIMInstance retVal = inst;
		// A null column list means every property. An empty list means none, so the instance is
		// returned untouched.
		if (null != retVal && (null == columns || columns.length > 0))
		{
			final Set<String> columnLookup = new HashSet<String>();
			if (null != columns)
			{
				for (final String s : columns)
				{
					// Names are lower-cased on both sides so the property lookup ignores case. For
					// example, "enabledciphersuites" still matches.
					columnLookup.add(s.toLowerCase());
				}
			}

			String[] defaultJVMCiphers = null;
			String[] defaultCiphers = null;
			try
			{
				defaultJVMCiphers = CipherUtilities.getSupportedJavaCiphers();
				defaultCiphers = CipherUtilities.getDefaultJavaCiphers();
			}
			catch (final WBEMException e)
			{
				Throwable t = e.getCause();
				mLogger.log(Level.SEVERE, "Could not get supported or default cipher suites", t == null ? e : t);
				// If either cipher list cannot be read, no cipher property is added. The instance
				// is returned as it was read rather than failing the whole request.
				return retVal;
			}

			final List<CIMProperty> props = new ArrayList<CIMProperty>();
			if (null == columns || columnLookup.contains("SupportedCipherSuites".toLowerCase()))
			{
				props.add(new CIMProperty("SupportedCipherSuites", CIMDataType.STRING_ARRAY_T,
					defaultJVMCiphers, false));
			}

			if (null == columns || columnLookup.contains("DefaultCipherSuites".toLowerCase()))
			{
				props.add(new CIMProperty("DefaultCipherSuites", CIMDataType.STRING_ARRAY_T,
					defaultCiphers, false));
			}

			// Defaults are used for EnabledCipherSuites only when the stored instance has no value
			// for it. A list saved by SetEnabledCipherSuites is therefore kept, while the
			// supported and default lists are always recomputed from the JVM.
			if ((null == columns || columnLookup.contains("EnabledCipherSuites".toLowerCase())) &&
				null == retVal.getPropertyValue("EnabledCipherSuites"))
			{
				props.add(new CIMProperty("EnabledCipherSuites", CIMDataType.STRING_ARRAY_T,
					defaultCiphers, false));
			}

			// This runs even when no cipher property was requested, in which case deriveInstance
			// gets an empty array.
			retVal =
				provider.deriveInstance(inst,
					props.toArray(new CIMProperty[props.size()]));
		}

		return retVal;
	}

	/**
	 * Implementation of the WBEM extrinsic method SetEnabledCipherSuites.
	 * 
	 * @param objectPath the path to the specific CIM instance on which the
	 *            extrinsic method is to be invoked.
	 * @param methodName the name of the extrinsic method to be invoked.
	 * @param inArgs the input parameters for the extrinsic method.
	 * @param outArgs the output parameters for the extrinsic method.
	 * @return the return value of the extrinsic method.
	 * @throws WBEMException if an error occurs.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object invokeMethod(
		final CIMObjectPath objectPath,
		final String methodName,
		final CIMArgument<?>[] inArgs,
		final CIMArgument<?>[] outArgs) throws WBEMException
	{
		long retVal = 0;

		if ("SetEnabledCipherSuites".equals(methodName))
		{
			// Validate parameters
			String[] ciphersuites = null;
			boolean foundCiphers = false;
			// The loop checks every argument rather than stopping at the first error. When several
			// arguments fail, the code from the last failing one is returned.
			for (final CIMArgument arg : inArgs)
			{
				if ("CipherSuites".equals(arg.getName()))
				{
					foundCiphers = true;

					// The value is cast to String[] with no type check, so the argument must
					// arrive as a string array.
					ciphersuites = (String[]) arg.getValue();

					// Check the validity of the passed ciphers
					String validationError = CipherUtilities.validateCiphers(ciphersuites);
					if (null != validationError)
					{
						mLogger.log(Level.SEVERE,
							"Invalid Cipher values passed to SetEnabledCipherSuites: {0}", validationError);
						retVal = ERR_INVALID_CIPHERS;
					}
				}
				else
				{
					// Invalid parameter passed to Method
					mLogger.log(Level.SEVERE,
						"There was an invalid parameter passed to SetEnabledCipherSuites: {0}", arg.getName());
					retVal = ERR_INVALID_PARAMETER;
				}
			}

			// The missing and empty checks run only when no argument produced an error. An unknown
			// argument therefore reports ERR_INVALID_PARAMETER even if CipherSuites is absent.
			if (retVal == 0)
			{
				if (!foundCiphers)
				{
					// No ciphers were passed in
					retVal = ERR_NO_CIPHERS;
					mLogger.log(Level.SEVERE,
						"Method argument \"{0}\" was missing from call to SetEnabledCipherSuites",
						"CipherSuites");
				}
				else if (retVal == 0 && null != ciphersuites && ciphersuites.length == 0)
				{
					// An empty array was passed in
					retVal = ERR_EMPTY_CIPHERS;
					mLogger.severe("Empty Cipher list passed to SetEnabledCipherSuites method");
				}
				else
				{
					// Everything is good, modify the instance
					final CloseableIterator<CIMInstance> ci =
						mInternalProvider.enumerateInstances(objectPath, null, null, null, false);
					// Only the instance the object path names is modified.
					CIMInstance target = null;
					while (null == target && ci.hasNext())
					{
						final CIMInstance inst = ci.next();
						if (inst.getObjectPath().equalsModelPath(objectPath))
						{
							target = inst;
						}
					}
					ci.close();
					if (null != target)
					{
						final CIMProperty prop =
							new CIMProperty("EnabledCipherSuites", CIMDataType.STRING_ARRAY_T,
								ciphersuites, false);
						final CIMInstance modInst = deriveInstance(target, new CIMProperty[] { prop });
						// Only EnabledCipherSuites is listed, so no other stored property of the
						// instance is written.
						mInternalProvider.modifyInstance(modInst, new String[] { "EnabledCipherSuites" });

						// Get the protocol service and restart it
						final CIMObjectPath protocolService = getProtocolService(objectPath);
						if (null == protocolService)
						{
							mLogger.severe("Could not find instance of ProtocolService that is associated to the SettingData instance:" +
								objectPath +
								".  Cannot restart it using new " +
								"Cipher Suites");
						}
						else
						{
							// This returns at once, and the reset runs later on the executor
							// thread. The method result never reflects the outcome of the restart.
							resetProtocolService(protocolService);
						}
					}
					else
					{
						retVal = ERR_UNSPECIFIED_ERROR;
						mLogger.log(Level.SEVERE, "Could not find instance of Settings Class: {0}", objectPath);
					}
				}
			}
		}
		else
		{
			// Any method other than SetEnabledCipherSuites is rejected with
			// CIM_ERR_METHOD_NOT_FOUND instead of returning an error code.
			throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_FOUND, methodName);
		}
		// The result is 0 on success, or one of the ERR_ codes above, wrapped as a CIM uint32.
		return new UnsignedInteger32(retVal);
	}

	protected CIMObjectPath getProtocolService(final CIMObjectPath objectPath)
	{
		CIMObjectPath protocolService = null;

		try
		{
			final Iterator<CIMInstance> i =
				mHandle.associatorInstances(objectPath, null, null, null, null, null);
			// The first associated instance of any class is taken as the protocol service, with no
			// further filtering. With no associations, the result is null.
			if (i.hasNext())
			{
				protocolService = i.next().getObjectPath();
			}
		}
		catch (final WBEMException e)
		{
			// Lookup failures are logged and turn into a null result, so the caller only logs that
			// it cannot restart.
			mLogger.log(Level.SEVERE,
				"Caught exception trying to find ProtocolService that is associated to SettingData instance {0}",
				objectPath);
		}

		return protocolService;
	}

	/**
	 * Close the provider; the reset executor ends once a pending reset has run.
	 * 
	 * @throws WBEMException if an error occurs.
	 * @see javax.wbem.provider.BaseProvider#close()
	 */
	@Override
	public void close() throws WBEMException
	{
		executor.shutdown();
	};

	/**
	 * Create an instance. Not supported by this provider.
	 * 
	 * @param inst The new instance class name and properties.
	 * @return never returns normally.
	 * @throws WBEMException always, as the operation is not supported.
	 */
	@Override
	public CIMObjectPath createInstance(final CIMInstance inst) throws WBEMException
	{
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(inst.getObjectPath(),
			"CreateInstance", mClassName);
	}

	/**
	 * Perform a delete operation. Not supported by this provider.
	 * 
	 * @param delInst The path of the instance to be deleted.
	 * @throws WBEMException always, as the operation is not supported.
	 * @see javax.wbem.provider.PullInstanceProvider#deleteInstance(javax.cim.CIMObjectPath)
	 */
	@Override
	public void deleteInstance(final CIMObjectPath delInst) throws WBEMException
	{
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(delInst, "DeleteInstance",
			mClassName);
	}

	/**
	 * Execute a query. Not supported by this provider.
	 * 
	 * @param path The path of the class to be queried.
	 * @param queryLang The query language.
	 * @param query The query.
	 * @return never returns normally.
	 * @throws WBEMException always, as the operation is not supported.
	 * @see javax.wbem.provider.PullInstanceProvider#execQuery(javax.cim.CIMObjectPath,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public CloseableIterator<CIMInstance> execQuery(
		final CIMObjectPath path,
		final String queryLang,
		final String query) throws WBEMException
	{
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "ExecuteQuery", mClassName);
	}

	/**
	 * Enumerate the class instances of the specified class, with the cipher
	 * suite properties added.
	 * 
	 * @param enumOpRef The path of the class to be enumerated.
	 * @param propertyList The requested properties, or <code>null</code> for all.
	 * @param filterQueryLanguage The filter query language.
	 * @param filterQuery The filter query.
	 * @param continueOnError Whether the operation is to go on after an error.
	 * @return An iterator containing the instances of the class.&nbsp;The
	 *         caller of this method must close the object.
	 * @throws WBEMException if an error occurs.
	 */
	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(
		final CIMObjectPath enumOpRef,
		final String[] propertyList,
		final String filterQueryLanguage,
		final String filterQuery,
		final boolean continueOnError) throws WBEMException
	{
		final List<CIMInstance> pubInstList = new ArrayList<CIMInstance>();
		final CloseableIterator<CIMInstance> instList = mInternalProvider.enumerateInstances(enumOpRef, propertyList, filterQueryLanguage, filterQuery, continueOnError);
		// All instances are read and rewritten into a list before anything is returned. The
		// returned iterator walks that list, not the internal provider.
		while (instList.hasNext())
		{
			final CIMInstance inst = instList.next();

			// The same property list bounds both what the internal provider returns and which
			// cipher properties are added. The cipher properties are added before cleanInstance is
			// applied.
			final CIMInstance pubInst = cleanInstance(fixSettingDataInstance(this, inst, propertyList));
			pubInstList.add(pubInst);
		}
		instList.close();
		return new CloseableIteratorImpl<CIMInstance>(pubInstList.iterator());
	}

	private void resetProtocolService(final CIMObjectPath opProtocolService)
	{
		final Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final CIMArgument[] params =
							new CIMArgument[] { new CIMArgument("RequestedState",
								CIMDataType.UINT16_T, CAV_REQUESTEDSTATE_RESET) };
						// The reset is delayed by at least one second after the method has
						// returned and the new list has been stored.
						Thread.sleep(1000);
						mHandle.invokeMethod(opProtocolService, "RequestStateChange",
							params, new CIMArgument[1]);
						mLogger.log(Level.FINE, "Enabled Cipher suites modified, Resetting ProtocolAdapter: {0}",
							opProtocolService);
					}
					catch (final Throwable t)
					{
						mLogger.log(Level.SEVERE, "Caught exception trying to restart ProtocolService: "
								+ opProtocolService, t);
					}
				}
			};

		executor.execute(task);
	}

	/**
	 * Retrieve the instance specified by the path, with the cipher suite
	 * properties added.
	 * 
	 * @param path The path of the instance to be retrieved.
	 * @param properties The requested properties, or <code>null</code> for all.
	 * @return The instance having the specified key properties.
	 * @throws WBEMException if an error occurs.
	 */
	@Override
	public synchronized CIMInstance getInstance(
		final CIMObjectPath path,
		final String[] properties) throws WBEMException
	{
		// A null instance from the internal provider passes through fixSettingDataInstance
		// unchanged.
		return cleanInstance(fixSettingDataInstance(this, mInternalProvider.getInstance(path,
			properties), properties));
	}

	/**
	 * Modify an instance. Not supported by this provider.
	 * 
	 * @param cimInst The instance to be modified.
	 * @param propertyList The properties to be modified.
	 * @throws WBEMException always, as the operation is not supported.
	 */
	@Override
	public void modifyInstance(final CIMInstance cimInst, final String[] propertyList)
		throws WBEMException
	{
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInst.getObjectPath(),
			"ModifyInstance", mClassName);
	}

	/**
	 * Called before an indication filter query becomes active. This provider
	 * needs no indication specific activation, so it does nothing.
	 * 
	 * @param indication An active indication class that is responsible for
	 *            servicing this activation request.
	 * @param filter A CIMInstance of CIM_Indicationfilter class that contains
	 *            the indication filter when activated.
	 * @param handler A CIMInstance of CIM_IndicationhandlerCIMXML that
	 *            indicates the CIMXML destination for that filter.
	 * @throws WBEMException on errors in activating filter
	 */
	public void activateFilter(
		final CIMInstance indication,
		final CIMInstance filter,
		final CIMInstance handler) throws WBEMException
	{
		return;
	}

	/**
	 * Called to authorize an indication filter query before it becomes active.
	 * This provider needs no indication specific authorization, so it does
	 * nothing.
	 * 
	 * @param indication An active indication class that is responsible for
	 *            servicing this activation request.
	 * @param filter A CIMInstance of CIM_Indicationfilter class that contains
	 *            the indication filter when activated.
	 * @param handler A CIMInstance of CIM_IndicationhandlerCIMXML that
	 *            indicates the CIMXML destination for that filter.
	 * @throws WBEMException on errors in authorizing filter
	 */
	public void authorizeFilter(
		final CIMInstance indication,
		final CIMInstance filter,
		final CIMInstance handler) throws WBEMException
	{
		return;
	}

	/**
	 * Called during unregistration of a filter query. This provider needs no
	 * indication specific unregistration, so it does nothing.
	 * 
	 * @param indication An active indication class that is responsible for
	 *            servicing this activation request.
	 * @param filter A CIMInstance of CIM_Indicationfilter class that contains
	 *            the indication filter when activated.
	 * @param handler A CIMInstance of CIM_IndicationhandlerCIMXML that
	 *            indicates the CIMXML destination for that filter.
	 * @throws WBEMException on errors in deactivating filter
	 */
	public void deActivateFilter(
		final CIMInstance indication,
		final CIMInstance filter,
		final CIMInstance handler) throws WBEMException
	{
		return;
	}
}
