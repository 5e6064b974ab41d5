/*
 * Gives instance providers default behaviour for both the pull-instance and indication interfaces,
 * so a subclass overrides only the operations it serves. Create, delete, modify and query raise a
 * not-supported error tagged with mClassName. getInstance raises instance-not-found, method calls
 * raise method-not-supported, and close and the three filter callbacks do nothing.
 */
package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.GenericOperationErrors;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Abstract base for instance providers; operations are reported as unsupported unless overridden.
 */
public abstract class BaseInstanceProvider extends WSBaseProvider  implements PullInstanceProvider, IndicationProvider
{
  /**
   * Public and null unless a subclass assigns it; its value goes into every error these defaults
   * build, so a null here leaves those errors without a class name.
   */
  public String mClassName = null;
  
  /**
   * Only delegates to WSBaseProvider; an override should keep the super call.
   */
  public void initialize(ProviderHandle handle) throws WBEMException
  {
    super.initialize(handle);
  }

  /**
   * Every method name is rejected, including names the class may define, until a subclass
   * overrides this.
   */
  public Object invokeMethod(CIMObjectPath objectPath, String methodName,
      CIMArgument<?>[] inParamValues, CIMArgument<?>[] outParamValues) throws WBEMException
  {
    throw GenericOperationErrors.getMethodNotSupportedException(objectPath, methodName, "InvokeMethod");
  }
  
  public void close() throws WBEMException
  {
  }

  /**
   * The filter callbacks accept any filter without effect, so subscriptions against such a
   * provider raise no error here.
   */
  public void activateFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public void authorizeFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public void deActivateFilter(CIMInstance filter, CIMInstance indication, CIMInstance handler) throws WBEMException
  {
  }
  
  public CIMObjectPath createInstance(CIMInstance cimInstance) throws WBEMException
  {
    // The path comes from the instance itself, so a null cimInstance throws NullPointerException
    // before the provider error is built.
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(cimInstance.getObjectPath(), "CreateInstance", mClassName);
  }

  public void deleteInstance(CIMObjectPath path) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "DeleteInstance", mClassName);
  }

  public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path,
      String queryLang, String queryStr) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(path, "ExecuteQuery", mClassName);
  }

  public CIMInstance getInstance(CIMObjectPath path, String[] propList) throws WBEMException
  {
    // The default reports a missing instance rather than an unsupported operation, so a subclass
    // that forgets to override this looks empty to clients.
    throw GenericOperationErrors.getInstanceNotFoundException(path, "GetInstance", mClassName);
  }

  public void modifyInstance(CIMInstance classInstance, String[] propList) throws WBEMException
  {
    throw GenericOperationErrors.getOperationNotSupportedByProviderException(classInstance.getObjectPath(), "ModifyInstance", mClassName);
  }
}
