/*
 * Serves the single account management service instance and runs its extrinsic methods for
 * creating and looking up accounts or user contacts. invokeMethod picks the handler from the
 * method name and from the type of the AuthService obtained at initialize, so account methods run
 * only under ACCOUNTS and contact methods only under THIRDPARTY. Creation first makes sure an
 * identity keyed by schema name and UserID exists, creating it through the internal provider when
 * lookup reports not found, and then creates the account or contact. Lookups page through
 * instances in the interop namespace 100 at a time until a UserID matches. Return codes are 0 for
 * success and 2 for failure.
 */
package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSecurityAdapterFactory;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.BaseInstanceProvider;

import java.util.ArrayList;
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
import javax.wbem.client.EnumerateResponse;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * AccountManagementService Provider.
 *
 */
public class AccountManagementServiceProvider extends BaseInstanceProvider implements PullInstanceProvider, IndicationProvider
{
  /**
   * The Name key and the ElementName of the service instance, so both always carry the same text.
   */
  private static final String CPV_NAME = JServerProperties.getSchemaName() + " Account Management Service";
  private static final String CPV_SYSTEMCREATIONCLASSNAME = JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem");

    /**
     * Set once in initialize; invokeMethod reads its type on every call, so initialize must run
     * before any method invocation.
     */
    private AuthService mAuthService;


  /**
   * @see InstanceProvider#initialize(javax.wbem.provider.ProviderHandle)
   */
  @Override
  public void initialize(ProviderHandle handle) throws WBEMException
  {
    // The base class is initialized first, presumably so inherited state such as the handle is set
    // before this provider's own fields.
    super.initialize(handle);
    // Stored in the inherited class name field and used by getKeyPropertyArray and
    // generateObjectPath as the CreationClassName key and the class of the generated path.
    mClassName = JServerSettings.replaceSchemaClassName("WS_AccountManagementService");

      // The adapter's type decides which group of extrinsic methods invokeMethod accepts.
      mAuthService = JServerSecurityAdapterFactory.getAdapter();
  }

  /**
   * @see Provider#invokeMethod(javax.cim.CIMObjectPath, java.lang.String, javax.cim.CIMArgument[], javax.cim.CIMArgument[])
   */
  @Override
  public Object invokeMethod (CIMObjectPath path, String methodName, CIMArgument<?>[] inParameters, CIMArgument<?>[] outParameters) throws WBEMException
  {
      // Stays null only if no branch assigns it, but every branch either assigns it or throws, so
      // a returned value is always a code from a handler.
      UnsignedInteger32 returnValue = null;

      // The type is read twice, once per flag. At most one flag is true, so at most one pair of
      // methods is reachable for a given adapter.
      boolean isThirdParty = (mAuthService.getType() == AuthServiceType.THIRDPARTY);
      boolean isAccounts = (mAuthService.getType() == AuthServiceType.ACCOUNTS);

    // Method names match case-insensitively. A known name whose auth type does not match falls
    // through to the final else. For example, CreateAccount under a THIRDPARTY adapter throws
    // method-not-supported.
    if ("CreateAccount".equalsIgnoreCase(methodName) && isAccounts)
    {
      returnValue = createAccount(path, inParameters, outParameters);
    }
    else if ("GetAccounts".equalsIgnoreCase(methodName) && isAccounts)
    {
      returnValue = getAccount(path, inParameters, outParameters);
    }
    else if ("CreateUserContact".equalsIgnoreCase(methodName) && isThirdParty)
    {
      returnValue = createUserContact(path, inParameters, outParameters);
    }
    else if ("GetUserContacts".equalsIgnoreCase(methodName) && isThirdParty)
    {
      returnValue = getUserContact(path, inParameters, outParameters);
    }
    else if ("StartService".equalsIgnoreCase(methodName))
    {
      // StartService, StopService and RequestStateChange are rejected the same way as unknown
      // names; the separate branches change nothing in behaviour.
      throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod");
    }
    else if ("StopService".equalsIgnoreCase(methodName))
    {
      throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod");
    }
    else if ("RequestStateChange".equalsIgnoreCase(methodName))
    {
      throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod");
    }
    else
    {
      throw GenericOperationErrors.getMethodNotSupportedException(path, methodName, "InvokeMethod");
    }

    return returnValue;
  }

