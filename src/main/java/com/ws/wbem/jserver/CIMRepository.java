package com.ws.wbem.jserver;

import javax.cim.CIMClass;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * This interface defines an API to interface CIM Server to a repository.
 */
public interface CIMRepository extends PullAssociatorProvider, PullInstanceProvider, IndicationProvider {
	/**
	 * Initialize the CIM Repository.
	 * 
	 * @param hostnamespace
	 *            The host namespace the repository is rooted in.
	 * @param handle
	 *            Provider Handle identifying callback and properties need to initialize the repository.
	 * @throws WBEMException
	 */
	void init(String hostnamespace, ProviderHandle handle) throws WBEMException;

	/** Shutdown and release any resources held by this repository. */
	void shutdown();

	/** Get the classes associated with the given object. */
	CloseableIterator<CIMClass> associatorClasses(
			CIMObjectPath object,
		    String assocClass,
		    String resultClass,
		    String role,
		    String resultRole,
		    boolean includeQualifiers,
		    boolean includeClassOrigin,
		    String[] propertyList)
		    throws WBEMException;

	/** Get the names of the classes associated with the given object. */
	public CloseableIterator<CIMObjectPath> associatorClassNames(
			CIMObjectPath objectName,
		    String assocClass,
		    String resultClass,
		    String role,
		    String resultRole)
		    throws WBEMException;

	/** Create a CIM Class. */
    void createClass(CIMClass klass) throws WBEMException;
    /** Create a CIM Namespace. */
    void createNamespace(String namespace) throws WBEMException;
    /** Create a CIM Qualifier. */
	void createQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException;
   
	/** Delete a CIM Class. */
	void deleteClass(CIMObjectPath className) throws WBEMException;
    /** Delete a CIM Namespace. */
	void deleteNamespace(String namespace) throws WBEMException;
	/** Delete a CIM Qualifier. */
	void deleteQualifierType(CIMObjectPath qualifierType) throws WBEMException;
	
	/** Modify CIM Class. */
	void modifyClass(CIMClass cimClass) throws WBEMException;
	/** Modify CIM Qualifier. */
	void modifyQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException;

	/** Enumerate all the CIM Classes for the given namespace. */
	public CloseableIterator<CIMClass> enumerateClasses(
			CIMObjectPath namespace,
		    boolean deep,
		    boolean includeQualifiers,
		    boolean includeClassOrigin,
		    boolean localOnly)
		    throws WBEMException;
	/** Enumerate all the CIM Class Names for the given namespace. */
	public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath namepace, boolean deep) throws WBEMException;
	
	/** Enumerate all the CIM Namespaces. */
	String[] enumerateNamespaces() throws WBEMException;
	/** Enumerate all the CIM Qualifiers. */
	CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath classPath) throws WBEMException;
	
	/** Get a CIM Class for the given path. */
	public CIMClass getClass(
			CIMObjectPath classPath,
		    boolean localOnly,
		    boolean includeQualifiers,
		    boolean includeClassOrigin,
		    String[] propertyList)
		    throws WBEMException;
	
	/** Get a CIM Qualifier for the given path. */
	CIMQualifierType<?> getQualifierType(CIMObjectPath qualifierType) throws WBEMException;

	/** Same a associatorClasses but for References. */
	public CloseableIterator<CIMClass> referenceClasses(
			CIMObjectPath objectName,
		    String resultClass,
		    String role,
		    String resultRole,
		    boolean includeQualifiers,
		    boolean includeClassOrigin,
		    String[] propertyList)
		    throws WBEMException;
	/** Same a associatorClassNames but for References. */
	public CloseableIterator<CIMObjectPath> referenceClassNames(
			CIMObjectPath objectName,
		    String resultClass,
		    String role)
		    throws WBEMException;

}
