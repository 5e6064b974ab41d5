/*
 * Serves a CIM association class that links two endpoint classes, building association instances
 * on demand from the endpoint instances enumerated through mHandle instead of storing them. Each
 * association instance carries two reference keys, named by the two property-name fields, plus an
 * optional fixed set of extra properties. enumerateInstances pairs every first-class instance with
 * every second-class instance, while associators and references start from one endpoint and
 * enumerate the opposite class. Every candidate pair is passed to filterInstance, which keeps all
 * pairs unless overridden. Create, modify and delete throw not-supported errors, and the
 * indication filter callbacks do nothing.
 */
package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

public abstract class GenericAssociationProvider extends WSBaseProvider 
	implements PullAssociatorProvider, IndicationProvider, PullInstanceProvider {

	/**
	 * Names of the two reference properties; they form the association's keys, the first pointing
	 * at mClassNameFirst and the second at mClassNameSecond.
	 */
	private final String mPropertyNameFirst;
	private final String mPropertyNameSecond;

	protected final String mClassNameFirst;
	protected final String mClassNameSecond;
	protected final String mClassName;
	/**
	 * Copied into a new list at construction so later edits to the caller's array are not seen;
	 * null means no extra properties are added.
	 */
	private final ArrayList<CIMProperty<?>> mAdditionalProperties;

	public GenericAssociationProvider(String clsName, String clsNameFirst, String clsNameSecond,
			String propNameFirst, String propNameSecond, CIMProperty<?>[] additionalProperties) {
		this(clsName, clsNameFirst, clsNameSecond, propNameFirst, propNameSecond,
				additionalProperties, false);
	}
	
	/**
	 * When replaceSchema is true, each of the three class names goes through
	 * JServerSettings.replaceSchemaClassName; the property names are never rewritten.
	 */
	public GenericAssociationProvider(String clsName, String clsNameFirst, String clsNameSecond,
			String propNameFirst, String propNameSecond, CIMProperty<?>[] additionalProperties,
			boolean replaceSchema) {
		
		mClassName =  replaceSchema ? JServerSettings.replaceSchemaClassName(clsName) : clsName;
		mClassNameFirst = replaceSchema ? JServerSettings.replaceSchemaClassName(clsNameFirst) : clsNameFirst;
		mClassNameSecond = replaceSchema ? JServerSettings.replaceSchemaClassName(clsNameSecond) : clsNameSecond;
		mPropertyNameFirst = propNameFirst;
		mPropertyNameSecond = propNameSecond;
		mAdditionalProperties = (additionalProperties == null) ? null : new ArrayList<CIMProperty<?>>(Arrays.asList(additionalProperties));
	}

	/**
	 * Returns without doing anything, so filter activation has no effect on this provider.
	 */
	public synchronized void activateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	/**
	 * Returns every instance of the opposite endpoint class that passes filterInstance. A null
	 * sourceRole or othRole matches any role, and a source of any other class yields an empty
	 * result. resultClass, filterQueryLanguage and filterQuery are not consulted.
	 */
	@Override
	public CloseableIterator<CIMInstance> associators(CIMObjectPath objectPath,
			CIMObjectPath sourceObjectPath, String resultClass,
			String sourceRole, String othRole, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		// The source class name is matched case-insensitively against both endpoints; a source
		// that matches neither leaves this list empty. If the two endpoint names were equal, only
		// the first branch could run.
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		String sourceClassName = sourceObjectPath.getObjectName();
		if (sourceClassName.equalsIgnoreCase(mClassNameFirst)) {
			// Roles are checked against the source's own reference name and the opposite one; for
			// example, a first-class source with sourceRole equal to mPropertyNameSecond yields
			// nothing.
			if ((sourceRole == null || sourceRole.equalsIgnoreCase(mPropertyNameFirst)) && (othRole == null || othRole.equalsIgnoreCase(mPropertyNameSecond))) {
				// The path takes scheme, host and port from the source but the namespace from
				// objectPath, and it has no keys, so it names the whole opposite class.
				CIMObjectPath path = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassNameSecond, null);
				Iterator<CIMInstance> instancesIter = mHandle.enumerateInstances(path, null);
				while (instancesIter.hasNext()) {
					CIMInstance instance = instancesIter.next();
					// Each candidate costs one extra getInstance call, because the private
					// filterInstance overload fetches the source instance again every time.
					if (!filterInstance(sourceObjectPath, instance)) {
						instances.add(instance.filterProperties(propertyList));
					}
				}
			}
		} else if (sourceClassName.equalsIgnoreCase(mClassNameSecond)) {
			if ((sourceRole == null || sourceRole.equalsIgnoreCase(mPropertyNameSecond)) && (othRole == null || othRole.equalsIgnoreCase(mPropertyNameFirst))) {
				CIMObjectPath path1 = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassNameFirst, null);
				Iterator<CIMInstance> instancesIter = mHandle.enumerateInstances(path1, null);
				while (instancesIter.hasNext()) {
					CIMInstance instance = instancesIter.next();
					if (!filterInstance(sourceObjectPath, instance)) {
						instances.add(instance.filterProperties(propertyList));
					}
				}
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public synchronized void authorizeFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	/**
	 * Rebuilds an association instance purely from the path's two reference keys, which must hold
	 * object paths; the referenced endpoints are not looked up. The extra properties are appended
	 * after the two references.
	 */
	protected CIMInstance generateInstance(CIMObjectPath objectPath)
			throws WBEMException {
		
		CIMProperty<?> objPath1 = objectPath.getKey(mPropertyNameFirst);
		CIMProperty<?> objPath2 = objectPath.getKey(mPropertyNameSecond);
		CIMObjectPath objPath1Value = (CIMObjectPath) objPath1.getValue();
		CIMObjectPath objPath2Value = (CIMObjectPath) objPath2.getValue();
		ArrayList<CIMProperty<?>> properties = new ArrayList<CIMProperty<?>>();
		properties.add(new CIMProperty<CIMObjectPath>(mPropertyNameFirst, new CIMDataType(mClassNameFirst), objPath1Value, true));
		properties.add(new CIMProperty<CIMObjectPath>(mPropertyNameSecond, new CIMDataType(mClassNameSecond), objPath2Value, true));
		if (null != mAdditionalProperties)
			properties.addAll(mAdditionalProperties);
		return new CIMInstance(objectPath, properties.toArray(new CIMProperty[properties.size()]));
	}
	
	/**
	 * objPath1 only supplies scheme, host, port and namespace; objPath2 becomes the first
	 * reference key and objPath3 the second.
	 */
	private CIMObjectPath generateObjectPath(CIMObjectPath objPath1, CIMObjectPath objPath2, CIMObjectPath objPath3) {
		CIMProperty<?>[] properties = new CIMProperty<?>[] {
				new CIMProperty<CIMObjectPath>(mPropertyNameFirst, new CIMDataType(mClassNameFirst), objPath2, true),
				new CIMProperty<CIMObjectPath>(mPropertyNameSecond, new CIMDataType(mClassNameSecond), objPath3, true) };
		return new CIMObjectPath(objPath1.getScheme(), objPath1.getHost(), objPath1.getPort(), objPath1.getNamespace(), mClassName, properties);
	}
	
	@Override
	public synchronized CIMObjectPath createInstance(CIMInstance instance)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(instance.getObjectPath(), "CreateInstance", null);
	}

	public synchronized void deActivateFilter(CIMInstance arg0, CIMInstance arg1,
			CIMInstance arg2) throws WBEMException {
	}

	@Override
	public synchronized void deleteInstance(CIMObjectPath objectPath)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(objectPath, "DeleteInstance",null);

	}

	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(
			CIMObjectPath objectPath, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		// Builds the full cross product of the two endpoint classes; for example, 3 first-class
		// and 4 second-class instances give 12 candidate pairs, each checked by filterInstance.
		CIMObjectPath path = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(), objectPath.getNamespace(), mClassNameFirst, null);
		Iterator<CIMInstance> instancesIter = mHandle.enumerateInstances(path, null);
		// Only the outer iterator is checked for null; the second class is enumerated again for
		// each first-class instance.
		while (instancesIter != null && instancesIter.hasNext()) {
			CIMInstance instComp1 = instancesIter.next();
			CIMObjectPath op1 = instComp1.getObjectPath();
			path = new CIMObjectPath(objectPath.getScheme(), objectPath.getHost(), objectPath.getPort(), objectPath.getNamespace(), mClassNameSecond, null);
			Iterator<CIMInstance> instCompIter2 = mHandle.enumerateInstances(path, null);
			
			while (instCompIter2.hasNext()) {
				CIMInstance instComp2 = instCompIter2.next();
				CIMObjectPath op2 = generateObjectPath(objectPath, op1, instComp2.getObjectPath());
				CIMInstance inst = generateInstance(op2);
				// Here the filter sees the enumerated instances directly, so no extra getInstance
				// call is made, unlike in associators and references.
				if (!filterInstance(instComp1, instComp2))
					instances.add(inst.filterProperties(propertyList));
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	@Override
	public synchronized CloseableIterator<CIMInstance> execQuery(
			CIMObjectPath objectPath, String query, String language)
			throws WBEMException {
		// Enumerates every association instance with all properties and hands that set to the
		// inherited four-argument execQuery.
		return execQuery(objectPath, query, language, enumerateInstances(objectPath, null, null, null, false));
	}
	
	@Override
	public synchronized CIMInstance getInstance(CIMObjectPath objectPath,
			String[] propertyList) throws WBEMException {
		// The only check is that the path is non-null and has exactly two keys; anything else,
		// such as a three-key path, is reported as instance not found.
		if ((objectPath != null) && (objectPath.getKeys() != null) && (objectPath.getKeys().length==2)) {
			return generateInstance(objectPath).filterProperties(propertyList);
		}
		throw GenericOperationErrors.getInstanceNotFoundException(objectPath, "GetInstance", null);
	}

	@Override
	public void initialize(ProviderHandle handle) throws WBEMException {
		super.initialize(handle);
	}

	@Override
	public synchronized void modifyInstance(CIMInstance instance, String[] propertyList)
			throws WBEMException {
		throw GenericOperationErrors.getOperationNotSupportedByProviderException(instance.getObjectPath(), "ModifyInstance", null);
	}

	@Override
	public CloseableIterator<CIMInstance> references(CIMObjectPath objectPath,
			CIMObjectPath sourceObjectPath, String role, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		String sourceClassName = sourceObjectPath.getObjectName();
		if (sourceClassName.equalsIgnoreCase(mClassNameFirst)) {
			// A role that names the other endpoint's reference returns an empty result right away,
			// before any enumeration.
			if (role != null && !role.equalsIgnoreCase(mPropertyNameFirst)) {
				return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
			}
			CIMObjectPath path = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassNameSecond, null);
			Iterator<CIMInstance> instancesIter = mHandle.enumerateInstances(path, null);
			while (instancesIter.hasNext()) {
				CIMInstance instance = instancesIter.next();
				if (!filterInstance(sourceObjectPath, instance)) {				
					// The source fills the first reference and the enumerated instance the second.
					// The path built from them goes through generateInstance, which reads those
					// keys back out and adds the extra properties.
					CIMProperty<?>[] properties = new CIMProperty<?>[] {
							new CIMProperty<CIMObjectPath>(mPropertyNameFirst, new CIMDataType(mClassNameFirst), sourceObjectPath, true),
							new CIMProperty<CIMObjectPath>(mPropertyNameSecond, new CIMDataType(mClassNameSecond), instance.getObjectPath(), true) };
					CIMObjectPath newPath = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassName, properties);
					CIMInstance newInstance = generateInstance(newPath);
					instances.add(newInstance.filterProperties(propertyList));
				}
			}
		} else if (sourceClassName.equalsIgnoreCase(mClassNameSecond)) {
			if (role != null && !role.equalsIgnoreCase(mPropertyNameSecond)) {
				return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
			}
			CIMObjectPath path1 = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassNameFirst, null);
			Iterator<CIMInstance> instancesIter = mHandle.enumerateInstances(path1, null);
			while (instancesIter.hasNext()) {
				CIMInstance instance = instancesIter.next();
				if (!filterInstance(sourceObjectPath, instance)) {	
				// This mirrors the first-class branch: the enumerated instance fills the first
				// reference and the source fills the second.
				CIMProperty<?>[] properties = new CIMProperty<?>[] {
						new CIMProperty<CIMObjectPath>(mPropertyNameFirst, new CIMDataType(mClassNameFirst), instance.getObjectPath(), true),
						new CIMProperty<CIMObjectPath>(mPropertyNameSecond, new CIMDataType(mClassNameSecond), sourceObjectPath, true) };
				CIMObjectPath newPath = new CIMObjectPath(sourceObjectPath.getScheme(), sourceObjectPath.getHost(), sourceObjectPath.getPort(), objectPath.getNamespace(), mClassName, properties);
				CIMInstance newInstance = generateInstance(newPath);
				instances.add(newInstance.filterProperties(propertyList));
				}
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	/**
	 * Fetches the source instance with all properties through mHandle and delegates to the public
	 * overload, so subclasses compare full instances rather than paths.
	 */
	private boolean filterInstance(CIMObjectPath sourceObjectPath,
			CIMInstance instance) throws WBEMException {
		CIMInstance sourceInstance = mHandle.getInstance(sourceObjectPath, null);
		return filterInstance(sourceInstance, instance);
	}
	
	/**
	 * This is the hook for dropping pairs: returning true removes a pair from associators,
	 * references and enumerateInstances. The base version returns false, so every pair is kept.
	 */
	public boolean filterInstance(CIMInstance inst1, CIMInstance inst2) {
		return false;
	}
}