    /**
     * Reads UserID only when exactly one argument is passed. Any other count, or a missing or null
     * UserID argument, leaves userID null, so getAccounts returns 2 without enumerating.
     */
    private UnsignedInteger32 getAccount(CIMObjectPath path, CIMArgument<?>[] inParameters, CIMArgument<?>[] outParameters) {
        String userID = null;

        if(null != inParameters && inParameters.length == 1) {
            for(CIMArgument argument : inParameters) {
                if (null != argument) {
                    if("UserID".equalsIgnoreCase(argument.getName())) {
                        // A value that is not a String throws ClassCastException here, outside any
                        // try, so it leaves invokeMethod instead of becoming return code 2.
                        userID = (String)argument.getValue();
                    }
                }
            }
        }

        return getAccounts(path, userID, outParameters);
    }

    /**
     * Same parsing as getAccount: exactly one argument named UserID (case-insensitive), otherwise
     * the lookup is skipped and 2 is returned.
     */
    private UnsignedInteger32 getUserContact(CIMObjectPath path, CIMArgument<?>[] inParameters, CIMArgument<?> [] outParameters)
    {
        String userID = null;

        if(null != inParameters && inParameters.length == 1) {
            for(CIMArgument argument : inParameters) {
                if (null != argument) {
                    if("UserID".equalsIgnoreCase(argument.getName())) {
                        userID = (String)argument.getValue();
                    }
                }
            }
        }

        return getUserContacts(path, userID, outParameters);
    }



    /**
     * Searches WS_UserContact instances in the interop namespace for one whose UserID equals
     * userID exactly (case-sensitive String.equals). On a match, outParameters[0] receives a
     * one-element array holding its object path and 0 is returned. Otherwise the result is 2.
     */
    private UnsignedInteger32 getUserContacts(CIMObjectPath path, String userID, CIMArgument<?>[] outParameters) {

        // Failed unless a matching user contact is found.
        UnsignedInteger32 returnValue = new UnsignedInteger32(2L);

        if(null != userID) {
        // The path keeps scheme, host and port from the invoked service path, but switches to the
        // interop namespace and has no keys, so it names the whole class for enumeration.
        CIMObjectPath contactPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_UserContact"), null);

            try {

                // Page size for both the open and each pull request; a user set of 250 contacts
                // would be read in batches of 100, 100 and 50.
                UnsignedInteger32 maxObjects = new UnsignedInteger32(100L);
                // The null arguments and false select no property list, filter or extra flags; the
                // response carries the first batch, an end flag and a context for pulling further
                // batches.
                EnumerateResponse response = mHandle.enumerateInstances(contactPath, null, null, null, null, false, maxObjects);

            CloseableIterator responses = response.getResponses();

            // check the first set of responses before entering the loop below
            while(responses.hasNext()) {

                CIMInstance instance = (CIMInstance)responses.next();
                // Instances without a UserID give null here, which never equals a non-null userID.
                String currentUserID = (String)(instance.getPropertyValue("UserID"));

                // There is no break, so the rest of the batch is still scanned; if several
                // instances match, the last one in the batch is written to the output.
                if(userID.equals(currentUserID)) {

                    // The enumeration is closed only while the server still holds more batches;
                    // once isEnd is true there is nothing open to close.
                    if(!response.isEnd())
                        mHandle.closeEnumeration(contactPath, response.getContext());

                    returnValue = new UnsignedInteger32(0L);
                    // The output argument is an array of references typed WS_UserContact (array
                    // marker 0), not a single reference.
                    outParameters[0] = new CIMArgument("UserContacts", new CIMDataType("WS_UserContact", 0), new CIMObjectPath[] {instance.getObjectPath()});

                }
            }

            // iterate over subsequent responses, until a match has closed the enumeration
            while(!response.isEnd() && 0 != returnValue.intValue()) {

                // Each call pulls the next batch of up to 100 instances from the context of the
                // previous response. The outer while loop stops when the server reports the end
                // or once a match is found.
                response = mHandle.getInstancesWithPath(contactPath, response.getContext(), maxObjects);
                // Replaces the iterator with the new batch. The previous iterator is simply
                // dropped.
                responses = response.getResponses();

                while(responses.hasNext()) {

                    CIMInstance instance = (CIMInstance)responses.next();
                    String currentUserID = (String)(instance.getPropertyValue("UserID"));

                    // A match in a later batch also sets returnValue to 0, which ends the outer
                    // loop after this batch is scanned.
                    if(userID.equals(currentUserID)) {

                        // The end flag checked here is the one from the current pull response, not
                        // the first one.
                        if(!response.isEnd())
                            mHandle.closeEnumeration(contactPath, response.getContext());

                        returnValue = new UnsignedInteger32(0L);
                        outParameters[0] = new CIMArgument("UserContacts", new CIMDataType("WS_UserContact", 0), new CIMObjectPath[] {instance.getObjectPath()});
                    }
                }

            }
            }
            catch(Exception e) {
                // Any failure, including a WBEMException from paging or a bad cast of a UserID
                // value, is only logged, so the caller sees 2 unless a match was recorded before
                // the failure. The log text names GetAccount even for contacts.
                mLogger.log(Level.SEVERE, "Received Exception for AccountManagementService.GetAccount() trying to enumerate accounts.", e);
            }
        }

        // 0 when a match was written to outParameters[0], otherwise 2; outParameters is left
        // untouched on failure.
        return returnValue;
    }

