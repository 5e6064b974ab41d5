/*
 * Serves one computed WS_CIMXMLCapabilities instance in the interop namespace. Nothing is stored:
 * each enumerate or get call builds the instance again from constants, with a fixed InstanceID
 * key. Enumeration always returns that one instance, filtered to the requested properties.
 * getInstance returns it only when the requested path matches the generated path. Create, delete,
 * modify, query and method calls throw not-supported errors, and the indication filter callbacks
 * do nothing. initialize must run before any request, because it sets the class name used in paths
 * and error messages.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * The WS_CIMXMLCapabilities provider.<br>
 * The following properties belong to the user and are therefore lifecycle
 * managed by the provider:<br>
 * <ul>
 * <li>InstanceID</li>
 * </ul>
 *
 */
public class CIMXMLCapabilitiesProvider
	extends WSBaseProvider
	implements PullInstanceProvider, IndicationProvider {
  //supported protocol versions
  private static final String[] CPV_VERSIONSUPPORTED = new String[]{"1.4.0"};

  //class name
  private String mClassName;


  /**
   * Plain constructor.
   */
  public CIMXMLCapabilitiesProvider() {
    super();
  }

  /**
   * Initialize the object.
   */
  public void initialize(final ProviderHandle env) throws WBEMException {
	
    // Resolved through the schema class-name mapping. generateObjectPath and every error path read
    // this field, so it stays null until initialize has run.
    mClassName = JServerSettings.replaceSchemaClassName("WS_CIMXMLCapabilities");

    super.initialize(env);
  }

  @Override
  public Object invokeMethod(final CIMObjectPath  ref,
                             final String         functionName,
                             final CIMArgument<?> inParams[],
                             final CIMArgument<?> outParams[])
                                                              throws WBEMException {
    // Every method call fails, whatever its name or arguments, because the capabilities class
    // exposes no methods here.
    throw GenericOperationErrors.getMethodNotSupportedException(ref, functionName, "InvokeMethod");


  }

  /**
   * There is nothing to release, since the only state is the class name.
   */
  @Override
  public void close() throws WBEMException {
    // Nothing to do
  }
  
  /**
   * Returns the key property as in CIMProperty array.
   *
   * @return Key Property.
   */
  private CIMProperty<?>[] getKeyPropertyArray() {
    // A new array is built on each call. The key value is the mapped class name followed by :0001,
    // the InstanceID of the single instance this provider produces. It calls
    // replaceSchemaClassName directly, so it does not depend on mClassName.
    return new CIMProperty[] { new CIMProperty<String>("InstanceID", CIMDataType.STRING_T,
        JServerSettings.replaceSchemaClassName("WS_CIMXMLCapabilities") + ":0001", true), };
  }
  
  /**
   * This method generates the object path for the WS_CIMXMLCapabilities
   * instance.
   *
   * @param inObjectPath
   *          Incoming Object Path
   * @return Object Path
   */
  private CIMObjectPath generateObjectPath(final CIMObjectPath inObjectPath) {
    // Keeps the caller's scheme, host and port, but forces the interop namespace, the mapped class
    // name and the fixed key. Any incoming namespace or keys therefore give the same path.
    return new CIMObjectPath(inObjectPath.getScheme(), inObjectPath.getHost(), inObjectPath
        .getPort(), JServerProperties.getInteropNamespace(),
        mClassName, getKeyPropertyArray());
  }

  /**
   * This method simply generates the capabilities CIMInstance for the given
   * objectpath.
   *
   * @param objectPath
   *          Object Path
   * @return CIMInstance with the capabilities
   */
  private CIMInstance generateInstance(final CIMObjectPath objectPath) {
	  // Only the first element is used: the InstanceID property.
	  final CIMProperty<?>[] keyProperty = getKeyPropertyArray();
	  // Every value is a constant except the capabilities structure and the schema-name prefix of
	  // ElementName. The last constructor argument is true only for the InstanceID taken from
	  // getKeyPropertyArray.
	  final CIMProperty<?>[] properties = new CIMProperty<?>[] { keyProperty[0],
        new CIMProperty<Object>("GenericOperationCapabilities",
            CIMDataType.OBJECT_T, GenericOperationCapabilities.getStructure(), false),
		 new CIMProperty<Boolean>("MultipleOperationsSupported",
				CIMDataType.BOOLEAN_T, Boolean.FALSE, false),
					new CIMProperty<Boolean>("Validated",
				CIMDataType.BOOLEAN_T, Boolean.FALSE, false),
					new CIMProperty<Boolean>("ElementNameEditSupported",
				CIMDataType.BOOLEAN_T, Boolean.FALSE, false),
				new CIMProperty<String[]>("WBEMProtocolVersionsSupported", 
				 CIMDataType.STRING_ARRAY_T, CPV_VERSIONSUPPORTED, false),
				new CIMProperty<Short[]>("AuthenticationMechanismsSupported", 
				CIMDataType.SINT16_ARRAY_T, new Short[]{3}, false),
				new CIMProperty<UnsignedInteger16>("MaxConnections", 
					CIMDataType.UINT16_T, new UnsignedInteger16(1000), false),
				new CIMProperty<UnsignedInteger16>("MaxListeningPorts", 
					CIMDataType.UINT16_T, new UnsignedInteger16(1000), false),
				new CIMProperty<Boolean>("ListeningPortManagementSupported", 
					 CIMDataType.BOOLEAN_T, true, false),
				new CIMProperty<UnsignedInteger16[]>("RequestedStatesSupported", 
						CIMDataType.UINT16_ARRAY_T, 
						new UnsignedInteger16[]{new UnsignedInteger16(2), 
						new UnsignedInteger16(3), new UnsignedInteger16(11)}, false),
				   new CIMProperty<String>("ElementName",
				CIMDataType.STRING_T, JServerProperties.getSchemaName() + " "
					+ "WBEM Server Capabilities", false), };
	  
    // Construct the CIMObjectPath
    final CIMObjectPath newObjectPath = generateObjectPath(objectPath);

    // Uses the generated path rather than the request path, so the returned instance always sits
    // in the interop namespace.
    return new CIMInstance(newObjectPath,
    properties);
  }

  /**
   * The only instance is computed, never stored, so creation is refused.
   */
  @Override
  public CIMObjectPath createInstance(final CIMInstance ci) throws WBEMException {
    // The error carries mClassName, so it reads null if initialize has not run.
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(ci
        .getObjectPath(), "CreateInstance", mClassName);
  }

  /**
   * The fixed instance cannot be removed, so deletion is refused for any path.
   */
  @Override
  public void deleteInstance(final CIMObjectPath ref) throws WBEMException {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(ref, "DeleteInstance",
        mClassName);
  }

  /**
   * Before any instance is built, checkArguments validates the request under the name
   * OpenEnumerateInstances. If it throws, nothing is generated. The last parameter is passed on
   * under the name continueOnError.
   */
  @Override
  public CloseableIterator<CIMInstance> enumerateInstances(
                                                           final CIMObjectPath  objectPath,
                                                           final String[]       propertyList,
                                                           final String         queryLanguage,
                                                           final String         query,
                                                           final boolean        continueOnError)
                                                                                                throws
                                                                                                WBEMException {
    // Error Check
    checkArguments(objectPath, "OpenEnumerateInstances", queryLanguage, query,
            continueOnError);

    // Construct the enumerator
    final List<CIMInstance> instances = new ArrayList<CIMInstance>();
    // Built from the request path but moved into the interop namespace, so enumerating any
    // namespace yields this same instance.
    final CIMInstance instance = generateInstance(objectPath);
    // filterProperties trims the instance to propertyList, and the resulting list always holds
    // exactly one element.
    instances.add(instance.filterProperties(propertyList));

    // Return the Instance
    return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
  }
  
  /**
   * Queries are never evaluated. Only enumeration and getInstance return the instance.
   */
  @SuppressWarnings("unchecked")
  @Override
  public CloseableIterator<CIMInstance> execQuery(
                                                  final CIMObjectPath  path,
                                                  final String         query,
                                                  final String         queryLanguage)
                                                                                     throws
                                                                                     WBEMException {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(path,
            "ExecuteQuery", mClassName);
  }

  /**
   * Serves the instance only for a request that names exactly the generated path.
   */
  @Override
  public CIMInstance getInstance(final CIMObjectPath ref, final String[] propertyList)
      throws WBEMException {
    // Verify object path
    final CIMObjectPath verifiedRef = generateObjectPath(ref);

    // The request is compared with a path built from its own scheme, host and port. A different
    // namespace, class or InstanceID makes the match fail.
    if (ref.equalsModelPath(verifiedRef)) {
      // Generate CIM Instance
      CIMInstance instance = generateInstance(ref);
      // The instance is built again from ref, then trimmed to the requested properties.
      return instance.filterProperties(propertyList);
    }  
    // Reached for any path that does not match, so a caller cannot tell a wrong key from a wrong
    // namespace.
    throw GenericOperationErrors.getInstanceNotFoundException(ref, "GetInstance", null);
  }

  /**
   * Every property is computed, so modification is refused.
   */
  @Override
  public void modifyInstance(final CIMInstance ci, final String[] propertyList)
      throws WBEMException {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(ci
        .getObjectPath(), "ModifyInstance", mClassName);
  }

/**
 * No indications are produced, so activating a filter has no effect.
 */
public void activateFilter(CIMInstance filter, CIMInstance handler, CIMInstance subscription)
		throws WBEMException {
	// Nothing to do
	
}

/**
 * Returns without throwing, so any filter, handler and subscription passes authorization.
 */
public void authorizeFilter(CIMInstance filter, CIMInstance handler,
		CIMInstance subscription) throws WBEMException {
	// Nothing to do
	
}

/**
 * Nothing was set up on activation, so deactivation has nothing to undo.
 */
public void deActivateFilter(CIMInstance filter, CIMInstance handler,
		CIMInstance subscription) throws WBEMException {
	// Nothing to do
	
}
}
