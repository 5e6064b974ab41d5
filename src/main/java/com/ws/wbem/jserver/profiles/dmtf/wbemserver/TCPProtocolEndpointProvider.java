package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider;
import com.ws.wbem.jserver.services.ProtocolServiceService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeInterval;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * <p>
 * Provider for the TCPProtocolEndpoint instances.
 * </p>
 */
public abstract class TCPProtocolEndpointProvider extends GenericReadOnlyProvider {
	
	/** The Constant REQUESTEDSTATED_ENABLED. */
	static final int REQUESTEDSTATED_ENABLED = 2;
	
	/** The Constant REQUESTEDSTATED_DISABLED. */
	static final int REQUESTEDSTATED_DISABLED = 3;
	
	/** The Constant REQUESTEDSTATED_RESET. */
	static final int REQUESTEDSTATED_RESET = 11;
	
	/** The Constant ENABLEDSTATE_ENABLED. */
	static final int ENABLEDSTATE_ENABLED = 2;
	
	/** The Constant ENABLEDSTATE_DISABLED. */
	static final int ENABLEDSTATE_DISABLED = 3;
	
	/** The Constant PROTOCOLIFTYPE_HTTP. */
	static final int PROTOCOLIFTYPE_HTTP = 4204;
	
	/** The Constant PROTOCOLIFTYPE_HTTPS. */
	static final int PROTOCOLIFTYPE_HTTPS = 4406;
	