    /**
     * Same paged search as getUserContacts, but over WS_Account instances. A match puts the
     * account path into outParameters[0] as an array typed CIM_Account.
     */
    private UnsignedInteger32 getAccounts(CIMObjectPath path, String userID, CIMArgument<?>[] outParameters) {

        // Failed unless a matching account is found.
        UnsignedInteger32 returnValue = new UnsignedInteger32(2L);

        if(null != userID) {
            // Keyless class path in the interop namespace, built from the scheme, host and port of
            // the invoked path.
            CIMObjectPath accountPath = new CIMObjectPath
            (path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_Account"), null);

            try {

                UnsignedInteger32 maxObjects = new UnsignedInteger32(100L);

                // Opens the enumeration and returns the first batch of at most 100 accounts along
                // with the context used by the pull loop below.
                EnumerateResponse response =mHandle.enumerateInstances(accountPath, null, null, null, null, false, maxObjects);

                CloseableIterator responses = response.getResponses();

                // check the first set of responses before entering the loop below
                while(responses.hasNext()) {

                    CIMInstance instance = (CIMInstance)responses.next();
                    String currentUserID = (String)(instance.getPropertyValue("UserID"));

                    // Exact, case-sensitive comparison; a userID of "u1" does not match a stored
                    // "U1".
                    if(userID.equals(currentUserID)) {

                        // Closing is skipped when the response already marks the end, because the
                        // enumeration has then finished on its own.
                        if(!response.isEnd())
                            mHandle.closeEnumeration(accountPath, response.getContext());

                        returnValue = new UnsignedInteger32(0L);
                        // The output goes into slot 0 only, so the caller's array needs at least
                        // one element; otherwise the write throws and the catch below turns the
                        // result into 2.
                        outParameters[0] = new CIMArgument("Accounts", new CIMDataType("CIM_Account", 0), new CIMObjectPath[] {instance.getObjectPath()});

                    }
                }

                // iterate over subsequent responses, until a match has closed the enumeration
                while(!response.isEnd() && 0 != returnValue.intValue()) {

                    // Paging continues from the context of the previous batch. The loop runs until
                    // isEnd() is true or a match is found, or an exception ends it.
                    response = mHandle.getInstancesWithPath(accountPath, response.getContext(), maxObjects);
                    // Each pull uses the context from the previous response, so responses must be
                    // consumed in order.
                    responses = response.getResponses();

                    while(responses.hasNext()) {

                        CIMInstance instance = (CIMInstance)responses.next();
                        String currentUserID = (String)(instance.getPropertyValue("UserID"));

                        // As in the first batch, scanning continues after a match and a later
                        // match overwrites the output.
                        if(userID.equals(currentUserID)) {

                            if(!response.isEnd())
                                mHandle.closeEnumeration(accountPath, response.getContext());

                            returnValue = new UnsignedInteger32(0L);
                            outParameters[0] = new CIMArgument("Accounts", new CIMDataType("CIM_Account", 0), new CIMObjectPath[] {instance.getObjectPath()});
                        }
                    }

                }
            }
            catch(Exception e) {
                // Errors are logged and swallowed; the method never throws for enumeration
                // failures.
                mLogger.log(Level.SEVERE, "Received Exception for AccountManagementService.GetAccount() trying to enumerate accounts.", e);
            }
        }

        return returnValue;
    }

  /**
   * Returns the array of key properties.
   * @return the array of key properties
   */
  private CIMProperty<?>[] getKeyPropertyArray()
  {
    // Builds new property objects on every call. The SystemName key comes from the inherited
    // getHostName, and CreationClassName from the class name set in initialize, so this must not
    // run before initialize.
    return new CIMProperty[] {
        new CIMProperty("Name", CIMDataType.STRING_T, CPV_NAME, true),
        new CIMProperty("SystemCreationClassName", CIMDataType.STRING_T, CPV_SYSTEMCREATIONCLASSNAME, true),
        new CIMProperty("CreationClassName", CIMDataType.STRING_T, mClassName, true),
        new CIMProperty("SystemName", CIMDataType.STRING_T, getHostName(), true),
    };
  }

  /**
   * Generates the object path based on a model path and the primary key values.
   * @param modelPath the model path
   * @return the generated object path
   */
  private CIMObjectPath generateObjectPath(CIMObjectPath modelPath)
  {
    // The path uses the caller's scheme, host and port with the fixed interop namespace, so the
    // namespace of the request does not affect the generated keys.
    return new CIMObjectPath(modelPath.getScheme(), modelPath.getHost(), modelPath.getPort(), JServerProperties.getInteropNamespace(), mClassName, getKeyPropertyArray());
  }

  /**
   * Generates the single service instance.
   * @return the generated instance
   */
  private CIMInstance generateInstance(CIMObjectPath path)
  {
    // The key properties are reused as the first four properties so that the instance properties
    // and its path keys agree.
    CIMProperty[] keys = getKeyPropertyArray();
    // Besides the keys, only ElementName and the two state values are returned, and the state
    // values are fixed constants.
    CIMProperty[] properties = {
        keys[0],
        keys[1],
        keys[2],
        keys[3],
        new CIMProperty("ElementName", CIMDataType.STRING_T,
            CPV_NAME, false),
        new CIMProperty("EnabledState", CIMDataType.UINT16_T,
            new UnsignedInteger16(2), false),
        new CIMProperty("RequestedState", CIMDataType.UINT16_T,
            new UnsignedInteger16(12), false),
    };
    return new CIMInstance(generateObjectPath(path), properties);
  }

  /**
   * Returns the single service instance, filtered to the requested properties.
   * @return the instances.
   */
  @Override
  public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean deep) throws WBEMException
  {
    // Argument checks, including on filter query and deep flag, run before anything is built, so a
    // rejected request creates no instance.
    checkArguments(path, "OpenEnumerateInstances", filterQueryLanguage, filterQuery, deep);
    // Exactly one instance is returned, whatever the requested path's keys are.
    ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>(1);
    // filterProperties trims the instance to propertyList; a null list keeps every property.
    instances.add(generateInstance(path).filterProperties(propertyList));
    return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
  }

