package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.profiles.common.GenericReadOnlyProvider;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * Provider for the WS_Identity class.
 *
 */
public class IdentityProvider extends GenericReadOnlyProvider {

	  /**
	   * Deletion of identities is not supported.
	   *
	   * @param ref
	   *          ObjectPath specifying the instance to delete.
	   * @throws WBEMException
	   *           always, since the operation is not supported.
	   */
	  public synchronized void deleteInstance(final CIMObjectPath ref) throws WBEMException {
	    
	    
	      // This always throws. Identity instances are removed only as a side effect of deleting
	      // an account, which talks to the internal provider directly.
	      throw GenericOperationErrors.getOperationNotSupportedByProviderException(ref,
		          "DeleteInstance", ref.getObjectName());
	  }
	  
	  @Override
	  public synchronized CloseableIterator<CIMInstance> enumerateInstances(final CIMObjectPath  ref,
	                                                                        final String[]       propertyList,
	                                                                        final String         queryLanguage,
	                                                                        final String         query,
	                                                                        final boolean        deepInheritance)
	                                                                                                             throws WBEMException {
	   
	    // Unlike accounts, identities are visible in every authentication mode, because no mode
	    // check is done.
	    return super.enumerateInstances(ref, propertyList, queryLanguage, query, deepInheritance);
	  }
	
	  
	  @Override
	  public synchronized CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query,
	      String queryLanguage) throws WBEMException {
	   
	      // Queries pass through with no filtering or mode gate.
	      return super.execQuery(path, query, queryLanguage);
	    } 
	  
	  
	  @Override
	  public synchronized CIMInstance getInstance(CIMObjectPath ref,           //NOSONAR
	                                              String[]      propertyList) throws WBEMException {
	    
	      // The path goes unchanged to the superclass, with no system name cleanup, unlike
	      // AccountProvider.
	      return super.getInstance(ref, propertyList);
	    
	  }

	  /**
	   * Modification of identities is not supported.
	   *
	   * @param ci
	   *          the instance to modify.
	   * @param propertyList
	   *          list of properties to modify.
	   * @throws WBEMException
	   *           always, since the operation is not supported.
	   */
	  public synchronized void modifyInstance(final CIMInstance ci, final String[] propertyList)
	      throws WBEMException {
	  
	      // This always throws, so identities are read-only through this provider.
	      throw GenericOperationErrors.getOperationNotSupportedByProviderException(ci
		          .getObjectPath(), "ModifyInstance", ci.getClassName());
	   
	  }
	  
	  /**
	   * Initialize the provider.
	   */
	  public void initialize(final ProviderHandle handle) throws WBEMException {
	    
	    // No extra setup is needed. The superclass alone prepares the internal provider.
	    super.initialize(handle);
	  }
}
