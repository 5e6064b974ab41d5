/*
 * Publishes one namespace instance for each namespace the internal provider reports, leaving out
 * any named in the hidden-namespaces system property that initialize reads. generateInstance first
 * looks for a stored instance and otherwise builds a default one and stores it. As a result, later
 * getInstance, modifyInstance and deleteInstance calls, which all go straight to
 * mInternalProvider, see the same object. Deletion removes both the stored instance and the
 * namespace itself, while creation through this class is refused.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class WBEMServerNamespaceProvider extends WSBaseProvider implements PullInstanceProvider {
	
	/**
	 * Stays null when the system property is unset, in which case no namespace is hidden.
	 */
	private List<String> mHiddenNamespaces;

	public CIMObjectPath createInstance (CIMInstance newInstance) throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(newInstance.getObjectPath(),
				"CreateInstance", newInstance.getClassName() );
	}

	public void deleteInstance (CIMObjectPath obj) throws WBEMException {
		CIMInstance inst = null;
		// NOT_FOUND is reported for DeleteInstance; any other lookup failure is passed on as it is.
		try {
			// The lookup uses the instance stored in mInternalProvider, not a freshly generated
			// one.
			inst = getInstance(obj, null);
		} catch (WBEMException we) {
			if (we.getID() == WBEMException.CIM_ERR_NOT_FOUND) {
				throw GenericOperationErrors.getInstanceNotFoundException(obj, "DeleteInstance", null);
			}
			throw we;
		}
		
		//The namespace invokes the WBEMServer namespace name
		String namespace = (String)inst.getPropertyValue("Name");
		// A stored instance with no Name value leaves both the instance and the namespace in place
		// and returns without error.
		if(null != namespace) {
			//Removes the namespace from the instance model
			mInternalProvider.deleteInstance(obj);
			
			//Removes the namespace from the cache
			try {
				mInternalProvider.deleteNamespace(namespace);
			} catch (WBEMException e) {
				throw GenericOperationErrors.getOtherFailureException(obj, e, "DeleteInstance", null);
			}
		}
	}

	public CloseableIterator<CIMInstance> enumerateInstances (CIMObjectPath op, String[] propertyList, String resultClass,
			String role, boolean includeQualifiers) throws WBEMException {

		String[] namespaces = mInternalProvider.enumerateNamespaces();
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		for (String namespace : namespaces) {
			// Hidden names are compared as exact strings, so with the property "root/a,root/b"
			// only those two spellings are skipped.
			if(null == mHiddenNamespaces || !mHiddenNamespaces.contains(namespace)) {
				instances.add(generateInstance(namespace, generateInstanceName(namespace,op)).filterProperties(propertyList));
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public CloseableIterator<CIMInstance> execQuery (CIMObjectPath op, String query, String queryLanguage)
			throws WBEMException {
		// The query is run by the inherited four-argument execQuery over the full, unfiltered
		// enumeration of visible namespaces.
		return execQuery( op,  query,  queryLanguage, enumerateInstances(op, null,null,null,false));
	}
	
	private CIMInstance generateInstance(String namespace, CIMObjectPath op) throws WBEMException {
		CIMInstance existing = null;
		try {
			// Any lookup failure is treated as absence, so a failing store leads to a fresh
			// default instance rather than to an error.
			existing = mInternalProvider.getInstance(generateInstanceName(namespace, op), null);
		} catch (WBEMException we) {
		}
		if (existing == null) {
			// instance not found, so it's a new one. generate a new one. It will be cached in the
			// internal provider
			CIMProperty<?>[] keys = getKeys(namespace);
			// For namespace "root/a", the Caption, Description and ElementName all become "root/a
			// Namespace".
			String name = namespace + ' ' + "Namespace";
			CIMProperty<?>[] props = new CIMProperty[5];
			props[0] = keys[0];
			props[1] = new CIMProperty<String>("Name", CIMDataType.STRING_T, namespace, true);

			props[2] = new CIMProperty<String>("Caption", CIMDataType.STRING_T, name, false);
			props[3] = new CIMProperty<String>("Description", CIMDataType.STRING_T, name, false);
			props[4] = new CIMProperty<String>("ElementName", CIMDataType.STRING_T, name, false);

			CIMInstance inst = new CIMInstance(generateInstanceName(namespace, op), props);
			try {
				// A failed store is ignored and the built instance is still returned; the next
				// call will then build it again.
				mInternalProvider.createInstance(inst);
			} catch (Exception e) {/*OK to fail*/}
			return inst;
		} else
			return existing;

	}

	private CIMObjectPath generateInstanceName(String namespace, CIMObjectPath op) throws WBEMException {

		// Only the key is replaced. Namespace and class come from op, so the same namespace yields
		// different paths under different request namespaces or classes.
		return new CIMObjectPath(op.getScheme(), op.getHost(), op.getPort(), op.getNamespace(), op.getObjectName(), getKeys(namespace));

	}

	public CIMInstance getInstance (CIMObjectPath op, String[] propertyList) throws WBEMException {
		return mInternalProvider.getInstance(op, propertyList);
	}

	private CIMProperty<?>[] getKeys (String namespace) throws WBEMException {
		CIMProperty<?>[] keys = new CIMProperty[1];
		// For namespace "root/a", the InstanceID is the schema name, a colon and "root/a";
		// WBEMServerProvider.createNamespace builds the same form.
		keys[0] = new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, JServerProperties.getSchemaName()
				+ ":" + namespace, true);
		return keys;
	}
	
	@Override
	public void initialize (ProviderHandle localHandle) throws WBEMException {
		super.initialize(localHandle);
		
		String hidden = System.getProperty("com.ws.jserver.hidenamespaces");
		if(null != hidden) {
			// split does not trim, so "root/a, root/b" hides "root/a" and " root/b". Copying into
			// an ArrayList makes the list removable.
			List<String> namespaces = new ArrayList<String>(Arrays.asList(hidden.split(",")));
			// List.remove drops only the first match, so the loop is needed to remove every
			// occurrence and keep the interop namespace from ever being hidden.
			while(namespaces.contains(JServerProperties.getInteropNamespace())){
				namespaces.remove(JServerProperties.getInteropNamespace());
			}
			mHiddenNamespaces = namespaces;
		}
	}

	public void modifyInstance (CIMInstance modifiedInstance, String[] propertyList) throws WBEMException {
		mInternalProvider.modifyInstance(modifiedInstance, propertyList);
	}

}