  /**
   * Returns the instance specified by the object path.
   * @param path the object path
   * @return the instance specified by the object path
   * @throws WBEMException
   * @see InstanceProvider#getInstance(javax.cim.CIMObjectPath, java.lang.String[])
   */
  @Override
  public CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws WBEMException
  {
    // The requested path is compared with the path generated from itself, which differs only in
    // namespace and keys. A request whose keys do not equal the four generated ones gets not
    // found.
    if(path.equalsModelPath(generateObjectPath(path)))
      return generateInstance(path).filterProperties(propertyList);
    // Reached for any mismatch, such as a SystemName other than the local host name.
    throw GenericOperationErrors.getInstanceNotFoundException(path, "GetInstance", null);
  }

  /**
     * CreateAccount method implementation
     * @param path The path of the instance
     * @param inParameters The object representing the method's input parameters.
     * @param outParameters The object to be populated with the method's out parameters.
     *
     * @return 0 Create Successful
     *         2 Fail
     */
    private UnsignedInteger32 createAccount(CIMObjectPath path, CIMArgument<?>[] inParameters, CIMArgument<?>[] outParameters) {

        // Both stay null unless exactly two arguments are passed; then the overload below logs and
        // returns 2.
        CIMObjectPath system = null;
        CIMInstance accountTemplate = null;

        // Argument names match case-insensitively. An unrecognised second name leaves one of the
        // two values null.
        if(null != inParameters && inParameters.length == 2) {
            for(CIMArgument argument : inParameters) {
                if (null != argument) {
                    if("System".equalsIgnoreCase(argument.getName())) {
                        // Casts are outside any try, so a wrong value type throws out of
                        // invokeMethod instead of returning 2.
                        system = (CIMObjectPath)argument.getValue();
                    }
                    if("AccountTemplate".equalsIgnoreCase(argument.getName())) {
                        accountTemplate = (CIMInstance)argument.getValue();
                    }
                }
            }
        }


        // Parsing is kept apart from creation; the overload does all validation and returns the
        // code.
        return createAccount(path, system, accountTemplate, outParameters);
    }

