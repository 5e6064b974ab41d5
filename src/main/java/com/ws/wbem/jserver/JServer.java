package com.ws.wbem.jserver;

import com.ws.logging.FailSafeLog;
import com.ws.utilities.WSIStandardMessages;
import com.ws.wbem.CloseableAddableIterator;
import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.client.adapter.common.WBEMServerAuthentication;
import com.ws.wbem.jserver.utils.WBEMExecutor;
import com.ws.wbem.query.WBEMQuery;
import com.ws.wbem.query.WBEMQueryLanguageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.Provider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

class JServer implements WBEMServer {
  
  private static final long GC_TIMEOUT = 180;
  
  // Property, etc Constants

  private static final String CQN_OUT = "OUT";

  // Logging Constants
  private static final String TRACE_INITIALIZE_SERVICES_COMPLETED = "Initialize Services Completed.";
  private static final String TRACE_PROVIDER_CALL = "Calling {0} for {1}";
  private static final String TRACE_PROVIDER_RETURN = "{0} for {1} returned.";

  // Fields used by this class
  private AuthService mSecurityService;

  private final Logger mLogger;

  /**
   * Static, so every JServer in the JVM shares the last repository initialized. A second instance
   * replaces it for all of them.
   */
  private static CIMRepository mRepository;

  private final ProviderClient mProviderClient;

  private final ProviderAdapterFactory mProvFactory;

  // The events services supported by the CIMOM
  private JServerServices mServices;

  private final PullOperations mPullOperations;

  /**
   * Runs the WBEMExecutor tasks that fan out provider calls for the pull operations. Its size
   * comes from the provider thread property.
   */
  private final ExecutorService mExecutor;
  
  /**
   * A single-thread scheduler only runs the periodic GC task. It is shut down in close().
   */
  private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

  private JServerProperties mProperties;

  /**
   * Constructor for JServer with a single parameter. After the basic set up,
   * the constructor initializes the services (security and events) and
   * schedules the periodic garbage collection.
   * 
   * @param properties
   *          JServerProperties instance.
   * 
   * @throws Exception
   *           See individual exception tags.
   */
  public JServer(final JServerProperties properties) throws Exception {
    // Delegating to the protected constructor first ensures the logger, executor, provider client,
    // repository and provider factory all exist before the services below use them.
    this(JServerProperties.getPropertiesDirectory(),
         JServerProperties.getRepositoryDirectory(),
         JServerProperties.getNumberProviderThreads());
    
    // The properties must be set before initializeServices and before the GC timeout is read
    // below.
    mProperties = properties;

    // initialize Security and Indication services.
    initializeServices();
    
    // The GC timeout is in seconds. 180 is used when the property is absent or unparseable.
    long gcTimeout = GC_TIMEOUT;
    
    final String value = mProperties.getGarbageCollectionTimeout();
    
    // if the user has set the property to anything, we parse it, if not we default
    if (null != value) {
      try {
        // A value that is not a long leaves gcTimeout at 180 and only logs a warning, so a bad
        // setting never stops startup.
        gcTimeout = Long.parseLong(value);
      } catch (final NumberFormatException nfe) {
        LogRecord record = new LogRecord(Level.WARNING, "Unable to parse property {0}, defaulting to " + GC_TIMEOUT);
        record.setParameters(new Object[] { "com.ws.jserver.gc.timeout" });
        record.setThrown(nfe);
        mLogger.log(record);
      } 
    }
      
    // if the property was set to 0, don't create the scheduler.
    if (gcTimeout > 0) {
      // Fixed delay, not fixed rate: the next GC starts gcTimeout seconds after the previous one
      // finishes, so runs never overlap on the single scheduler thread.
      mScheduler.scheduleWithFixedDelay(new GCThread(), gcTimeout, gcTimeout, TimeUnit.SECONDS);
    }
  }

  /**
   * The order here matters: trace must be initialized before the logger is fetched, and the
   * provider client must exist before the repository and provider factory, which both receive it.
   */
  protected JServer(final String propertyPath, final String repositoryPath, final String numberProviderThreads)
      throws Exception {

    JServerTrace.initTrace(propertyPath);
    mLogger = Logger.getLogger("com.ws.wbem.jserver");

    // Ten provider threads are used when the property is missing or not an int.
    // Integer.parseInt(null) also throws NumberFormatException, so a null property lands here too.
    int threads = 10;
    try {
      threads = Integer.parseInt(numberProviderThreads);
    } catch (final NumberFormatException nfe) {
      LogRecord record = new LogRecord(Level.WARNING, "Unable to parse property {0}, defaulting to 10");
      record.setParameters(new Object[] { "com.ws.jserver.providerthreads" });
      record.setThrown(nfe);
      mLogger.log(record);
    }
    
    // A fixed pool whose core threads may time out. After 60 idle seconds the threads exit, so an
    // idle server holds no pool threads, and new ones are created on demand up to the fixed size.
    mExecutor = Executors.newFixedThreadPool(threads);
    
    ((ThreadPoolExecutor) mExecutor).setKeepAliveTime(60, TimeUnit.SECONDS);
    ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    
    // start a shutdown hook
    Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    
    // create an instance of the 3rd party provider handler.
    mProviderClient = new ProviderClient(this);

    mPullOperations = new PullOperations();
    
    // initialize the CIMOM repository.
    initializeRepository(propertyPath, repositoryPath);
    
    // create an instance of the provider factory.
    mProvFactory = new ProviderAdapterFactory(mProviderClient);
    
  }

  /**
   * This method handles an associatorClasses request. This method also checks
   * that the request is authorized and authenticated before returning the list
   * of association classes.
   * 
   * @param path
   *          CIMObjectPath instance.
   * @param assocClass
   *          String instance.
   * @param resultClass
   *          String instance.
   * @param role
   *          String instance.
   * @param resultRole
   *          String instance.
   * @param includeQualifiers
   *          boolean.
   * @param includeClassOrigin
   *          boolean.
   * @param propertyList
   *          An instance of the String array.
   * @param authentication
   *          WBEMServerAuthentication instance.
   * 
   * @return An instance of the CloseableIterator.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public CloseableIterator<CIMClass> associatorClasses(final CIMObjectPath path, final String assocClass,
      final String resultClass, final String role, final String resultRole, final boolean includeQualifiers,
      final boolean includeClassOrigin, final String[] propertyList, final WBEMServerAuthentication authentication)
      throws WBEMException {

    // The session ID stays null if authentication throws. The finally block passes that null to
    // sessionCompleted.
    String sessionId = null;
    
    // Order: authenticate, then authorize, then do the work. sessionCompleted runs on every exit
    // path, including failures. Non-WBEM throwables are wrapped with their underlying cause.
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "AssociatorClasses", 
                                        sessionId, 
                                        path);
      
      return intassociatorClasses(path,
                                  assocClass,
                                  resultClass,
                                  role,
                                  resultRole,
                                  includeQualifiers,
                                  includeClassOrigin,
                                  propertyList);
    } catch (final WBEMException e) {
      // WBEMExceptions are rethrown as is, so their CIM error ID reaches the client.
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "Associators",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method associatorInstances
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param propertyList
   *          An instance of string array
   * @param authentication
   *          An instance of WBEMServerAuthentication
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  public CloseableIterator<CIMInstance> associatorInstances(final CIMObjectPath path, final String assocClass,
      final String resultClass, final String role, final String resultRole, final String[] propertyList,
      final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "Associators", 
                                        sessionId, 
                                        path);
      
      return intassociatorInstances(path,
                                    assocClass,
                                    resultClass,
                                    role,
                                    resultRole,
                                    propertyList);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "Associators",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method The associatorNames method.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMObjectPath
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMObjectPath> associatorNames(final CIMObjectPath path, final String assocClass,
      final String resultClass, final String role, final String resultRole, 
      final String filterQueryLanguage, final String filterQuery, 
      final UnsignedInteger32 operationTimeout, final boolean continueOnError, 
      final UnsignedInteger32 maxObjects, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "AssociatorNames", 
                                        sessionId, 
                                        path);
      
      return intassociatorNames(path,
                                assocClass,
                                resultClass,
                                role,
                                resultRole,
                                filterQueryLanguage, 
                                filterQuery, 
                                operationTimeout,
                                continueOnError,
                                maxObjects);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "AssociatorNames",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method holds the associators method implemented here.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> associators(final CIMObjectPath path, final String assocClass,
      final String resultClass, final String role, final String resultRole, final String[] propertyList,
      final String filterQueryLanguage, final String filterQuery, final UnsignedInteger32 operationTimeout,
      final boolean continueOnError, final UnsignedInteger32 maxObjects,
      final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "Associators", 
                                        sessionId, 
                                        path);

      return intassociators(path,
                            assocClass,
                            resultClass,
                            role,
                            resultRole,
                            propertyList,
                            filterQueryLanguage,
                            filterQuery,
                            operationTimeout,
                            continueOnError,
                            maxObjects);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "Associators",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method checks the available memory.
   * 
   * @param path
   * @param operation
   * @param host
   * 
   * @throws WBEMException
   */
  private void checkMemory(final CIMObjectPath path, final String operation, final String host) throws WBEMException {

    // get the runtime instance by default or set by constructor.

    final Runtime r = Runtime.getRuntime();

    mLogger.fine("Check Memory called");
    mLogger.log(Level.FINE, "FREE MEMORY {0}", r.freeMemory());
    mLogger.log(Level.FINE, "TOTAL MEMORY {0}", r.totalMemory());
    mLogger.log(Level.FINE, "MAX ALLOCATABLE MEMORY {0}", r.maxMemory());
    // 1000000 bytes is the free-memory floor that triggers the check. Above it, the method returns
    // without forcing a collection.
    if (r.freeMemory() < 1000000) {
      // first run GC to see if we free enough memory
      r.gc();
      if (r.freeMemory() < 1000000) {
        mLogger.fine("Check Memory called");
        mLogger.log(Level.FINE, "FREE MEMORY {0}", r.freeMemory());
        mLogger.log(Level.FINE, "TOTAL MEMORY {0}", r.totalMemory());
        mLogger.log(Level.FINE, "MAX ALLOCATABLE MEMORY {0}", r.maxMemory());
        // Fails only when the heap cannot grow much further. For example, with a max of 512 MB and
        // a total of 470 MB, 470 * 1.1 = 517 >= 512, so the request is refused. With a total of
        // 400 MB, 440 < 512, so the heap may still expand and the request proceeds even though
        // free memory is low.
        if ((r.totalMemory() * 1.1) >= r.maxMemory()) {
          throw GenericOperationErrors.getWBEMServerExceedsLimitsException(path, operation, host);
        }
      }
    }

  }

  /**
   * Releases everything in a fixed order: event services, providers, trace, repository, security,
   * then both thread pools. Each step is null-checked or wrapped so one failure does not skip the
   * rest. Only the provider and repository steps catch exceptions.
   */
  protected void close() {
    if (mLogger != null) {
      mLogger.info("Shutdown called!");
    }
    if (mServices != null) {
      mServices.close();
    }

    try {
      mLogger.info("Call close on all providers");
      mProvFactory.shutdown();      
    } catch (final Exception e) {
      mLogger.log(Level.SEVERE, "Exception shutting down provider factories", e);
    }

    try {
      mLogger.info("Shutting down the log service");
      JServerTrace.close();
    } catch (final Exception th) {
      FailSafeLog.failSafe(th);
    }

    // Shutdown the repository - close any open connections
    try {
      if (null != mRepository) {
        mRepository.shutdown();
      }
    } catch (Exception e) {
      FailSafeLog.failSafe(e);
    }
    
    // Close the security service
    if (null != mSecurityService) {
      mSecurityService.close();
    }
    
    if (null != mScheduler) {
      // shutdownNow interrupts a running GC task and drops pending ones.
      mScheduler.shutdownNow();
    }
    
    if (null != mExecutor) {
      // shutdownNow interrupts provider fan-out tasks still running, so open enumerations may end
      // without all results.
      mExecutor.shutdownNow();
    }
  }

