package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSecurityAdapterFactory;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * The WS_Account provider. Accounts are only visible and manageable while the
 * account based authentication service is active.<br>
 * <br>
 * Modify is supported while the account authentication service is active.<br>
 * <br>
 * Delete is supported if the account is not the last one.
 *
 * The following properties are managed by the provider:
 * <ul>
 * <li>SystemName</li>
 * <li>UserPassword</li>
 * </ul>
 *
 *
 */
public class AccountProvider extends GenericReadOnlyProvider {
  
  /** The authentication service that decides whether accounts are used */
  private AuthService mAuthService;

  /**
   * Deletes an Account only, if this is not the last instance.
   *
   * @param ref
   *          ObjectPath specifying the instance to delete.
   * @throws WBEMException
   *           if an error occurs during the operation.
   */
  public synchronized void deleteInstance(final CIMObjectPath ref) throws WBEMException {
    
    // Everything here works only in account mode. In any other mode the call fails as not
    // supported, even when the account exists.
    if (mAuthService.getType() == AuthServiceType.ACCOUNTS) {
      // first get the instance to delete, this is required later
      final CIMInstance instanceToDelete =
          mInternalProvider.getInstance(cleanSystemName(ref), null);

      // Check how many instances are there now
      final CloseableIterator enumItr = enumerateInstances(ref, null, null, null, false);
      // The count runs through this class's own enumerateInstances, so it sees the same mode gate.
      // An empty or null iterator skips the deletion silently and throws nothing.
      if (null != enumItr && enumItr.hasNext()) {
        // skip the first ref
        enumItr.next();

        // Only one instance came back, so the target is the last account. Deleting it would leave
        // no account configured.
        if (!enumItr.hasNext()) {
          // Stop deletion, since this is the last account
          throw GenericOperationErrors.getOtherFailureException(ref,
              "You can not delete the last account. One account is "
                  + "requried to be configured!", "DeleteInstance", null);
        }

        // Allow deletion, since additional accounts still exist

        // delete the account
        mInternalProvider.deleteInstance(cleanSystemName(ref));

        // By this point the account itself is already gone. A failure from here on is only logged
        // and never undoes the account deletion.
        try {
          // This reads the instance captured before the delete, because the stored account can no
          // longer be looked up. For example, UserID "alice" gives the identity InstanceID
          // "<schema>:alice".
          final String userId = (String) instanceToDelete.getPropertyValue("UserID");
          
          // delete the identity of the account but only if this is not the jserveradmin
          // account
          if (!"jserveradmin".equals(userId)) {
            // create the InstanceID for the WS_Identity based on the UserID
            CIMProperty keys[] = { new CIMProperty("InstanceID", CIMDataType.STRING_T,
                JServerProperties.getSchemaName() + ":" + userId, true), };
            // the objectpath for the Identity to delete (=the account's identity)
            final CIMObjectPath identityPath =
                new CIMObjectPath(ref.getScheme(), ref.getHost(),
                    ref.getPort(), ref.getNamespace(), JServerSettings
                        .replaceSchemaClassName("WS_Identity"), keys);
            
            // just delete the instance
            mInternalProvider.deleteInstance(identityPath);
          }
        }
        catch (WBEMException e) {
          // The identity is left behind and the caller still sees success.
          if (mLogger.isLoggable(Level.WARNING)) {
            mLogger
                .log(
                    Level.WARNING,
                    "Delete instance was successful for account, but could not delete the identity instance, this will not cause any ill effects",
                    e);
          }
        }
      }
    }
    else {
      // Outside account mode, delete is rejected as unsupported rather than as not found.
      throw GenericOperationErrors.getOperationNotSupportedByProviderException(ref,
          "DeleteInstance", ref.getObjectName());
    }

  }
  
  /**
   * Outside account mode this returns an empty enumeration instead of an error. Callers such as
   * deleteInstance must treat empty as "nothing to do".
   */
  @Override
  public synchronized CloseableIterator<CIMInstance> enumerateInstances(final CIMObjectPath  ref,
                                                                        final String[]       propertyList,
                                                                        final String         queryLanguage,
                                                                        final String         query,
                                                                        final boolean        deepInheritance)
                                                                                                             throws WBEMException {
    // The auth service is read on every call, so switching modes at runtime changes visibility at
    // once.
    if(mAuthService.getType() == AuthServiceType.ACCOUNTS){
      // only allow enumeration of accounts if there's an account authentication
      // service on
      return super.enumerateInstances(ref, propertyList, queryLanguage, query, deepInheritance);
    } else{
      // if not then return an empty enumeration
      return new CloseableIteratorImpl<CIMInstance>(new ArrayList<CIMInstance>().iterator());
    }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query,
      String queryLanguage) throws WBEMException {
    // Queries follow the same mode gate as enumeration, so the two always agree on what is
    // visible.
    if(mAuthService.getType() == AuthServiceType.ACCOUNTS){
      // only allow execution of queries if there's an account authentication
      // service on
      return super.execQuery(path, query, queryLanguage);
    } else {
      // if not then return an empty iterator
      return new CloseableIteratorImpl<CIMInstance>(new ArrayList<CIMInstance>().iterator());
    }
  }
  