    /**
     * Validates the inputs, finds or creates the identity for the UserID, then creates the
     * account. outParameters[0] receives the new account path, and outParameters[1] the identity
     * path only when the identity was created here. Returns 0 on success and 2 on any failure.
     */
    private UnsignedInteger32 createAccount(CIMObjectPath path, CIMObjectPath system, CIMInstance accountTemplate, CIMArgument<?>[] outParameters) {

        UnsignedInteger32 returnValue = new UnsignedInteger32(2L); // ERROR

        // The system argument is only checked for null; its value is not used to build any path.
        if(null == system || null == accountTemplate) {

            mLogger.severe("createAccount: system or accountTemplate was null - returning failed!");
            return returnValue;

        }

        String userID = null;

        try {
            // A non-String UserID makes the cast throw, which the catch turns into return code 2.
            userID = (String)(accountTemplate.getPropertyValue("UserID"));
        }
        catch(Exception e) {
            mLogger.log(Level.SEVERE, "CreateAccount failed when getting the value of the UserID property from the account--Template", e);
            return returnValue;
        }

        // A null UserID is rejected here, as in createUserContact, before any identity lookup.
        if(null == userID) {
            mLogger.log(Level.SEVERE, "UserID can not be null - CreateAccount returning failed!");
            return returnValue;
        }

        // check to see if the Identity has been created.  If not then create it.

        CIMProperty[] identityKeys = { new CIMProperty("InstanceID", CIMDataType.STRING_T, JServerProperties.getSchemaName()+(":")+(userID), true) };
        // With schema name S and UserID u1, the identity key InstanceID is "S:u1" on class
        // WS_Identity in the interop namespace.
        CIMObjectPath identityPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_Identity"), identityKeys);
        CIMInstance identity = null;

        try {
            // A successful lookup leaves identity non-null, which later keeps the Identities
            // output unset.
            identity = mHandle.getInstance(identityPath, null);
        }
        catch(WBEMException wbemException) {
            // Only a not-found error leads to creation; any other error ends the method with 2
            // before any account is created.
            if(WBEMException.CIM_ERR_NOT_FOUND != wbemException.getID()) {
                mLogger.log(Level.SEVERE, "CreateAccount failed when gettig the Instance of " + identityPath, wbemException);
                return returnValue;
            }
            else {
                try {
                    // The path returned by creation replaces the constructed one, so the output
                    // reports the path the store actually assigned.
                    identityPath = mInternalProvider.createInstance(this.generateIdentityInstance(identityPath));
                }
                catch(Exception e) {
                    mLogger.log(Level.SEVERE, "CreateAccount failed when gettig the Instance of " + identityPath, e);
                    return returnValue;
                }
            }
        }


        try {
            // The account is created even when the identity already existed; if this creation
            // fails, an identity created above remains in place.
            CIMObjectPath accountPath = mInternalProvider.createInstance(this.generateAccountInstance(path, accountTemplate));

            // The created path goes through fixSystemName before being reported, since
            // generateAccountInstance set the SystemName key to the literal "unknown".
            accountPath = this.fixSystemName(accountPath);

            // A single reference typed CIM_Account, not an array, unlike the array returned by
            // GetAccounts.
            outParameters[0] = new CIMArgument("Account", new CIMDataType("CIM_Account"), accountPath);

            // if the identity object is null then it was not present
            // in the system.  We created it above so it should be returned
            if(null == identity) {
                // Writing slot 1 requires a caller array of at least two elements; an exception
                // here falls into the catch below and gives 2 even though the account was already
                // created.
                outParameters[1] = new CIMArgument("Identities", new CIMDataType("CIM_Identity", 0), new CIMObjectPath[] {identityPath});
            }

            returnValue = new UnsignedInteger32(0L); // ok
        }
        catch(Exception e) {
            mLogger.log(Level.SEVERE, "CreateAccount failed when creating the account", e);
            returnValue = new UnsignedInteger32(2L);
        }
        return returnValue;
    }