  /**
   * This method closes the given enumeration.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param enumerationContext
   *          Instance of String.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void closeEnumeration(final CIMObjectPath path, final String enumerationContext,
      final WBEMServerAuthentication authentication) throws WBEMException {

    // Authorization is done with a null path, so the policy sees only the operation name. The
    // enumeration context alone identifies the target.
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "CloseEnumeration", 
                                        sessionId, 
                                        null);

      intCloseEnumeration(path, enumerationContext);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }      
  }

  /**
   * This method creates a class.
   * 
   * @param path
   *          CIMObjectPath instance.
   * @param cimClass
   *          CIMClass instance.
   * @param authentication
   *          WBEMServerAuthentication instance.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void createClass(final CIMObjectPath path, final CIMClass cimClass,
      final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "CreateClass", 
                                        sessionId, 
                                        path);
      
      // The memory guard runs after authorization, so unauthorized callers never trigger a forced
      // GC.
      checkMemory(path, "CreateClass", null);
     
      intCreateClass(cimClass);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method creates an instance with the given input arguments.
   * 
   * @param instance
   *          Instance of CIMInstance. The "instance" parameter defines the
   *          representation of a named instance to be created.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @return An instance of CIMObjectPath.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public CIMObjectPath createInstance(final CIMInstance instance, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "CreateInstance", 
                                        sessionId, 
                                        instance.getObjectPath());

      // The instance's own object path is used both for authorization and for the memory check.
      checkMemory(instance.getObjectPath(), "CreateInstance", null);

      return intCreateInstance(instance);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method csInstance
   * 
   * @param instance
   * @param modify
   * @param propertyList
   *          An instance of string array
   * @param strict 
   * 
   * @return CIMObjectPath
   * 
   * @throws WBEMException
   */
  private CIMObjectPath csInstance(final CIMInstance instance, final boolean modify, final String[] propertyList, final boolean strict)
      throws WBEMException {
    // Creates or modifies an instance through the class's provider only. The repository is never
    // written here. A missing provider becomes an error naming the class.
    PullInstanceProvider pip = null;
    
    try {
      CIMClass cc = null;
      
      // determine the class name.
      final CIMObjectPath op = instance.getObjectPath();
      
      try {
        // get the class, this will fail if the class does not exist in the repository.
        cc = intgetClass(op, false, true, false, null);
      } catch (final WBEMException we) {
        throw we;
      }

      // next determine if there is a provider for the class.
      try {
        // A factory error is treated the same as having no provider, so both produce the "provider
        // not registered" failure below.
        pip = mProvFactory.getPullInstanceProvider(instance.getObjectPath(), cc);
      } catch (final WBEMException we) {
        pip = null;
      }

      if (null == pip) {
        // if the class has no provider throw an error.

        final Object[] parms = { cc.getName() };
        
        throw GenericOperationErrors.getOtherFailureException(instance.getObjectPath(), 
                                                              WSIStandardMessages.getMessage("ERROR_PROVIDER_NOT_REGISTERED", parms),
                                                              modify ? "ModifyInstance" : "CreateInstance",
                                                              null);
      }

      // there is a provider, so call the provider.
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { modify ? "ModifyInstance" : "CreateInstance", cc.getName() });
      }
      
