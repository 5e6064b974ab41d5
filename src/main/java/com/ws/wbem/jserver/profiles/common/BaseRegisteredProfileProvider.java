/*
 * Serves RegisteredProfile-style instances built entirely from constructor constants, producing
 * one instance per registered version. Each enumerateInstances or getInstance call regenerates
 * every instance through generateInstance. generateInstance builds nine fixed properties, appends
 * whatever getAdditionalProperties returns, keys the instance by InstanceID under the interop
 * namespace and finally trims it to the requested property list. Create, delete, modify, query and
 * method calls all raise errors, and the indication callbacks are no-ops, so subclasses customise
 * only through constructor values and getAdditionalProperties.
 */
package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Provider for providing base RegisteredProfile instances
 */
public abstract class BaseRegisteredProfileProvider extends WSBaseProvider implements IndicationProvider, PullInstanceProvider
{
  /**
   * Holds the class name after any schema rewriting; it becomes the class of every generated
   * object path and appears in the not-supported errors.
   */
  private final String mClassName;
  /**
   * Prefix of each InstanceID; getKeyPropertyArray appends ":" and a version to it.
   */
  private final String mCPVInstanceID;
  private final String mCPVRegisteredName;
  private final UnsignedInteger16 mCPVRegisteredOrg;
  /**
   * Each element yields one instance. An empty array gives empty enumerations and makes every
   * getInstance fail with not-found; a null array throws NullPointerException in generateInstance.
   */
  private final String[] mCPVRegisteredVersion;
  private final UnsignedInteger16[] mCPVAdvertiseTypes;
  private final String mCPVCaption;
  private final String mCPVElementName;
  private final String mCPVDescription;
  /**
   * Null when the nine-argument constructor is used, so OtherRegisteredOrganization is then
   * emitted with a null value.
   */
  private final String mCPVOtherOrg;
  
  public BaseRegisteredProfileProvider(String className, String instanceID, String registeredName, 
                                       UnsignedInteger16 registeredOrg, String[] registeredVersions, 
                                       UnsignedInteger16[] advertiseTypes, String caption,
                                       String elementName, String description)
  {
    // Chains with otherOrg null and useSchemaScheme true, so callers of this form always get the
    // schema-rewritten class name.
    this(className, instanceID, registeredName, registeredOrg, registeredVersions,
         advertiseTypes, caption, elementName, description, null, true);
  }
  
  /**
   * Replaces the schema prefix of the class name when useSchemaScheme is set.
   */
  public BaseRegisteredProfileProvider(String className, String instanceID, String registeredName, 
                                       UnsignedInteger16 registeredOrg, String[] registeredVersions, 
                                       UnsignedInteger16[] advertiseTypes, String caption,
                                       String elementName, String description, String otherOrg, boolean useSchemaScheme)
  {
    if (useSchemaScheme)
    {
      mClassName = JServerSettings.replaceSchemaClassName(className);
    }
    else
    {
      mClassName = className;
    }

    mCPVInstanceID          = instanceID;
    mCPVRegisteredName      = registeredName;
    mCPVRegisteredOrg       = registeredOrg;
    // Both arrays are stored as passed, so later changes to the caller's arrays show up in the
    // generated instances.
    mCPVRegisteredVersion   = registeredVersions;
    mCPVAdvertiseTypes      = advertiseTypes;
    mCPVCaption             = caption;
    mCPVElementName         = elementName;
    mCPVDescription         = description;
    mCPVOtherOrg            = otherOrg;
  }
  
  public void activateFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public void authorizeFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public void close() throws WBEMException
  {
  }
  