    /**
     * Mirrors createAccount for user contacts: it parses System and the template, ensures the
     * identity exists, then creates a WS_UserContact from the template. It reports the contact
     * path in outParameters[0] and a newly created identity in outParameters[1].
     */
    private UnsignedInteger32 createUserContact(CIMObjectPath path, CIMArgument<?>[] inParameters, CIMArgument<?>[] outParameters) {

        UnsignedInteger32 returnValue = new UnsignedInteger32(2L); // ERROR

        CIMObjectPath system = null;
        CIMInstance userContactTemplate = null;

        // Exactly two arguments are required here as well; any other count leaves both values null
        // and returns 2.
        if(null != inParameters && inParameters.length == 2) {
            for(CIMArgument argument : inParameters) {
                if (null != argument) {
                    if("System".equalsIgnoreCase(argument.getName())) {
                        system = (CIMObjectPath)argument.getValue();
                    }
                    if("AccountTemplate".equalsIgnoreCase(argument.getName())) {
                        // The template is read under the argument name AccountTemplate, the same
                        // name CreateAccount uses.
                        userContactTemplate = (CIMInstance)argument.getValue();
                    }
                }
            }
        }


        // Rejected before any lookup, so nothing is created when either argument is missing.
        if(null == system || null == userContactTemplate) {

            mLogger.severe("createAccount: system or userContactTemplate was null - returning failed!");
            return returnValue;

        }

        String userID = null;

        try {
            userID = (String)(userContactTemplate.getPropertyValue("UserID"));
        }
        catch(Exception e) {
            mLogger.log(Level.SEVERE, "CreateUserContact failed when getting the value of the UserID property from the usercontact Template", e);
            return returnValue;
        }

        if(null == userID) {
            mLogger.log(Level.SEVERE, "UserID can not be null - CreateUserContact returning failed!");
            return returnValue;
        }

        // check to see if the Identity has been created.  If not then create it.

        CIMProperty[] identityKeys = { new CIMProperty("InstanceID", CIMDataType.STRING_T, JServerProperties.getSchemaName()+(":")+(userID), true) };
        // Same identity key scheme as accounts, so an account and a contact for the same UserID
        // share one identity.
        CIMObjectPath identityPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_Identity"), identityKeys);
        CIMInstance identity = null;

        try {
            identity = mHandle.getInstance(identityPath, null);
        }
        catch(WBEMException wbemException) {
            if(WBEMException.CIM_ERR_NOT_FOUND != wbemException.getID()) {
                mLogger.log(Level.SEVERE, "CreateAccount failed when gettig the Instance of " + identityPath, wbemException);
                return returnValue;
            }
            else {
                try {
                    // On creation failure nothing else has been created yet, so returning 2 here
                    // leaves no contact behind.
                    identityPath = mInternalProvider.createInstance(this.generateIdentityInstance(identityPath));
                }
                catch(Exception e) {
                    mLogger.log(Level.SEVERE, "CreateAccount failed when gettig the Instance of " + identityPath, e);
                    return returnValue;
                }
            }
        }


        try {
            // Unlike createAccount, the returned path is used as is, without fixSystemName.
            CIMObjectPath userContactPath = mInternalProvider.createInstance(this.generateUserContactInstance(path, userContactTemplate));

            // The contact path is reported under the name Account with type CIM_Account, matching
            // the output layout of CreateAccount.
            outParameters[0] = new CIMArgument("Account", new CIMDataType("CIM_Account"), userContactPath);

            // if the identity object is null then it was not present
            // in the system.  We created it above so it should be returned
            if(null == identity) {
                outParameters[1] = new CIMArgument("Identities", new CIMDataType("CIM_Identity", 0), new CIMObjectPath[] {identityPath});
            }

            returnValue = new UnsignedInteger32(0L); // ok
        }
        catch(Exception e) {
            mLogger.log(Level.SEVERE, "CreateUserContact failed when creating the user contact", e);
            returnValue = new UnsignedInteger32(2L);
        }
        return returnValue;
    }