	/** The Constant PROTOCOLVALUE_WSMAN. */
	static final int PROTOCOLVALUE_WSMAN = 6;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(ProviderHandle handle) throws WBEMException
	{
		super.initialize(handle);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public CIMInstance verifyInstance(CIMInstance instance)
	{
		// Instances are checked by correcting their SystemName key before use.
		return fixSystemName(instance);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CIMObjectPath cleanPath(CIMObjectPath path)
	{
		// Paths are normalized by stripping or replacing the SystemName key, so lookups match the
		// stored keys.
		return cleanSystemName(path);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] arguments,
			CIMArgument<?>[] outArguments) throws WBEMException
	{
		int returnValue = 0;
		
		// Check whether to start or stop this instance.
		if ("RequestStateChange".equals(methodName))
		{
			UnsignedInteger16 requestedState = null;				
			CIMDateTimeInterval timeoutPeriod = null;
		
			for ( CIMArgument argument : arguments)
			{
				if ("RequestedState".equals(argument.getName()))
				{
					requestedState = (UnsignedInteger16)argument.getValue();
				} else if ("TimeoutPeriod".equals(argument.getName()))
				{
					timeoutPeriod = (CIMDateTimeInterval)argument.getValue();
				}
			}
			
			// Only a zero or absent TimeoutPeriod is accepted. Any positive timeout is refused
			// with 4098 before RequestedState is examined.
			if ( (null != timeoutPeriod ) && (timeoutPeriod.getTotalMilliseconds() > 0) )
			{
				mLogger.log(Level.WARNING,"{0}: The TimeoutPeriod argument is not supported",methodName);
				returnValue = 4098;
			} else if (null == requestedState)
			{
				mLogger.log(Level.WARNING,"{0}: The RequestedState argument was null.",methodName);
				returnValue = 5;  // Illegal parameter
			} else if  (REQUESTEDSTATED_ENABLED == requestedState.intValue())
			{
				try
				{
					ProtocolServiceService.getService().startTCPProtocolEndpoint(path);
					
					// Just re-start SLP, if enabled.
					ProtocolServiceService.getService().resetSLP();
				} catch (WBEMException ex)
				{
					mLogger.log(Level.WARNING,"{0}: Caught exception trying to start the TCPProtocolEndpoint:{1}\n{2}",
						new Object[]{methodName,path,ex.toString()});
					returnValue = 4;  // Failed
				}
			}
			else if  (REQUESTEDSTATED_DISABLED == requestedState.intValue())
			{
				// Disabling an endpoint that is already stopped returns success without doing
				// anything. Passing false here, unlike reset, does not permit a CIMOM-only
				// shutdown.
				if (ProtocolServiceService.getService().isTCPEndpointEnabled(path))	{
					try
					{
						// Don't allow CIMOM-only shutdown.
						ProtocolServiceService.getService().stopTCPProtocolEndpoint(path,false);
						ProtocolServiceService.getService().resetSLP();
					} catch (WBEMException ex)
					{
						mLogger.log(Level.WARNING,"{0}: Caught exception trying to stop the TCPProtocolEndpoint:{1}\n{2}",
							new Object[]{methodName,path,ex.toString()});
						returnValue = 4;  // Failed
					}
				}				
			} else if  (REQUESTEDSTATED_RESET == requestedState.intValue())
			{
				try
				{
					// Reset passes true so that the stop is allowed even when it leaves no
					// endpoint running, since the start follows right after.
					ProtocolServiceService.getService().stopTCPProtocolEndpoint(path,true);
					try
					{
						ProtocolServiceService.getService().startTCPProtocolEndpoint(path);					
						ProtocolServiceService.getService().resetSLP();
					} catch (WBEMException ex)
					{
						mLogger.log(Level.WARNING,"{0}: Caught exception trying to start the TCPProtocolEndpoint:{1}\n{2}",
							new Object[]{methodName,path,ex.toString()});
						returnValue = 4;  // Failed
					}
				} catch (WBEMException ex)
				{
					mLogger.log(Level.WARNING,"{0}: Caught exception trying to stop the TCPProtocolEndpoint:{1}\n{2}",
						new Object[]{methodName,path,ex.toString()});
					returnValue = 4;  // Failed
				}
			} else
			{
				mLogger.log(Level.WARNING,"{0}: The RequestedState argument value ({1}) was invalid",
					new Object[]{methodName, requestedState});
				returnValue = 5;  // Illegal parameter
			}
			
			
		} else if ("BindTo".equals(methodName))
		{
			CIMObjectPath ipEndpointPath = null;
			Object newValue = null;
			
			for ( CIMArgument argument : arguments)
			{
				if ("IPEndpoint".equals(argument.getName()))
				{
					ipEndpointPath = (CIMObjectPath)argument.getValue();
				}
			}
			
			if (null == ipEndpointPath)
			{
				mLogger.log(Level.WARNING,"{0}: The IPProtocolEndpoint argument was null",methodName);
				returnValue = 4;  // Failed
			} else
			{
				try
				{
					CIMInstance ipInstance = mHandle.getInstance(ipEndpointPath, null);
					
					// Get the value of IPv4Address or, if null, IPv6Address.
					String ipAddress = (String)ipInstance.getPropertyValue("IPv4Address");
					// IPv4Address takes precedence. IPv6Address is used only when no IPv4 address
					// is present.
					if (null == ipAddress) ipAddress = (String)ipInstance.getPropertyValue("IPv6Address");
					if (null == ipAddress)
					{
						mLogger.log(Level.WARNING,"{0}: The specified IPProtocolEndpoint doesn't have an IPv4 or IPv6 address: {1}",
							new Object[]{methodName, ipEndpointPath});
						returnValue = 4;  // Failed
					} else
					{
						// Compare to the current setting.
						CIMInstance instance = null;
						
						try
						{
							instance = mInternalProvider.getInstance(cleanSystemName(path),null);
							
							String currentBoundAddress = (String)instance.getPropertyValue("BindToAddress");
							// The addresses are compared without regard to case. When the address
							// is unchanged, nothing restarts and the call returns 0.
							if ((null == currentBoundAddress) || (false == currentBoundAddress.equalsIgnoreCase(ipAddress)))
							{
								// Make a copy for this, since we want to keep the original state for undo purposes.
								newValue = ipAddress;
								// The new address is applied to a derived copy, so the stored
								// instance keeps the old address for the restart on failure.
								CIMInstance newInstance = deriveInstance(instance, new CIMProperty[]{	
									new CIMProperty("BindToAddress", CIMDataType.STRING_T, newValue, false)});
																	
								try
								{
									ProtocolServiceService.getService().stopTCPProtocolEndpoint(path,true);
									try
									{
										// The endpoint is started from the new instance before the
										// repository is updated. The repository therefore changes
										// only if the start succeeds.
										ProtocolServiceService.getService().startTCPProtocolEndpoint(newInstance);			
										mInternalProvider.modifyInstance(newInstance,new String[]{"BindToAddress"});
										ProtocolServiceService.getService().resetSLP();
									} catch (WBEMException ex)
									{
										mLogger.log(Level.WARNING,"{0}: Caught exception trying to start the TCPProtocolEndpoint:{1}\n{2}",
											new Object[]{methodName,path,ex.toString()});
										returnValue = 4;  // Failed
										
										// Try this again with the old values.
										try
										{
											// Restores the previous binding. A failure here is
											// only logged, and the return value stays 4.
											ProtocolServiceService.getService().startTCPProtocolEndpoint(instance);
										} catch (WBEMException ex2)
										{
											// Just log this.
											mLogger.log(Level.WARNING,"{0}: Caught exception trying to start the TCPProtocolEndpoint:{1} with the original values\n{2}",
											new Object[]{methodName,path,ex.toString()});
										}
									}
								} catch (WBEMException ex)
								{
									mLogger.log(Level.WARNING,"{0}: Caught exception trying to stop the TCPProtocolEndpoint:{1}\n{2}",
										new Object[]{methodName,path,ex.toString()});
									returnValue = 4;  // Failed
								}
							}
							
						} catch (WBEMException ex)
						{
							mLogger.log(Level.WARNING,"{0}: Caught exception trying to get the specified instance of TCPProtocolEndpoint: {1}\n{2}",
								new Object[]{methodName,path,ex.toString()});
							returnValue = 4;  // Failed		
						}	
					}
				} catch (WBEMException ex)
				{
					mLogger.log(Level.WARNING,"{0}: Caught exception trying to get specified  CIM_IPProtocolEndpoint: {1}\n{2}",
						new Object[]{methodName,ipEndpointPath,ex.toString()});
					returnValue = 4;  // Failed		
				}
			}
			
		} else
		{
			// Any method name other than RequestStateChange or BindTo raises an error instead of
			// returning a code.
			throw GenericOperationErrors.getMethodNotSupportedException(path, methodName,"InvokeMethod");
		}
		
		// Every handled method returns a uint32: 0 on success, 4 on failure, 5 for an illegal
		// RequestedState, and 4098 for an unsupported timeout.
		return new UnsignedInteger32(returnValue);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CIMInstance cleanInstance(CIMInstance instance)
	{
		// Ensure that the state is up to date and a valid instance if one is to be returned.
		int enabledState = (ProtocolServiceService.getService().isTCPEndpointEnabled(instance.getObjectPath()) ? ENABLEDSTATE_ENABLED : ENABLEDSTATE_DISABLED);
		
		ArrayList properties = new ArrayList();			
		CIMInstance cleanedInstance = instance;
		
		if ( (null != instance) && (null != instance.getProperties()))
		{
			for ( CIMProperty property : instance.getProperties())
			{	
				// Every property whose value is not an object path is kept as it is, except
				// EnabledState, which is replaced with the live value. Object path values are
				// copied into a new property.
				if ((null == property) || (null == property.getValue()) || (false == (property.getValue() instanceof CIMObjectPath)))
				{
					if (property.getName().equalsIgnoreCase("EnabledState"))
					{
						CIMProperty cleanProperty = new CIMProperty(property.getName(),property.getDataType(),
							new UnsignedInteger16(enabledState),property.isKey());
						properties.add(cleanProperty);
					} else
					{
						properties.add(property);
					}
				} else
				{
					CIMProperty cleanProperty = new CIMProperty(property.getName(),property.getDataType(),((CIMObjectPath)property.getValue()),property.isKey());
					properties.add(cleanProperty);
				}
			}
			
			// The object path is cleaned as well, so returned instances carry the same normalized
			// path as returned paths.
			cleanedInstance = new CIMInstance( cleanObjectPath(instance.getObjectPath()),(CIMProperty[])properties.toArray(new CIMProperty[properties.size()]));
		}

		return cleanedInstance;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void modifyInstance(CIMInstance instance, String[] propertyNames) throws WBEMException
	{
		// Check for supported property values and get the specified
		// or current values for PortNumber, EnabledState, and EnabledDefault.
		CIMObjectPath path = instance.getObjectPath();
		// The current values come from this provider's getInstance, so they pass through
		// cleanInstance and EnabledState shows the live state of the endpoint.
		CIMInstance currentInstance = this.getInstance(path,null);
		UnsignedInteger32 currentPortNumber = (UnsignedInteger32)currentInstance.getPropertyValue("PortNumber");
		UnsignedInteger16 currentEnabledState = (UnsignedInteger16)currentInstance.getPropertyValue("EnabledState");
		UnsignedInteger16 currentEnabledDefault = (UnsignedInteger16)currentInstance.getPropertyValue("EnabledDefault");
		UnsignedInteger32 portNumber = null;
		UnsignedInteger16 enabledState = null;
		UnsignedInteger16 enabledDefault = null;
		String errorMessage = null;;
		
		// Get the values of the changed properties or,
		// if the property name list is null, get all that can be changed.
		// Additionally, we need to check the value of all of the properties
		// that the user specified. If we get to a problem, set errorMessage.
		if ( null != propertyNames)
		{
			for (String propertyName : propertyNames)
			{
				if ( (false == "EnabledDefault".equalsIgnoreCase(propertyName)) &&
					 (false == "EnabledState".equalsIgnoreCase(propertyName)) &&
					 (false == "PortNumber".equalsIgnoreCase(propertyName)) )
				{
					MessageFormat mf = new MessageFormat("{0} does not support modifying property {1}");
					errorMessage = mf.format(new Object[]{instance.getClassName(),propertyName});
				} else if ("PortNumber".equalsIgnoreCase(propertyName))
				{
					portNumber = (UnsignedInteger32)instance.getPropertyValue("PortNumber");
				} else if ("EnabledState".equalsIgnoreCase(propertyName))
				{
					enabledState = (UnsignedInteger16)instance.getPropertyValue("EnabledState");
					if ((null == enabledState) || 
						((enabledState.intValue() != ENABLEDSTATE_ENABLED) && (enabledState.intValue() != ENABLEDSTATE_DISABLED)))
					{
						MessageFormat mf = new MessageFormat("The specified {0} value of {1} is invalid. The only support values are {2} and {3}");
						errorMessage = mf.format(new Object[]{"EnabledState",enabledState,ENABLEDSTATE_ENABLED,ENABLEDSTATE_DISABLED});
						// Break out of the For loop since we already know modifyInstance will fail.
						break;						
					}
				} else if ("EnabledDefault".equalsIgnoreCase(propertyName))
				{
					enabledDefault = (UnsignedInteger16)instance.getPropertyValue("EnabledDefault");
					if ((null == enabledDefault) || 
						((enabledDefault.intValue() != ENABLEDSTATE_ENABLED) && (enabledDefault.intValue() != ENABLEDSTATE_DISABLED)))
					{
						MessageFormat mf = new MessageFormat("The specified {0} value of {1} is invalid. The only support values are {2} and {3}");
						errorMessage = mf.format(new Object[]{"EnabledDefault",enabledDefault,ENABLEDSTATE_ENABLED,ENABLEDSTATE_DISABLED});
						// Break out of the For loop since we already know modifyInstance will fail.
						break;						
					}					
				}
			}
		} else
		{
			// All of the properties that can be modified are being checked by this
			// modifyInstance method.
			enabledState = (UnsignedInteger16)instance.getPropertyValue("EnabledState");
			if (( null != enabledState) &&
				((enabledState.intValue() != ENABLEDSTATE_ENABLED) && (enabledState.intValue() != ENABLEDSTATE_DISABLED)))
			{
				MessageFormat mf = new MessageFormat("The specified {0} value of {1} is invalid. The only support values are {2} and {3}");
				errorMessage = mf.format(new Object[]{"EnabledState",enabledState,ENABLEDSTATE_ENABLED,ENABLEDSTATE_DISABLED});
			}
			enabledDefault = (UnsignedInteger16)instance.getPropertyValue("EnabledDefault");
			if (( null != enabledDefault) &&
				((enabledDefault.intValue() != ENABLEDSTATE_ENABLED) && (enabledDefault.intValue() != ENABLEDSTATE_DISABLED)))
			{
				MessageFormat mf = new MessageFormat("The specified {0} value of {1} is invalid. The only support values are {2} and {3}");
				errorMessage = mf.format(new Object[]{"EnabledDefault",enabledDefault,ENABLEDSTATE_ENABLED,ENABLEDSTATE_DISABLED});
			}
			portNumber = (UnsignedInteger32)instance.getPropertyValue("PortNumber");
		}

		if (null != errorMessage)
		{
			mLogger.info(errorMessage);
			throw GenericOperationErrors.getOtherFailureException(path, errorMessage, 
					  "ModifyInstance", instance.getClassName());
		}
				
		// Now that we know we can get the values, check to see if any of the values have been changed.
		boolean stopRequired = false; // If we have more then one enabled endpoint, we can shut down this instance.
		boolean startRequired = false;
		ArrayList modifiedProperties = new ArrayList();
		boolean propertyChanged = false;
		boolean callParentModifyInstance = false;
		
		// Equality is tested against the current value, so sending back the value already in place
		// causes no restart.
		if ((null != portNumber) && (false == portNumber.equals(currentPortNumber)))
		{
			// If the PortNumber is being changed, we need to stop and start this endpoint.
			modifiedProperties.add(new CIMProperty("PortNumber", CIMDataType.UINT32_T, portNumber, false));	
			stopRequired = true;
			startRequired = true;
			propertyChanged = true;
			callParentModifyInstance = true;
		}
		
		// Enabling only needs a start and disabling only needs a stop. Only 2 and 3 can reach this
		// point because of the checks above.
		if ((null != enabledState) && (false == enabledState.equals(currentEnabledState)))
		{
			if (enabledState.equals(new UnsignedInteger16(ENABLEDSTATE_ENABLED)))
			{
				// This protocol endpoint will be enabled.
				startRequired = true;
			} else
			{
				// The protocol endpoint will be disabled. We can do this if there
				// is more than one enabled protocol endpoint. If there is currently
				// only one, then we can do it when starting the desired endpoint.
				stopRequired = true;
			}
			
			propertyChanged = true;
		}
		if ((null != enabledDefault) && (false == enabledDefault.equals(currentEnabledDefault)))	
		{
			// We don't need to disable/re-enable the ProtocolEndpoint just to set the Default state.
			modifiedProperties.add(new CIMProperty("EnabledDefault", CIMDataType.UINT16_T, enabledDefault, false));	
			propertyChanged = true;			
			callParentModifyInstance = true;
		}

		if (propertyChanged)
		{
			// The derived instance overlays only PortNumber and EnabledDefault. EnabledState is
			// never copied into it, so it changes only by stopping or starting the endpoint and is
			// not written to the repository.
			CIMInstance modifiedInstance = instance.deriveInstance((CIMProperty[])modifiedProperties.toArray(
				new CIMProperty[modifiedProperties.size()]));

			// Do stops first, if possible, so that only one ProtocolEndpoint is running when starting an instance
			// and the port numbers don't conflict.
			if (stopRequired && ProtocolServiceService.getService().isTCPEndpointEnabled(path))
			{
				// Refuses to disable the only enabled endpoint, since nothing would be left to
				// serve requests. When a start follows, as with a port change, the stop is allowed
				// because the endpoint comes back up at once.
				if ((false == ProtocolServiceService.getService().isMoreThenOneEnabledTCPProtocolEndpoint())
							&& (false == startRequired))
				{
					// We don't allow the last enabled protocol endpoint to be stopped.

					MessageFormat mf = new MessageFormat("Can not set the TCPProtocolEndpoint, {0}, " + "EnabledState to Disabled because it is the only one currently enabled");
					String errorMessage2 = mf.format(new Object[]{path});
					mLogger.log(Level.WARNING,errorMessage2);
					throw GenericOperationErrors.getOtherFailureException(path, errorMessage2, "ModifyInstance", instance.getClassName());
				}
				try
				{
					// Actually stop the endpoint.
					ProtocolServiceService.getService().stopTCPProtocolEndpoint(path,true);
				} catch (WBEMException ex)
				{
					MessageFormat mf = new MessageFormat("Caught exception trying to disable:ProtocolEndpoint {0}/n{1}.");
					String errorMessage2 = mf.format(new Object[]{path,ex.toString()});
					mLogger.log(Level.WARNING,errorMessage2);
					throw GenericOperationErrors.getOtherFailureException(path, errorMessage2, 
										"ModifyInstance", instance.getClassName());	
				}
			}

			if (startRequired)
			{
				// Actually start the endpoint.

				String errorMessage3 = null;
				try
				{
					// Pass in the instance, with the old values overwritten by the new values,
					// in case the new values are not in the database yet.
					ProtocolServiceService.getService().startTCPProtocolEndpoint(modifiedInstance);
				} catch (WBEMException ex)
				{
					MessageFormat mf = new MessageFormat("Caught exception trying enable the ProtocolEndpoint {0}:\n{1}");
					errorMessage3 = mf.format(new Object[]{path,ex.toString()});
					mLogger.log(Level.WARNING,errorMessage3);
					
					// Check if we need to re-start with the old values.
					// If we didn't stop it, then there is nothing to try starting.
					if (stopRequired && !ProtocolServiceService.getService().isTCPEndpointEnabled(path))
					{
						// See if we can re-enable it with it's original values.
						try
						{
							ProtocolServiceService.getService().startTCPProtocolEndpoint(currentInstance);
						} catch (WBEMException ex3)
						{
							mf = new MessageFormat("Caught exception trying enable the ProtocolEndpoint {0}:\n{1}\nAlso caught exception trying to re-enable with it'" +
								"s original values. This\nProtocolEndpoint is currently" + " not enabled. ModifyInstance method failed");
							String errorMessage4 = mf.format(new Object[]{path,ex.toString(),currentInstance.getObjectPath(),ex3.getMessage()});
							mLogger.log(Level.WARNING,errorMessage4);
						}
						
						mf = new MessageFormat("Caught exception trying enable the ProtocolEndpoint {0}:\n{1}\nRe-enable ProtocolEndpoint with it's" + "original values. ModifyInstance method failed");
						errorMessage3 = mf.format(new Object[]{path,ex.toString()});
						mLogger.log(Level.WARNING,errorMessage3);
					}								
				}

				if (null != errorMessage3)
				{
					throw GenericOperationErrors.getOtherFailureException(path, errorMessage3, 
						"ModifyInstance", instance.getClassName());
				} else
				{
					ProtocolServiceService.getService().resetSLP();
				}
			}

			// Runs only after any stop and start have succeeded, so the repository never records a
			// port the endpoint failed to open. An EnabledState-only change never reaches this
			// call.
			if (callParentModifyInstance)
			{
				// Make the parent modifyInstance call now that the protocol endpoint has been enabled/disabled.
				try
				{
					// The provider is expecting the cleaned instance version.
					mInternalProvider.modifyInstance(cleanSystemName(modifiedInstance), propertyNames);
				} catch (WBEMException ex)
				{
					// The modifyInstance failed, so make sure that
					// the original instance has the same state that
					// it originally had.
					try
					{
						// Rolls the running endpoint back to its old settings when the repository
						// update fails after a start. The original exception is rethrown unless
						// this rollback itself fails.
						if (ProtocolServiceService.getService().isTCPEndpointEnabled(path) && startRequired)
						{
							ProtocolServiceService.getService().stopTCPProtocolEndpoint(path, true);
							ProtocolServiceService.getService().startTCPProtocolEndpoint(currentInstance);	
							ProtocolServiceService.getService().resetSLP();
						}
					} catch (WBEMException ex2)
					{
						MessageFormat mf = new MessageFormat("Caught exception trying modify the ProtocolEndpoint {0}:\n{1}\nAlso caught an" + " exception trying to reset ProtocolEndpoint with it's original values.\n{2}");
						String errorMessage3 = mf.format(new Object[]{path,ex.toString(),ex2.toString()});
						mLogger.log(Level.WARNING,errorMessage3);
						throw GenericOperationErrors.getOtherFailureException(path, errorMessage3, 
							"ModifyInstance", instance.getClassName());
					}
					throw ex;
				}
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void deleteInstance(CIMObjectPath path) throws WBEMException
	{
		// An endpoint that is already stopped is deleted without a stop. A failed stop aborts the
		// delete, so the repository entry remains.
		if (ProtocolServiceService.getService().isTCPEndpointEnabled(path)) {
			try
			{
				// Stop this endpoint.
				// Don't allow CIMOM-only shutdown.
				ProtocolServiceService.getService().stopTCPProtocolEndpoint(path,false);
				ProtocolServiceService.getService().resetSLP();
			} catch (WBEMException ex)
			{
				mLogger.log(Level.WARNING,"deleteInstance: Caught exception trying to stop the TCPProtocolEndpoint:{0}\n{1}",
						new Object[]{path,ex.toString()});
				throw GenericOperationErrors.getOtherFailureException(path,ex, 
					"DeleteInstance", path.getObjectName());
					
			}
		}

		// Delete from the CIMOM's registry.
		mInternalProvider.deleteInstance(cleanSystemName(path));
	}

	/**
	 * Creates the TCP protocol endpoint instance.
	 *
	 * @param protocolType the protocol type
	 * @param protocolIfType the protocol if type
	 * @param portNumber the port number
	 * @param bindToAddress the bind to address
	 * @return the CIM instance
	 */
	public static CIMInstance createTCPProtocolEndpointInstance(
		int protocolType,
		int protocolIfType,
		int portNumber, 
		String bindToAddress)
	{
		// Construct a CIMInstance representing this Protocol Endpoint.

		String protocolString = ProtocolServiceProvider.getProtocolString(protocolType);
		// WS_CIMXMLProtocolEndpoint is the default class, and only PROTOCOLVALUE_WSMAN selects the
		// WS-Management class.
		String creationClassName = JServerSettings.replaceSchemaClassName("WS_CIMXMLProtocolEndpoint");
		if (protocolType == PROTOCOLVALUE_WSMAN)
		{
			creationClassName = JServerSettings.replaceSchemaClassName("WS_WSManagementProtocolEndpoint");
		}
		String nameFormat = JServerProperties.getSchemaName() + ":UUID";
		String description = JServerProperties.getSchemaName() + " " + protocolString + " TCP Protocol Endpoint";
		CIMProperty[] keys = new CIMProperty[]
							 {
								 new CIMProperty("Name",CIMDataType.STRING_T,UUID.randomUUID().toString(),true),
								 new CIMProperty("SystemCreationClassName",CIMDataType.STRING_T,
								JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem"),true),
								 new CIMProperty("CreationClassName",CIMDataType.STRING_T,creationClassName,true),
								 new CIMProperty("SystemName",CIMDataType.STRING_T,UNKNOWN,true),
							 };
		// The path is placed in the interop namespace, and it has no host or scheme.
		CIMObjectPath path = new CIMObjectPath(null, null, null, JServerProperties.getInteropNamespace(), creationClassName, keys);

		CIMProperty[] properties = new CIMProperty[]
				{ 
					keys[0],
					keys[1],
					keys[2],	
					keys[3],
					new CIMProperty("PortNumber",CIMDataType.UINT32_T,new UnsignedInteger32(portNumber),false),
					new CIMProperty("ProtocolIFType",CIMDataType.UINT16_T,new UnsignedInteger16(protocolIfType),false),	
					new CIMProperty("ProtocolType",CIMDataType.UINT16_T,new UnsignedInteger16(27),false),
					new CIMProperty("NameFormat",CIMDataType.STRING_T,nameFormat,false),
					new CIMProperty("Description",CIMDataType.STRING_T,description,false),
					new CIMProperty("RequestedState",CIMDataType.UINT16_T,new UnsignedInteger16(5),false),		
					new CIMProperty("EnabledState",CIMDataType.UINT16_T,new UnsignedInteger16(ENABLEDSTATE_ENABLED),false),		
					new CIMProperty("EnabledDefault",CIMDataType.UINT16_T,new UnsignedInteger16(ENABLEDSTATE_ENABLED),false),		
					new CIMProperty("HealthState",CIMDataType.UINT16_T,new UnsignedInteger16(5),false),	
					new CIMProperty("BindToAddress",CIMDataType.STRING_T,bindToAddress,false),
					new CIMProperty("OperationalStatus",CIMDataType.UINT16_ARRAY_T,new UnsignedInteger16[]
								{new UnsignedInteger16(2), }, false),
					new CIMProperty("ElementName",CIMDataType.STRING_T,description,false),									
				};
				
		return new CIMInstance(path, properties);
	}

}
