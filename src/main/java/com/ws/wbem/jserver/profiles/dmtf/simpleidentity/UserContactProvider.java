package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.JServerSecurityAdapterFactory;
import com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider;

import java.util.ArrayList;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Provider for user contacts. User contacts are only visible while a third
 * party authentication service is active.
 *
 */
public class UserContactProvider extends GenericReadOnlyProvider {
  
  /**
   * Deletes an UserContact only, if this is not the last instance.
   *
   * @param ref
   *          ObjectPath specifying the instance to delete.
   * @throws WBEMException
   *           if an error occurs during the operation.
   */
  public synchronized void deleteInstance(final CIMObjectPath ref) throws WBEMException {
    // Check how many instances are there now
    final CloseableIterator enumItr = enumerateInstances(ref, null, null, null, false);
    // Outside third-party mode the enumeration is empty, so the contact is reported as not found,
    // as getInstance reports it.
    if (enumItr.hasNext()) {
      // skip the first ref
      enumItr.next();

      // The last remaining contact cannot be deleted, so at least one always stays configured.
      if (!enumItr.hasNext()) {
        // Stop deletion, since this is the last user contact
        throw GenericOperationErrors.getOtherFailureException(ref,
            "You can not delete the last user contact. One user contact is "
                + "requried to be configured!", "DeleteInstance", null);
      }

      // Allow deletion, since additional user contacts still exist

      mInternalProvider.deleteInstance(ref);
    } else {
      throw GenericOperationErrors.getInstanceNotFoundException(ref, "DeleteInstance", null);
    }

  }
  
  /**
   * This method is not synchronized, unlike the other operations. The adapter is looked up again
   * on each call, not cached.
   */
  @Override
  public CloseableIterator<CIMInstance> enumerateInstances(final CIMObjectPath  ref,
                                                           final String[]       propertyList,
                                                           final String         queryLanguage,
                                                           final String         query,
                                                           final boolean        deepInheritance)
                                                                                                throws
                                                                                                 WBEMException {
    // Contacts are visible only in third-party mode. This mirrors AccountProvider, which is
    // visible only in account mode.
    if (JServerSecurityAdapterFactory.getAdapter().getType() == AuthServiceType.THIRDPARTY) {
      return super.enumerateInstances(ref, propertyList, queryLanguage, query, deepInheritance);
    } else {
      // Otherwise an empty enumeration is returned rather than an error.
      return new CloseableIteratorImpl<CIMInstance>(new ArrayList<CIMInstance>().iterator());
    }
  }
  
  /**
   * Queries are gated on the same mode as enumeration.
   */
  @Override
  public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query,
      String queryLanguage) throws WBEMException {
    if (JServerSecurityAdapterFactory.getAdapter().getType() == AuthServiceType.THIRDPARTY) {
      return super.execQuery(path, query, queryLanguage);
    } else {
      return new CloseableIteratorImpl<CIMInstance>(new ArrayList<CIMInstance>().iterator());
    }
  }
  
  /**
   * Outside third-party mode a contact is reported as not found.
   */
  @Override
  public synchronized CIMInstance getInstance(CIMObjectPath ref,           //NOSONAR
                                              String[]      propertyList) throws WBEMException {
    if (JServerSecurityAdapterFactory.getAdapter().getType() == AuthServiceType.THIRDPARTY) {
      return super.getInstance(ref, propertyList);
    } else {
      throw GenericOperationErrors.getInstanceNotFoundException(ref, "GetInstance", null);
    }
  }

  /**
   * Delegates to the target provider.<br>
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
    // Modify has no mode check, so contacts can be changed even while they are hidden from reads.
    mInternalProvider.modifyInstance(ci, propertyList);
  }
}