    /**
     * Builds a new identity whose InstanceID key is copied from the given path. ElementName
     * repeats the same InstanceID text, CurrentlyAuthenticated starts false, and Roles is an empty
     * array.
     */
    private CIMInstance generateIdentityInstance(CIMObjectPath path) {

        CIMProperty[] properties =
        {
            path.getKey("InstanceID"),
            new CIMProperty("CurrentlyAuthenticated", CIMDataType.BOOLEAN_T, false),
            new CIMProperty("ElementName", CIMDataType.STRING_T, (String)path.getKeyValue("InstanceID")),
            new CIMProperty("Roles", CIMDataType.STRING_ARRAY_T, new String[] {})
        };

        return new CIMInstance(path, properties);
    }

    /**
     * The template is moved to the WS_UserContact path in the interop namespace, keyed by the two
     * key properties, which are also set as its properties.
     */
    private CIMInstance generateUserContactInstance(CIMObjectPath path, CIMInstance template) {

        // Name uses the same schema-name-plus-UserID form as the identity key, for example "S:u1".
        CIMProperty[] userContactKeys =
        {
            new CIMProperty("CreationClassName", CIMDataType.STRING_T, JServerSettings.replaceSchemaClassName("WS_UserContact"), true),
            new CIMProperty("Name", CIMDataType.STRING_T, JServerProperties.getSchemaName() + (":") + ((String)(template.getPropertyValue("UserID"))), true)
        };


        // The first derivation gives the template its new path with the two keys, keeping its
        // other properties.
        template = template.deriveInstance(new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_UserContact"), userContactKeys));
        // The second derivation also sets the key values as properties, so the instance's
        // CreationClassName and Name agree with its path.
        return template.deriveInstance(userContactKeys);
    }

    private CIMInstance generateAccountInstance(CIMObjectPath path, CIMInstance template) {

        // The four keys are reused as the first four properties below, so the account path and
        // properties carry the same values; SystemName is the literal "unknown".
        CIMProperty[] accountKeys =
        {
            new CIMProperty ("SystemName", CIMDataType.STRING_T, "unknown", true),
            new CIMProperty ("SystemCreationClassName", CIMDataType.STRING_T, JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem"), true),
            new CIMProperty ("CreationClassName", CIMDataType.STRING_T, JServerSettings.replaceSchemaClassName("WS_Account"), true),
            new CIMProperty ("Name", CIMDataType.STRING_T, JServerProperties.getSchemaName() + (":") + ((String)(template.getPropertyValue("UserID"))), true)
        };

        // An absent or null ElementName in the template defaults to the Name key text, for example
        // "S:u1".
        String elementName = (String)template.getPropertyValue("ElementName");

        if(null == elementName)
            elementName = JServerProperties.getSchemaName() + (":") + ((String)(template.getPropertyValue("UserID")));

        // The cast expects a String array; a template without OrganizationName gets a one-element
        // array holding the schema name.
        String[] organizationName = (String[])template.getPropertyValue("OrganizationName");

        if(null == organizationName)
            organizationName = new String[] { JServerProperties.getSchemaName() };


        // UserID and UserPassword are copied from the template as they are, while the state values
        // are fixed and do not depend on the template.
        CIMProperty[] accountProperties =
        {
            accountKeys[0],
            accountKeys[1],
            accountKeys[2],
            accountKeys[3],
            template.getProperty("UserID"),
            template.getProperty("UserPassword"),
            new CIMProperty("OrganizationName", CIMDataType.STRING_ARRAY_T, organizationName),
            new CIMProperty("ElementName", CIMDataType.STRING_T, elementName),
            new CIMProperty("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(12)),
            // The account is always enabled.
            new CIMProperty("EnabledState", CIMDataType.UINT16_T, new UnsignedInteger16(2))
        };


        // Built with the same keys as the properties, in the interop namespace, so the internal
        // provider gets a fully keyed path for creation.
        CIMObjectPath accountPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), JServerSettings.replaceSchemaClassName("WS_Account"), accountKeys);

        return new CIMInstance(accountPath, accountProperties);
    }
}