  @Override
  public synchronized CIMInstance getInstance(CIMObjectPath ref,           //NOSONAR
                                              String[]      propertyList) throws WBEMException {
    // Outside account mode this reports not found rather than not supported. Accounts then look
    // absent, not forbidden.
    if(mAuthService.getType() == AuthServiceType.ACCOUNTS){
      // only allow getInstance if there's an account authentication
      // service on
      return super.getInstance(cleanSystemName(ref), propertyList);
    } else{
      // if not then return an error
      throw GenericOperationErrors.getInstanceNotFoundException(ref, "GetInstance", null);
    }
  }

  /**
   * Delegates to the target provider.<br>
   * <strong>Not supported</strong> unless the account authentication service
   * is active.
   *
   * @param ci
   *          the instance to modify.
   * @param propertyList
   *          list of properties to modify.
   * @throws WBEMException
   *           if an error occurs during the operation.
   */
  public synchronized void modifyInstance(final CIMInstance ci, final String[] propertyList)
      throws WBEMException {
    // Modify goes straight to the store, with the system name normalised by cleanSystemName.
    // Unlike getInstance, it skips verifyInstance.
    if(mAuthService.getType() == AuthServiceType.ACCOUNTS){
      // just delegate the modification
      mInternalProvider.modifyInstance(cleanSystemName(ci), propertyList);
    } else {
      throw GenericOperationErrors.getOperationNotSupportedByProviderException(ci
          .getObjectPath(), "ModifyInstance", ci.getClassName());
    }
  }
  
  /**
   * Every outgoing account instance is rewritten here. SystemName becomes this host, and
   * UserPassword is blanked to an empty array, so stored passwords are never returned.
   */
  @Override
  public CIMInstance verifyInstance(final CIMInstance instance) {
    // build the inner instance
    final CIMInstance updatedInstance =
        instance.deriveInstance(verifyObjectPath(instance.getObjectPath()));

    // Index 0 is SystemName and index 1 is UserPassword. The array length must match the number of
    // slots filled.
    final CIMProperty<?>[] systemProperties = new CIMProperty<?>[2];
    systemProperties[0] =
        new CIMProperty<String>("SystemName", CIMDataType.STRING_T, getHostName(), true);

    final String[] empty = new String[0];
    // the password is never handed out
    systemProperties[1] =
        new CIMProperty<String[]>("UserPassword", CIMDataType.STRING_ARRAY_T, empty, true);

    // mix everything together
    return updatedInstance.deriveInstance(systemProperties);
  }

  /**
   * Builds a new object path for the given one with the system name set to
   * this host.
   * 
   * @param path
   *          the object path to verify
   * @return a object path setting up the system information correctly
   */
  public CIMObjectPath verifyObjectPath(final CIMObjectPath path) {
    // Key order is kept. Only the SystemName key is replaced, so the rest of the path still
    // matches the stored instance.
    final List<CIMProperty<?>> updatedKeyList = new ArrayList<CIMProperty<?>>();

    // check system name
    for (CIMProperty<?> key : path.getKeys()) {
      // The name match ignores case, so "systemname" is replaced too, and the replacement always
      // uses the canonical spelling.
      if (key.getName().equalsIgnoreCase("SystemName")) {
        // verify the system name
        updatedKeyList.add(new CIMProperty<String>("SystemName", CIMDataType.STRING_T,
            getHostName(), true));
      }
      else {
        // just let the value pass
        updatedKeyList.add(key);
      }
    }

    // build the new CIMObjectPath
    return new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), path
        .getNamespace(), path.getObjectName(), updatedKeyList
        .toArray(new CIMProperty[updatedKeyList.size()]));
  }

  @Override
  public void initialize(final ProviderHandle env) throws WBEMException {
    super.initialize(env);
    
    // The adapter is fetched once here. Every operation before initialize would fail on the null
    // service.
    mAuthService = JServerSecurityAdapterFactory.getAdapter();
  }
}