  public CIMObjectPath createInstance(CIMInstance cimInstance) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInstance.getObjectPath(), "CreateInstance", mClassName);
  }

  public void deActivateFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public void deleteInstance(CIMObjectPath path) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "DeleteInstance", mClassName);
  }

  public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propList, 
                                                           String filterQueryLanguage, String filterQuery, 
                                                           boolean continueOnError) throws WBEMException
  {
    // checkArguments runs before any instance is built, so whatever it rejects fails without
    // generation work.
    checkArguments(path, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, continueOnError);
    ArrayList<CIMInstance> allInstances = new ArrayList<CIMInstance>();
    allInstances.addAll(generateInstance(path, false, false, propList));
    // Wraps a freshly generated list, so each enumeration is an independent snapshot of the
    // current constants and additional properties.
    return new CloseableIteratorImpl<CIMInstance>(allInstances.iterator());
  }


  public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path,
      String queryLanguage, String query) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "ExecuteQuery", mClassName);
  }

  /**
   * Builds one CIMInstance per registered version. For example, a version array of {"1.6.0"} with
   * no additional properties gives one instance holding nine properties before trimming. onlyLocal
   * and includeClassOrigin are passed by both callers as false.
   */
  private ArrayList<CIMInstance> generateInstance(CIMObjectPath path, boolean onlyLocal, 
                                                  boolean includeClassOrigin, String propertyList[])
  {
    ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>(mCPVRegisteredVersion.length);
    for (String cimRegisteredVersion : mCPVRegisteredVersion)
    {
      CIMProperty[] keyProperties = getKeyPropertyArray(cimRegisteredVersion);
      List<CIMProperty> cimProperties = new ArrayList<CIMProperty>(); 

      // InstanceID
      cimProperties.add(keyProperties[0]);
      
      // RegisteredName
      cimProperties.add(new CIMProperty<String>("RegisteredName", CIMDataType.STRING_T, mCPVRegisteredName, false));
      
      // RegisteredOrganization
      cimProperties.add(new CIMProperty<UnsignedInteger16>("RegisteredOrganization", CIMDataType.UINT16_T, mCPVRegisteredOrg, false));

      // RegisteredVersion
      cimProperties.add(new CIMProperty<String>("RegisteredVersion", CIMDataType.STRING_T, cimRegisteredVersion, false));
      
      // AdvertiseTypes
      cimProperties.add(new CIMProperty<UnsignedInteger16[]>("AdvertiseTypes", CIMDataType.UINT16_ARRAY_T, mCPVAdvertiseTypes, false));
      
      // Caption
      cimProperties.add(new CIMProperty<String>("Caption", CIMDataType.STRING_T, mCPVCaption, false));
      
      // ElementName
      cimProperties.add(new CIMProperty<String>("ElementName", CIMDataType.STRING_T, mCPVElementName, false));
      
      // Description
      cimProperties.add(new CIMProperty<String>("Description", CIMDataType.STRING_T, mCPVDescription, false));
      
      // OtherRegisteredOrganization
      cimProperties.add(new CIMProperty<String>("OtherRegisteredOrganization", CIMDataType.STRING_T, mCPVOtherOrg, false));
      
      // Asked once per version, so a subclass can return different extra properties for each
      // registered version; a null or empty array adds nothing.
      CIMProperty<?>[] additionalProps = getAdditionalProperties(path, propertyList, cimRegisteredVersion);
      if (null != additionalProps && additionalProps.length > 0)
      {
        cimProperties.addAll(Arrays.asList(additionalProps));
      }

      // Trimming to propertyList happens last, so additional properties are filtered the same way
      // as the nine fixed ones.
      instances.add(new CIMInstance(generateObjectPath(path, cimRegisteredVersion), 
                                    cimProperties.toArray(new CIMProperty[cimProperties.size()])).filterProperties(propertyList));
    }
    return instances;
  }
  
  private CIMObjectPath generateObjectPath(CIMObjectPath path, String cimRegisteredVersion)
  {
    // Scheme, host and port come from the request path, but the namespace is always the interop
    // namespace and the class is always mClassName, whatever namespace or class the request named.
    return new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), 
                             JServerProperties.getInteropNamespace(), 
                             mClassName, getKeyPropertyArray(cimRegisteredVersion));
  }
  
  /**
   * Default implementation returns an empty array.
   * @return the array of CIMProperties
   */
  public CIMProperty<?>[] getAdditionalProperties(CIMObjectPath path, String propList[], String cimRegisteredVersion)
  {
    // Override hook; the returned properties are appended after the nine fixed ones for the given
    // version.
    return new CIMProperty[0];
  }
  
  public CIMInstance getInstance(CIMObjectPath path, String[] propList) throws WBEMException
  {
    // Regenerates every instance using the request's propList and returns the first one whose path
    // matches under equalsModelPath, so lookup cost grows with the number of versions.
    for (CIMInstance cimInstance : generateInstance(path, false, false, propList))
    {
      if (cimInstance.getObjectPath().equalsModelPath(path))
      {
        return cimInstance;
      }
    }

    // Reached when no version produces a matching path, including when the version array is empty.
    throw GenericOperationErrors.getInstanceNotFoundException(path, "GetInstance", null);
  }
  
  private CIMProperty<?>[] getKeyPropertyArray(String cimRegisteredVersion)
  {
    // For example, a prefix of "S:SNIA:SMI-S" and version "1.6.0" give "S:SNIA:SMI-S:1.6.0"; the
    // last constructor argument marks the property as a key.
    String instanceID = String.format("%s:%s", mCPVInstanceID, cimRegisteredVersion);
    return new CIMProperty[] {new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, instanceID, true)};
  }

  public void initialize(ProviderHandle handle) throws WBEMException
  {
    super.initialize(handle);
  }

  public Object invokeMethod(CIMObjectPath objectPath, String methodName,
      CIMArgument<?>[] inParamValues, CIMArgument<?>[] outParamValues) throws WBEMException
  {
    throw GenericOperationErrors.getMethodNotSupportedException(objectPath, methodName, "InvokeMethod");
  }

  public void modifyInstance(CIMInstance classInstance, String[] propList) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(classInstance.getObjectPath(), "ModifyInstance", mClassName);
  }
}
