/*
 * Declares the server-side WBEM operations that callers drive with javax.cim paths and objects. It
 * covers creating, reading, changing, deleting and listing classes, instances and qualifier types,
 * walking associations and references, running queries, invoking methods and delivering events.
 * Every method except deliverEvent and getIndicationProvider takes a WBEMServerAuthentication as
 * its last argument. Open-style methods return an EnumerateResponse and accept operationTimeout,
 * continueOnError and maxObjectCount; the other multi-result methods return a CloseableIterator,
 * which the caller closes when finished.
 */
package com.ws.wbem.jserver;

import com.ws.wbem.client.adapter.common.WBEMServerAuthentication;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.provider.IndicationProvider;

public interface WBEMServer
{
  /**
   * Class-level associator walk: returns the classes linked to path, narrowed by assocClass,
   * resultClass, role and resultRole; includeQualifiers, includeClassOrigin and propertyList shape
   * each returned class.
   */
  public CloseableIterator<CIMClass> associatorClasses(CIMObjectPath path, String assocClass,
      String resultClass, String role, String resultRole,
      boolean includeQualifiers,
      boolean includeClassOrigin, String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Instance counterpart of associatorClasses; it has no qualifier or class-origin flags, so
   * propertyList is the only control over returned content.
   */
  public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path,
      String assocClass, String resultClass, String role, String resultRole,
      String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Open-style associator call that returns object paths only; filterQueryLanguage and filterQuery
   * add a query filter, and the last four arguments are the pull-operation controls.
   */
  public EnumerateResponse<CIMObjectPath> associatorNames(CIMObjectPath path,
      String assocClass, String resultClass, String role, String resultRole,
      String filterQueryLanguage, String filterQuery,
      UnsignedInteger32 operationTimeout, boolean continueOnError,
      UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Same selection and pull controls as associatorNames, but it returns full instances trimmed by
   * propertyList.
   */
  public EnumerateResponse<CIMInstance> associators(CIMObjectPath path, String assocClass,
      String resultClass, String role, String resultRole,
      String[] propertyList, String filterQueryLanguage,
      String filterQuery, UnsignedInteger32 operationTimeout,
      boolean continueOnError, UnsignedInteger32 maxObjectCount,
      WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Takes the enumeration context string of an open enumeration so that enumeration can be
   * released.
   */
  public void closeEnumeration(CIMObjectPath path, String enumContext, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Returns the CIMObjectPath assigned to the created instance.
   */
  public CIMObjectPath createInstance(CIMInstance cimInstance, WBEMServerAuthentication auth) throws WBEMException;

  public void createClass(CIMObjectPath path, CIMClass cimClass, WBEMServerAuthentication auth) throws WBEMException;

  public void deleteClass(CIMObjectPath path, WBEMServerAuthentication auth) throws WBEMException;

  public void deleteInstance(CIMObjectPath path, WBEMServerAuthentication auth) throws WBEMException;

  public void deleteQualifierType(CIMObjectPath path, WBEMServerAuthentication auth) throws WBEMException;

  public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath path, boolean allSubclasses, 
      WBEMServerAuthentication auth)
      throws WBEMException;

  public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath path, boolean allSubclasses, boolean onlyLocal,
      boolean incQualifiers, boolean incClassOrigin, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Takes no authentication; it hands one indication instance to the given array of handler
   * instances.
   */
  public void deliverEvent(CIMInstance indication, CIMInstance[] handlerList);

  /**
   * Open-style listing of instance paths, with the same filter and pull controls as
   * associatorNames.
   */
  public EnumerateResponse<CIMObjectPath> enumerateInstancePaths(CIMObjectPath path, String filterQueryLanguage, 
      String filterQuery,
      UnsignedInteger32 operationTimeout, boolean continueOnError,
      UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  public EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath path, boolean onlyLocal,
      String[] propList, String filterQueryLanguage, String filterQuery,
      UnsignedInteger32 operationTimeout, boolean continueOnError,
      UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Iterator-returning overload without the filter and pull controls of the EnumerateResponse
   * version above.
   */
  public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, boolean onlyLocal,
      String[] propList, WBEMServerAuthentication auth)
      throws WBEMException;
  
  public CloseableIterator<CIMQualifierType<?>> enumQualifierTypes(CIMObjectPath path, WBEMServerAuthentication auth) throws WBEMException;

  public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String queryLang,
      String queryStr, WBEMServerAuthentication auth)
      throws WBEMException;

  public CIMClass getClass(CIMObjectPath path, boolean onlyLocal,
      boolean incQualifiers, boolean incClassOrigin, String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Deprecated and without authentication; it maps a filter path to an IndicationProvider.
   */
  @Deprecated
  public IndicationProvider getIndicationProvider(CIMObjectPath filter) throws WBEMException;

  public CIMInstance getInstance(CIMObjectPath path, String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  public CIMQualifierType<?> getQualifierType(CIMObjectPath path, WBEMServerAuthentication auth) throws WBEMException;

  /**
   * Returns an untyped ArrayList instead of a typed return value plus out-arguments, so this
   * signature does not fix the element layout.
   */
  public ArrayList<?> invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, WBEMServerAuthentication auth) throws WBEMException;

  public void modifyClass(CIMObjectPath cimClassPath, CIMClass cimClass, WBEMServerAuthentication auth)
      throws WBEMException;

  public void modifyInstance(CIMObjectPath path, CIMInstance cimInstance,
      String[] propList, WBEMServerAuthentication auth)
      throws WBEMException;

  public void modifyQualifierType(CIMQualifierType<?> qualifierType, WBEMServerAuthentication auth) throws WBEMException;

  /**
   * The next three methods continue a pull enumeration: each takes the context string from an
   * earlier EnumerateResponse and a maxObjectCount for the next batch.
   */
  public EnumerateResponse<CIMInstance> getInstances(CIMObjectPath path, String enumerationContext,
      UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  public EnumerateResponse<CIMObjectPath> getInstancePaths(CIMObjectPath path,
      String enumerationContext, UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  public EnumerateResponse<CIMInstance> getInstancesWithPath(CIMObjectPath path, String enumerationContext,
      UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * Query counterpart of the open-style calls; resultClass and returnQueryResultInstance are
   * passed along to shape the returned instances.
   */
  public EnumerateResponse<CIMInstance> queryInstances(CIMObjectPath path,
      String queryLang, String queryStr, boolean returnQueryResultInstance,
      UnsignedInteger32 operationTimeout, boolean continueOnError,
      UnsignedInteger32 maxObjectCount, CIMClass resultClass, WBEMServerAuthentication auth)
      throws WBEMException;

  /**
   * The reference methods take only resultClass and role, with no assocClass or resultRole,
   * because they return the association objects themselves rather than the far ends.
   */
  public CloseableIterator<CIMClass> referenceClasses(CIMObjectPath path,
      String resultClass, String role, boolean includeQualifiers,
      boolean includeClassOrigin, String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  public CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath path,
      String resultClass, String role, String[] propertyList, WBEMServerAuthentication auth)
      throws WBEMException;

  public EnumerateResponse<CIMObjectPath> referenceNames(CIMObjectPath path,
      String resultClass, String role, String filterQueryLanguage,
      String filterQuery, UnsignedInteger32 operationTimeout,
      boolean continueOnError, UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;

  public EnumerateResponse<CIMInstance> references(CIMObjectPath path, String resultClass,
      String role, String[] propertyList, String filterQueryLanguage,
      String filterQuery, UnsignedInteger32 operationTimeout,
      boolean continueOnError, UnsignedInteger32 maxObjectCount, WBEMServerAuthentication auth)
      throws WBEMException;
}