      if (modify) {
        // modify the instance in the provider only.
        pip.modifyInstance(instance, propertyList);
        
        // Modify has no path to return, so callers receive null.
        return null;
      } else {
        // create the instance in the provider only.
        final CIMObjectPath opRet = pip.createInstance(instance);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[] { "CreateInstance", cc.getName() });
        }
        
        return opRet;
      }
    } catch (final WBEMException we) {
      throw we;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(instance.getObjectPath(),
                                                            getUnderlyingCause(t),
                                                            modify ? "ModifyInstance" : "CreateInstance",
                                                            null);
    }
  }
  
  /**
   * This method deletes a class from the repository.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void deleteClass(final CIMObjectPath path, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "DeleteClass", 
                                        sessionId, 
                                        path);

      intdeleteClass(path);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "DeleteClass",
                                                            null);      
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method deletes a given instance.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void deleteInstance(final CIMObjectPath path, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "DeleteInstance", 
                                        sessionId, 
                                        path);

      intdeleteInstance(path);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "DeleteInstance",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method deletes the qualifier type for the input MOF operation
   * indications.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void deleteQualifierType(final CIMObjectPath path, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "DeleteQualifierType", 
                                        sessionId, 
                                        path);
      
      checkMemory(path, "DeleteQualifierType", null);

      // get the qualifier name and remove it from the repository
      intdeleteQualifierType(path);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "DeleteQualifierType",
                                                            null);
    } finally {
      // complete the session.
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * Every event service gets the indication. A failure in one is logged and does not stop delivery
   * to the others.
   */
  public void deliverEvent(final CIMInstance indication, final CIMInstance[] handlerList) {
    
    mLogger.info("deliverEvent Called");

    // call each Message Service.
    for(final JServerEventService service : mServices.getEventServices()) {
      try {
        service.deliverEvent(indication, handlerList);
      } catch (final Throwable t) {
        mLogger.log(Level.WARNING, "Caught exception from EventService.deliverEvent", t);
      }
    }
  }

  /**
   * This method enumerates classes.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param deep
   *          boolean.
   * @param localOnly
   *          boolean.
   * @param includeQualifiers
   *          boolean.
   * @param includeClassOrigin
   *          boolean.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @return An instance of CloseableIterator<CIMClass>.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public CloseableIterator<CIMClass> enumerateClasses(final CIMObjectPath path, final boolean deep, final boolean localOnly,
      final boolean includeQualifiers, final boolean includeClassOrigin,
      final WBEMServerAuthentication authentication) throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateClasses", 
                                        sessionId, 
                                        path);
      
      return intenumClass(path, deep, localOnly, includeQualifiers, includeClassOrigin);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method enumerates class names.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param deep
   *          boolean.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @return An instance of CloseableIterator<CIMObjectPath>.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public CloseableIterator<CIMObjectPath> enumerateClassNames(final CIMObjectPath path, final boolean deep,
      final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateClassNames", 
                                        sessionId, 
                                        path);
      
      return intenumClassNames(path, deep);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the enumeration instance paths.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param operationTimeout
   *          number of seconds allowed for the completion of an operation. If
   *          the operation does not complete in the specified or allowed
   *          period, a timeout has occurred.
   * @param continueOnError
   * @param maxObjects
   *          maximum number of objects to return for this operation. If the
   *          value is 0, an unspecified maximum number of objects are to be
   *          returned.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @return An instance of EnumerateResponse<CIMObjectPath>.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public EnumerateResponse<CIMObjectPath> enumerateInstancePaths(final CIMObjectPath path, 
                                                                 final String filterQueryLanguage, 
                                                                 final String filterQuery, 
                                                                 final UnsignedInteger32 operationTimeout,
                                                                 final boolean continueOnError, 
                                                                 final UnsignedInteger32 maxObjects, 
                                                                 final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateInstanceNames", 
                                        sessionId, 
                                        path);
      
      return intEnumInstancePaths(path, 
                                  filterQueryLanguage, 
                                  filterQuery, 
                                  operationTimeout, 
                                  continueOnError, 
                                  maxObjects);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "EnumerateInstanceNames",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the enumeration of instances.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param deep
   *          boolean.
   * @param propertyList
   *          Instance of String Array.
   * @param operationTimeout
   *          number of seconds allowed for the completion of an operation. If
   *          the operation does not complete in the specified or allowed
   *          period, a timeout has occurred.
   * @param continueOnError
   * @param maxObjects
   *          maximum number of objects to return for this operation. If the
   *          value is 0, an unspecified maximum number of objects are to be
   *          returned.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * @return An instance of EnumerateResponse<CIMInstance>.
   * @throws WBEMException
   *           See individual exception tags.
   */
  public EnumerateResponse<CIMInstance> enumerateInstances(final CIMObjectPath path, final boolean deep,
                                                           final String[] propertyList, 
                                                           final String filterQueryLanguage, 
                                                           final String filterQuery,
                                                           final UnsignedInteger32 operationTimeout, 
                                                           final boolean continueOnError, 
                                                           final UnsignedInteger32 maxObjects, 
                                                           final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateInstances", 
                                        sessionId, 
                                        path);
      
      return intenumInstances(path, 
                              deep, 
                              propertyList, 
                              filterQueryLanguage, 
                              filterQuery, 
                              operationTimeout, 
                              continueOnError, 
                              maxObjects);
    } catch (final WBEMException we) {
      throw we;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "EnumerateInstances",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method enumerates instances.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param deep
   *          boolean.
   * @param propertyList
   *          Instance of String Array.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @return An instance of CloseableIterator<CIMInstance>.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public CloseableIterator<CIMInstance> enumerateInstances(final CIMObjectPath path, final boolean deep,
                                                           final String[] propertyList, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateInstances", 
                                        sessionId, 
                                        path);
      
      // perform the operation since all validation for the user is done.
      return intenumInstances(path, deep, propertyList);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "EnumerateInstances",
                                                            authentication.getHost());
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method enumQualifierTypes.
   * 
   * @param path
   * @param authentication
   * 
   * @return CloseableIterator Enum type of CIMQualifierType
   * 
   * @throws WBEMException
   */
  public CloseableIterator<CIMQualifierType<?>> enumQualifierTypes(final CIMObjectPath path,
      final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "EnumerateQualifierTypes", 
                                        sessionId, 
                                        path);
      
      return intenumQualifierTypes(path);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "EnumerateQualifierTypes",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method execQuery.
   * 
   * @param path
   * @param query
   * @param queryLanguage
   * @param authentication
   * 
   * @return CloseableIterator Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public CloseableIterator<CIMInstance> execQuery(final CIMObjectPath path, final String queryLanguage,
      final String query, final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), null);
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ExecuteQuery", 
                                        sessionId, 
                                        path);
      
      return intexecQuery(path, query, queryLanguage);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "ExecuteQuery",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets a class.
   * 
   * @param path
   * @param localOnly
   * @param includeQualifiers
   * @param includeClassOrigin
   * @param propertyList
   *          An instance of string array
   * @param authentication
   *          An instance of WBEMServerAuthentication
   * 
   * @return An instance of CIMClass
   * 
   * @throws WBEMException
   */
  public CIMClass getClass(final CIMObjectPath path, final boolean localOnly, final boolean includeQualifiers,
      final boolean includeClassOrigin, final String[] propertyList, 
      final WBEMServerAuthentication authentication)
      throws WBEMException {
   
    String sessionId = null;
   
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "GetClass", 
                                        sessionId, 
                                        path);
     
      final CIMClass intRet = intgetClass(path, localOnly, includeQualifiers, includeClassOrigin,
          propertyList);
     
      mSecurityService.sessionCompleted(sessionId);
      return intRet;
    } finally {
      // complete the session.
      mSecurityService.sessionCompleted(sessionId);
    }
  }
 
  /**
   * Throws WBEMException when the class is unknown, before the factory is consulted.
   */
  public IndicationProvider getIndicationProvider(final CIMObjectPath cop)
      throws WBEMException {
    
    // first get the class for the operation.  This will always return the correct class if the class to which this MO refers
    // exists in the repository.  If the class does not exist in the repository a WBEMException is thrown.
    final CIMClass cc = intgetClass(cop, false, true, false, null);
    
    return mProvFactory.getCIMIndicationProvider(cc);
  }

  /**
   * This method gets the instance.
   * 
   * @param path
   * @param propertyList
   *          An instance of String array
   * @param authentication
   *          An instance of WBEMServerAuthentication
   * 
   * @return An instance of CIMInstance
   * 
   * @throws WBEMException
   */
  public CIMInstance getInstance(final CIMObjectPath path, final String[] propertyList, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "GetInstance", 
                                        sessionId, 
                                        path);
      
      final CIMInstance res = intgetInstance(path, propertyList);
      // A provider returning null is reported to the client as a class-not-found error.
      if(res == null){
        throw GenericOperationErrors.getClassNotFoundException(path, "GetInstance", null);
      }
      
      return res;
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "GetInstance",
                                                            authentication.getHost());
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the qualifier.
   * 
   * @param path
   * @param authentication
   * 
   * @return An instance of CIMQualifierType
   * 
   * @throws WBEMException
   */
  public CIMQualifierType<?> getQualifierType(final CIMObjectPath path, 
                                              final WBEMServerAuthentication authentication)
      throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), null);

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "GetQualifierType", 
                                        sessionId, 
                                        path);
      
      return intgetQualifierType(path);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "GetQualifierType",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * Initialize the CIMOM Repository Adapter. Log an Error message if
   * initialization fails.
   * 
   * @param propertiesDirectory
   *          Instance of String.
   * @param repositoryDirectory
   *          Instance of String.
   * 
   * @throws Exception
   *           See individual exception tags.
   */
  private void initializeRepository(final String propertiesDirectory, final String repositoryDirectory) throws Exception {
    // The adapter class comes from the properties. init receives the provider client so the
    // repository can reach providers.
    try {
      mRepository = JServerRepositoryAdapterFactory.getAdapter(JServerProperties.getRepositoryAdapter());
      mRepository.init(repositoryDirectory, mProviderClient);
    } catch (final Exception e) {
      FailSafeLog.failSafe(WSIStandardMessages.getMessage("ERROR_CIMOM_REPOSITORY_INIT", null), e);
      // Any repository failure terminates the JVM. The server never runs without a repository, and
      // the exception is not propagated to the caller.
      System.exit(-1); // prevent JServer from continuing
    }
  }

  /**
   * This method initializes the security and indication services.
   * 
   * @throws Exception
   */
  private void initializeServices() throws Exception {
    mLogger.info("Starting J WBEM Server...");
    
    // create the security service
    mSecurityService = JServerSecurityAdapterFactory.getAdapter(JServerProperties.getSecurityPlugin());
    mSecurityService.initialize(mProviderClient);

    mServices = new JServerServices();
    mServices.initialize(this, mProviderClient, mLogger);

    mLogger.info(TRACE_INITIALIZE_SERVICES_COMPLETED);
  }

  /**
   * This method gets what associatorClasses method passed.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param includeQualifiers
   * @param includeClassOrigin
   * @param propertyList
   *          An instance of String array
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMClass> intassociatorClasses(final CIMObjectPath path, final String assocClass,
    final String resultClass, final String role, final String resultRole, final boolean includeQualifiers,
    final boolean includeClassOrigin, final String[] propertyList) throws WBEMException {

    // A bad namespace (error ID 3) is reported to the client. Any other lookup failure, such as an
    // unknown class, yields an empty result instead of an error.
    CloseableIterator<CIMClass> result = null;
        
    try {
      intgetClass(path, false, false, false, null);
    } catch (final WBEMException we) {
      // if the namespace is invalid the client request is invalid.
      if (we.getID() == WBEMException.CIM_ERR_INVALID_NAMESPACE) {
        throw we;
      } else {
        // class may not be in the repository.  Return empty list.
        final ArrayList<CIMClass> oplist1 = new ArrayList<CIMClass>();
        result = (CloseableIterator<CIMClass>) new CloseableIteratorImpl(oplist1.iterator());
        return result;
      }
    }

    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "AssociatorClasses", assocClass });
      if (mLogger.isLoggable(Level.FINE)) {
        mLogger.log(Level.FINE,
            "Parameters passed to {0}, Role: {1}, ResultRole: {2}, ResultClass: {3}",
            new Object[] { "AssociatorClasses", role, resultRole, resultClass });
      }
    }
    
    final CloseableIterator<CIMClass> cit;
    // Class-level associators are answered from the repository alone. No provider is consulted.
    cit = mRepository.associatorClasses(path, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin, propertyList);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"AssociatorClasses", assocClass});
    }
    
    result = cit;
    return result;
  }

  /**
   * Whether the association class leads from path to resultClass (to anything when none is given): the
   * repository's referenceClasses takes no result class, and the providers need not check it.
   */
  private boolean leadsToResultClass(final CIMObjectPath path, final CIMClass assocClass, final String resultClass,
      final String role, final String resultRole) throws WBEMException {
    return resultClass == null || resultClass.length() == 0
        || mRepository.associatorClassNames(path, assocClass.getName(), resultClass, role, resultRole).hasNext();
  }

  /**
   * This method gets what associatorInstances method passed.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param propertyList
   *          An instance of string array
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMInstance> intassociatorInstances(final CIMObjectPath path,
                                                                  final String assocClass,
                                                                  final String resultClass,
                                                                  final String role,
                                                                  final String resultRole,
                                                                  final String[] propertyList)
      throws WBEMException {

    CloseableIterator<CIMInstance> result = null;
    final ArrayList<CIMInstance> resultsList = new ArrayList<CIMInstance>();
    // get the list of reference classes.
    CIMObjectPath required = null;
    PullAssociatorProvider ap = null;
    final CloseableIterator<CIMClass> cit;

    // One provider call is made per referencing association class, and all results are merged into
    // an in-memory list.
    cit = mRepository.referenceClasses(path, assocClass, role, resultRole, true, true, propertyList);
    
    final Iterator<CIMClass> classList = cit;

    while (classList.hasNext()) {
      ap = null;
      final CIMClass curClass = classList.next();
      if (!leadsToResultClass(path, curClass, resultClass, role, resultRole)) continue;
      // build a known good CIMObjectPath.
      required = new CIMObjectPath(null, null, null, path.getNamespace(), curClass.getName(), null);

      try {
        // loop through and call the provider for each class.
        ap = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(), curClass);
      } catch (final WBEMException we) {
        ap = null;
        // A factory error for any one association class fails the whole request, even if other
        // classes already produced results.
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(),
                                                              we,
                                                              "Associators",
                                                              null);
      } // catch..throw

      if (null != ap) {
        // we need to log our provider calls.
        Iterator<CIMInstance> assocNames = null;
        try {
          if (mLogger.isLoggable(Level.INFO)) {
            mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "Associators", curClass.getName() });
            if (mLogger.isLoggable(Level.FINE)) {
              mLogger.log(Level.FINE,
                  "Parameters passed to {0}, Role: {1}, ResultRole: {2}, ResultClass: {3}",
                  new Object[] { "Associators", role, resultRole, resultClass });
            }
          }
          
          assocNames = ap.associators(required, path, resultClass, role, resultRole, propertyList, null, null, false);
          
          if (mLogger.isLoggable(Level.INFO)) {
            mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"Associators", curClass.getName()});
          }
        } catch (final WBEMException we) {
          // NOT_FOUND from a provider means that association class has no matches. It is skipped,
          // and all other errors abort the request.
          if (we.getID() == WBEMException.CIM_ERR_NOT_FOUND) {
            assocNames = null;
          } else {
            throw we;
          } // if...else
        } // catch...throw
        if (null != assocNames) {
          while (assocNames.hasNext()) {
            // add the instance to the list.
            resultsList.add(assocNames.next());
          } // while
        } // ifnonnull
      } // if
    } // while

    // use the oplist for the value content of the iterator
    result = (CloseableIterator<CIMInstance>) new CloseableIteratorImpl(resultsList.iterator());
    return result;

  }

  /**
   * This method gets what associatorNames method passed.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMObjectPath
   * 
   * @throws WBEMException
   */
  protected EnumerateResponse<CIMObjectPath> intassociatorNames(final CIMObjectPath path, final String assocClass,
      final String resultClass, final String role, final String resultRole, 
      final String filterQueryLanguage, final String filterQuery,
      final UnsignedInteger32 operationTimeout, final boolean continueOnError, 
      final UnsignedInteger32 maxObjects) throws WBEMException {

    // Every pull-style entry point rejects continueOnError up front. As a result, the worker
    // threads below are always constructed with continueOnError false.
    if (continueOnError) {
      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path,
                                                                               "AssociatorNames",
                                                                               null);
    }

    // Validate the Timeout property
    validateTimeout(operationTimeout, path, "AssociatorNames");

    // without keys there is no instance to look up, return an empty response.
    if (null == path 
    || (path.getKeys() == null) 
    || (path.getKeys().length == 0)) {
      return new EnumerateResponse<CIMObjectPath>(null, null, true);
    }

    final CloseableAddableIterator<CIMObjectPath> result = new CloseableAddableIterator<CIMObjectPath>();
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();
    
    // get the list of reference classes.
    final CloseableIterator<CIMClass> cit;
    // Each association class that references the source is a separate provider target. The
    // providers are queried in parallel and all results go into one shared iterator.
    cit = mRepository.referenceClasses(path, assocClass, role, resultRole, true, false, null);
    
    while (cit.hasNext()) {
      final CIMClass curClass = cit.next();
      if (!leadsToResultClass(path, curClass, resultClass, role, resultRole)) continue;
      // build a known good CIMObjectPath.
      final CIMObjectPath required = new CIMObjectPath(null, null, null, path.getNamespace(), curClass.getName(), null);

      // loop through and call the provider for each class.
      PullAssociatorProvider pip = null;
      try {
        pip = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(), curClass);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(), 
                                                              we, 
                                                              "AssociatorClassPaths", 
                                                              null);
      } // catch..throw

      // if we have a provider spin off a new thread
      if (null != pip) {
        threadList.add(new AssociatorNamesThread(required,
                                                 path,
                                                 resultClass,
                                                 role,
                                                 resultRole,
                                                 filterQueryLanguage,
                                                 filterQuery,
                                                 continueOnError,
                                                 pip,
                                                 result));            
      } // if
    } // while
    
    // if we were able to spawn any threads start the threads and return a enumeration.
    if (threadList.size() > 0) {

      // WBEMExecutor receives the pool itself so that it can submit the per-class tasks. This
      // outer task is queued on the same pool, so it occupies one of the fixed threads while the
      // workers run.
      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));      
    } else {
      // no threads were created just close the CAIterator so the enumeration context will be released.
      result.done();
    }
    // Returns the first batch, at most maxObjects, and an enumeration context for later pulls.
    // Results keep arriving from the worker threads after this returns.
    return mPullOperations.openInstancePathEnumeration(result, maxObjects, operationTimeout);
  }

  /**
   * This method.
   * 
   * @param path
   * @param assocClass
   * @param resultClass
   * @param role
   * @param resultRole
   * @param propertyList
   *          An instance of String array
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * 
   * @return An instance of CIMInstance
   * 
   * @throws WBEMException
   */
  protected EnumerateResponse<CIMInstance> intassociators(final CIMObjectPath path, final String assocClass,
                                                          final String resultClass, final String role,
                                                          final String resultRole, final String[] propertyList,
                                                          final String filterQueryLanguage, final String filterQuery,
                                                          final UnsignedInteger32 operationTimeout,
                                                          final boolean continueOnError,
                                                          final UnsignedInteger32 maxObjects)
      throws WBEMException {

    if (continueOnError) {
      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path,
                                                                               "Associators",
                                                                               null);
    }

    // Validate the Timeout property
    validateTimeout(operationTimeout, path, "Associators");

    // without keys there is no instance to look up, return an empty response.
    if (null == path ||
        (path.getKeys() == null) || 
        (path.getKeys().length == 0)) {
      return new EnumerateResponse<CIMInstance>(null, null, true);
    }

    // Shared sink for all AssociatorsThread workers. Closing it, by the client or on error, tells
    // every worker to stop.
    final CloseableAddableIterator<CIMInstance> result = new CloseableAddableIterator<CIMInstance>();
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();
    
    
    // get the list of reference classes.
    final CloseableIterator<CIMClass> cit;

    cit = mRepository.referenceClasses(path, assocClass, role, resultRole, true, true, propertyList);
    
    while (cit.hasNext()) {
      final CIMClass curClass = cit.next();
      if (!leadsToResultClass(path, curClass, resultClass, role, resultRole)) continue;
      // build a known good CIMObjectPath.
      final CIMObjectPath required = new CIMObjectPath(null, 
                                                       null, 
                                                       null, 
                                                       path.getNamespace(), 
                                                       curClass.getName(), 
                                                       null);

      //
      // so we have the curClass and its path.
      PullAssociatorProvider pip = null;
      try {
        // get the associator provider
        pip = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(), curClass);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(),
                                                              we,
                                                              "Associators",
                                                              null);
      } // catch..throw
      
      // if we have a provider spin off a new thread
      if (null != pip) {
        // One task per association class. The tasks run concurrently, so results from different
        // classes may interleave in the response.
        threadList.add(new AssociatorsThread(required,
                                             path,
                                             resultClass,
                                             role,
                                             resultRole,
                                             propertyList,
                                             filterQueryLanguage,
                                             filterQuery,
                                             continueOnError,
                                             pip,
                                             result));
      } // if
    } // while
    
    // if we were able to spawn any threads start the threads and return a enumeration.
    if (threadList.size() > 0) {

      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));
      
    } else {
      // no threads were created just close the CAIterator so the enumeration context will be released.
      result.done();
    }

    return mPullOperations.openInstanceWithPathEnumeration(result, maxObjects, operationTimeout);  
  }

  /**
   * This method intCloseEnumeration.
   * 
   * @param path
   * @param enumerationContext
   * 
   * @throws WBEMException
   */
  protected void intCloseEnumeration(final CIMObjectPath path, 
                                     final String enumerationContext) throws WBEMException {

    // Releases the enumeration context held by PullOperations. Further pulls with the same context
    // go through PullOperations lookups again.
    mPullOperations.closeEnumeration(path, enumerationContext);
  }

  /**
   * This method intCreateClass.
   * 
   * @param cimClass
   * 
   * @throws WBEMException
   */
  void intCreateClass(final CIMClass cimClass) throws WBEMException {
    try {
      mRepository.createClass(cimClass);
    } catch (final WBEMException we) {
      throw we;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(cimClass.getObjectPath(),
                                                            getUnderlyingCause(t),
                                                            "CreateClass",
                                                            null);
    }
  }

  /**
   * This method intCreateInstance.
   * 
   * @param instance
   * 
   * @return CIMObjectPath
   * 
   * @throws WBEMException
   */
  protected CIMObjectPath intCreateInstance(final CIMInstance instance) throws WBEMException {
    return csInstance(instance, false, null, true);
  }

  /**
   * This method deletes a class from the repository.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  void intdeleteClass(final CIMObjectPath path) throws WBEMException {
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "DeleteClass", path.getObjectName() });
    }
    
    // Delete the class from the repository
    mRepository.deleteClass(path);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[] { "DeleteClass", path.getObjectName() });
    }
  }

  /**
   * This method deletes an instance through its instance provider.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  void intdeleteInstance(final CIMObjectPath path) throws WBEMException {
    PullInstanceProvider pip = null;
    try {
      // No class definition is passed to the factory here, so provider lookup relies on the path
      // alone. A factory error fails the request.
      pip = mProvFactory.getPullInstanceProvider(path, null);
    } catch (final WBEMException we) {
      pip = null;
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            we,
                                                            "DeleteInstance",
                                                            null);
    }

    if (null != pip) {
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "DeleteInstance", path.getObjectName() });
      }
      
      // Delete the instance through the provider
      pip.deleteInstance(path);
      
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"DeleteInstance", path.getObjectName()});
      }      
    } else {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            WSIStandardMessages.getMessage("ERROR_PROVIDER_NOT_REGISTERED",
                                                                                           new Object[] { path
                                                                                               .getObjectName() }),
                                                            "DeleteInstance",
                                                            null);
    }
  }

  /**
   * This method deletes the qualifier type for the input MOF operation indications.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  protected void intdeleteQualifierType(final CIMObjectPath path) throws WBEMException {
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "DeleteQualifierType", path.getObjectName() });
    }
    
    // Get the qualifier name and remove it from the repository
    mRepository.deleteQualifierType(path);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[] { "DeleteQualifierType", path.getObjectName() });
    }
  }
  
  /**
   * This method enumClass.
   * 
   * @param path
   * @param deep
   * @param localOnly
   * @param includeQualifiers
   * @param includeClassOrigin
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMClass> intenumClass(final CIMObjectPath path, final boolean deep, final boolean localOnly,
                                                     final boolean includeQualifiers, final boolean includeClassOrigin)
      throws WBEMException {
   
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"EnumerateInstances", path.getObjectName()});
    }
    
    final CloseableIterator<CIMClass> cit;
    cit = mRepository.enumerateClasses(path, deep, includeQualifiers, includeClassOrigin, localOnly);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"EnumerateInstances", path.getObjectName()});
    }
    

    return cit;
  }

  /**
   * This method enumClassNames.
   * 
   * @param path
   * @param deep
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMObjectPath> intenumClassNames(final CIMObjectPath path, final boolean deep)
      throws WBEMException {

    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"EnumerateClassNames", path.getObjectName()});
    }
    
    final CloseableIterator<CIMObjectPath> cit;
    cit = mRepository.enumerateClassNames(path, deep);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"EnumerateClassNames", path.getObjectName()});
    }    
    
    return cit;
  }

  private EnumerateResponse<CIMObjectPath> intEnumInstancePaths(final CIMObjectPath path, 
                                                                final String filterQueryLanguage, 
                                                                final String filterQuery,
                                                                final UnsignedInteger32 operationTimeout, 
                                                                final boolean continueOnError, 
                                                                final UnsignedInteger32 maxObjects) throws WBEMException {
    // check for continue on error.
    if (continueOnError) {
      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path,
                                                                               "EnumerateInstances",
                                                                               null);
    }

    // Validate the Timeout property
    validateTimeout(operationTimeout, path, "EnumerateInstanceNames");

    final CloseableAddableIterator<CIMObjectPath> result = new CloseableAddableIterator<CIMObjectPath>();
    
    final CloseableIterator<CIMObjectPath> cit;
    try {
      // Deep class-name enumeration yields every subclass, so instances of the whole hierarchy are
      // returned. NOT_FOUND from the repository is remapped to a class-not-found error for this
      // operation.
      cit = intenumClassNames(path, true);
    } catch (final WBEMException we) {
      if (we.getID() == WBEMException.CIM_ERR_NOT_FOUND) {
        throw GenericOperationErrors.getClassNotFoundException(path,
                                                               "EnumerateInstanceNames",
                                                               null);
      }
      throw we;
    }
    
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();
    boolean firstRun = true;
    
    // The loop visits the requested class first, then each subclass. firstRun forces one pass even
    // when there are no subclasses.
    while (firstRun || cit.hasNext()) {
      CIMObjectPath curClass = null;
      
      if (firstRun) {
        // When the object path is set the the first time we pass in the path given in the client request.
        curClass = path;
        firstRun = false;
      } else {
        // afterwards we take the object path of the next sub class.
        curClass = cit.next();
      }
      
      // loop through and call the provider for each class.
      PullInstanceProvider pip = null;
      try {
        // A class without a provider contributes nothing, while a factory error aborts the whole
        // request.
        pip = mProvFactory.getPullInstanceProvider(curClass, null);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass, we, "EnumerateInstanceNames", null);
      }

      if (null != pip) {
        threadList.add(new EnumerateInstanceNamesThread(curClass,
                                                        filterQueryLanguage, 
                                                        filterQuery, 
                                                        continueOnError,
                                                        pip,
                                                        result));  
      } // if
    } // while
    
    // With no provider anywhere in the hierarchy, the iterator is finished immediately so the
    // context completes empty.
    if (threadList.size() > 0) {
      // spawn a new thread for all threads that have been fired for each of the subclasses.
      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));
    } else {
      // since there were no threads close the iterator to release the enumeration context.
      result.done();
    }

    return mPullOperations.openInstancePathEnumeration(result, maxObjects, operationTimeout);
  }

  /**
   * This method enumInstances.
   * 
   * @param path
   * @param deep
   * @param propertyList
   *          An instance of String array
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMInstance> intenumInstances(final CIMObjectPath path, final boolean deep,
      final String[] propertyList) throws WBEMException {
    // Initialize the returned CloseableIterator.
    CloseableIterator<CIMInstance> result = null;
    final ArrayList<CIMInstance> oplist = new ArrayList<CIMInstance>();
    
    // get a list of the class subclasses
    final ArrayList<String> properties = new ArrayList<String>();
    
    // if deep is set to false then we can determine which properties can be returned at the top level of the enumeration.
    if (!deep) {
      // get the list of properties for the class in our property list 
      final CIMClass cc = intgetClass(path, false, false, false, null);
      final CIMClassProperty props[] = cc.getProperties();
      
      for(final CIMClassProperty cp : props) {
        properties.add(cp.getName());
      }
    }
    
    // Becomes the filter for shallow results. In deep mode it stays empty and is not used.
    final String propertyArray[] = new String[properties.size()];
    properties.toArray(propertyArray);  // pull all the properties into an array.
    
    PullInstanceProvider pip = null;
    // Initialize the return CloseableIterator
    Iterator<CIMInstance> enumInstances = null;

    // get the list of sub classes
    
    final CloseableIterator<CIMObjectPath> cit;
    cit = intenumClassNames(path, true);
    
    boolean firstRun = true;

    // Visits the requested class first, then each subclass from the deep class-name enumeration.
    while (firstRun || cit.hasNext()) {
      CIMObjectPath curClass = null;

      if (firstRun) {
        curClass = path;
        firstRun = false;
      } else {
        curClass = cit.next();
      }

      // loop through and call the provider for each class.
      try {
        pip = mProvFactory.getPullInstanceProvider(curClass, null);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass,
                                                              we,
                                                              "EnumerateInstances",
                                                              null);
      } // catch..throw

      if (null != pip) {
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"EnumerateInstances", curClass.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "Parameters passed to {0}: PropertyList: {1}", new Object[] { "EnumerateInstances", properties });
          }
        }
        
        // create an iterator.
        enumInstances = pip.enumerateInstances(curClass, propertyList, null, null, false);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"EnumerateInstances", curClass.getObjectName()});
        }
      }

      // only if the above is successful
      if (null != enumInstances && enumInstances.hasNext()) {
        // we got an iterator so filter if neccessary
        final ArrayList<CIMInstance> oplist1 = new ArrayList<CIMInstance>();
        
        while (enumInstances.hasNext()) {
          final CIMInstance o = enumInstances.next();
          if (!deep) {
            // if we are not using deep mode then we need to filter the properties.
            oplist1.add(o.filterProperties(propertyArray));
          } else {
            // else we add this to the list.
            oplist1.add(o);
          }
        }
        // and add the entire list to the instance list.
        oplist.addAll(oplist1);
      }
    }

    // use the oplist for the value content of the iterator
    result = (CloseableIterator<CIMInstance>) new CloseableIteratorImpl(oplist.iterator());
    return result;
  }

  /**
   * This method intEnumInstances.
   * 
   * @param path
   * @param deep
   * @param propertyList
   *          An instance of String array
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  protected EnumerateResponse<CIMInstance> intenumInstances(final CIMObjectPath path, final boolean deep,
                                                            final String[] propertyList,
                                                            final String filterQueryLanguage,
                                                            final String filterQuery,
                                                            final UnsignedInteger32 operationTimeout,
                                                            final boolean continueOnError,
                                                            final UnsignedInteger32 maxObjects) throws WBEMException {
    
    // Check for continueOnError
    if (continueOnError) {
      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path,
                                                                               "EnumerateInstances",
                                                                               null);
    }

    // Validate the Timeout
    validateTimeout(operationTimeout, path, "EnumerateInstances");

    // get a list of the class subclasses

    final ArrayList<String> properties = new ArrayList<String>();
    // Shallow mode collects the base class property names on the calling thread. Each worker then
    // filters its instances with them.
    if (!deep) {
      final CIMClass cc = intgetClass(path, false, false, false, null);
      final CIMClassProperty props[] = cc.getProperties();
      for (final CIMClassProperty cp : props) {
        properties.add(cp.getName());
      }
    }

    final String propertyArray[] = new String[properties.size()];
    properties.toArray(propertyArray);

    final CloseableIterator<CIMObjectPath> cit;
    cit = intenumClassNames(path, true);

    final CloseableAddableIterator<CIMInstance> result = new CloseableAddableIterator<CIMInstance>();
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();
    PullInstanceProvider pip = null;
    boolean firstRun = true;

    while (firstRun || cit.hasNext()) {
      CIMObjectPath curClass = null;

      if (firstRun) {
        curClass = path;
        firstRun = false;
      } else {
        curClass = cit.next();
      }

      // loop through and call the provider for each class.
      try {
        pip = mProvFactory.getPullInstanceProvider(curClass, null);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass, we, "EnumerateInstances", null);
      } // catch..throw

      if (null != pip) {
        // Each worker receives both the client's property list, passed to the provider, and the
        // base-class list, used for shallow filtering.
        threadList.add(new EnumerateInstancesThread(curClass,
                                                    deep,
                                                    propertyList,
                                                    propertyArray,
                                                    filterQueryLanguage,
                                                    filterQuery,
                                                    continueOnError,
                                                    pip,
                                                    result));  
      } // if
    } // while
    
    if (threadList.size() > 0) {
      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));
      
    } else {
      // we were not able to spwan any threads so release the enumeration context.
      result.done();
    }

    // Returns the first batch at once. The remaining instances are pulled through the context as
    // the workers add them.
    return mPullOperations.openInstanceWithPathEnumeration(result, maxObjects, operationTimeout);
  }

  /**
   * This method intenumQualifierTypes.
   * 
   * @param path
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMQualifierType<?>> intenumQualifierTypes(final CIMObjectPath path) throws WBEMException {
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "EnumerateQualifierTypes", path.getObjectName() });
    }
    
    final CloseableIterator<CIMQualifierType<?>> cit;
    cit = mRepository.enumerateQualifierTypes(path);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[] { "EnumerateQualifierTypes", path.getObjectName() });
    }
  
    
   return cit;
  }

  /**
   * This method intexecQuery.
   * 
   * @param path
   * @param query
   * @param queryLanguage
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMInstance> intexecQuery(final CIMObjectPath path, final String query,
      final String queryLanguage) throws WBEMException {

    // Unknown query languages are reported as such. The factory's own exception is not passed on.
    final WBEMQuery qo;
    try {
      qo = WBEMQueryLanguageFactory.getQuery(queryLanguage);
    } catch (final Exception e) {
      throw GenericOperationErrors.getUnknownQueryLanguageException(path,
                                                                    queryLanguage,
                                                                    null,
                                                                    "ExecuteQuery");
    }
  
    // A query that fails to parse is rejected before any provider is touched.
    if (!qo.initialize(query)) {
      throw GenericOperationErrors.getInvalidQueryException(path,
                                                            queryLanguage,
                                                            query,
                                                            "ExecuteQuery",
                                                            null);
    }
  
    // build a CIMObject path from the query
    final String className = qo.getFromClassName();
    
    // The FROM class is combined with the request's scheme, host, port and namespace to form the
    // top of the class walk.
    final CIMObjectPath topClass = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(),
        path.getNamespace(), className, null);
    
    final CloseableIterator<CIMInstance> result;
    final ArrayList<CIMInstance> oplist = new ArrayList<CIMInstance>();
    PullInstanceProvider pip = null;
    Iterator<CIMInstance> cfi = null;
    CIMObjectPath curClass = topClass;
    final CloseableIterator<CIMObjectPath> classIterator;
    
    classIterator = intenumClassNames(topClass, true);
    
    boolean firstRun = true;
    
    while (classIterator.hasNext() || firstRun) {
      if (firstRun) {
        curClass = topClass;
        firstRun = false;
      } else {
        final CIMObjectPath currentSubClass = classIterator.next();
        // Subclass paths inherit the top class path's keys. For a path built from a class name,
        // these are null.
        curClass = new CIMObjectPath(currentSubClass.getScheme(),
                                     currentSubClass.getHost(),
                                     currentSubClass.getPort(),
                                     currentSubClass.getNamespace(),
                                     currentSubClass.getObjectName(),
                                     topClass.getKeys());
      }
      // loop through and call the provider for each class.
      pip = null;
      try {
        pip = mProvFactory.getPullInstanceProvider(curClass, null);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass,
                                                              we,
                                                              "ExecuteQuery",
                                                              null);
      } // catch..throw
      
      // if only the above is successful
      if (null != pip) {
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"ExecuteQuery", curClass.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "Parameters passed to {0}: ObjectPath: {1}, Query: {2}, QueryLanguage: {3}", 
                        new Object[] { "ExecuteQuery", curClass, query, queryLanguage });
          }
        }
        
        cfi = pip.execQuery(curClass, query, queryLanguage);
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"ExecuteQuery", curClass.getObjectName()});
        }
      }
      // A class with no provider reuses the previous class's iterator. Because that iterator is
      // already drained, the inner while adds nothing.
      if (null == cfi) {
        continue;
      }
      while (cfi.hasNext()) {
        oplist.add(cfi.next());
      }
    }
    // All matches from the class and its subclasses are gathered in memory before they are
    // returned.
    result = (CloseableIterator<CIMInstance>) new CloseableIteratorImpl(oplist.iterator());
    return result;
  }

  /**
   * This method gets the class.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param localOnly
   *          boolean.
   * @param includeQualifiers
   *          boolean.
   * @param includeClassOrigin
   *          boolean.
   * @param propertyList
   *          Instance of String Array.
   * 
   * @return An Instance of CIMClass.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  protected CIMClass intgetClass(final CIMObjectPath path, final boolean localOnly, final boolean includeQualifiers,
      final boolean includeClassOrigin, final String[] propertyList) throws WBEMException {

    try {
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"GetClass", path.getObjectName()});
      }
      
      final CIMClass result = mRepository.getClass(path, localOnly, includeQualifiers, includeClassOrigin, 
                                                   propertyList);
      
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"GetClass", path.getObjectName()});
      }      
      
      return result;
    } catch (final WBEMException we) {
      throw we;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "GetClass",
                                                            null);
    }
  }

  /**
   * This method getst the instance.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param propertyList
   *          Instance of String Array.
   * 
   * @return Instance of CIMInstance.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  protected CIMInstance intgetInstance(final CIMObjectPath path, final String[] propertyList) throws WBEMException {
    
    PullInstanceProvider pip = null;
    
    // Any factory error is treated as "no provider" and reported as not registered below.
    try {
      pip = mProvFactory.getPullInstanceProvider(path, null);
    } catch (final WBEMException we) {
      pip = null;
    }

    // if there is no instance provider throw an error.
    if (null != pip) {
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"GetInstance", path.getObjectName()});
        if (mLogger.isLoggable(Level.FINE)) {
          mLogger.log(Level.FINE, "Parameters passed to {0}: ObjectPath: {1}, PropertyList: {2}", 
                      new Object[] { "GetInstance", path.getObjectName(), Arrays.toString(propertyList) });
        }
      }
      
      final CIMInstance result = pip.getInstance(path, propertyList);
      
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"GetInstance", path.getObjectName()});
      }
      
      return result;
    }

    // Not Registered, throw error.
    throw GenericOperationErrors.getOtherFailureException(path,
                                                          WSIStandardMessages.getMessage("ERROR_PROVIDER_NOT_REGISTERED",
                                                                                         new Object[] { path
                                                                                             .getObjectName() }),
                                                          "GetInstance",
                                                          null);
  }

  /**
   * This method gets qualifier type.
   * 
   * @param path
   * 
   * @return An instance of CIMQualifierType
   * 
   * @throws WBEMException
   */
  protected CIMQualifierType<?> intgetQualifierType(final CIMObjectPath path) throws WBEMException {
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"GetQualifierType", path.getObjectName()});
    }
    
    // See if the qualifier exists within the repository
    final CIMQualifierType<?> result = mRepository.getQualifierType(path);

    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"GetQualifierType", path.getObjectName()});
    }
    
    return result;
  }

  /**
   * This method intinvokeMethod
   * 
   * @param path
   * @param qualifiedMethodName
   * @param inArgs
   * 
   * @return An instance of ArrayList object.
   * 
   * @throws WBEMException
   */

  @SuppressWarnings("unchecked")
  ArrayList<?> intinvokeMethod(final CIMObjectPath path, final String qualifiedMethodName, final CIMArgument<?>[] inArgs)
      throws WBEMException {

    try {
      
      // first make sure we have an instance
      if (null == path || null == path.getObjectName()) {
        throw GenericOperationErrors.getInstanceNotFoundException(path,
                                                                  "InvokeMethod",
                                                                  qualifiedMethodName);
      }
      
      // Loads the class with qualifiers so that the OUT qualifiers on method parameters can be
      // read below, and with class origins so that a class prefix is checked. This throws if the
      // class is not in the repository.
      final CIMClass cc = intgetClass(path, false, true, true, null);
      
      // Splits an optional class prefix from the method name. "Cls.doIt" gives class "Cls" and
      // method "doIt". "doIt" alone gives index -1, so substring(0) yields the whole name and the
      // class stays null. Only the first dot is used.
      final int index = qualifiedMethodName.indexOf(".");
      String className = null;
      final String methodName = qualifiedMethodName.substring(index + 1, qualifiedMethodName.length());
      
      if (index >= 0) {
        
        className = qualifiedMethodName.substring(0, index);
      }
      
      final CIMMethod cm = cc.getMethod(methodName, className);
      if (cm == null) {
        
        throw GenericOperationErrors.getNoSuchMethodException(path,
                                                              qualifiedMethodName,
                                                              "InvokeMethod");
      }
      // Counts the parameters qualified OUT so that the output argument array passed to the
      // provider has exactly one slot per output parameter.
      int outargs = 0;
      final CIMParameter cp[] = cm.getParameters(); // get the parameters.
      for(final CIMParameter it : cp) {
        
        if (isTrueQual(it.getQualifier(CQN_OUT))) {
          
          outargs++;
        }
      }
      final ArrayList<Object> returnVal = new ArrayList<Object>();
      final CIMArgument<?>[] o = new CIMArgument[outargs];
      // The provider is called with a path rebuilt from the request's namespace and keys but with
      // the repository class name. Host, scheme and port are dropped.
      final CIMObjectPath op = new CIMObjectPath(null, null, null, path.getNamespace(), cc.getName(), 
                                                 path.getKeys());
      
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"InvokeMethod",cc.getName()});
        if (mLogger.isLoggable(Level.FINE)) {
          mLogger.log(Level.FINE, "Parameters passed to {0}: Method: {1}, IN Arguments: {2}", 
                      new Object[] { "InvokeMethod", qualifiedMethodName, Arrays.toString(inArgs) });
        }
      }
      
      PullInstanceProvider pip = null;
   
      try {
        pip = mProvFactory.getPullInstanceProvider(path, cc);
      } catch (final WBEMException we) {
        throw GenericOperationErrors.getOtherFailureException(path,
                                                              getUnderlyingCause(we),
                                                              "InvokeMethod",
                                                              null);
      }
    
      // The output arguments are filled in place by the provider in array o. A slot the provider
      // leaves unset is returned as null in the list.
      final Object retVal = pip.invokeMethod(op, methodName, inArgs, o);
    
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"InvokeMethod", cc.getName()});
      }
      
      // Result layout: element 0 is the method's return value, followed by the output arguments in
      // parameter order. Callers depend on this ordering.
      returnVal.add(retVal);
      for(final CIMArgument curo : o) {
        returnVal.add(curo);
      }
      return returnVal;
      
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "InvokeMethod",
                                                            null);
    }
  }

  /**
   * This method gets the root cause of the Throwable object.
   * 
   * @param inthrowable
   * @return Throwable.
   */
  private Throwable getUnderlyingCause(final Throwable inthrowable) {
    
    Throwable throwable = inthrowable;
    
    // Given a RuntimeException wrapping a WBEMException wrapping an IOException, the loop stops at
    // the WBEMException and never reaches the IOException.
    while (null != throwable.getCause()) {
      throwable = throwable.getCause();
      if (throwable instanceof WBEMException) {
        break;
      }
    }

    return throwable;
  }

  /**
   * Modify the Class defined by the input ObjectPath and CIMClass object.
   * 
   * @param cimClass
   *          Instance of CIMClass
   * 
   * @throws WBEMExcetpion
   *           See individual throws tags.
   */
  protected void intModifyClass(final CIMClass cimClass) throws WBEMException {
    try {
      // Get the Current Class definition
      final CIMClass cc = intgetClass(cimClass.getObjectPath(),
                                      false, 
                                      true, 
                                      true, 
                                      null).filterProperties(true, true, true, null);

      // Check to see if the class has subclasses present
      if (intenumClassNames(cimClass.getObjectPath(), false).hasNext()) {
        throw GenericOperationErrors.getClassHasSubClassesException(cimClass.getObjectPath(),
                                                                     "ModifyClass",
                                                                     null);
      }
      
      // Check to see if there are currently existing instances of the class
      final Iterator<CIMInstance> i = mRepository.enumerateInstances(cimClass.getObjectPath(), 
                                                                     new String[] { }, null, null, false);

      // If there were instances found then return an error indicating that the
      // class cannot be modified until all instences are removed
      if (i.hasNext()) {
        throw GenericOperationErrors.getClassHasInstancesException(cimClass.getObjectPath(),
                                                                   "ModifyClass", 
                                                                   null);
      }

      // Proceed with the modify now that the existence of instances has been cleared
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[] { "ModifyClass", cimClass.getName() });
        if (mLogger.isLoggable(Level.FINE)) {
          mLogger.log(Level.FINE, "Parameters for {0}: New Class: {1}", new Object[]{"ModifyClass", cimClass});
        }
      }
      
      mRepository.modifyClass(cimClass);

      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"ModifyClass", cimClass.getName()});
      }
    } catch (final WBEMException we) {
      throw we;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(cimClass.getObjectPath(),
                                                            getUnderlyingCause(t),
                                                            "ModifyClass",
                                                            null);
    }
    
  }

  /**
   * This method Jserver ModifyInstance.
   * 
   * @param instance
   * @param property
   *          Instance of String array
   * 
   * @throws WBEMException
   */
  protected void intModifyInstance(final CIMInstance instance, final String[] property, final boolean strict)
      throws WBEMException {

    csInstance(instance, true, property, strict);
  }

  public EnumerateResponse<CIMInstance> intQueryInstances(final CIMObjectPath o, final String queryLanguage,
      final String queryFilter, final boolean returnQueryResultClass,
      final UnsignedInteger32 operationTimeOut, final boolean continueOnError,
      final UnsignedInteger32 maxObjectCount, final CIMClass queryResultClass)
      throws WBEMException {

    // OpenQueryInstances is never supported. Every call fails with operation-not-supported.
    throw GenericOperationErrors.getOperationNotSupportedByWBEMServerException(o,
                                                                               "OpenQueryInstances",
                                                                               null);
  }

  /**
   * This method gets what reference classes.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param includeQualifiers
   * @param includeClassOrigin
   * @param propertyList
   *          An instance of String array
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMClass> intreferenceClasses(final CIMObjectPath path, final String assocClass,
      final String role, final boolean includeQualifiers, final boolean includeClassOrigin,
      final String[] propertyList) throws WBEMException {

    // Same namespace rule as associatorClasses: error ID 3 is rethrown, and any other class-lookup
    // failure returns an empty list.
    try {
      intgetClass(path, false, false, false, null);
    } catch (final WBEMException we) {
      if (WBEMException.CIM_ERR_INVALID_NAMESPACE == we.getID()) {
        throw we;
      }
      final ArrayList<CIMClass> oplist = new ArrayList<CIMClass>();
      return (CloseableIterator<CIMClass>) new CloseableIteratorImpl(oplist.iterator());
    }

    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"ReferenceClasses", path.getObjectName()});
    }
    
    final CloseableIterator<CIMClass> cit;
    // The empty result-role argument places no restriction on the result role.
    cit = mRepository.referenceClasses(path, assocClass, role, "", includeQualifiers, includeClassOrigin, 
                                       propertyList);
    
    if (mLogger.isLoggable(Level.INFO)) {
      mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"ReferenceClasses", path.getObjectName()});
    }
    
    return cit;
  }

  /**
   * This method intreferenceInstances.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param propertyList
   *          An instance of String array
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  protected CloseableIterator<CIMInstance> intreferenceInstances(final CIMObjectPath path,
                                                                 final String assocClass,
                                                                 final String role,
                                                                 final String[] propertyList)
      throws WBEMException {
    
    final ArrayList<CIMInstance> oplist = new ArrayList<CIMInstance>();
    PullAssociatorProvider pap = null;

    // get the list of reference classes.
    Iterator<CIMClass> i = null;
    final CloseableIterator<CIMClass> cit;

    cit = mRepository.referenceClasses(path, assocClass, role, "", true, true, propertyList);

    i = cit;

  
    while (i.hasNext()) {
      pap = null;
      final CIMClass curClass = i.next();
      
      // loop through and call the provider for each class.
      try {
        
        pap = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(),
                                                     curClass);
      } catch (final WBEMException we) {
        pap = null;
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(), we, 
                                                              "References",
                                                              null);
      } // catch...throw
      Iterator<CIMInstance> assocNames = null;
      if (null != pap) {
        // we need to log our provider calls.
       
        try {
          if (mLogger.isLoggable(Level.INFO)) {
            mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"References", curClass.getName()});
            if (mLogger.isLoggable(Level.FINE)) {
              mLogger.log(Level.FINE, "Parameters paased to {0}: ObjectPath: {1}, AssocClass: {2}, Role: {3}, PropertyList: {4}", 
                          new Object[] { path, assocClass, role, Arrays.toString(propertyList) });
            }
          }
          
          // The association class path is passed to references, and NOT_FOUND is treated as no
          // references for that class.
          assocNames = pap.references(curClass.getObjectPath(), path, role, propertyList, null, null, false);
          
          if (mLogger.isLoggable(Level.INFO)) {
            mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"References", curClass.getName()});
          }
        } catch (final WBEMException we) {
          if (we.getID() == WBEMException.CIM_ERR_NOT_FOUND) {
            assocNames = null;
          } else {
            throw we;
          } // if..else
        } // catch..throw
      }

      // only if the above is successful
      if (null != assocNames) {
        // we got an iterator so append to the instance list
        while (assocNames.hasNext()) {
          oplist.add(assocNames.next());
        }
      }
    }

    // use the oplist for the value content of the iterator
    final CloseableIterator<CIMInstance> result = (CloseableIterator<CIMInstance>) new CloseableIteratorImpl(
        oplist.iterator());

    return result;
  }

  /**
   * This method intreferenceNames.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  protected EnumerateResponse<CIMObjectPath> intreferenceNames(final CIMObjectPath path, final String assocClass,
      final String role, final String filterQueryLanguage, final String filterQuery, final UnsignedInteger32 operationTimeout,
      final boolean continueOnError, final UnsignedInteger32 maxObjects) throws WBEMException {

    // check for continue on error
    if (continueOnError) {

      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path, "ReferenceNames", null);
    }

    // check for timeout
    validateTimeout(operationTimeout, path, "ReferenceNames");

    // Unlike associators and associatorNames, a keyless path here is an error rather than an empty
    // result.
    if (null == path || (path.getKeys() == null) || (path.getKeys().length == 0)) {
      throw GenericOperationErrors.getClassNotFoundException(path,
                                                             "ReferenceNames",
                                                             null);
    }

    final CloseableAddableIterator<CIMObjectPath> result = new CloseableAddableIterator<CIMObjectPath>();
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();
    final CloseableIterator<CIMClass> cit;
    // An empty property list asks the repository for classes without properties, because only
    // names are returned to the client.
    final String[] propList = new String[] {};
    cit = mRepository.referenceClasses(path, assocClass, role, "", true, false, propList);
    
    
    while (cit.hasNext()) {
      PullAssociatorProvider pip = null;
      final CIMClass curClass = cit.next();

      // loop through and call the provider for each class.

      try {
        pip = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(), curClass);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(), 
                                                              we, 
                                                              "ReferenceNames", 
                                                              null);
      } // catch..throw

      if (null != pip) {
        // Each association class gets its own worker. All of them feed one shared iterator of
        // paths.
        threadList.add(new ReferenceNamesThread(curClass.getObjectPath(), 
                                                path,
                                                role, 
                                                filterQueryLanguage, 
                                                filterQuery,
                                                continueOnError,
                                                pip,
                                                result));
      } // if
    } // while
    
    if (threadList.size() > 0) {

      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));  
    } else {
      result.done();
    }
    
    return mPullOperations.openInstancePathEnumeration(result, maxObjects, operationTimeout);  
  }

  /**
   * This method.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param propertyList
   *          An instance of String array
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * 
   * @return An instance of CIMInstance
   * 
   * @throws WBEMException
   */
  protected EnumerateResponse<CIMInstance> intreferences(final CIMObjectPath path, final String assocClass,
    final String role, final String[] propertyList, final String filterQueryLanguage, 
    final String filterQuery, final UnsignedInteger32 operationTimeout, 
    final boolean continueOnError, final UnsignedInteger32 maxObjects)
    throws WBEMException {

    if (continueOnError) {
      throw GenericOperationErrors.getContinuationOnErrorNotSupportedException(path,
                                                                               "References",
                                                                               null);
    }

    // validate the timeout
    validateTimeout(operationTimeout, path, "References");
    
    // if we do not have keys throw an error
    if (null == path ||
        (path.getKeys() == null) ||
        (path.getKeys().length == 0)) {
      // A keyless path cannot name an instance, so the request is rejected as instance-not-found.
      throw GenericOperationErrors.getInstanceNotFoundException(path,
                                                                "References",
                                                                null);
    }

    final CloseableAddableIterator<CIMInstance> result = new CloseableAddableIterator<CIMInstance>();
    PullAssociatorProvider pip = null;
    final List<Callable<Boolean>> threadList = new ArrayList<Callable<Boolean>>();

    // get the list of reference classes.
    final CloseableIterator<CIMClass> cit;

    cit = mRepository.referenceClasses(path, assocClass, role, "", true, true, propertyList);

    while (cit.hasNext()) {
      pip = null;
      final CIMClass curClass = cit.next();

      try {
        // No class definition is passed to the factory here, so the provider is chosen from the
        // path alone.
        pip = mProvFactory.getPullAssociatorProvider(curClass.getObjectPath(), null);
      } catch (final WBEMException we) {
        pip = null;
        throw GenericOperationErrors.getOtherFailureException(curClass.getObjectPath(),
                                                              we,
                                                              "References",
                                                              null);
      } // catch..throw

      if (null != pip) {
        threadList.add(new ReferencesThread(curClass.getObjectPath(),
                                            path,
                                            role,
                                            propertyList,
                                            filterQueryLanguage,
                                            filterQuery,
                                            continueOnError,
                                            pip,
                                            result));
      } // if
    } // while
    
    // if we have some threads
    if (threadList.size() > 0) {
      mExecutor.execute(new WBEMExecutor(mExecutor, threadList, result));
         
    } else {
      result.done();
    }

    return mPullOperations.openInstanceWithPathEnumeration(result, maxObjects, operationTimeout);
  }

  /**
   * This method intSetQualifierType.
   * 
   * @param cimQualifierType
   * 
   * @throws WBEMException
   */
  protected void intSetQualifierType(final CIMQualifierType<?> cimQualifierType) throws WBEMException {

    CIMQualifierType<?> repRet = null;

    // Acts as create-or-update. NOT_FOUND means create. A different existing definition means
    // modify. An equal or null stored value means nothing is written.
    try {
      
      repRet = mRepository.getQualifierType(cimQualifierType.getObjectPath());
    } catch (final WBEMException we) {
      
      // Only NOT_FOUND triggers creation. Any other repository error propagates unchanged.
      if (we.getID() == WBEMException.CIM_ERR_NOT_FOUND) {

        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"CreateQualifierType", cimQualifierType.getName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "Parameters passed to {0}, Qualifier: {1}", new Object[] { "CreateQualifierType", cimQualifierType });
          }
        }
        
        // doesn't exist in the repository, so add it.
        mRepository.createQualifierType(cimQualifierType);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"CreateQualifierType", cimQualifierType.getName()});
        }        
        
        return;
      } else {
        throw we;
      } // if..else
    } // try..catch

    // if the repository returns back null there is nothing to do,
    // else compare it to the one passed in and modify it if it differs.
    if (null == repRet) {
      return;
    }
    // The comparison uses equals, so resubmitting an identical qualifier type never writes to the
    // repository.
    if (!repRet.equals(cimQualifierType)) {
      // perform a modify.
      mRepository.modifyQualifierType(cimQualifierType);
      return;
    }
  }

  /**
   * This method invokes the method on the class object.
   * 
   * @param path
   * 
   * @param authentication
   * 
   * @return An instance of ArrayList.
   * 
   * @throws WBEMException
   */
  public ArrayList<?> invokeMethod(final CIMObjectPath path, final String qualifiedMethodName, final CIMArgument<?>[] inArgs,
      final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "InvokeMethod", 
                                        sessionId, 
                                        path);

      return intinvokeMethod(path, qualifiedMethodName, inArgs);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This is used to verify that the qualifier is present and its value is
   * either unset or true.
   * 
   * @param cq
   * 
   * @return boolean.
   */
  private boolean isTrueQual(final CIMQualifier<?> cq) {
    if (cq == null) {
      return false;
    }
    final Object value = cq.getValue();
    // A null value means the qualifier is present without an explicit value, and that is treated
    // as true.
    if (value != null && !value.equals(Boolean.TRUE)) {
      return false;
    }
    return true;
  }

  /**
   * This method modifies the class after authenticating and authorizing the
   * request and checking the available memory.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param cimClass
   *          Instance of CIMClass.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void modifyClass(final CIMObjectPath path, final CIMClass cimClass,
      final WBEMServerAuthentication authentication) throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ModifyClass", 
                                        sessionId, 
                                        path);
      
      checkMemory(path, "ModifyClass", null);
  
        if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"ModifyClass", cimClass.getName()});
        if (mLogger.isLoggable(Level.FINE)) {
          mLogger.log(Level.FINE, "Parameters passed to {0}: ObjectPath: {1}, Class: {2}", 
                      new Object[] { "ModifyClass", path, cimClass });
        }
      }
      
      // modify the class
      intModifyClass(cimClass);
      
      if (mLogger.isLoggable(Level.INFO)) {
        mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"ModifyClass", cimClass.getName()});
      }
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);      
    }
  }

  /**
   * This method modifies the instance.
   * 
   * @param path
   *          Instance of CIMObjectPath.
   * @param instance
   *          Instance of CIMInstance.
   * @param propertyList
   *          Instance of String Array.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void modifyInstance(final CIMObjectPath path, final CIMInstance instance, 
                             final String[] propertyList,
                             final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ModifyInstance", 
                                        sessionId, 
                                        path);
      
      checkMemory(path, "ModifyInstance", null);
      
      intModifyInstance(instance, propertyList, true);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method modifies a qualifier type.
   * 
   * @param cimQualifierType
   *          Instance of QualifierType.
   * @param authentication
   *          Instance of WBEMServerAuthentication.
   * 
   * @throws WBEMException
   *           See individual exception tags.
   */
  public void modifyQualifierType(final CIMQualifierType<?> cimQualifierType, 
                                  final WBEMServerAuthentication authentication)
      throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ModifyQualifierType", 
                                        sessionId, 
                                        cimQualifierType.getObjectPath());
      
     checkMemory(cimQualifierType.getObjectPath(), "ModifyQualifierType", null);

     // create or update the qualifier type in the repository
     intSetQualifierType(cimQualifierType);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the instance paths.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMObjectPath
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMObjectPath> getInstancePaths(final CIMObjectPath path, 
                                                           final String enumerationContext,
                                                           final UnsignedInteger32 maxObjects, 
                                                           final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "PullInstancePaths", 
                                        sessionId, 
                                        null);
      
      // A pull operation continues an existing enumeration, so no class path is authorized here.
      return intGetInstancePaths(path, enumerationContext, maxObjects);
    } finally {
      // complete the session.
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the instances.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> getInstances(final CIMObjectPath path, final String enumerationContext,
      final UnsignedInteger32 maxObjects, final WBEMServerAuthentication authentication) throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "PullInstances", 
                                        sessionId, 
                                        null);
      
      return intGetInstances(path, enumerationContext, maxObjects);
    } finally {
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the instances with paths.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> getInstancesWithPath(final CIMObjectPath path,
                                                             final String enumerationContext,
                                                             final UnsignedInteger32 maxObjects,
                                                             final WBEMServerAuthentication authentication)
      throws WBEMException {
    
    String sessionId = null;
    // authenticate the client (set up security context here.)
    
    try {
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "PullInstancesWithPath", 
                                        sessionId, 
                                        null);
      
      return intGetInstancesWithPath(path, enumerationContext, maxObjects);
    } finally {
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method intGetInstances.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> intGetInstances(final CIMObjectPath path, final String enumerationContext,
      final UnsignedInteger32 maxObjects) throws WBEMException {
    
    // The cast matches the iterator type requested. INSTANCE, INSTANCEWITHPATH and INSTANCEPATH
    // each select how stored results are returned.
    return (EnumerateResponse<CIMInstance>) mPullOperations.getMaxObjects(path, enumerationContext, maxObjects, 
                                                                            OperationIteratorType.INSTANCE);
  }

  /**
   * This method intGetInstancesWithPath.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> intGetInstancesWithPath(final CIMObjectPath path, 
                                                                final String enumerationContext,
                                                                final UnsignedInteger32 maxObjects)
      throws WBEMException {
    
    return (EnumerateResponse<CIMInstance>) mPullOperations.getMaxObjects(path, enumerationContext, maxObjects, 
                                                                            OperationIteratorType.INSTANCEWITHPATH);
  }

  /**
   * This method intGetInstancePaths.
   * 
   * @param path
   * @param enumerationContext
   * @param maxObjects
   * 
   * @return EnumerateResponse Enum type of CIMObjectPath
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMObjectPath> intGetInstancePaths(final CIMObjectPath path, 
                                                              final String enumerationContext,
                                                              final UnsignedInteger32 maxObjects)
      throws WBEMException {
    
    return (EnumerateResponse<CIMObjectPath>) mPullOperations.getMaxObjects(path, enumerationContext, maxObjects, 
                                                                              OperationIteratorType.INSTANCEPATH);      
  }

  /**
   * This method queries for the instances.
   * 
   * @param path
   * @param queryLanguage
   * @param queryFilter
   * @param returnQueryResultClass
   * @param operationTimeOut
   * @param continueOnError
   * @param maxObjectCount
   * @param queryResultClass
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> queryInstances(final CIMObjectPath path, final String queryLanguage,
      final String queryFilter, final boolean returnQueryResultClass,
      final UnsignedInteger32 operationTimeOut, final boolean continueOnError,
      final UnsignedInteger32 maxObjectCount, final CIMClass queryResultClass, 
      final WBEMServerAuthentication authentication)
      throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ExecuteQuery", 
                                        sessionId, 
                                        path);
      
      return intQueryInstances(path, queryLanguage, queryFilter,
          returnQueryResultClass, operationTimeOut, continueOnError, maxObjectCount, queryResultClass);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "ExecuteQuery",
                                                            null);      
    } finally {
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the reference classes.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param includeQualifiers
   * @param includeClassOrigin
   * @param propertyList
   *          An instance of String array
   * @param authentication
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  public CloseableIterator<CIMClass> referenceClasses(final CIMObjectPath path, final String assocClass,
                                                      final String role, final boolean includeQualifiers,
                                                      final boolean includeClassOrigin, final String[] propertyList,
                                                      final WBEMServerAuthentication authentication)
      throws WBEMException {
    
    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());
    
      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ReferenceClasses", 
                                        sessionId, 
                                        path);
      
      return intreferenceClasses(path, 
                                 assocClass,
                                 role, 
                                 includeQualifiers, 
                                 includeClassOrigin, 
                                 propertyList);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "ReferenceClasses",
                                                            null);
    } finally {
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method gets the reference instances.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param propertyList
   *          An instance of String array
   * @param authentication
   * 
   * @return An instance of CloseableIterator
   * 
   * @throws WBEMException
   */
  public CloseableIterator<CIMInstance> referenceInstances(final CIMObjectPath path, final String assocClass,
      final String role, final String[] propertyList, final WBEMServerAuthentication authentication)
      throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "References", 
                                        sessionId, 
                                        path);

      return intreferenceInstances(path, 
                                   assocClass, 
                                   role, 
                                   propertyList);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "References",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method referenceNames.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param filterQueryLanguage
   * @param filterQuery
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMObjectPath> referenceNames(final CIMObjectPath path, 
                                                         final String assocClass, 
                                                         final String role, 
                                                         final String filterQueryLanguage,
                                                         final String filterQuery,
                                                         final UnsignedInteger32 operationTimeout, 
                                                         final boolean continueOnError, 
                                                         final UnsignedInteger32 maxObjects,
                                                         final WBEMServerAuthentication authentication) 
            throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "ReferenceNames", 
                                        sessionId, 
                                        path);
      
      return intreferenceNames(path, 
                               assocClass, 
                               role, 
                               filterQueryLanguage,
                               filterQuery,
                               operationTimeout, 
                               continueOnError, 
                               maxObjects);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "ReferenceNames",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  /**
   * This method references.
   * 
   * @param path
   * @param assocClass
   * @param role
   * @param propertyList
   *          An instance of String array
   * @param filterQueryLanguage
   * @param filterQuery
   * @param operationTimeout
   * @param continueOnError
   * @param maxObjects
   * @param authentication
   * 
   * @return EnumerateResponse Enum type of CIMInstance
   * 
   * @throws WBEMException
   */
  public EnumerateResponse<CIMInstance> references(final CIMObjectPath path, 
                                                   final String assocClass, 
                                                   final String role,
                                                   final String[] propertyList, 
                                                   final String filterQueryLanguage, 
                                                   final String filterQuery,
                                                   final UnsignedInteger32 operationTimeout, 
                                                   final boolean continueOnError, 
                                                   final UnsignedInteger32 maxObjects,
                                                   final WBEMServerAuthentication authentication) throws WBEMException {

    String sessionId = null;
    
    try {
      // authenticate the client (set up security context here.)
      sessionId = mSecurityService.authenticate(authentication.getSubject(), authentication.getHost());

      // authorize the user for the request.
      mSecurityService.authorizeRequest(authentication.getSubject(), 
                                        "References", 
                                        sessionId, 
                                        path);
      
      return intreferences(path, assocClass, role, propertyList, filterQueryLanguage, filterQuery,
                           operationTimeout, continueOnError, maxObjects);
    } catch (final WBEMException e) {
      throw e;
    } catch (final Throwable t) {
      throw GenericOperationErrors.getOtherFailureException(path,
                                                            getUnderlyingCause(t),
                                                            "References",
                                                            null);
    } finally {
      // complete the session
      mSecurityService.sessionCompleted(sessionId);
    }
  }

  private void validateTimeout(final UnsignedInteger32 operationTimeout, 
                               final CIMObjectPath path, 
                               final String operationName) throws WBEMException {
 
    long timeout = 30; // default
    
    if (null != operationTimeout) {
      timeout = operationTimeout.longValue();
    }
    
    // Checks the range on the long value, so an unsigned 32-bit value above the int range is still
    // compared correctly. For example, 4000000000 is rejected here rather than wrapping to a
    // negative number.
    if (timeout < 1 || timeout > 60) {
      throw GenericOperationErrors.getInvalidTimeoutException(path, 
                                                              timeout, 
                                                              operationName, 
                                                              null);
    }
  }
  
  /**
   * Shutdown hook that runs close() when the JVM exits.
   */
  private class ShutdownHook extends Thread {
    
    ShutdownHook() {
      // Marked daemon so the hook thread itself never keeps the VM alive.
      setDaemon(true);
    }
    
    public void run() {
      if (null != mLogger) {
        mLogger.info("Shutdown hook called");
      }

      JServer.this.close();
    }
  }

  /**
   * This class represents the references thread.
   */
  private class ReferencesThread extends EnumerateThread {
    
    private final CIMObjectPath mAssocName;
    private final String mRole;
    private final String[] mPropertyList;
    private final CloseableAddableIterator<CIMInstance> mCAIterator;

    /**
     * This method JServer ReferencesThread.
     * 
     * @param assocName
     * @param op
     * @param role
     * @param propertyList
     *          An instance of String array
     * @param pip
     * @param cait
     */
    public ReferencesThread(final CIMObjectPath assocName,
                            final CIMObjectPath op, 
                            final String role,
                            final String[] propertyList, 
                            final String filterQueryLanguage, 
                            final String filterQuery,
                            final boolean continueOnError, 
                            final Provider pip,
                            final CloseableAddableIterator<CIMInstance> cait) {
      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      mRole = role;
      mPropertyList = propertyList;
      mAssocName = assocName;
      mCAIterator = cait;
    }

    /**
     * Runs on a pool thread. The thread is renamed with its group name plus the task name so log
     * lines can be attributed.
     */
    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "ReferencesThread"); 
      
      try {
        
        Iterator<CIMInstance> assocNames = null;
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"References", mAssocName.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE,
                "Parameters passed to {0}, Role: {1}, ",
                new Object[] { "References", mRole});
          }
        }
        
        assocNames = ((PullAssociatorProvider) mProvider).references(mAssocName,
                                                                     mOP,
                                                                     mRole,
                                                                     mPropertyList,
                                                                     mFilterQueryLanguage,
                                                                     mFilterQuery,
                                                                     mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"References", mAssocName.getObjectName()});
        }
        
        // The sink is checked before each element. Once the client or another worker has closed
        // it, the provider iterator is closed and the task stops early.
        while (null != assocNames
               && assocNames.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) assocNames).close();
            return true;
          }
          mCAIterator.add(assocNames.next());
        }
      } catch (final WBEMException we) {
        // The error is recorded on the sink so the puller sees it. Because continueOnError is
        // always false here, the sink is also closed, which stops the sibling workers too.
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        // Non-WBEM failures are converted to CIM_ERR_FAILED with the message, so the client always
        // receives a WBEMException.
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }
      // The Boolean result is always true, including after an error. Errors travel only through
      // the sink.
      return new Boolean(true);
    }
  }

  private class ReferenceNamesThread extends EnumerateThread {
    private final CIMObjectPath mAssocName;
    private final String mRole;
    private final CloseableAddableIterator<CIMObjectPath> mCAIterator;

    /**
     * This method provides the details for ReferenceNamesThread.
     * 
     * @param assocName
     * @param op
     * @param role
     * @param pip
     * @param iterator
     */
    public ReferenceNamesThread(final CIMObjectPath assocName, 
                                final CIMObjectPath op, 
                                final String role,
                                final String filterQueryLanguage,
                                final String filterQuery,
                                final boolean continueOnError,
                                final Provider pip, 
                                final CloseableAddableIterator<CIMObjectPath> iterator) {
      
      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      
      mRole = role;
      mAssocName = assocName;
      mCAIterator = iterator;
    }

    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "ReferenceNamesThread"); 
      
      try {
        Iterator<CIMInstance> assocNames = null;
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"ReferenceNames", mAssocName.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE,
                "Parameters passed to {0}, Role: {1}, ",
                new Object[] { "ReferenceNames", mRole});
          }
        }
        
        // References are requested without a property list because only each instance's object
        // path is forwarded.
        assocNames = ((PullAssociatorProvider) mProvider).references(mAssocName,
                                                                     mOP,
                                                                     mRole,
                                                                     null,
                                                                     mFilterQueryLanguage,
                                                                     mFilterQuery,
                                                                     mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"ReferenceNames", mAssocName.getObjectName()});
        }
        
        while (null != assocNames
               && assocNames.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) assocNames).close();
            return true;
          }
          // Only the path of each reference instance is added. The rest of the instance is
          // discarded.
          final CIMInstance instance = assocNames.next();
          mCAIterator.add(instance.getObjectPath());
        }
      } catch (final WBEMException we) {
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }
      return new Boolean(true);
    }
  }

  /**
   * Forces a full GC each time the scheduler fires. Any throwable is logged through FailSafeLog so
   * the scheduled task keeps running.
   */
  class GCThread implements Runnable {
    
    public GCThread() {
    }

    @Override
    public void run() {
      
      try {
        final Runtime r = Runtime.getRuntime();
        // Runtime.getRuntime never returns null, so this check always passes.
        if (null != r) {
          r.gc();
        }        
      } catch (final Throwable th) {
        FailSafeLog.failSafe("Exception performing GC", th);
      }
    }
  }
  
  /**
   * Common state for the pull worker tasks. Each subclass calls one provider method and streams
   * the results into a shared CloseableAddableIterator.
   */
  private abstract class EnumerateThread implements Callable<Boolean> {

    protected CIMObjectPath mOP;

    protected String mFilterQueryLanguage;
    
    protected String mFilterQuery;
    
    protected boolean mContinueOnError;

    protected Provider mProvider;

    public EnumerateThread(final CIMObjectPath op, 
                           final Provider pip, 
                           final String filterQueryLanguage,
                           final String filterQuery,
                           final boolean continueOnError) {
      
      mOP = op;
      mProvider = pip;
      mFilterQueryLanguage = filterQueryLanguage;
      mFilterQuery = filterQuery;
      mContinueOnError = continueOnError;
    }

  }

  /**
   * This class represents the EnumerateInstances Thread.
   */
  private class EnumerateInstancesThread extends EnumerateThread {

    protected boolean mDeep;

    protected String mPropertyList[];

    protected String mDeepPropertyList[];

    private final CloseableAddableIterator<CIMInstance> mCAIterator;

    /**
     * This method provides details of EnumerateInstancesThread.
     * 
     * @param op
     * @param deep
     * @param propertyList
     *          An instance of string array
     * @param deepPropertyList
     *          An instance of string array
     * @param pip
     * @param iterator
     */
    public EnumerateInstancesThread(final CIMObjectPath op, 
                                    final boolean deep,
                                    final String[] propertyList,
                                    final String[] deepPropertyList, 
                                    final String filterQueryLanguage, 
                                    final String filterQuery,
                                    final boolean continueOnError, 
                                    final Provider pip,
                                    final CloseableAddableIterator<CIMInstance> iterator) {
      
      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      mDeep = deep;
      mPropertyList = propertyList;
      mDeepPropertyList = deepPropertyList;
      mCAIterator = iterator;

    }

    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "EnumerateInstancesThread"); 
      
      Iterator<CIMInstance> enumInstances = null;
      
      try {
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"EnumerateInstances", mOP.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "Parameters passed to {0}, PropertyList: {1}, ", 
                        new Object[] { "EnumerateInstances", mPropertyList });
          }
        }
        
        enumInstances = ((PullInstanceProvider) mProvider).enumerateInstances(mOP,
                                                                              mPropertyList,
                                                                              mFilterQueryLanguage,
                                                                              mFilterQuery,
                                                                              mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"EnumerateInstances", mOP.getObjectName()});
        }
        
        // The same early-stop rule applies: a closed sink ends the provider iteration so no more
        // work is done for a finished enumeration.
        while (null != enumInstances
               && enumInstances.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) enumInstances).close();
            return true;
          }
          final CIMInstance instance = enumInstances.next();
          // Shallow mode trims each instance to the base class's declared properties before adding
          // it.
          if (mDeep) {
            mCAIterator.add(instance);
          } else {
            mCAIterator.add(instance.filterProperties(mDeepPropertyList));
          }
        }

      } catch (final WBEMException we) {
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }

      return new Boolean(true);
    }
  }

  /**
   * This class represents the Enumerate InstanceNames Thread.
   */
  private class EnumerateInstanceNamesThread extends EnumerateThread {

    private final CloseableAddableIterator<CIMObjectPath> mCAIterator;

    /**
     * This method calls the EnumerateInstanceNamesThread.
     * 
     * @param op
     * @param pip
     * @param iterator
     */
    public EnumerateInstanceNamesThread(final CIMObjectPath op, 
                                        final String filterQueryLanguage, 
                                        final String filterQuery,
                                        final boolean continueOnError,
                                        final Provider pip,
                                        final CloseableAddableIterator<CIMObjectPath> iterator) {
      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      mCAIterator = iterator;
    }

    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "EnumerateInstanceNamesThread"); 

      Iterator<CIMInstance> enumInstances = null;
      
      try {
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"EnumerateInstanceNames", mOP.getObjectName()});
        }
        
        // Instance names are derived from full instances: the provider gets no property list and
        // only getObjectPath is kept.
        enumInstances = ((PullInstanceProvider) mProvider).enumerateInstances(mOP,
                                                                              null,
                                                                              mFilterQueryLanguage,
                                                                              mFilterQuery,
                                                                              mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"EnumerateInstanceNames", mOP.getObjectName()});
        }
        
        while (null != enumInstances
               && enumInstances.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) enumInstances).close();
            return true;
          }
          final CIMInstance instance = enumInstances.next();
          mCAIterator.add(instance.getObjectPath());
        }

      } catch (final WBEMException we) {
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }
      return new Boolean(true);
    }
  }

  /**
   * This class represents the Associators Thread.
   */
  private class AssociatorsThread extends EnumerateThread {
    private final CIMObjectPath mAssocName;
    private final String mResultClass;
    private final String mRole;
    private final String mResultRole;
    private final String[] mPropertyList;
    private final CloseableAddableIterator<CIMInstance> mCAIterator;

    /**
     * This method calls AssociatorsThread.
     * 
     * @param assocName
     * @param op
     * @param resultClass
     * @param role
     * @param resultRole
     * @param propertyList
     *          An instance of String array
     * @param pip
     * @param iterator
     */
    public AssociatorsThread(final CIMObjectPath assocName, 
                             final CIMObjectPath op, 
                             final String resultClass,
                             final String role, 
                             final String resultRole, 
                             final String[] propertyList,
                             final String filterQueryLanguage, 
                             final String filterQuery, 
                             final boolean continueOnError,
                             final Provider pip,
                             final CloseableAddableIterator<CIMInstance> iterator) {

      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      mResultClass = resultClass;
      mRole = role;
      mResultRole = resultRole;
      mPropertyList = propertyList;
      mAssocName = assocName;
      mCAIterator = iterator;
    }

    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "EnumerateInstancesThread"); 
      
      Iterator<CIMInstance> assocNames = null;
      
      try {
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"Associators", mAssocName.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE,
                "Parameters passed to {0}, Role: {1}, ResultRole: {2}, ResultClass: {3}, PropertyList: {4}",
                new Object[] { "Associators", mRole, mResultRole, mResultClass, Arrays.toString(mPropertyList) });
          }
        }
        
        // The provider receives the association class as the first argument and the source
        // instance as the second.
        assocNames = ((PullAssociatorProvider) mProvider).associators(mAssocName,
                                                                      mOP,
                                                                      mResultClass,
                                                                      mRole,
                                                                      mResultRole,
                                                                      mPropertyList,
                                                                      mFilterQueryLanguage,
                                                                      mFilterQuery,
                                                                      mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"Associators", mAssocName.getObjectName()});
        }
        
        while (null != assocNames
               && assocNames.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) assocNames).close();
            return true;
          }
          mCAIterator.add(assocNames.next());
        }
      } catch (final WBEMException we) {
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }
      return new Boolean(true);
    }
  }

  private class AssociatorNamesThread extends EnumerateThread {
    private final CIMObjectPath mAssocName;
    private final String mResultClass;
    private final String mRole;
    private final String mResultRole;
    private final CloseableAddableIterator<CIMObjectPath> mCAIterator;

    /**
     * This method calls AssociatorNamesThread.
     * 
     * @param assocName
     * @param op
     * @param resultClass
     * @param role
     * @param resultRole
     * @param pip
     * @param iterator
     */
    public AssociatorNamesThread(final CIMObjectPath assocName, 
                                 final CIMObjectPath op, 
                                 final String resultClass,
                                 final String role, 
                                 final String resultRole, 
                                 final String filterQueryLanguage,
                                 final String filterQuery,
                                 final boolean continueOnError,
                                 final Provider pip,
                                 final CloseableAddableIterator<CIMObjectPath> iterator) {
      
      super(op, pip, filterQueryLanguage, filterQuery, continueOnError);
      
      mResultClass = resultClass;
      mRole = role;
      mResultRole = resultRole;
      mAssocName = assocName;
      mCAIterator = iterator;
    }

    public Boolean call() throws Exception {

      final Thread t = Thread.currentThread();
      final String tgName = t.getThreadGroup().getName();
      
      t.setName(tgName + ":" + "EnumerateInstancesThread"); 
      
      try {
        Iterator<CIMInstance> assocNames = null;
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_CALL, new Object[]{"AssociatorNames", mAssocName.getObjectName()});
          if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE,
                "Parameters passed to {0}, Role: {1}, ResultRole: {2}, ResultClass: {3}",
                new Object[] { "AssociatorNames", mRole, mResultRole, mResultClass });
          }
        }
        
        // No property list is passed because only object paths are forwarded to the sink.
        assocNames = ((PullAssociatorProvider) mProvider).associators(mAssocName,
                                                                      mOP,
                                                                      mResultClass,
                                                                      mRole,
                                                                      mResultRole,
                                                                      null,
                                                                      mFilterQueryLanguage,
                                                                      mFilterQuery,
                                                                      mContinueOnError);
        
        if (mLogger.isLoggable(Level.INFO)) {
          mLogger.log(Level.INFO, TRACE_PROVIDER_RETURN, new Object[]{"AssociatorNames", mAssocName.getObjectName()});
        }
        
        while (null != assocNames
               && assocNames.hasNext()) {
          if (mCAIterator.isClosed()) {
            ((CloseableIterator<CIMInstance>) assocNames).close();
            return true;
          }
          final CIMInstance instance = assocNames.next();
          mCAIterator.add(instance.getObjectPath());
        }
      } catch (final WBEMException we) {
        mCAIterator.setException(we);
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      } catch (final Exception e) {
        mCAIterator.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage()));
        if (!mContinueOnError) {
          mCAIterator.close();
        }
      }
      return new Boolean(true);
    }
  }

}
